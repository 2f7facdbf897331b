package com.here.app.wego;

public final class BuildConfig {
    public static final String AMPLITUDE_KEY = "zvlUz7Alp6TmZJ3O3pEzP92hSXgvJXRWO/0g0XcTv7+zoFMV5BjwLpghEAA+qe3sAdexpPOL2IXgepDIONy48g==";
    public static final String AMPLITUDE_NPS_KEY = "BkhI4q9T4In/SQZWUF8Lc/uU+AmW4wVEom2e/xq8yGXSqCXQ3Lq9UjtLYT+H0IPtxK0a0ePfrUUph7OoR0MVEA==";
    public static final String APPLICATION_ID = "com.here.app.wego";
    public static final String AUTH_SERVICES_APPLE_KEY_ID = "g14cvAVoWTCAM7dsgyIUaIvCL3P6Jq6cmf/zs9vBV8cPBIm00fus0MiJLRVpS2vC";
    public static final String AUTH_SERVICES_APPLE_KEY_SECRET = "q7V/JzgSAM5kn5SIWHtLcRtErWsirCYdZn0ZnF+8OSmoa/OTKhEz7f2tmK2+PsCbKI+6kh8dvRwvIDUJa1XG5oBGed4OPAIRwoN6qaHqu1Wt6cWCnCKRv0oBHz0L1V7XcbU8RFmFb5w3QX/0TeK0/I==";
    public static final String AUTH_SERVICES_KEY_ID = "PPC5Rgd28HlpwRsh+HJKQ9SJx4Ik9cKLa7hkejLz5HDTz1vqK48MCO1Ah5ZTTN5y";
    public static final String AUTH_SERVICES_KEY_SECRET = "685pSFMeLPF4a+z+y1STwrLvQkEAOHYGBx99ojxxHsD7/+X0xlYiYHwRVoEiFsGqgtFkbpkCPDaCgAKFGMC52o9n3xqVXJBNizNUCXXwwP4S/2gvFyhxpVF/wldiY8OL1wpENdqN40PeVihSdhG0dg==";
    public static final String AUTOMOTIVE_SERVICES_APP_CODE = "1G5GMZS6rAl3zhASxzbY7aTyrQHVUDPG+Pq70zp8fgKHFYN+MLl2Aj8uyqhpzHOx";
    public static final String AUTOMOTIVE_SERVICES_APP_ID = "ahQX5TCGg7oeCaJB+wsOxr4AfhbMCvHJjisG+4JCkn1njf1Ybgq6fZQxCYHt0ksD";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FIREBASE_ANDROID_API_KEY = "kMDTnAsmkMDFR4FgwocRYpXNPExQe+6qp5V412QaQ8yS8PhmG8CKJXprVsR/q232pJfqQRESEr7YUj+Ks7k+Ec==";
    public static final String FLAVOR = "beta";
    public static final String HERE_SDK_WEGO_KEY_ID = "sQ/uhqelNCl2OdPObWl51S0k9ZoNBB9nk5GExPxyooh6buf5ox8AqQ60JF63H0n3";
    public static final String HERE_SDK_WEGO_KEY_SECRET = "Ads/ISI+bqZIRjxv6lztoMhUq4dnKzQa/NNabw+WBLU8sVVZiukfBv93G+Qga2552ZmaKtUaUM35wDnAhB16ViRdnKNxXOJce76+z6ykBDr5IjcWolReuLSuS0ne3sG+K5fzrO053U7BUst0+sRjmL==";
    public static final String HUGO_KEY = "1sR7q+dE6ZGr/pVn6rl6J0M76x0Ks0o4Yva2fAmLY0/p2UaLoGMvF7QNRDfIIBErFF8ZNe3+gAOVrHFlfthP7g==";
    public static final String HUGO_LLM = "SMub5NFwCGFMjEF+DLeMXIfbZGsKiMzJbxD2baPyCyMGsY5ZkqHexk5WmBGm4ph6";
    public static final String HUGO_TOKEN = "0359HSWOeqOIoGgFRoWJ1hDQoaa9LPnc0hVGKtZfzsKwbO5oO6NkiQCUPO2/04h9";
    public static final String HUGO_WEBSOCKET_URL = "UiHc2QGaKK9YHDXjcMxHRlxlkjWzQSQwA8UyJhZGCfMBFXGoAiqzK7+KMeF2P1cbnsmm8bajqFy3e8Hu8E/d+g==";
    public static final String MAP_ANONYMOUS_POI_FEEDBACK_KEY = "WIwNEUO7yOVLUor8g2UanP9L8VGPVxjiGbDXSs4WmSEZyogPfxjlyn26Np3V6ynmiuQHYZawOrNjfg10Yrm3qg==";
    public static final String MAP_FEEDBACK_KEY_ID = "UZzO4uCpk0T+LPNw6dqJgOoa66MC3id3GhUcPwX8lr+/W2UMHeLZjUPAGn6ZvLSE";
    public static final String MAP_FEEDBACK_KEY_SECRET = "CDM7fcr8UuEAECyqk8tRr+K2rxACAPhAgNCKlrRRHWgs4wH6iUiWLe6+UP3H2LHD7IKexSUAKn7gLFm8ryXw7U==";
    public static final int VERSION_CODE = 49660000;
    public static final String VERSION_NAME = "4.21.200";
    public static final String WEGO_BACKEND_KEY = "EcInCf7BxEhNc6SOTBlNqJL5tN7MVo4f5aNbpYzLZClzFpoukAcN5+PBhK9xuy805RAL5obkDiQNUfzsK8ExjQ==";
    public static final Boolean BINARY_PATCHES_ENABLED = Boolean.TRUE;
    public static final Boolean CATALOG_VERSION_LATEST_FEATURE_ENABLED = Boolean.TRUE;
    public static final Boolean DEVELOPER_OPTIONS_FEATURE_ENABLED = Boolean.FALSE;
    public static final Boolean HD_LANES_ENABLED = Boolean.FALSE;
    public static final Boolean JAPAN_FEATURE_ENABLED = Boolean.TRUE;
    public static final Boolean MAP_STORAGE_METHOD_AUTO_FEATURE_ENABLED = Boolean.TRUE;
    public static final Boolean NEW_OFFLINE_SEARCH_ENABLED = Boolean.TRUE;
    public static final Boolean SETTINGS_WITH_MAP_ENABLED = Boolean.TRUE;
    public static final Boolean TRANSPORTATION_MODE_ICON_ENABLED = Boolean.TRUE;
}
