package com.here.sdk.mapviewlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.here.sdk.R;
import com.here.sdk.core.Point2D;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.gestures.GestureDetector;
import com.here.sdk.gestures.Gestures;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A map view that renders a {@link MapScene} into a GLSurfaceView.
 * For details on how to customize the scene, please check the MapScene class.
 */
public class MapViewLite extends FrameLayout {

    /**
     * The callback runs on the main thread. It receives null when glReadPixels fails.
     */
    public interface CaptureScreenshotCallback {
        /**
         * Callback interface for receiving a screenshot when it was captured.
         *
         * @param bitmap Screenshot in ARGB_8888 format, or null if reading the pixels failed.
         */
        void onScreenshotCaptured(Bitmap bitmap);
    }

    /**
     * Carries the renderer's view state and the scene's layer state across instance-state save and
     * restore. Either array may be null.
     */
    public static class SavedState extends BaseSavedState {

        /**
         * Android needs this static Parcelable creator to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable parcelable, byte[] viewState, byte[] layersState) {
            super(parcelable);
            mViewState = viewState;
            mLayersState = layersState;
        }

        private SavedState(Parcel parcel) {
            super(parcel);
            // Reads must follow the write order in writeToParcel: view state first, then layer
            // state.
            mViewState = parcel.createByteArray();
            mLayersState = parcel.createByteArray();
        }

        public byte[] getLayersState() {
            return mLayersState;
        }

        public byte[] getViewState() {
            return mViewState;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            // Keep this order in step with the Parcel constructor, which reads view state first.
            parcel.writeByteArray(mViewState);
            parcel.writeByteArray(mLayersState);
        }

        private byte[] mViewState;
        private byte[] mLayersState;
    }

    /**
     * Requests an OpenGL ES 2 context. The color, alpha, depth, stencil and sample values below go
     * to ConfigChooser. Note that depth is passed before stencil there, the reverse of their
     * declaration order.
     */
    private static final int EGL_CONTEXT_VERSION = 2;
    private static final int EGL_CONFIG_R_BITS = 8;
    private static final int EGL_CONFIG_G_BITS = 8;
    private static final int EGL_CONFIG_B_BITS = 8;
    private static final int EGL_CONFIG_A_BITS = 0;
    private static final int EGL_CONFIG_STENCIL_BITS = 0;
    private static final int EGL_CONFIG_DEPTH_BITS = 16;
    private static final int EGL_CONFIG_MULTISAMPLES = 2;

    protected SDKNativeEngine mSDKEngine;
    private MapOverlayManager mMapOverlayManager = new MapOverlayManager(this);
    private GLSurfaceView mGlSurfaceView;
    private GestureDetector mGestureDetector;
    private MapRenderer mNativeRenderer;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Starts at construction, so the first frame's delta covers all the time since the view was
     * built.
     */
    private long mTime = System.nanoTime();
    /**
     * Read only once, in onCreate, to choose the render mode. Later changes have no effect on it.
     */
    private boolean mContinuousRendering = false;
    private boolean mSetZOrderOnTop = false;
    private long mMaxTilesCacheSize;
    /**
     * Set when clearTilesCache runs before the renderer exists. onCreate performs the clear and
     * resets this flag.
     */
    private boolean mDeferredCacheClear = false;
    /**
     * Written and read only on the GL thread. Only one request is held: a second request queued
     * before the next frame replaces the first, which then gets no callback.
     */
    private CaptureScreenshotCallback mScreenshotReadyCallback;

    /**
     * GLSurfaceView calls these methods on its GL thread. They dereference mNativeRenderer, so it
     * must exist before setRenderer installs this renderer.
     */
    private final GLSurfaceView.Renderer mGLRenderer = new GLSurfaceView.Renderer() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            mNativeRenderer.setupGl();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The pixel scale is set before the resize so that the new size is applied at the
            // current display density.
            mNativeRenderer.setPixelScale(mDisplayMetrics.density);
            mNativeRenderer.resize(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            long newTime = System.nanoTime();
            // Converts nanoseconds to seconds. For example, 33,333,333 ns becomes about 0.0333.
            float deltaSeconds = (newTime - mTime) / 1_000_000_000f;
            mTime = newTime;
            mNativeRenderer.updateRenderState(deltaSeconds);
            mNativeRenderer.render();

            // Runs after render so that the captured pixels are the frame just drawn.
            takePendingScreenshot(gl);
        }

