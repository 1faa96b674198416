package com.google.android.gms.net;

import android.content.Context;

/** For the tests: a newer provider, which the factory tries first. */
public final class PlayServicesCronetProvider extends unnamed.FakeCronetProvider {
    public PlayServicesCronetProvider(Context context) {
        super(context, "Google-Play-Services-Cronet-Provider", "130.0.6723.2");
    }
}
