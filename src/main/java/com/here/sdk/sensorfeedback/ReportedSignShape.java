package com.here.sdk.sensorfeedback;

/**
 * Geometric shape of a sign.
 */
/**
 * @hide
 */
public enum ReportedSignShape {
    /**
     * Shape is undefined
     */
    UNDEFINED_SHAPE(0),
    /**
     * Sign with rectangular outline
     */
    RECTANGLE(1),
    /**
     * Sign with square outline
     */
    SQUARE(2),
    /**
     * Sign with an upward pointing triangle as their outline
     */
    TRIANGLE_UP(3),
    /**
     * Sign with an up-side down triangle as their outline
     */
    TRIANGLE_DOWN(4),
    /**
     * Sign with a diamond-like shape (square turned 45 degrees) as their outline
     */
    DIAMOND(5),
    /**
     * Sign with parhexagon (six-sided polygon) as their outline
     */
    HEXAGON(6),
    /**
     * Sign with a circle as their outline
     */
    CIRCLE(7),
    /**
     * Signs with an octagon (eight-sided polygon) as their outline shape
     */
    OCTAGON(8);

    /**
     *
     * @hide
     */
    public final int value;

    /**
     * value is explicit, from 0 to 8, and UNDEFINED_SHAPE is 0. SQUARE and DIAMOND differ only by
     * a 45-degree turn, so the two must stay distinct.
     */
    ReportedSignShape(int value) {
        this.value = value;
    }
}
