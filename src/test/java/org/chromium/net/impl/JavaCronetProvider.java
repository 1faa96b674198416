package org.chromium.net.impl;

import android.content.Context;

/** For the tests: the fallback provider, which the factory never uses. */
public final class JavaCronetProvider extends unnamed.FakeCronetProvider {
    public JavaCronetProvider(Context context) {
        super(context, "Fallback-Cronet-Provider", "999.0");
    }
}
