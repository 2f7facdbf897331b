// Stand-in for the vendor map SDK (not served): named values attached to a point.
package com.here.sdk.mapview.datasource;

import java.util.Map;

public final class DataAttributes {
    private final Map<String, Object> values;

    DataAttributes(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
