// Stand-in for the vendor map SDK (not served): thrown when an engine cannot be created.
package com.here.sdk.core.errors;

public final class InstantiationErrorException extends Exception {
    public final InstantiationErrorCode error;

    public InstantiationErrorException(InstantiationErrorCode error) {
        super(String.valueOf(error));
        this.error = error;
    }
}
