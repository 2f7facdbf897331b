package com.here.sdk.mapviewlite;

import com.here.sdk.core.LanguageCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An instance of this class represents the configuration of a MapScene.
 *
 */
public final class MapSceneConfig {
    /**
     * A map of the predefined MapLayer. The map key specifies which predefined layer should be overridden,
     * while the map value describes the given LayerState.
     *
     */
    public Map<MapLayer, LayerState> mapLayers;
    /**
     * A map of custom map layers. The map key specifies the name of the custom layer.
     * The map value describes the given LayerState.
     *
     */
    public Map<String, LayerState> customMapLayers;
    /**
     * A list of the RasterLayer instances. An empty list indicates that no such layer is provided.
     *
     */
    public List<RasterLayer> rasterLayers;
    /**
     * The preferred language code of the map labels.
     *
     */
    public LanguageCode mainLanguageCode;
    /**
     * The fallback language which will be used if no labels are available for the preferred language.
     *
     */
    public LanguageCode fallbackLanguageCode;

    /**
     * Defaults are empty, mutable layer collections and EN_US for both the main and fallback
     * language. All fields stay public, so any of them may later be null.
     */
    public MapSceneConfig() {
        mapLayers = new HashMap<>();
        customMapLayers = new HashMap<>();
        rasterLayers = new ArrayList<>();
        mainLanguageCode = LanguageCode.EN_US;
        fallbackLanguageCode = LanguageCode.EN_US;
    }
    /**
     * Compares all five fields with Objects.equals, so two null fields count as equal. The class
     * is final, so the instanceof check keeps equals symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MapSceneConfig)) {
            return false;
        }
        MapSceneConfig other = (MapSceneConfig) o;
        return Objects.equals(mapLayers, other.mapLayers)
            && Objects.equals(customMapLayers, other.customMapLayers)
            && Objects.equals(rasterLayers, other.rasterLayers)
            && Objects.equals(mainLanguageCode, other.mainLanguageCode)
            && Objects.equals(fallbackLanguageCode, other.fallbackLanguageCode);
    }
    /**
     * Must stay consistent with equals over the same five fields. It is computed from the current
     * contents of the mutable maps and list, so it changes when they are modified.
     */
    @Override
    public int hashCode() {
        // Seed 7, multiplied by 31 before each field is added; a null field adds 0. With all five
        // fields null the result is 7 * 31^5 = 200404057.
        int hashCode = 7;
        hashCode = hashCode * 31 + (this.mapLayers != null ? this.mapLayers.hashCode() : 0);
        hashCode = hashCode * 31 + (this.customMapLayers != null ? this.customMapLayers.hashCode() : 0);
        hashCode = hashCode * 31 + (this.rasterLayers != null ? this.rasterLayers.hashCode() : 0);
        hashCode = hashCode * 31 + (this.mainLanguageCode != null ? this.mainLanguageCode.hashCode() : 0);
        hashCode = hashCode * 31 + (this.fallbackLanguageCode != null ? this.fallbackLanguageCode.hashCode() : 0);
        return hashCode;
    }
}
