/*
 * Drives a MapSurface from SurfaceHolder callbacks: it attaches the map to the Android Surface on
 * create or change and detaches on destroy. It also serves "loadTrees" on a fixed method channel
 * through TressMethodCallHandler. The field surface records what is attached, which keeps repeated
 * callbacks from attaching twice and lets detach run only once. dispose must come last: it
 * detaches, unhooks the callback and channel, and destroys the map and the trees handler.
 */
package com.here.app.wego

import android.content.Context
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.here.sdk.core.Color
import com.here.sdk.mapview.MapSurface
import com.here.sdk.mapview.MapSurfaceHost
import com.here.sdk.mapview.MapViewOptions
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// Hosts a MapSurface inside a SurfaceView
class MapViewController(
    override val id: Int,
    private val context: Context,
    messenger: BinaryMessenger,
    private val onSurfaceReady: ((Boolean) -> Unit)? = null
) : SurfaceHolder.Callback2, MapController, MethodChannel.MethodCallHandler {

    /**
     * The Surface currently given to mapSurface. Null means nothing is attached, and both
     * attachSurface and detachSurface decide what to do from it.
     */
    private var surface: Surface? = null

    override val mapSurface: MapSurface
    private val surfaceHost: MapSurfaceHost
    override val container = SurfaceView(context)
    
    private val tressCallHandler: TressMethodCallHandler
    private val channel: MethodChannel


    init {
        // The colour components are 8-bit values scaled to 0..1, for example 241 / 255 ≈ 0.945.
        val options = MapViewOptions().apply {
            // Set initial background color
            initialBackgroundColor = Color(
                241 / 255.0f,
                244 / 255.0f,
                249 / 255.0f,
                1.0f
            )
        }

        mapSurface = MapSurface(options)

        surfaceHost = MapSurfaceHost(id, messenger, mapSurface)
        
        // Set the callback for surface changes
        container.holder.addCallback(this@MapViewController)

        tressCallHandler = TressMethodCallHandler(context, mapSurface)

        // 添加 method channel
        channel = MethodChannel(messenger, CHANNEL)
        // The channel name is a fixed constant, so a newer controller on the same messenger takes
        // over this handler, and dispose on any controller clears it.
        channel.setMethodCallHandler(this@MapViewController)
    }

    // Handle surface creation or resizing
    private fun attachSurface(width: Int, height: Int) {
        Log.d(TAG, "attachSurface")
        val surface = container.holder.surface
        // surfaceCreated and surfaceChanged usually deliver the same Surface, so the second call
        // does nothing, and a size change on that same Surface isn't passed on here.
        if (surface != this.surface) {
            mapSurface.attachSurface(
                context,surface, width, height)
            mapSurface.onResume()

            this.surface = surface
            // Called with true on each new attach. No path in this class passes false.
            onSurfaceReady?.invoke(true)
        }
    }

    // Handle destroy of the surface
    private fun detachSurface() {
        // Makes detach idempotent, so dispose after surfaceDestroyed doesn't pause or release
        // twice.
        if (this.surface == null) {
            return
        }

        Log.d(TAG, "detachSurface")
        // Rendering is paused and the map surface detached before the Surface is released.
        mapSurface.onPause()
        mapSurface.destroySurface()
        this.surface?.release()
        this.surface = null
    }
        
    // 初始化 trees 数据
    private fun initTrees(asset: String, result: MethodChannel.Result) {
        // onMethodCall doesn't reply after this, so answering loadTrees is left to
        // tressCallHandler.
        tressCallHandler.initTrees(asset, result, channel)
    }

    /**
     * Detaching comes first, and removing the holder callback stops later surface events from
     * reaching the destroyed mapSurface.
     */
    override fun dispose() {
        Log.d(TAG, "dispose")
        detachSurface()
        container.holder.removeCallback(this)
        channel.setMethodCallHandler(null)
        container.visibility = View.GONE
        mapSurface.destroySurface()
        mapSurface.destroy()
        tressCallHandler.dispose()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "loadTrees") {
            val asset = call.argument<String>("asset")
            if (asset == null) {
                // The error code matches TAG.
                result.error("MapViewController2", "Missing asset param", null)
                return
            }
            initTrees(asset, result)
        } else {
            result.notImplemented()
        }
    }

    // Handle surface creation or resizing
    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d(TAG, "surfaceChanged holder=$surfaceHolder")
        attachSurface(width, height)
    }

    // Handle surface creation or resizing
    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        Log.d(TAG, "surfaceCreated holder=$surfaceHolder")
        // The frame gives the size at creation, since no size is passed to this callback.
        val width = surfaceHolder.surfaceFrame.width()
        val height = surfaceHolder.surfaceFrame.height()
        attachSurface(width, height)
    }

    // Handle when the surface view is destroyed
    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed holder=$surfaceHolder")
        detachSurface()
    }

    override fun surfaceRedrawNeeded(surfaceHolder: SurfaceHolder) {
        Log.d(TAG, "surfaceRedrawNeeded holder=$surfaceHolder")
    }

    override fun surfaceRedrawNeededAsync(surfaceHolder: SurfaceHolder, drawingFinished: Runnable) {
        Log.d(TAG, "surfaceRedrawNeededAsync - request redraw with holder=$surfaceHolder")
        // With no surface attached, finish at once so the system isn't left waiting for a frame.
        if (this.surface == null) {
            drawingFinished.run()
            return
        }
        // drawingFinished runs only after the frame is drawn, and the system waits for it before
        // showing the surface.
        mapSurface.redraw {
            Log.d(TAG, "surfaceRedrawNeededAsync - redraw done with holder=$surfaceHolder")
            drawingFinished.run()
        }
    }

    companion object {
        private const val TAG: String = "MapViewController2"
        private const val CHANNEL = "com.here.app.wego.map_view_controller"
    }
}
