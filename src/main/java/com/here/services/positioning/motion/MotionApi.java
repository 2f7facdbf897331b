/*
 * Declares motion-state subscription through a HereLocationApiClient: a Listener receives the
 * decoded MotionState and a transition time.
 */
package com.here.services.positioning.motion;

import com.here.posclient.Status;
import com.here.services.HereLocationApiClient;

public interface MotionApi {

    /**
     * subscribe reports its outcome as a Status, while unsubscribe returns nothing.
     */
    Status subscribe(HereLocationApiClient apiClient, Listener listener);

    void unsubscribe(HereLocationApiClient apiClient, Listener listener);

    interface Listener {

        /**
         * timeUntilTransition is handed on exactly as it arrives over Binder.
         */
        void onMotionStateUpdate(MotionState motionState, int timeUntilTransition);
    }

    enum MotionState {
        /**
         * Each value equals the constant's ordinal. MotionProvider.ListenerBridge decodes raw codes
         * through fromInt.
         */
        Unknown(0),
        Stationary(1),
        Driving(2),
        Walking(3);

        private final int value;

        MotionState(int value) {
            this.value = value;
        }

        /**
         * Unmatched codes fall back to Unknown; for example, fromInt(5) returns Unknown.
         */
        public static MotionState fromInt(int value) {
            for (MotionState state : values()) {
                if (state.getValue() == value) {
                    return state;
                }
            }
            return Unknown;
        }

        public int getValue() {
            return value;
        }
    }
}
