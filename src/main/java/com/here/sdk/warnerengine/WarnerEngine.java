package com.here.sdk.warnerengine;

import com.here.NativeBase;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.electronichorizon.ElectronicHorizonErrorCode;
import com.here.sdk.electronichorizon.ElectronicHorizonListener;
import com.here.sdk.electronichorizon.ElectronicHorizonUpdate;
import com.here.sdk.mapdata.SegmentDataLoaderOptions;
import com.here.sdk.navigation.TimingProfile;
import com.here.sdk.navigation.WallClock;
import com.here.sdk.navigation.WarningNotificationDistances;
import com.here.sdk.navigation.WarningType;

import java.util.List;

/**
 * Engine providing warnings based on electronic horizon updates.
 *
 * <p>The warnings listed in {@link #addEnabledWarnings} will be handled by this warner engine. They
 * can be removed using {@link #removeEnabledWarnings}.
 */
public final class WarnerEngine extends NativeBase implements ElectronicHorizonListener {

  /**
   * Creates a WarnerEngine with a specified list of enabled event warnings.
   *
   * <p>Note: This method uses the default SDKNativeEngine instance.
   *
   * @param enabledEventWarnings The list of enabled warning events.
   * @throws InstantiationErrorException If the engine could not be created.
   */
  public WarnerEngine(List<WarningType> enabledEventWarnings)
      throws InstantiationErrorException {
    // make runs before any Java object exists. If it throws InstantiationErrorException, nothing
    // is built and cacheThisInstance never runs.
    this(make(enabledEventWarnings), null);
    cacheThisInstance();
  }

  /**
   * Creates a WarnerEngine based on the provided SDKNativeEngine with a specified list of enabled
   * event warnings.
   *
   * @param sdkNativeEngine the SDKNativeEngine engine.
   * @param enabledEventWarnings The list of enabled warning events.
   * @throws InstantiationErrorException If the engine could not be created.
   */
  public WarnerEngine(
      SDKNativeEngine sdkNativeEngine, List<WarningType> enabledEventWarnings)
      throws InstantiationErrorException {
    // Same order as the other constructors: create the native handle, wrap it, then call
    // cacheThisInstance.
    this(make(sdkNativeEngine, enabledEventWarnings), null);
    cacheThisInstance();
  }

  /**
   * Creates a WarnerEngine based on the provided SDKNativeEngine and WallClock with a specified
   * list of enabled event warnings.
   *
   * @param sdkNativeEngine the SDKNativeEngine engine.
   * @param wallClock the WallClock to override the internal clock.
   * @param enabledEventWarnings The list of enabled warning events.
   * @throws InstantiationErrorException If the engine could not be created.
   */
  public WarnerEngine(
      SDKNativeEngine sdkNativeEngine,
      WallClock wallClock,
      List<WarningType> enabledEventWarnings)
      throws InstantiationErrorException {
    // The supplied WallClock is handed only to make.
    this(make(sdkNativeEngine, wallClock, enabledEventWarnings), null);
    cacheThisInstance();
  }

  /**
   * Creates a WarnerEngine based on the provided SDKNativeEngine and WallClock with a specified
   * list of enabled event warnings and a cache flag.
   *
   * @param sdkNativeEngine the SDKNativeEngine engine.
   * @param wallClock the WallClock to override the internal clock.
   * @param enabledEventWarnings The list of enabled warning events.
   * @param cacheInstance Flag passed to the native engine when creating the instance.
   * @throws InstantiationErrorException If the engine could not be created.
   */
  public WarnerEngine(
      SDKNativeEngine sdkNativeEngine,
      WallClock wallClock,
      List<WarningType> enabledEventWarnings,
      boolean cacheInstance)
      throws InstantiationErrorException {
    // cacheInstance goes only to make. cacheThisInstance is still called afterwards, as in every
    // public constructor.
    this(make(sdkNativeEngine, wallClock, enabledEventWarnings, cacheInstance), null);
    cacheThisInstance();
  }

  /**
   * Wraps an existing handle. This path, unlike the public constructors, does not call
   * cacheThisInstance.
   */
  public WarnerEngine(long handle, Object handlerOnOwningThread) {
    super(
        handle,
        new NativeBase.Disposer() {
          @Override
          public void disposeNative(long handle) {
            disposeNativeHandle(handle);
          }
        });
  }

