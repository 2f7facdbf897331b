/*
 * Three callbacks with empty defaults, so implementers override only what they need.
 */
package com.here.app.wego.auto.common;

public interface FlutterLifecycleListener {
    default void onFlutterCleanup() {
    }

    default void onFlutterInitialized() {
    }

    default void onPermissionsGranted() {
    }
}
