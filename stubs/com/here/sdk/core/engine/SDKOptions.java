// Stand-in for the vendor map SDK (not served): the settings an SDKNativeEngine is built with.
package com.here.sdk.core.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SDKOptions {
    private final AuthenticationMode authenticationMode;

    public LayerConfiguration layerConfiguration = new LayerConfiguration();
    public String cachePath;
    public String scope;
    public List<CatalogConfiguration> catalogConfigurations = new ArrayList<>();
    public String politicalView;
    public MapStorageMethod storageMethod;
    public String persistentMapStoragePath;
    public boolean offlineMode;
    public Map<EngineBaseURL, EngineOptions> customEngineOptions = new HashMap<>();

    public SDKOptions(AuthenticationMode authenticationMode) {
        this.authenticationMode = authenticationMode;
    }
}
