/*
 * Holds one detected road work object as plain public fields; a list of these goes to
 * GapDetector.constructionSiteObserved, which may return a ConstructionSiteGap.
 */
package com.here.sdk.sensorfeedback;

import com.here.sdk.core.GeoCoordinates;

// A detection of a road work object.
/**
 * @hide
 */
public final class RoadWorkObject {
    public long id;
    /**
     * The object type is free text here, unlike the RoadWorkObjectType enum that a
     * ConstructionSiteGap reports.
     */
    public String objectType;
    public GeoCoordinates coordinates;
    public double headingDegrees;
    public double confidence;
    public long timestamp;

    public RoadWorkObject(long id,
                          String objectType,
                          GeoCoordinates coordinates,
                          double headingDegrees,
                          double confidence,
                          long timestamp) {
        this.id = id;
        this.objectType = objectType;
        this.coordinates = coordinates;
        this.headingDegrees = headingDegrees;
        this.confidence = confidence;
        this.timestamp = timestamp;
    }
}
