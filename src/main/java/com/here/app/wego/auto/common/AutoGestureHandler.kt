/*
 * Tracks which guidance camera mode the car map uses and moves it between the compass-chosen mode
 * and a USER mode driven by gestures, zoom buttons and pan mode. Each of those inputs goes through
 * switchGuidanceCameraModeOnZoomOrPan, which sets USER and schedules a main-thread runnable that
 * restores the compass-chosen mode after eight seconds unless another gesture reschedules it.
 * Camera state changes pass through the autoGestureCameraState setter. While guidance is active,
 * that setter drops changes not marked user-triggered, forwards user-triggered ones to autoPlugin
 * with the landing, after-resume and recenter flags, clears the one-shot flags and asks the
 * listener to invalidate. getMapActionStrip rebuilds the buttons from the current state.
 */
package com.here.app.wego.auto.common

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.car.app.model.OnClickListener
import com.here.app.wego.R
import com.here.app.wego.auto.feature.navigation.data.GuidanceCameraMode
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin
import com.here.app.wego.auto.plugin.ZoomDirection

class AutoGestureHandler(
    private val carContext: CarContext,
    private val autoPlugin: AutoPlugin,
    private val initialCameraMode: GuidanceCameraMode = GuidanceCameraMode.TRACKING,
    private val analyticsPlugin: AnalyticsPlugin,
    private val isLanding: Boolean,
) : GestureObserver {
    /**
     * Swapped between the untinted and the blue-tinted pan icon by the pan-mode handlers;
     * buildPanAction reads it on each strip build.
     */
    private var panViewIcon = carContext.getCarIcon(R.drawable.android_clean_pan)

    private var autoGestureHandlerListener: AutoGestureHandlerListener? = null
    /**
     * These three flags are handed to autoPlugin with the next user-triggered change;
     * isAfterResume and isRecenterFlow act once, since every accepted state change clears them.
     */
    private var isLandingScreen: Boolean = isLanding
    private var isAfterResume: Boolean = false
    /**
     * Set only after the reset in onGuidanceStart and cleared before the reset in onGuidanceStop,
     * so both non-user-triggered resets pass the setter.
     */
    private var isGuidanceActive: Boolean = false
    private var isRecenterFlow: Boolean = false

    private var autoGestureCameraState = AutoGestureCameraState(
        initialCameraMode,
        false
    )
        /**
         * A rejected state (guidance active, not user-triggered) is dropped entirely: no field
         * change, no flag clearing and no invalidation.
         */
        private set(newState) {
            if (!isGuidanceActive || newState.isUserTriggered) {
                val oldCameraMode = field.cameraMode
                val newCameraMode = newState.cameraMode
                Log.d(
                    TAG,
                    "autoGestureCameraState setter: " +
                        "cameraMode old: $oldCameraMode new: $newCameraMode"
                )
                field = newState
                if (newState.isUserTriggered) {
                    // cameraMode reads the field just assigned, so it equals newState.cameraMode
                    // here.
                    autoPlugin.setGuidanceCameraMode(cameraMode,
                        isLandingScreen,
                        isAfterResume,
                        isRecenterFlow)
                }

                // Cleared after any accepted change, whether or not autoPlugin was called.
                isAfterResume = false
                isRecenterFlow = false

                // Lets the screen rebuild its action strip, so recenter visibility follows the new
                // mode.
                autoGestureHandlerListener?.onInvalidate()
            }
        }

    val cameraMode: GuidanceCameraMode
        get() = autoGestureCameraState.cameraMode

    /**
     * 8 * 1000 = 8000 ms of no gestures before the automatic recenter fires.
     */
    private val RECENTER_DELAY_MILLIS: Long = 8 * 1000

    /**
     * Posts to the main looper; recenterRunnable keeps the single pending runnable so it can be
     * removed later.
     */
    private val recenterHandler = Handler(Looper.getMainLooper())
    private var recenterRunnable: Runnable? = null

    // `userChosenGuidanceCameraModeByCompassPress` is backup value to store the user's chosen guidance camera mode when overriding it by zoom, pan etc.
    // It is updated only with values, which refer to the same guidance camera modes as the compass button.
    private var userChosenGuidanceCameraModeByCompassPress = initialCameraMode
        private set(mode) {
            Log.d(
                TAG,
                "userChosenGuidanceCameraModeByCompassPress setter old: $field new: $mode"
            )
            // Only guidance and tracking modes are accepted.
            if (mode == GuidanceCameraMode.GUIDANCE ||
                mode == GuidanceCameraMode.TRACKING
            ) {
                Log.d(
                    TAG,
                    "userChosenGuidanceCameraModeByCompassPress new value set to: $mode"
                )
                field = mode
            }
        }

    /**
     * Resets the camera mode to the one currently selected by the
     * compass, as a user-triggered change, and cancels any pending automatic recenter.
     * Optionally invalidates the view in addition.
     *
     * Invoked when the user presses the recenter button and when panning mode is disabled.
     */
    private fun performRecenter(invalidate: Boolean = false) {
        // Cancels the pending automatic recenter so it cannot fire again after this manual one.
        resetAutoRecenterTimer()
        // Marked user-triggered so the change is applied and sent to autoPlugin even while
        // guidance is active.
        autoGestureCameraState = AutoGestureCameraState(
            userChosenGuidanceCameraModeByCompassPress,
            true
        )
        if (invalidate) {
            autoGestureHandlerListener?.onInvalidate()
        }
    }

    internal fun recenterPressed() {
        // Set before the state change so the setter passes true to autoPlugin and then clears it.
        isRecenterFlow = true
        performRecenter()
    }

    private fun resetAutoRecenterTimer() {
        // Does nothing when no recenter is scheduled.
        recenterRunnable?.apply {
            recenterHandler.removeCallbacks(this)
            recenterRunnable = null
        }
    }

    // This method is called in `switchGuidanceCameraModeOnZoomOrPan()` to (re)schedule the automatic recenter.
    private fun resetRecenterHandler() {
        // Cancels before posting so only one runnable is pending; each gesture pushes the deadline
        // 8 seconds past itself.
        resetAutoRecenterTimer()
        val runnable = createRecenterRunnable()
        recenterHandler.postDelayed(runnable, RECENTER_DELAY_MILLIS)
        recenterRunnable = runnable
    }

    private fun createRecenterRunnable(): Runnable {
        return Runnable {
            // Runs once the recenter delay has passed without a further gesture resetting the timer.
            updateGuidanceCameraModeOnRecenter()
        }
    }

    /**
     * The recenter button shows for any mode other than GUIDANCE and TRACKING, such as USER.
     */
    private fun shouldRecenterBeVisible(): Boolean {
        return cameraMode != GuidanceCameraMode.GUIDANCE &&
            cameraMode != GuidanceCameraMode.TRACKING
    }

    /**
     * This method is executed on map gestures, on the zoom buttons and when panning mode is enabled.
     * If the camera mode is not already GuidanceCameraMode.USER, it is switched to it.
     * In addition, the [AutoGestureHandler.recenterRunnable] is initated to eventually flip back the camera mode
     * to the one described by [AutoGestureHandler.userChosenGuidanceCameraModeByCompassPress], if not modified meanwhile.
     */
    private fun switchGuidanceCameraModeOnZoomOrPan(invalidate: Boolean = false) {
        val oldCameraMode = cameraMode
        val newCameraMode = userChosenGuidanceCameraModeByCompassPress
        val isLandingScreen = isLandingScreen

        Log.d(
            TAG,
            "switchGuidanceCameraModeOnZoomOrPan" +
                " cameraMode: $oldCameraMode" +
                " userChosenGuidanceCameraModeByCompassPress: $newCameraMode, " +
                "isLandingScreen=$isLandingScreen"
        )

        // Enum identity equals equality here. Skipping the change when already in USER avoids a
        // plugin call and an invalidation on every scroll event, while the timer below is still
        // rescheduled.
        if (cameraMode !== GuidanceCameraMode.USER) {
            autoGestureCameraState = AutoGestureCameraState(
                GuidanceCameraMode.USER,
                true
            )
        }

        resetRecenterHandler()
        if (invalidate) {
            autoGestureHandlerListener?.onInvalidate()
        }
    }

    /**
     * Uses the same condition as shouldRecenterBeVisible, so nothing happens when the camera
     * already shows a compass mode.
     */
    private fun updateGuidanceCameraModeOnRecenter() {
        if (cameraMode != GuidanceCameraMode.GUIDANCE &&
            cameraMode != GuidanceCameraMode.TRACKING
        ) {
            val oldCameraMode = cameraMode
            val newCameraMode = userChosenGuidanceCameraModeByCompassPress

            Log.d(TAG,
                "recenterRunnable cameraMode: $oldCameraMode" +
                    " userChosenGuidanceCameraModeByCompassPress: $newCameraMode")

            // Flags this change as a recenter for the autoPlugin call the setter makes.
            isRecenterFlow = true
            autoGestureCameraState = AutoGestureCameraState(
                newCameraMode,
                true
            )
        }
    }

    private fun updateViewWhenPanningModeDisabled() {
        // Restores the untinted icon before the recenter invalidates, so the rebuilt strip shows
        // it.
        panViewIcon = carContext.getCarIcon(R.drawable.android_clean_pan)
        performRecenter(true)
    }

    private fun updateViewWhenPanningModeEnabled() {
        // The blue tint marks pan mode as active on the pan button.
        panViewIcon = carContext.getCarIcon(R.drawable.android_clean_pan, CarColor.BLUE)

        // switches to the USER camera mode, which also makes the recenter button visible
        switchGuidanceCameraModeOnZoomOrPan(true)
    }

    internal fun zoomInClicked() {
        switchGuidanceCameraModeOnZoomOrPan(true)
        // The camera leaves the compass-chosen mode before the zoom is applied.
        autoPlugin.zoomMap(ZoomDirection.ZoomIn)
        analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.ZOOM_IN_ZOOM_OUT_USED,
            AmplitudeProperty.SCREEN_NAVIGATION)
    }

    internal fun zoomOutClicked() {
        switchGuidanceCameraModeOnZoomOrPan(true)
        autoPlugin.zoomMap(ZoomDirection.ZoomOut)
        analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.ZOOM_IN_ZOOM_OUT_USED,
            AmplitudeProperty.SCREEN_NAVIGATION)
    }
    /**
     * Uses the current panViewIcon, so the tint reflects whether pan mode is on.
     */
    private fun buildPanAction() = Action.Builder(Action.PAN).setIcon(panViewIcon).build()

    /**
     * A 100 ms debounce drops rapid repeated taps; the shared builder serves the recenter and both
     * zoom buttons.
     */
    private fun buildAction(listener: OnClickListener, icon: CarIcon) = Action.Builder()
        .setDebounceOnClickListener(100L) { listener.onClick() }
        .setIcon(icon)
        .build()

    /**
     * Holds a single listener, so a later call replaces the earlier one.
     */
    fun addObserver(autoGestureListener: AutoGestureHandlerListener) {
        autoGestureHandlerListener = autoGestureListener
    }

    /**
     * Order is pan, recenter if visible, zoom in, zoom out, giving three or four actions.
     */
    fun getMapActionStrip(): ActionStrip {
        val panAction = buildPanAction()
        val builder = ActionStrip.Builder().addAction(panAction)

        if (shouldRecenterBeVisible()) {
            builder.addAction(buildAction({ recenterPressed() },
                carContext.getCarIcon(R.drawable.android_clean_my_location)))
        }

        builder.addAction(buildAction({ zoomInClicked() }, carContext.getCarIcon(R.drawable.android_clean_plus)))
        builder.addAction(buildAction({ zoomOutClicked() }, carContext.getCarIcon(R.drawable.android_clean_minus)))

        return builder.build()
    }


    /**
     * Analytics are logged only when pan mode is enabled.
     */
    fun observePanMode(isPanModeEnabled: Boolean) {
        if (isPanModeEnabled) {
            analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.PANNING_MODE_USED)
            updateViewWhenPanningModeEnabled()
        } else {
            updateViewWhenPanningModeDisabled()
        }
    }

    /**
     * No explicit invalidate here; the setter invalidates only when the mode actually changes to
     * USER.
     */
    override fun onFling(velocityX: Float, velocityY: Float) {
        switchGuidanceCameraModeOnZoomOrPan()
        autoPlugin.flingMap(velocityX, velocityY)
    }

    /**
     * resetWith runs while isGuidanceActive is still false, so its non-user-triggered state is
     * accepted.
     */
    fun onGuidanceStart(cameraMode: GuidanceCameraMode = GuidanceCameraMode.GUIDANCE) {
        resetWith(
            cameraMode = cameraMode,
            isLandingScreen = false,
            isAfterResume = false
        )
        isGuidanceActive = true
    }

    /**
     * Cleared first so the reset to TRACKING is not rejected by the setter.
     */
    fun onGuidanceStop() {
        isGuidanceActive = false
        resetWith(
            cameraMode = GuidanceCameraMode.TRACKING,
            isLandingScreen = true,
            isAfterResume = false
        )
    }

    override fun onScale(focusX: Float, focusY: Float, scaleFactor: Float) {
        switchGuidanceCameraModeOnZoomOrPan()
        autoPlugin.scaleMap(focusX, focusY, scaleFactor)
    }

    /**
     * Drops the pending timer and, if the camera is in USER or another mode outside the compass
     * ones, restores the compass mode at once.
     */
    fun onScreenStarted() {
        resetAutoRecenterTimer()
        updateGuidanceCameraModeOnRecenter()
    }

    override fun onScroll(distanceX: Float, distanceY: Float) {
        switchGuidanceCameraModeOnZoomOrPan()
        autoPlugin.scrollMap(distanceX, distanceY)
    }

    /**
     * Clears only when the same listener is passed, so stopping one screen does not detach a
     * different listener registered later.
     */
    fun removeObserver(observer: AutoGestureHandlerListener) {
        if (autoGestureHandlerListener == observer) {
            autoGestureHandlerListener = null
        }
    }

    /**
     * The defaults match a return to the landing screen in TRACKING mode.
     */
    fun resetWith(cameraMode: GuidanceCameraMode = GuidanceCameraMode.TRACKING,
                  isLandingScreen: Boolean = true,
                  isAfterResume: Boolean = false) {
        Log.d(TAG,"resetWith with isLandingScreen: $isLandingScreen, isAfterResume: $isAfterResume")

        this.isLandingScreen = isLandingScreen
        this.isAfterResume = isAfterResume
        autoGestureCameraState = AutoGestureCameraState(
            cameraMode,
            false
        )
        // Copies from the state after the setter ran. If the setter rejected the change during
        // guidance, the backup takes the current mode instead; if that is USER, the backup setter
        // leaves the backup unchanged.
        userChosenGuidanceCameraModeByCompassPress = autoGestureCameraState.cameraMode
    }

    /**
     * The change is user-triggered so it applies during guidance; the compass backup is updated
     * only through updateUserChosenGuidanceCameraModeByCompassPress.
     */
    fun updateCameraModeOnCompassPress(newCameraMode: GuidanceCameraMode) {
        autoGestureCameraState = AutoGestureCameraState(
            newCameraMode,
            true
        )
    }

    fun updateUserChosenGuidanceCameraModeByCompassPress(mode: GuidanceCameraMode){
        userChosenGuidanceCameraModeByCompassPress = mode
    }


    companion object {
        private const val TAG = "AutoGestureHandler"
    }
}
