/*
 * The Java side of a native platform bridge. Each overridden method runs in native code against
 * the wrapped handle. They cover render requests, continuous-rendering control, reading assets,
 * system fonts, images and fallback font lists, and managing network-state callbacks. The disposer
 * registered with NativeBase passes the handle to disposeNativeHandle.
 */
package com.here.sdk.mapviewlite;

import com.here.NativeBase;

import java.util.List;

class TangramPlatformBridgeImpl extends NativeBase implements TangramPlatformBridge {
	public TangramPlatformBridgeImpl(long handle, Object lock_object) {
		super(handle, new Disposer() {
			@Override
			public void disposeNative(long handle) {
				TangramPlatformBridgeImpl.disposeNativeHandle(handle);
			}
		});
	}
    static private native void disposeNativeHandle(long handle);

    @Override
    public native void dispose();

    @Override
    public native void requestRender();

    @Override
    public native void setContinuousRendering(boolean continuous);

    @Override
    public native byte[] readAsset(String path);

    @Override
    public native byte[] readSystemFont(String familyName, String weight, String style);

    @Override
    public native MapImage readImage(String imageName);

    @Override
    public native List<String> readSystemFallbackFonts();

    @Override
    public native void subscribeForNetworkStateUpdate(com.here.sdk.mapviewlite.NetworkStateCallback callback);

    @Override
    public native void unsubscribeFromNetworkStateUpdate(com.here.sdk.mapviewlite.NetworkStateCallback callback);
}
