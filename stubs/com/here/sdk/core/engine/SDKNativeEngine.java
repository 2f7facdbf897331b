// Stand-in for the vendor map SDK (not served): the engine instance, with the process-wide shared one.
package com.here.sdk.core.engine;

import android.content.Context;
import com.here.sdk.core.errors.InstantiationErrorException;

public final class SDKNativeEngine {
    private static SDKNativeEngine sharedInstance;

    private final Context context;
    private final SDKOptions options;
    private boolean disposed;

    public SDKNativeEngine(Context context, SDKOptions options) throws InstantiationErrorException {
        this.context = context;
        this.options = options;
    }

    public static synchronized SDKNativeEngine getSharedInstance() {
        return sharedInstance;
    }

    public static synchronized void setSharedInstance(SDKNativeEngine engine) {
        sharedInstance = engine;
    }

    public void dispose() {
        disposed = true;
    }
}
