package com.here.sdk.mapviewlite;

import com.here.NativeBase;

/**
 * An instance of this class represents a scene on the map that can be visualized
 * with the MapViewLite class.
 *
 * <p>It is used to load a new scene and to configure the scene content, such as the layer states
 * or map items that should be visualized.
 *
 */
public final class MapScene extends NativeBase {

    /**
     * There is no public constructor that creates a scene. Instances wrap existing handles, as
     * returned by MapRenderer.getMapScene. The second argument is never read.
     */
    public MapScene(long nativeHandle, Object ignore) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long handle) {
                disposeNativeHandle(handle);
            }
        });
    }
    /**
     * Called only through the Disposer set up in the constructor.
     */
    private static native void disposeNativeHandle(long handle);

    /**
     * Loads a new scene from a scene resource path.
     *
     * @param sceneResourcePath The path of a scene file.
     *
     * @param onLoadSceneCallback Called when scene has been loaded. It provides an
     * ErrorCode describing the operation result.
     *
     */
    public native void loadScene(String sceneResourcePath, LoadSceneCallback onLoadSceneCallback);
    /**
     * Loads a scene from a scene resource path, configured by the provided
     * MapSceneConfig instance.
     *
     * @param sceneResourcePath The path of a scene file.
     *
     * @param mapSceneConfig The configuration.
     *
     * @param onLoadSceneCallback Called when scene has been loaded. It provides an
     * ErrorCode describing the operation result.
     *
     */
    public native void loadScene(String sceneResourcePath, MapSceneConfig mapSceneConfig, LoadSceneCallback onLoadSceneCallback);
    /**
     * Loads a scene.
     *
     * @param mapStyle The map style.
     *
     * @param onLoadSceneCallback Called when scene has been loaded. It provides an
     * ErrorCode describing the operation result.
     *
     */
    public native void loadScene(MapStyle mapStyle, LoadSceneCallback onLoadSceneCallback);
    /**
     * Loads a scene, configured by the provided MapSceneConfig instance.
     *
     * @param mapStyle The map style.
     *
     * @param mapSceneConfig The configuration.
     *
     * @param onLoadSceneCallback Called when scene has been loaded. It provides an
     * ErrorCode describing the operation result.
     *
     */
    public native void loadScene(MapStyle mapStyle, MapSceneConfig mapSceneConfig, LoadSceneCallback onLoadSceneCallback);

    /**
     * A marker is added to and removed from the scene by passing the same MapMarker instance to
     * each method.
     */
    public native void addMapMarker(MapMarker mapMarker);

    public native void removeMapMarker(MapMarker mapMarker);
    /**
     * Adds a MapCircle to the scene.
     *
     * @param mapCircle The MapCircle instance to be added.
     *
     */
    public native void addMapCircle(MapCircle mapCircle);
    /**
     * Removes a MapCircle from the scene.
     *
     * @param mapCircle The MapCircle instance to be removed.
     *
     */
    public native void removeMapCircle(MapCircle mapCircle);
    /**
     * Adds a MapPolygon to the scene.
     *
     * @param mapPolygon The MapPolygon instance to be added.
     *
     */
    public native void addMapPolygon(MapPolygon mapPolygon);
    /**
     * Removes a MapPolygon from the scene.
     *
     * @param mapPolygon The MapPolygon instance to be removed.
     *
     */
    public native void removeMapPolygon(MapPolygon mapPolygon);
    /**
     * Adds a MapPolyline to the scene.
     *
     * @param mapPolyline The MapPolyline instance to be added.
     *
     */
    public native void addMapPolyline(MapPolyline mapPolyline);
    /**
     * Removes a MapPolyline from the scene.
     *
     * @param mapPolyline The MapPolyline instance to be removed.
     *
     */
    public native void removeMapPolyline(MapPolyline mapPolyline);
    /**
     * Changes the visibility state of a specific MapLayer.
     *
     * @param mapLayer The map layer whose visibility state should be updated.
     *
     * @param layerState The preferred visibility state of the layer.
     *
     */
    public native void setLayerState(MapLayer mapLayer, LayerState layerState) throws MapSceneException;
    /**
     * Changes the visibility state of a layer given by its name.
     *
     * @param layerName The name of the layer whose visibility state should be updated.
     *
     * @param layerState The preferred visibility state of the layer.
     *
     */
    public native void setLayerState(String layerName, LayerState layerState) throws MapSceneException;
    /**
     * Saves a binary object that contains information describing the state of the layers.
     *
     * <p>To restore the state at a later time, call {@link MapScene#restoreLayersState restoreLayersState}.
     *
     * @return The state blob.
     *
     */
    public native byte[] saveLayersState();
    /**
     * Restores the state of the layers previously saved by calling the
     * {@link MapScene#saveLayersState saveLayersState} function.
     *
     * @param layersState The blob to be restored.
     *
     */
    public native void restoreLayersState(byte[] layersState);

    /**
     * The error codes that can be returned when loading a scene or changing a layer state.
     *
     */
    public enum ErrorCode {
        /**
         * Codes start at 1. The int is kept in value; the enum name is what MapSceneException uses
         * as its message.
         */
        OPERATION_IN_PROGRESS(1),
        DUPLICATE_LAYER(2),
        INVALID_SCENE(3),
        INVALID_CONTENT(4),
        INVALID_LAYER_NAME(5),
        UNKNOWN_LAYER(6),
        UNKNOWN(7);
        /**
         * The integer code for this constant, fixed at declaration. Reordering the constants does
         * not change it.
         */
        public final int value;
        ErrorCode(int value) {
            this.value = value;
        }
    }

    /**
     * A callback interface for reacting on completion of a loadScene call.
     *
     */
    @FunctionalInterface
    public interface LoadSceneCallback {
        /**
         * Called when the scene has been loaded.
         *
         * @param errorCode The operation result.
         *
         */
        void onLoadScene(ErrorCode errorCode);
    }
    /**
     * A LoadSceneCallback backed by a native handle; onLoadScene forwards the result to native
     * code. The second constructor argument is never read.
     */
    public static class LoadSceneCallbackImpl extends NativeBase implements LoadSceneCallback {

        public LoadSceneCallbackImpl(long nativeHandle, Object ignore) {
            super(nativeHandle, new Disposer() {
                @Override
                public void disposeNative(long handle) {
                    disposeNativeHandle(handle);
                }
            });
        }
        /**
         * Called only through this class's Disposer, so each nested wrapper frees its own handle
         * type.
         */
        private static native void disposeNativeHandle(long handle);

        @Override
        public native void onLoadScene(ErrorCode errorCode);
    }

    /**
     * Exception carrying an ErrorCode value.
     *
     */
    public static final class MapSceneException extends Exception {
        /**
         * The code that was reported, for callers that branch on it instead of parsing the
         * message.
         */
        public final ErrorCode error;

        /**
         * error must not be null, because error.toString() is evaluated for the message before the
         * field is set. The message is the constant's name, for example "UNKNOWN_LAYER".
         */
        public MapSceneException(ErrorCode error) {
            super(error.toString());
            this.error = error;
        }
    }
}
