/*
 * Callbacks to start the location service for a lifecycle state, and stop it.
 */
package com.here.app.wego.auto;

import androidx.lifecycle.Lifecycle;

public interface SessionEventListener {
    void startAALocationService(Lifecycle.State state);

    void stopAALocationService();
}
