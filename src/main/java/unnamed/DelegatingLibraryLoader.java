/*
 * Routes Cronet's native library loading through another LibraryLoader by passing each loadLibrary
 * call, with its name unchanged, to the wrapped delegate.
 */
package unnamed;

import org.chromium.net.CronetEngine;

/** Loads Cronet's native library through another loader. */
public final class DelegatingLibraryLoader extends CronetEngine.Builder.LibraryLoader {
    public final CronetEngine.Builder.LibraryLoader delegate;

    public DelegatingLibraryLoader(CronetEngine.Builder.LibraryLoader delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void loadLibrary(String name) {
        delegate.loadLibrary(name);
    }
}
