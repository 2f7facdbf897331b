// Stand-in for the vendor map SDK (not served): collects named values; build() takes a copy of those held so far.
package com.here.sdk.mapview.datasource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DataAttributesBuilder {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DataAttributesBuilder() {
    }

    public DataAttributesBuilder with(String name, String value) {
        values.put(name, value);
        return this;
    }

    public DataAttributesBuilder with(String name, double value) {
        values.put(name, value);
        return this;
    }

    public DataAttributes build() {
        return new DataAttributes(Collections.unmodifiableMap(new LinkedHashMap<>(values)));
    }
}
