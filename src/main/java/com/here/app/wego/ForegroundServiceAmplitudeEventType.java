/*
 * Three constants, Failed, Started and Completed; declaration order fixes each ordinal, and
 * getEntries returns a list built once from values().
 */
package com.here.app.wego;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ForegroundServiceAmplitudeEventType {
    Failed,
    Started,
    Completed;

    private static final EnumEntries<ForegroundServiceAmplitudeEventType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ForegroundServiceAmplitudeEventType> getEntries() {
        return ENTRIES;
    }
}
