// Stand-in for the vendor map SDK (not served): the credentials the engine signs in with.
package com.here.sdk.core.engine;

public final class AuthenticationMode {
    // Held only; never printed (toString stays Object's).
    private final String accessKeyId;
    private final String accessKeySecret;

    private AuthenticationMode(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public static AuthenticationMode withKeySecret(String accessKeyId, String accessKeySecret) {
        return new AuthenticationMode(accessKeyId, accessKeySecret);
    }
}
