// Stand-in for the vendor map SDK (not served): hands the SDK its application context before any engine starts.
package com.here.sdk.engine;

import android.content.Context;

public final class InitProvider {
    private static Context applicationContext;

    private InitProvider() {
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }
}
