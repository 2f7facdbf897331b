// Stand-in for the vendor map SDK (not served): the map catalog the engine is asked to use.
package com.here.sdk.core.engine;

public final class DesiredCatalog {
    public final DesiredCatalogIdentifier id;

    public DesiredCatalog(String hrn, CatalogVersionHint versionHint) {
        this.id = new DesiredCatalogIdentifier(hrn, versionHint);
    }
}
