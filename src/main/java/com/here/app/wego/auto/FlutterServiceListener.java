/*
 * Declares one callback, stopAndroidAuto, taking no arguments and returning nothing.
 */
package com.here.app.wego.auto;

public interface FlutterServiceListener {
    void stopAndroidAuto();
}
