// Stand-in for the vendor map SDK (not served): connects an engine to a remote map data source (no network: it accepts at once).
package com.here.sdk.maploader.remote.connection;

import com.here.sdk.core.engine.SDKNativeEngine;

public final class ExternalMapDataSourceClient {
    private String url;
    private SDKNativeEngine engine;

    public ExternalMapDataSourceClient() {
    }

    /** options: connection options; the app passes none. The callback is called before this returns. */
    public void configureRemoteConnectionAsync(
            String url, SDKNativeEngine engine, Object options, ConfigureConnectionCallback callback) {
        this.url = url;
        this.engine = engine;
        callback.onConfigureConnectionCompleted(null);
    }
}
