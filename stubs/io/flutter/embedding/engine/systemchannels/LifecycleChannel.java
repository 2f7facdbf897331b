// Stand-in for the Flutter embedding's lifecycle channel (the Flutter engine is a host program, not served).
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class LifecycleChannel {
    private final MethodChannel channel;

    public LifecycleChannel(BinaryMessenger messenger) {
        // Flutter sends these states as plain string messages, not method calls.
        channel = new MethodChannel(messenger, "flutter/lifecycle");
    }

    public void appIsResumed() {
        channel.invokeMethod("AppLifecycleState.resumed", null);
    }

    public void appIsPaused() {
        channel.invokeMethod("AppLifecycleState.paused", null);
    }

    public void appIsDetached() {
        channel.invokeMethod("AppLifecycleState.detached", null);
    }
}
