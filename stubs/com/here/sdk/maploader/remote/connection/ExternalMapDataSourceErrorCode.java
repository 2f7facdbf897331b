// Stand-in for the vendor map SDK (not served): why a remote map data connection failed (the stand-in never fails).
package com.here.sdk.maploader.remote.connection;

public enum ExternalMapDataSourceErrorCode {
}
