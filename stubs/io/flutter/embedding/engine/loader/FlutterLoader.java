// Stand-in for the Flutter embedding's FlutterLoader (the Flutter engine is a host program, not served).
package io.flutter.embedding.engine.loader;

import android.content.Context;

public class FlutterLoader {
    /**
     * Empty in this stub; Flutter's loader starts loading the engine library and assets here.
     */
    public void startInitialization(Context applicationContext) {
    }

    public void ensureInitializationComplete(Context applicationContext, String[] args) {
    }

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
