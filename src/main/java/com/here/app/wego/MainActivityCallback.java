/*
 * Activity-level callbacks: installer name lookup (may throw NameNotFoundException), map view
 * setup answered through a MethodChannel result, URL launch, plugin registration, backgrounding.
 */
package com.here.app.wego;

import android.content.pm.PackageManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public interface MainActivityCallback {
    String getInstallerPackageName() throws PackageManager.NameNotFoundException;

    void initializeMapView(MethodChannel.Result result);

    boolean launchUrlIntent(String url);

    void registerPlugins(BinaryMessenger binaryMessenger);

    boolean sendToBackground(boolean nonRoot);
}
