// Stand-in for the vendor map SDK (not served): a custom base URL and credentials for one service.
package com.here.sdk.core.engine;

public final class EngineOptions {
    public String customBaseUrl;
    public AuthenticationMode customAuthenticationMode;
}
