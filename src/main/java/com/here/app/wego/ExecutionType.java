package com.here.app.wego;

import G4.a_2;
import G4.b_2;

public enum ExecutionType {
    ANDROID_AUTO,
    MAIN_ACTIVITY;

    /**
     * Built once from values(), so getEntries returns the same instance on every call.
     */
    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
