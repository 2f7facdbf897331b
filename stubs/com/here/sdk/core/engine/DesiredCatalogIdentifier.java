// Stand-in for the vendor map SDK (not served): a catalog's HRN with its version hint.
package com.here.sdk.core.engine;

public final class DesiredCatalogIdentifier {
    public final String hrn;
    public final CatalogVersionHint version;

    public DesiredCatalogIdentifier(String hrn, CatalogVersionHint version) {
        this.hrn = hrn;
        this.version = version;
    }
}
