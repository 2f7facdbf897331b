/*
 * Shows a prompt over the map asking whether to resume navigation to the given destination
 * address, while the base screen still passes map gestures to the optional handler. Choosing
 * Resume or Dismiss reports the choice to AutoPlugin and then pops this screen. The screen also
 * pops itself when the plugin reports that the resume banner was dismissed. The template is
 * rebuilt from the current screen configuration each time the host asks for it.
 */
package com.here.app.wego.auto.feature.landing.screen

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapWithContentTemplate

import com.here.app.wego.R
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.plugin.AutoPlugin

internal class AlertScreen(
    carContext: CarContext,
    private val autoPlugin: AutoPlugin,
    private val destinationAddress: String,
    private val autoGestureHandler: AutoGestureHandler? = null
) : BaseMapGestureScreen(carContext, autoGestureHandler) {
    /**
     * Minimum size in dp on both axes for the layout to count as large, which adds the message
     * icon.
     */
    private companion object {
        private const val MIN_SCREEN_WIDTH_DP = 800
        private const val MIN_SCREEN_HEIGHT_DP = 400
    }

    init {
        // Registered at construction, so a banner dismissal reported by the plugin closes this
        // screen even if neither action was tapped.
        autoPlugin.setOnResumeBannerDismissedListener { screenManager.pop() }
    }

    override fun onGetTemplate(): Template {
        return buildMessageTemplate()
    }

    // The message icon is only shown when the screen is large enough
    private fun buildMessageTemplate(): Template {
        val screenWidthDp = carContext.resources.configuration.screenWidthDp
        val screenHeightDp = carContext.resources.configuration.screenHeightDp
        // Both sides must meet the minimum: 1024x600 dp is large, while 1280x399 dp is not because
        // the height falls short.
        val isLargeScreen = (screenWidthDp >= MIN_SCREEN_WIDTH_DP) && (screenHeightDp >= MIN_SCREEN_HEIGHT_DP)

        // The destination address is the message body. Resume is the primary action and uses a
        // debounced click, while Dismiss uses a plain click listener.
        val messageTemplate = MessageTemplate.Builder(destinationAddress)
            .setTitle(carContext.getString(R.string.pill_resume_navigation))
            .setHeaderAction(Action.BACK)
            .addAction(
                Action.Builder()
                    .setTitle(carContext.getString(R.string.resume))
                    .setFlags(Action.FLAG_PRIMARY)
                    .setIcon(carContext.getCarIcon(R.drawable.ic_check_background))
                    .setDebounceOnClickListener { onResumeTrip(true) }
                    .build()
            )
            .addAction(
                Action.Builder()
                    .setTitle(carContext.getString(R.string.dismiss))
                    .setOnClickListener { onResumeTrip(false) }
                    .build()
            ).apply {
                // On smaller screens no icon is set, so the message shows only text and actions.
                if (isLargeScreen) {
                    setIcon(carContext.getCarIcon(R.drawable.baseline_close_black_24))
                }
            }
        // Wrapping the message in a MapWithContentTemplate keeps the map visible and wires the
        // gesture handler to it.
        return MapWithContentTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setContentTemplate(messageTemplate.build())
            .build()
    }

    /**
     * The plugin is told the choice before the pop, and true means resume while false means
     * dismiss.
     */
    private fun onResumeTrip(isResumeTrip: Boolean) {
        autoPlugin.onResumeTrip(isResumeTrip)
        screenManager.pop()
    }
}
