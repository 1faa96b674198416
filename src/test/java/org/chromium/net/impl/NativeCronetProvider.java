package org.chromium.net.impl;

import android.content.Context;

/** For the tests: the app-packaged provider Cronet's discovery looks for. */
public final class NativeCronetProvider extends unnamed.FakeCronetProvider {
    public NativeCronetProvider(Context context) {
        super(context, "App-Packaged-Cronet-Provider", "120.0.6099.1");
    }
}
