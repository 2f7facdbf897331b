// Stand-in for the vendor map SDK (not served): the positioning engine (only the privacy-notice step is used).
package com.here.sdk.location;

public final class LocationEngine {
    private boolean privacyNoticeIncluded;

    public LocationEngine() {
    }

    public void confirmHEREPrivacyNoticeInclusion() {
        privacyNoticeIncluded = true;
    }
}
