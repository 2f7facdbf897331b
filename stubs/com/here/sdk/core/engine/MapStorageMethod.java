// Stand-in for the vendor map SDK (not served): how the engine stores downloaded map data.
package com.here.sdk.core.engine;

public enum MapStorageMethod {
    AUTO
}
