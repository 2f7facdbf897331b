/*
 * A plain value holder that describes one raster layer by its name, maximum zoom, draw order and
 * tile URL provider. Equality compares every field and the hash is built from the same fields.
 * Because the fields are public and mutable, changing one after the object is stored in a
 * hash-based collection changes its hash.
 */
package com.here.sdk.mapviewlite;

public final class RasterLayer {

    public RasterLayer(String layerName, long maxZoom, long drawOrder, TileServerProvider tileServerProvider) {
        this.layerName = layerName;
        this.maxZoom = maxZoom;
        this.drawOrder = drawOrder;
        this.tileServerProvider = tileServerProvider;
    }

    public String layerName;
    public long maxZoom;
    public long drawOrder;
    public TileServerProvider tileServerProvider;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof RasterLayer)) {
            return false;
        }

        RasterLayer instance = (RasterLayer)obj;

        // Names and providers are compared in a null-tolerant way. Whether two providers count as
        // equal depends on the provider type's own equals.
        return (java.util.Objects.equals(this.layerName, instance.layerName) &&
                this.maxZoom == instance.maxZoom &&
                this.drawOrder == instance.drawOrder &&
                java.util.Objects.equals(this.tileServerProvider, instance.tileServerProvider));
    }

    @Override
    public int hashCode() {
        int h = 7;

        h = 31 * h + (this.layerName != null ? this.layerName.hashCode() : 0);
        // Folds the 64-bit value into 32 bits by XOR-ing its high and low halves, the same scheme
        // Long.hashCode uses. For example, a maxZoom of 20 has a zero high half, so it contributes
        // 20.
        h = 31 * h + ((int)(this.maxZoom ^ (this.maxZoom >>> 32)));
        h = 31 * h + ((int)(this.drawOrder ^ (this.drawOrder >>> 32)));
        h = 31 * h + (this.tileServerProvider != null ? this.tileServerProvider.hashCode() : 0);

        return h;
    }
}
