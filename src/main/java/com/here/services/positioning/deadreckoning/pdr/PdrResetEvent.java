/*
 * Holds one PDR reset event built by fromNative from a raw reason code, a soft-reset flag and a
 * millisecond timestamp. Its fields cannot change after construction.
 */
package com.here.services.positioning.deadreckoning.pdr;

public class PdrResetEvent {
    public final Reason reason;
    public final boolean softReset;
    /**
     * Holds the value passed to fromNative as timeSinceCellMonotonicMs, unchanged.
     */
    public final long timeSinceBoot;

    private PdrResetEvent(Reason reason, boolean softReset, long timeSinceBoot) {
        this.reason = reason;
        this.softReset = softReset;
        this.timeSinceBoot = timeSinceBoot;
    }

    @Override
    public String toString() {
        return "PdrResetEvent{" +
                "reason=" + reason +
                ", softReset=" + softReset +
                ", timeSinceBoot=" + timeSinceBoot +
                '}';
    }

    public static PdrResetEvent fromNative(int reason, boolean softReset, long timeSinceCellMonotonicMs) {
        // Reason codes with no matching constant become UNKNOWN instead of failing.
        return new PdrResetEvent(Reason.fromValue(reason), softReset, timeSinceCellMonotonicMs);
    }

    public enum Reason {

        /**
         * Values are fixed codes, not ordinals, and they have gaps. For example, fromValue(21)
         * gives ORIENTATION_CHANGED_PEDESTRIAN and fromValue(17) gives UNKNOWN.
         */
        UNKNOWN(0),
        NO_STEPS_DETECTED(16),
        ORIENTATION_CHANGED_PEDESTRIAN(21),
        TIMEOUT_PEDESTRIAN_OPEN_LOOP(22),
        MAX_STEPS_PEDESTRIAN_OPEN_LOOP(23),
        ACCURACY_LIMIT_PEDESTRIAN_OPEN_LOOP(24),
        LOW_CONFIDENCE(25);

        private final int value;

        Reason(int value) {
            this.value = value;
        }

        public static Reason fromValue(int value) {
            // A linear scan over the seven constants; the first match wins.
            for (Reason typeItem : values()) {
                if (typeItem.value == value) {
                    return typeItem;
                }
            }
            return UNKNOWN;
        }

        public int getValue() {
            return value;
        }
    }
}
