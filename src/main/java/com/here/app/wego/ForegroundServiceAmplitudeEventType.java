package com.here.app.wego;

import G4.a_2;
import G4.b_2;

public enum ForegroundServiceAmplitudeEventType {
    Failed,
    Started,
    Completed;

    /**
     * Built once from values(), so every call to getEntries shares it.
     */
    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