  /**
   * Adds the listener that notifies on current relevant warning events.
   *
   * @param listener The WarningListener that notifies on warning events.
   */
  public native void addWarningListener(WarningListener listener);

  /**
   * Removes the listener that notifies on current relevant warning events.
   *
   * @param listener The WarningListener that notifies on warning events.
   */
  public native void removeWarningListener(WarningListener listener);

  /**
   * Adds a custom warning provider to the warner. The corresponding warnings are notified through
   * {@link WarningListener#onWarnings}.
   *
   * @param warningProvider The custom warning provider.
   * @param options The options for the segment data loader.
   */
  public native void addCustomWarningProvider(
      CustomWarningProvider warningProvider, SegmentDataLoaderOptions options);

  /**
   * Pass the same provider object that was added.
   */
  public native void removeCustomWarningProvider(CustomWarningProvider warningProvider);

  /**
   * Removes every provider added through addCustomWarningProvider.
   */
  public native void clearCustomWarningProviders();

  /**
   * Provides the registry of warnings.
   *
   * @return The warnings registry.
   */
  public native WarningsRegistry getWarningsRegistry();

  /**
   * Gets the currently set options of the TimingProfile.
   *
   * <p>Use setTimingProfile to change the options.
   *
   * @see TimingProfile
   * @return The currently set options of the TimingProfile.
   */
  public native TimingProfile getTimingProfile();

  /**
   * Sets new TimingProfile options.
   *
   * @see TimingProfile
   */
  public native void setTimingProfile(TimingProfile timingProfile);

  /**
   * Gets the currently set options of the WarningOptions.
   *
   * <p>Use setWarningOptions to change the options.
   *
   * @see WarningOptions
   * @return The currently set options of the WarningOptions.
   */
  public native WarningOptions getWarningOptions();

  /**
   * Sets new WarningOptions options.
   *
   * @see WarningOptions
   */
  public native void setWarningOptions(WarningOptions warningOptions);

  /**
   * Adds a list of WarningType to the enabled warnings.
   *
   * <p>If supported warnings are disabled in {@link #setEnabledWarnings} or {@link
   * #removeEnabledWarnings}, they will be enabled again.
   *
   * @param warnings The warnings to enable.
   */
  public native void addEnabledWarnings(List<WarningType> warnings);

  /**
   * Warnings disabled here can be turned back on with addEnabledWarnings, as its documentation
   * states.
   */
  public native void setEnabledWarnings(List<WarningType> warnings);

  /**
   * Removed warnings can also be turned back on with addEnabledWarnings.
   */
  public native void removeEnabledWarnings(List<WarningType> warnings);

  /**
   * Returns the notification distances for the specified warning type.
   *
   * @param warningType The type of warning.
   * @return The notification distances of the warning.
   */
  public native WarningNotificationDistances getWarningNotificationDistances(
      WarningType warningType);

  /**
   * Set the notification distances for given warning type.
   *
   * @param warningType The type of warning.
   * @param warningNotificationDistances The notification distances of the warning.
   * @return {@code true} if changes will apply immediately, otherwise {@code false}.
   */
  public native boolean setWarningNotificationDistances(
      WarningType warningType, WarningNotificationDistances warningNotificationDistances);

  /**
   * Finalize given warning types.
   */
  public native void finalizeGivenWarnings();

  private native void cacheThisInstance();

  /**
   * Electronic horizon updates reach the engine through this callback. The error code and update
   * are forwarded unchanged.
   */
  @Override
  public native void onElectronicHorizonUpdated(ElectronicHorizonErrorCode errorCode, ElectronicHorizonUpdate electronicHorizonUpdate);

  /**
   * There is one make overload per public constructor. Each returns the native handle that the
   * handle constructor wraps.
   */
  private static native long make(SDKNativeEngine sdkNativeEngine, WallClock wallClock, List<WarningType> enabledEventWarnings) throws InstantiationErrorException;

  private static native long make(SDKNativeEngine sdkNativeEngine, WallClock wallClock, List<WarningType> enabledEventWarnings, boolean cacheInstance) throws InstantiationErrorException;

  private static native long make(SDKNativeEngine sdkNativeEngine, List<WarningType> enabledEventWarnings) throws InstantiationErrorException;

  private static native long make(List<WarningType> enabledEventWarnings) throws InstantiationErrorException;

  private static native void disposeNativeHandle(long nativeHandle);
}
