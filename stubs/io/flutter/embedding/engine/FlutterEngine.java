// Stand-in for the Flutter embedding's FlutterEngine (the Flutter engine is a host program, not served).
// It holds the messenger, the navigation and lifecycle channels and the plugins; like the real engine
// it registers the app's plugins through io.flutter.plugins.GeneratedPluginRegistrant when that class
// is there.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.PluginRegistry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final NavigationChannel navigationChannel = new NavigationChannel(dartExecutor);
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel(dartExecutor);
    private final Plugins plugins;
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this(context, null);
    }

    /**
     * dartVmArgs is ignored here; Flutter's engine hands these arguments to the loader when it
     * starts.
     */
    public FlutterEngine(Context context, String[] dartVmArgs) {
        plugins = new Plugins(context.getApplicationContext());
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class)
                    .invoke(null, this);
        } catch (ClassNotFoundException e) {
            Log.w("FlutterEngine", "No GeneratedPluginRegistrant: no plugins registered");
        } catch (ReflectiveOperationException e) {
            // Flutter's engine logs a registrant that is found but cannot be run or fails, and
            // goes on; this stub throws.
            throw new IllegalStateException(e);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        plugins.detachFromActivity();
        plugins.removeAll();
        destroyed = true;
        dartExecutor.destroy();
    }

    /** The engine's plugin registry and activity control surface. */
    public class Plugins {
        private final Context applicationContext;
        private final Map<Class<?>, FlutterPlugin> registered = new LinkedHashMap<>();
        private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();
        private Activity activity;

        Plugins(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public void add(FlutterPlugin plugin) {
            if (registered.containsKey(plugin.getClass())) {
                return;
            }
            registered.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(applicationContext, FlutterEngine.this, dartExecutor));
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(binding());
            }
        }

        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return registered.containsKey(pluginClass);
        }

        /**
         * Flutter's registry first calls onDetachedFromActivity on each activity-aware plugin
         * while an activity is attached; this stub only detaches from the engine and keeps the
         * activity, though destroy detaches the activity before calling this.
         */
        public void removeAll() {
            FlutterPlugin.FlutterPluginBinding binding =
                    new FlutterPlugin.FlutterPluginBinding(applicationContext, FlutterEngine.this, dartExecutor);
            for (FlutterPlugin plugin : new ArrayList<>(registered.values())) {
                plugin.onDetachedFromEngine(binding);
            }
            registered.clear();
        }

        public void attachToActivity(Activity activity) {
            detachFromActivity();
            this.activity = activity;
            for (FlutterPlugin plugin : registered.values()) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(binding());
                }
            }
        }

        public void detachFromActivity() {
            if (activity == null) {
                return;
            }
            for (FlutterPlugin plugin : registered.values()) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
            }
            activity = null;
            resultListeners.clear();
        }

        public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
            boolean handled = false;
            for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(resultListeners)) {
                handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
            }
            return handled;
        }

        private ActivityPluginBinding binding() {
            final Activity boundActivity = activity;
            return new ActivityPluginBinding() {
                @Override
                public Activity getActivity() {
                    return boundActivity;
                }

                @Override
                public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                    resultListeners.add(listener);
                }

                @Override
                public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                    resultListeners.remove(listener);
                }
            };
        }
    }
}
