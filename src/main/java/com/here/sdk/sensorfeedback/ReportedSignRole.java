package com.here.sdk.sensorfeedback;

/**
 * Identifies the role of the sign in the real world.
 */
/**
 * @hide
 */
public enum ReportedSignRole {
    /**
     * Role is unknown
     */
    UNDEFINED_ROLE(0),
    /**
     * Sign is a primary traffic sign
     */
    PRIMARY(1),
    /**
     * Sign is a nonprimary traffic sign
     */
    SUPPLEMENTAL(2),
    /**
     * Element of composite sign
     */
    ELEMENT(3);

    /**
     *
     * @hide
     */
    public final int value;

    /**
     * value is explicit. UNDEFINED_ROLE is 0, and ELEMENT(3) marks part of a composite sign.
     */
    ReportedSignRole(int value) {
        this.value = value;
    }
}
