// Stand-in for the vendor map SDK (not served): one map catalog with its download and cache settings.
package com.here.sdk.core.engine;

import com.here.time.Duration;

public final class CatalogConfiguration {
    public final DesiredCatalog catalog;
    public String patchHrn;
    public boolean allowDownload;
    public Duration cacheExpirationPeriod;

    public CatalogConfiguration(DesiredCatalog catalog) {
        this.catalog = catalog;
    }
}
