// Stand-in for the vendor map SDK (not served): a map rendered into an Android Surface (the stand-in draws nothing).
package com.here.sdk.mapview;

import android.content.Context;
import android.view.Surface;

public final class MapSurface {
    public interface OnReadyListener {
        void onMapSurfaceReady();
    }

    private final MapViewOptions options;
    private final MapContext mapContext = new MapContext();
    private Context context;
    private Surface surface;
    private int width;
    private int height;
    private boolean resumed;
    private boolean ready;
    private boolean destroyed;
    private OnReadyListener onReadyListener;

    public MapSurface(MapViewOptions options) {
        this.options = options;
    }

    public MapContext getMapContext() {
        return mapContext;
    }

    /** The map is ready once a surface was first attached; a listener set later is told at once. */
    public void setOnReadyListener(OnReadyListener listener) {
        onReadyListener = listener;
        if (ready && listener != null) {
            listener.onMapSurfaceReady();
        }
    }

    public void attachSurface(Context context, Surface surface, int width, int height) {
        this.context = context;
        this.surface = surface;
        this.width = width;
        this.height = height;
        if (!ready) {
            ready = true;
            if (onReadyListener != null) {
                onReadyListener.onMapSurfaceReady();
            }
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Nothing is drawn, so the frame is done at once. */
    public void redraw(Runnable onRedrawDone) {
        onRedrawDone.run();
    }

    public void destroySurface() {
        surface = null;
        context = null;
    }

    public void destroy() {
        destroySurface();
        resumed = false;
        destroyed = true;
    }
}