        private void takePendingScreenshot(GL10 gl) {
            if (mScreenshotReadyCallback != null) {
                CaptureScreenshotCallback cb = mScreenshotReadyCallback;
                // Cleared before reading the pixels, so each request is answered exactly once even
                // if reading fails.
                mScreenshotReadyCallback = null;
                Bitmap bitmap = createBitmapFromGLSurface(mGlSurfaceView.getWidth(), mGlSurfaceView.getHeight(), gl);
                // The bitmap, which may be null, is delivered on the main looper rather than the
                // GL thread.
                new Handler(Looper.getMainLooper()).post(() -> cb.onScreenshotCaptured(bitmap));
            }
        }
    };

    public MapViewLite(Context context) {
        this(context, null);
    }

    public MapViewLite(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapViewLite(Context context, AttributeSet attrs, int defStyle) {
        this(null, context, attrs, defStyle);
    }

    /**
     * A null sdkEngine falls back to the shared instance. The XML attribute must be read before
     * initGLSurfaceView, which applies mSetZOrderOnTop.
     */
    public MapViewLite(SDKNativeEngine sdkEngine, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // These attributes can be defined in the layout resources for this view.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MapViewLite, 0, 0);
        try {
            mSetZOrderOnTop = a.getBoolean(R.styleable.MapViewLite_setZOrderOnTop, false);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading the attribute
            // throws.
            a.recycle();
        }

        // Init SDKEngine
        initSDKEngine(sdkEngine);

        // Init the GLSurfaceView
        initGLSurfaceView();
    }


    /**
     * Returns null on GLException. It allocates two int arrays of w*h each; at 1080x1920 that is
     * about 16.6 MB in total.
     */
    private Bitmap createBitmapFromGLSurface(int w, int h, GL10 gl) {
        int bitmapBuffer[] = new int[w * h];
        int bitmapSource[] = new int[w * h];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        try {
            // GL rows start at the bottom. RGBA bytes read into ints arrive on a little-endian
            // device as 0xAABBGGRR.
            gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
            int offset1, offset2;
            // Flip rows vertically and swap the red and blue channels.
            for (int i = 0; i < h; i++) {
                offset1 = i * w;
                // Row i goes to row h-1-i. With h = 3, row 0 becomes row 2 and row 1 stays in
                // place.
                offset2 = (h - i - 1) * w;
                for (int j = 0; j < w; j++) {
                    int texturePixel = bitmapBuffer[offset1 + j];
                    int blue = (texturePixel >> 16) & 0xFF;
                    int red = (texturePixel << 16) & 0x00FF0000;
                    // Swaps bits 0-7 and 16-23 to produce ARGB_8888. For example, 0xFF0000FF
                    // (opaque red as read) becomes 0xFFFF0000.
                    int pixel = (texturePixel & 0xFF00FF00) | red | blue;
                    bitmapSource[offset2 + j] = pixel;
                }
            }
        } catch (GLException e) {
            e.printStackTrace();
            return null;
        }
        return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
    }

    private void initSDKEngine(SDKNativeEngine sdkEngine) {
        mSDKEngine = sdkEngine;
        if (mSDKEngine == null) {
            mSDKEngine = SDKNativeEngine.getSharedInstance();
        }
        // A negative configured cache size is clamped to 0 before it reaches MapRenderer.
        mMaxTilesCacheSize = Math.max(0, mSDKEngine.getOptions().cacheSizeInBytes);
    }

    private void initGLSurfaceView() {
        mDisplayMetrics = getResources().getDisplayMetrics();

        mGlSurfaceView = new GLSurfaceView(getContext());
        // GLSurfaceView accepts the client version and config chooser only before setRenderer,
        // which happens later in onCreate.
        mGlSurfaceView.setEGLContextClientVersion(EGL_CONTEXT_VERSION);
        mGlSurfaceView.setPreserveEGLContextOnPause(true);
        mGlSurfaceView.setEGLConfigChooser(new ConfigChooser(
                EGL_CONFIG_R_BITS,
                EGL_CONFIG_G_BITS,
                EGL_CONFIG_B_BITS,
                EGL_CONFIG_A_BITS,
                EGL_CONFIG_DEPTH_BITS,
                EGL_CONFIG_STENCIL_BITS,
                EGL_CONFIG_MULTISAMPLES));
        mGlSurfaceView.setPreserveEGLContextOnPause(true);
        // Applied in the constructor, before the view is added to a window. SurfaceView z-order
        // must be set before the surface is attached.
        mGlSurfaceView.setZOrderOnTop(mSetZOrderOnTop);
        addView(mGlSurfaceView);
    }

    private void setRenderContinuously() {
        mContinuousRendering = true;
    }

    /**
     * Adds a new MapOverlay instance to this MapViewLite instance.
     *
     * @param overlay The given overlay to be added.
     */
    public void addMapOverlay(MapOverlay<?> overlay) {
        // onDestroy nulls the manager, so overlay calls made after it are ignored.
        if (mMapOverlayManager != null) {
            mMapOverlayManager.addMapOverlay(overlay);
        }
    }

    /**
     * Captures a screenshot of the current map view with the next rendered frame.
     *
     * @param callback callback that is invoked on the UI thread with the captured screenshot.
     */
    public void captureScreenshot(CaptureScreenshotCallback callback) {
        // queueEvent keeps the callback field confined to the GL thread. requestRender forces a
        // frame even in RENDERMODE_WHEN_DIRTY, so the capture does not wait for other changes.
        mGlSurfaceView.queueEvent(() -> {
            mScreenshotReadyCallback = callback;
            mGlSurfaceView.requestRender();
        });
    }


    /**
     * Clears the area tiles cache. If the renderer has not been created yet, the cache is cleared
     * once it is created.
     */
    public void clearTilesCache() {
        if (mNativeRenderer != null) {
            mNativeRenderer.clearTilesCache();
        } else {
            // Applied in onCreate once the renderer is built.
            mDeferredCacheClear = true;
        }
    }


    /**
     * Gets the map camera, that allows to change the view on the map.
     *
     * @return The map camera or null if the MapRenderer has not been created yet.
     */
    public Camera getCamera() {
         return (mNativeRenderer != null) ? mNativeRenderer.getCamera() : null;
    }

    /**
     * Returns the {@link com.here.sdk.gestures.Gestures Gestures instance} from which one can set
     * listeners.
     *
     * @return The gestures instance, or null if the MapRenderer has not been created yet.
     */
    public Gestures getGestures() {
        return (mGestureDetector != null) ? mGestureDetector.getGestures() : null;
    }

    /**
     * @hide
     */
    public List<MapOverlay> getMapOverlays() {
        // After onDestroy this returns a new empty list, so changes made to it are not kept.
        return (mMapOverlayManager != null) ? mMapOverlayManager.getMapOverlays() : new ArrayList<>();
    }

    /**
     * Interface that allows high level access to change map contents.
     * @return The corresponding MapScene, or null if the MapRenderer has not been created yet.
     */
    public MapScene getMapScene() {
        return (mNativeRenderer != null) ? mNativeRenderer.getMapScene() : null;
    }

    /**
     * Returns the size of the MapViewLite area tiles cache.
     *
     * @return The size in bytes, or 0 if the MapRenderer has not been created yet.
     */
    public long getTilesCacheSize() {
        return mNativeRenderer != null ? mNativeRenderer.getTilesCacheSize() : 0;
    }

    /**
     * Order matters: the renderer must exist before setRenderer starts GL callbacks that use it,
     * and setRenderMode is only accepted after setRenderer. Touch input is ignored until the
     * gesture detector is created here.
     */
    public void onCreate(Bundle savedInstanceState) {
        mNativeRenderer = new MapRenderer(
                new AndroidTangramPlatformBridge(mGlSurfaceView),
                mSDKEngine,
                mMaxTilesCacheSize);
        if (mDeferredCacheClear) {
            mNativeRenderer.clearTilesCache();
            mDeferredCacheClear = false;
        }
        mGlSurfaceView.setRenderer(mGLRenderer);
        mGlSurfaceView.setRenderMode(mContinuousRendering
                ? GLSurfaceView.RENDERMODE_CONTINUOUSLY
                : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGestureDetector = new GestureDetector(mNativeRenderer.getGestureDetector());
    }

    /**
     * Disposes the native renderer and releases the references held by this view.
     */
    public void onDestroy() {
        // Must follow onCreate, because the renderer is used here without a null check.
        mNativeRenderer.dispose();
        mMapOverlayManager = null;
        mSDKEngine = null;
    }


    /**
     * Forwards a low memory event to the renderer.
     */
    public void onLowMemory() {
        if (mNativeRenderer != null)
            mNativeRenderer.onLowMemory();
    }


    /**
     * Can be invoked upon the activity lifecycle pause event.
     * Pauses the rendering.
     */
    public void onPause() {
        mGlSurfaceView.onPause();
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Before onCreate, or for state from another class, only the superclass state is restored
        // and the map state is dropped.
        if (!(state instanceof SavedState) || (mNativeRenderer == null)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Applies the view state.
        mNativeRenderer.restoreViewState(savedState.getViewState());
        // Applies layers state.
        getMapScene().restoreLayersState(savedState.getLayersState());
    }

    /**
     * Can be invoked upon the activity lifecycle resume event.
     * Resumes the rendering.
     */
    public void onResume() {
        mGlSurfaceView.onResume();
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Without a renderer, plain superclass state is saved; onRestoreInstanceState then takes
        // its first branch.
        if (mNativeRenderer != null) {
            byte[] viewState = mNativeRenderer.saveViewState();
            byte[] layersState = getMapScene().saveLayersState();
            return new SavedState(superState, viewState, layersState);
        } else
            return superState;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the detector exists every event is consumed, so this view keeps receiving the rest
        // of each gesture. Before onCreate, false leaves events to the parent.
        if (mGestureDetector != null) {
            mGestureDetector.processMotionEvent(event);
            return true;
        }

        return false;
    }


    /**
     * Identifies map items at a given point and returns them asynchronously.
     *
     * @param position The point on the map where to search for map items.
     * @param radiusInPixels The radius in pixels describing the search area.
     * @param callback The callback used to return the operation result asynchronously.
     */
    public void pickMapItems(
            Point2D position, double radiusInPixels,
            PickMapItemsCallback callback) {
        // Before onCreate the request is dropped and the callback is never invoked.
        if (mNativeRenderer != null) {
            mNativeRenderer.pickMapItems(position, radiusInPixels, callback);
        }
    }


    /**
     * Removes an existing MapOverlay instance from this MapViewLite instance.
     *
     * @param overlay The given overlay to be removed.
     */
    public void removeMapOverlay(MapOverlay<?> overlay) {
        if (mMapOverlayManager != null) {
            mMapOverlayManager.removeMapOverlay(overlay);
        }
    }

    /**
     * Sets the EGL context factory of the underlying GLSurfaceView.
     */
    public void setEGLContextFactory(GLSurfaceView.EGLContextFactory factory) {
        // GLSurfaceView accepts this only before setRenderer, so call it before onCreate.
        mGlSurfaceView.setEGLContextFactory(factory);
    }

    /**
     * Sets a position for the HERE watermark.
     *
     * <pre>Example:</pre>
     * <pre>mapViewLite.setWatermarkPosition(WatermarkPlacement.TOP_LEFT, 10);</pre>
     *
     * <p>This causes the HERE watermark to be placed at the top-left of the map with an offset of 10
     * pixels.</p>
     *
     * @param corner The map corner where to place the watermark.
     * @param margin The margin by which the watermark should be offset from its corner in pixels.
     *             Negative values are treated as 0.
     */
    public void setWatermarkPosition(WatermarkPlacement corner, int margin) {
        // Ignored before onCreate. A negative margin such as -5 is sent as 0, widened to long.
        if (mNativeRenderer != null)
            mNativeRenderer.setWatermarkPosition(corner, Math.max(0, margin));
    }
}
