// Stand-in for the vendor map SDK (not served): a length of time.
package com.here.time;

public final class Duration {
    private final long seconds;

    private Duration(long seconds) {
        this.seconds = seconds;
    }

    public static Duration ofHours(long hours) {
        return new Duration(hours * 3600L);
    }
}
