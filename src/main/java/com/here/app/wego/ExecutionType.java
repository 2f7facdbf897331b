/*
 * Two execution kinds, ANDROID_AUTO and MAIN_ACTIVITY; getEntries returns a list built once from
 * values().
 */
package com.here.app.wego;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ExecutionType {
    ANDROID_AUTO,
    MAIN_ACTIVITY;

    private static final EnumEntries<ExecutionType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ExecutionType> getEntries() {
        return ENTRIES;
    }
}
