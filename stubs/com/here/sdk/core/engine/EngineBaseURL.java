// Stand-in for the vendor map SDK (not served): the services whose base URL can be overridden.
package com.here.sdk.core.engine;

public enum EngineBaseURL {
    SEARCH_ENGINE,
    ROUTING_ENGINE,
    TRAFFIC_ENGINE
}
