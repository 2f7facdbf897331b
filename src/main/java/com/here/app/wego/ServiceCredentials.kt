/*
 * Holds a fixed set of encrypted credential strings, one per enum entry, and turns each into
 * plaintext only when decrypted() is called. Every entry builds a fresh AESCipherCrypto and passes
 * its own value to decrypt, so nothing is cached and each call repeats the work. A null from
 * decrypt becomes an empty string, so callers always get a String and must treat an empty one as a
 * failed decryption. ServiceCredentialsPlugin reads these entries by name and sends the result
 * over a Flutter method channel.
 */
package com.here.app.wego

/**
 * Encrypted service credentials; each entry is decrypted on demand.
 */
enum class ServiceCredentials(val value: String) {
    /**
     * The constructor argument is the stored ciphertext, exposed as value; it is what decrypt
     * receives, and the plaintext is never kept in the enum.
     */
    Amplitude("zvlUz7Alp6TmZJ3O3pEzP92hSXgvJXRWO/0g0XcTv7+zoFMV5BjwLpghEAA+qe3sAdexpPOL2IXgepDIONy48g==") {
        // The Elvis fallback turns a null from decrypt into "" so the declared return type can
        // stay non-null.
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    AmplitudeNPS("BkhI4q9T4In/SQZWUF8Lc/uU+AmW4wVEom2e/xq8yGXSqCXQ3Lq9UjtLYT+H0IPtxK0a0ePfrUUph7OoR0MVEA==") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    AutomotiveServicesAppId("ahQX5TCGg7oeCaJB+wsOxr4AfhbMCvHJjisG+4JCkn1njf1Ybgq6fZQxCYHt0ksD") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    AutomotiveServicesAppCode("1G5GMZS6rAl3zhASxzbY7aTyrQHVUDPG+Pq70zp8fgKHFYN+MLl2Aj8uyqhpzHOx") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    AuthServicesKeyId("PPC5Rgd28HlpwRsh+HJKQ9SJx4Ik9cKLa7hkejLz5HDTz1vqK48MCO1Ah5ZTTN5y") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    AuthServicesKeySecret("685pSFMcAFU4w+w+q6SRbgUuAqSPLKSNQy29oaxfOcR2/+K2qtPgCCxQOpGtBnGktdUhipnIQVqGeSIOXSD77i1r9fuUVLQJkaSIELGtoS0P/4jvFcumtKS/xqwnT2PW1bjWXfnA75PdQtcTlyZ6vj==") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    AuthServicesAppleKeyId("g14cvAVoWTCAM7dsgyIUaIvCL3P6Jq6cmf/zs9vBV8cPBIm00fus0MiJLRVpS2vC") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    AuthServicesAppleKeySecret("q7V/JzgTKI3ct3LGLAjMoScIqYgnvRXiSa4PxL+7UXidw/SMUbPt3z1ddN1+SyKiBM+6ap8fyIrgTWPSn8TR8pHWkg8HAPNYinT8xlUxs1Mk1bTLuECOg5sMWw0M9S1HhaQ1NYdRf9t5DM/9XeY9/C==") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    MapFeedbackAppKeyId("UZzT9cGvo4N+ZQNj1wpTmKjq21HC0xx8BwJvLhP1qj+/T6DIMpLJlIBGYv2CaNBD") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    MapFeedbackAppKeySecret("CDM7nnx1KsVYGQqve1kJe+Y4zjEGIJeEmXCYrmOGYEzy8cA0dUuHOw9+HC5F8IFM0FEzwHTMVx3nJSz8xpTc5X==") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    WegoBackendKey("EcInCf7BxEhNc6SOTBlNqJL5tN7MVo4f5aNbpYzLZClzFpoukAcN5+PBhK9xuy805RAL5obkDiQNUfzsK8ExjQ==") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    MapAnonymousFeedback("WIwNEUO7yOVLUor8g2UanP9L8VGPVxjiGbDXSs4WmSEZyogPfxjlyn26Np3V6ynmiuQHYZawOrNjfg10Yrm3qg==") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    HugoWebSocketUrl("UiHc2QGaKK9YHDXjcMxHRlxlkjWzQSQwA8UyJhZGCfMBFXGoAiqzK7+KMeF2P1cbnsmm8bajqFy3e8Hu8E/d+g==") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    HugoToken("0359HSWOeqOIoGgFRoWJ1hDQoaa9LPnc0hVGKtZfzsKwbO5oO6NkiQCUPO2/04h9") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    HugoApiKey("1sR7h+mC1NUu/tBu4vb2E9D51j2Hi1v6Cdi1gWkGT6/j3OxMwHOoL8PXYUgLSSUnOB7SMe8+qJJXlQSzmrzE4o==") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    HugoLlm("SMub5NFwCGFMjEF+DLeMXIfbZGsKiMzJbxD2baPyCyMGsY5ZkqHexk5WmBGm4ph6") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    },
    /**
     * Unlike the other entries this name starts in lowercase; the plugin refers to it by exactly
     * this spelling, so renaming it means changing that call too.
     */
    firebaseAndroidApiKey("kMDTpEposTAWE7LhvimOMkMTNGbLf+3bf1J618CvG3jU8QynF5WBPPkoUvZ/m556pHjgWOWEDl4HKj+Ve6q+Np==") {
        override fun decrypted(): String = AESCipherCrypto().decrypt(value) ?: ""
    };

    /**
     * Declared abstract, so an entry added without its own override does not compile.
     */
    abstract fun decrypted(): String
}
