package com.here.sdk.core.engine;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Extracts the ConnectivityManager from an Android Context and passes it to the native
 * c-ares initialisation function.
 */
class AndroidCAresInitialiserBridge implements CAresInitialiserBridge {
    private static final String TAG = "AndroidCAresInitialiserBridge";

    public AndroidCAresInitialiserBridge() {}

    /**
     * The Context must be non-null, because it is dereferenced before any native call is made.
     */
    @Override
    public void extractConnectivityManager(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Native c-ares setup runs only after the lookup above has returned, and it gets whatever
        // that lookup produced.
        AndroidCAresInitialiserBridge.initCAresWithConnectivityManager(manager);
    }

    private static native void initCAresWithConnectivityManager(ConnectivityManager manager);
}
