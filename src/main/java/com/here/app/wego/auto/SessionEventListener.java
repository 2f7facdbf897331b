package com.here.app.wego.auto;

import androidx.lifecycle.j_2;

/**
 * Starts and stops location for the Android Auto session, given a lifecycle state.
 */
public interface SessionEventListener {
    void startAALocationService(j_2.b_2 state);

    void stopAALocationService();
}
