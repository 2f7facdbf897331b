/*
 * Analytics event catalogue in which each constant carries the text reported as its event name,
 * read through getEventName. Most names begin with "AA"; the last four cover SDK startup failure
 * and foreground service progress.
 */
package com.here.app.wego.auto.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AmplitudeEvent {
    STARTED("AA Started"),
    ENDED("AA Ended"),
    HOME_BUTTON_TAPPED("AA Home Button Tapped"),
    SHORTCUTS_TAPPED("AA Shortcuts Tapped"),
    RECENTLY_SEARCHED_TAPPED("AA Recently Searched Tapped"),
    COLLECTIONS_TAPPED("AA Collections Tapped"),
    PANNING_MODE_USED("AA Panning Mode Used"),
    ZOOM_IN_ZOOM_OUT_USED("AA Zoom in, zoom out Used"),
    TEXT_SEARCHED("AA Text Searched"),
    ROUTE_REQUESTED("AA Route requested"),
    GUIDANCE_STARTED("AA Guidance Started"),
    GUIDANCE_ENDED("AA Guidance Ended"),
    GUIDANCE_COMPLETED("AA Guidance Completed"),
    SETTINGS_TAPPED("AA Settings Tapped"),
    SDK_FAILED_TO_INITIALIZE("SDK Failed To Initialize"),
    START_FOREGROUND_SERVICE_FAILED("Start Foreground Service Failed"),
    START_FOREGROUND_SERVICE_STARTED("Start Foreground Service Started"),
    START_FOREGROUND_SERVICE_COMPLETED("Start Foreground Service Completed");
    
    /**
     * Built once from values(), so getEntries returns the same list on every call instead of a new
     * array copy.
     */
    private static final EnumEntries<AmplitudeEvent> ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Differs from name(): TEXT_SEARCHED yields "AA Text Searched", so renaming a constant leaves
     * the reported text unchanged.
     */
    private final String eventName;

    AmplitudeEvent(String eventName) {
        this.eventName = eventName;
    }

    public static EnumEntries<AmplitudeEvent> getEntries() {
        return ENTRIES;
    }

    public final String getEventName() {
        return this.eventName;
    }
}
