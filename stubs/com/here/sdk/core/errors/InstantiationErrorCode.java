// Stand-in for the vendor map SDK (not served): why an engine could not be created (the stand-in never fails).
package com.here.sdk.core.errors;

public enum InstantiationErrorCode {
    ;

    public final int value;

    InstantiationErrorCode(int value) {
        this.value = value;
    }
}
