// Stand-in for the vendor map SDK (not served): told when a remote map data connection is set up; null means success.
package com.here.sdk.maploader.remote.connection;

public interface ConfigureConnectionCallback {
    void onConfigureConnectionCompleted(ExternalMapDataSourceErrorCode errorCode);
}
