/*
 * Holds one PDR state transition built by fromNative from two raw state codes and a millisecond
 * timestamp. Its fields cannot change after construction.
 */
package com.here.services.positioning.deadreckoning.pdr;

public class PdrStateEvent {
    public final State previousState;
    public final State newState;
    /**
     * Holds the timeSinceCellMonotonic value given to fromNative, unchanged.
     */
    public final long timeSinceBoot;

    private PdrStateEvent(State previousState, State newState, long timeSinceBoot) {
        this.previousState = previousState;
        this.newState = newState;
        this.timeSinceBoot = timeSinceBoot;
    }

    @Override
    public String toString() {
        return "PdrStateEvent{" +
                "previousState=" + previousState +
                ", newState=" + newState +
                ", timeSinceBoot=" + timeSinceBoot +
                '}';
    }

    /**
     * Codes are matched against ordinals, so the order of the State constants defines the decoding
     * and reordering them changes it. For example, 3 gives WALKING, while 7 or -1 matches nothing
     * and stays UNKNOWN.
     */
    public static PdrStateEvent fromNative(int previousState, int newState, long timeSinceCellMonotonic) {
        State currentState = State.UNKNOWN;
        State futureState = State.UNKNOWN;

        for (State state : State.values()) {
            if (state.ordinal() == previousState) {
                currentState = state;
            }
            if (state.ordinal() == newState) {
                futureState = state;
            }
        }
        return new PdrStateEvent(currentState, futureState, timeSinceCellMonotonic);
    }

    public enum State {
        UNKNOWN,
        STOPPED,
        STARTED,
        WALKING,
        VEHICLE,
        STATIONARY,
        ERROR,
    }
}
