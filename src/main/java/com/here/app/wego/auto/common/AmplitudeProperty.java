/*
 * Analytics property keys, each pairing a property name with a preset value. The three SCREEN
 * constants share the name "Screen" and fix the value; every other constant leaves the value
 * empty.
 */
package com.here.app.wego.auto.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AmplitudeProperty {
    SCREEN_LANDING("Screen", "Landing"),
    SCREEN_NAVIGATION("Screen", "Navigation"),
    SCREEN_ROUTE_PREVIEW("Screen", "Route Preview"),
    SDK_FAILED_TO_INITIALIZE("Message", ""),
    SDK_FAILED_TO_INITIALIZE_ERROR_CODE("Code", ""),
    EXCEPTION("Exception", ""),
    IS_PHONE_APP_IN_BACKGROUND("Is phone app in background", ""),
    IS_AA_APP_IN_BACKGROUND("Is AA app in background", ""),
    SERVICE_NAME("Service Name", ""),
    DURATION_GAP("Duration gap", "");
    
    private static final EnumEntries<AmplitudeProperty> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String propertyName;
    /**
     * Non-empty only for the SCREEN constants; for example, SCREEN_ROUTE_PREVIEW yields "Route
     * Preview".
     */
    private final String propertyValue;

    AmplitudeProperty(String propertyName, String propertyValue) {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public static EnumEntries<AmplitudeProperty> getEntries() {
        return ENTRIES;
    }

    public final String getPropertyName() {
        return this.propertyName;
    }

    public final String getPropertyValue() {
        return this.propertyValue;
    }
}
