/*
 * Connects the car host's drawing surface to a HERE SDK MapSurface, which is registered with
 * Flutter through MapSurfaceHost under the given id. The host drives the SurfaceCallback built in
 * init. Each callback method locks this controller and then does one job: it forwards gestures to
 * the GestureListener, passes surface and area changes to MultiWindowHandler, or attaches and
 * detaches the Android Surface on the MapSurface. After a surface is attached, AutoPlugin gets the
 * map's width, height and dpi. dispose tears the map down.
 */
package com.here.app.wego.auto.map

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.Surface
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.multiwindow.MultiWindowHandler
import com.here.app.wego.auto.plugin.AutoPlugin
import com.here.sdk.core.Color
import com.here.sdk.mapview.MapSurface
import com.here.sdk.mapview.MapSurfaceHost
import com.here.sdk.mapview.MapViewOptions
import io.flutter.plugin.common.BinaryMessenger

class AutoMapViewController(
    private val id: Int,
    private val autoPlugin: AutoPlugin,
    private val gestureListener: GestureListener,
    private val context: Context,
    messenger: BinaryMessenger
) : AutoMapController {
    /**
     * Assigned once in init, before any callback can reach attachSurface or detachSurface.
     */
    private val mapSurface: MapSurface
    val TAG = "AutoMapViewController"

    /**
     * Built in init. MapSurfaceRenderer hands it to the car AppManager, so the host calls these
     * methods.
     */
    override val surfaceCallback: SurfaceCallback

    /**
     * The Surface currently attached to mapSurface, or null when none is attached. Both
     * attachSurface and detachSurface check it so that repeated host calls do no repeated work.
     */
    private var surface: Surface? = null
    /**
     * The last areas reported by the host. Only visibleArea and stableArea are logged or stored;
     * neither is read anywhere else in the shown code.
     */
    private var stableArea: Rect? = null
    private var visibleArea: Rect? = null

    // Surface handling
    private fun attachSurface(surface: Surface, width: Int, height: Int) {
        Log.d(TAG, "attachSurface")
        // If the host offers the same Surface again, it is not re-attached and the map is not
        // resumed a second time.
        if (surface != this.surface) {
            mapSurface.attachSurface(context, surface, width, height)
            // Resumes rendering right after attaching, so the new surface starts to draw.
            mapSurface.onResume()
            this.surface = surface
        }
    }

    private fun detachSurface() {
        // Returns early when nothing is attached. This lets onSurfaceDestroyed and dispose both
        // call it without pausing or releasing twice.
        if (surface == null) {
            return
        }
        Log.d(TAG, "detachSurface")
        mapSurface.onPause()
        mapSurface.destroySurface()
        // Releases the Surface after the map has stopped using it, then clears the field so a
        // later attach is accepted.
        surface?.release()
        surface = null
    }

    // AutoMapController implementation

    override fun redraw() {

    }

    /**
     * Detaches first, which pauses, destroys and releases only if a surface is attached. Then it
     * destroys the surface and the map itself.
     */
    override fun dispose() {
        detachSurface()
        mapSurface.destroySurface()
        mapSurface.destroy()
    }


    init {
        val mapOptions = MapViewOptions()
        // The colour channels are given as 0–255 values divided by 255, because Color takes 0..1
        // floats; alpha is 1, fully opaque.
        mapOptions.initialBackgroundColor = Color(241.0f / 255.0f, 244.0f / 255.0f, 249.0f / 255.0f, 1.0f);
        mapSurface = MapSurface(mapOptions);
        // Registers mapSurface with Flutter over the messenger under this id. The host object is
        // not kept.
        MapSurfaceHost(id, messenger, mapSurface);

        mapSurface.setOnReadyListener {
            Log.d(TAG, "mapSurface ready")
        }

        surfaceCallback = object : SurfaceCallback {
            override fun onScroll(distanceX: Float, distanceY: Float) {
                // Locks the outer controller, not the anonymous callback. All callback methods
                // therefore share one lock with the surface fields.
                synchronized(this@AutoMapViewController) {
                    gestureListener.notifyOnScroll(distanceX, distanceY)
                }

            }

            override fun onSurfaceAvailable(surfaceContainer: SurfaceContainer) {
                Log.d(TAG, String.format("Surface available %s", surfaceContainer))
                synchronized(this@AutoMapViewController) {
                    MultiWindowHandler.onSurfaceAvailable(surfaceContainer)
                    // A container without a surface skips attaching and notifying, and only logs
                    // the warning below.
                    surfaceContainer.surface?.let {
                        attachSurface(it, surfaceContainer.width, surfaceContainer.height)
                        // After attachSurface the field always equals the non-null surface. So
                        // AutoPlugin is notified on every call with a surface, even when that same
                        // surface was already attached.
                        if (surface != null) {
                            autoPlugin.notifyMapAvailable(
                                id,
                                surfaceContainer.width,
                                surfaceContainer.height,
                                surfaceContainer.dpi
                            )
                        }
                        // Returns from onSurfaceAvailable itself (the let and synchronized blocks
                        // are inline), so the warning is skipped.
                        return
                    }
                    Log.w(TAG, "onSurfaceAvailable called with null surface, ignoring")
                }
            }

            override fun onSurfaceDestroyed(surfaceContainer: SurfaceContainer) {
                Log.d(TAG, String.format("Surface destroyed %s", surfaceContainer))
                synchronized(this@AutoMapViewController) {
                    // MultiWindowHandler hears about the loss before the map is paused and the
                    // surface is released.
                    MultiWindowHandler.onSurfaceDestroyed(surfaceContainer)
                    detachSurface()
                }
            }

            override fun onFling(velocityX: Float, velocityY: Float) {
                synchronized(this@AutoMapViewController) {
                    gestureListener.notifyOnFling(velocityX, velocityY)
                }
            }

            override fun onScale(focusX: Float, focusY: Float, scaleFactor: Float) {
                synchronized(this@AutoMapViewController) {
                    gestureListener.notifyOnScale(focusX, focusY, scaleFactor)
                }
            }

            override fun onVisibleAreaChanged(newVisibleArea: Rect) {
                synchronized(this@AutoMapViewController) {
                    Log.d(
                        TAG,
                        String.format(
                            "Visible area changed, stableArea:%s visibleArea:%s",
                            stableArea,
                            newVisibleArea
                        )
                    )
                    MultiWindowHandler.onVisibleAreaChanged(newVisibleArea)
                    // The visible area is stored, passed to MultiWindowHandler and sent to
                    // AutoPlugin. The redraw call has an empty body.
                    visibleArea = newVisibleArea
                    autoPlugin.notifyVisibleAreaChanged(newVisibleArea)
                    redraw()
                }
            }

            override fun onStableAreaChanged(newStableArea: Rect) {
                synchronized(this@AutoMapViewController) {
                    Log.d(
                        TAG,
                        String.format(
                            "Visible area changed, stableArea:%s visibleArea:%s",
                            newStableArea,
                            visibleArea
                        )
                    )
                    // Unlike the visible area, the stable area is only stored here; it is not sent
                    // to AutoPlugin or MultiWindowHandler.
                    stableArea = newStableArea
                    redraw()
                }
            }
        }

    }


}
