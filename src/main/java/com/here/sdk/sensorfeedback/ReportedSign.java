package com.here.sdk.sensorfeedback;

/**
 * Sign representation aligned with mapdata::Sign
 */
/**
 * @hide
 */
public final class ReportedSign {
    /**
     * Position of sign that was observed
     */
    public ReportedPoint position = null;
    /**
     * Horizontal accuracy in meters
     */
    public Double positionAccuracy = null;
    /**
     * Vertical accuracy in meters
     */
    public Double positionAccuracyVertical = null;
    /**
     * The heading specified in degrees 0-360, as tangent direction to road.
     */
    public Double heading = null;
    /**
     * Heading accuracy in degrees (double)
     */
    public Double headingConfidence = null;
    /**
     * Geometric shape of sign
     */
    public ReportedSignShape shape = null;
    /**
     * Defines if the sign text is variable (= defaults to true for digital signs ; defaults to false
     * otherwise)
     */
    public ReportedSignVariability variability = null;
    /**
     * Role of sign.
     */
    public ReportedSignRole role = null;
    /**
     * Classification of sign (when available)
     */
    public String classification = null;
    /**
     * Classification confidence value (0.0-1.0)
     */
    public Double classificationConfidence = null;
    /**
     * Sign horizontal size in centimeters
     */
    public Double width = null;
    /**
     * Sign vertical size in centimeters
     */
    public Double height = null;
    /**
     * Individual sign width variance in centimeters, used for calculating average width
     */
    public Double widthVariance = null;
    /**
     * Individual sign height variance in centimeters, used for calculating average height
     */
    public Double heightVariance = null;
    /**
     * Textual representation of sign
     */
    public String text = null;
    /**
     * oemDetails carries domain-specific type strings alongside the generic classification field.
     */
    public ReportedSignOemDetails oemDetails = null;
    /**
     * Sign positioned as map-matched position
     */
    public ReportedMapMatchedPosition mapMatchedPosition = null;

    /**
     * All fields are nullable and start null. Units differ by field: width, height and their
     * variances are in centimeters, accuracies are in meters, and heading is in degrees.
     */
    public ReportedSign() {}
}
