// Stand-in for the vendor map SDK (not served): which version of a map catalog to use.
package com.here.sdk.core.engine;

public final class CatalogVersionHint {
    // Either "latest(true|false)" or "specific(<version>)".
    private final String hint;

    private CatalogVersionHint(String hint) {
        this.hint = hint;
    }

    public static CatalogVersionHint latest(boolean latest) {
        return new CatalogVersionHint("latest(" + latest + ")");
    }

    public static CatalogVersionHint specific(long version) {
        return new CatalogVersionHint("specific(" + version + ")");
    }

    @Override
    public String toString() {
        return hint;
    }
}
