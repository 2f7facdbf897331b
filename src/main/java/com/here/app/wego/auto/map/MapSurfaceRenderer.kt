/*
 * Creates the car screen's map controller once two conditions hold: the car lifecycle is at least
 * CREATED and the Flutter engine exists. Whichever happens last triggers the creation, and the
 * controller's SurfaceCallback is then registered with AppManager. The renderer observes the
 * lifecycle from init. onDestroy disposes the controller and drops the Flutter subscription.
 */
package com.here.app.wego.auto.map

import android.content.res.Configuration
import android.util.Log
import androidx.car.app.AppManager
import androidx.car.app.CarContext
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.here.app.wego.FlutterServicePlugin
import com.here.app.wego.WeGoFlutterManager
import com.here.app.wego.auto.common.FlutterLifecycleListener
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.plugin.AutoPlugin

class MapSurfaceRenderer(
    private val carContext: CarContext,
    private val lifecycle: Lifecycle,
    private val autoPlugin: AutoPlugin,
    private val gestureListener: GestureListener
) :
    DefaultLifecycleObserver, FlutterLifecycleListener {

    /**
     * Null until onFlutterInitialized creates it, and cleared again in onDestroy.
     */
    private var mapController: AutoMapController? = null;

    /**
     * Configuration changes only ask the controller to redraw; nothing happens if no controller
     * exists yet.
     */
    fun onCarConfigurationChanged(newConf: Configuration) {
        mapController?.redraw()
    }

    companion object {
        const val mapId = 1235
        private const val TAG = "MapSurfaceRenderer"
    }

    override fun onCreate(owner: LifecycleOwner) {

        // If the engine is already running, the controller is built at once; otherwise this
        // renderer waits for the Flutter initialized callback.
        if (FlutterServicePlugin.isFlutterEngineInitialized) {
            onFlutterInitialized()
        }else{
            FlutterServicePlugin.subscribeTo(this)
        }
        Log.d(TAG, "MapSurfaceRenderer created")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Log.d(TAG, "MapSurfaceRenderer onDestroy")
        // Disposes the map and surface before dropping the reference. The unsubscribe stops a late
        // engine callback from reaching this renderer.
        mapController?.dispose()
        mapController = null
        FlutterServicePlugin.unsubscribeTo(this)
    }

    override fun onFlutterCleanup() {
        super.onFlutterCleanup()
    }

    override fun onFlutterInitialized() {
        // This guard builds only one controller, even if both onCreate and the subscription call
        // this method, and never builds one before the lifecycle is created.
        if(lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && mapController == null){
            Log.d(TAG, "Setting Auto surface callback")

            // Requires WeGoFlutterManager.instance to be set; the !! throws if it is null.
            mapController = AutoMapViewController(
                mapId,
                autoPlugin,
                gestureListener,
                carContext,
                WeGoFlutterManager.instance!!.messenger
            )

            carContext.getCarService(AppManager::class.java)
                .setSurfaceCallback(mapController!!.surfaceCallback)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onPermissionsGranted() {
        super.onPermissionsGranted()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    init {
        // addObserver replays lifecycle events up to the current state. If the lifecycle is
        // already created, onCreate runs right here.
        lifecycle.addObserver(this)
    }
}
