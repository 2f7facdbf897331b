/*
 * Car screen asking the driver to accept privacy updates, with Continue reporting acceptance and
 * Cancel reporting refusal to AutoPlugin. Both buttons run onAlertCompleted before sending the
 * acknowledgement. Dismissal triggered from the plugin side also runs onAlertCompleted, through a
 * callback registered when the screen is constructed, but sends no acknowledgement.
 */
package com.here.app.wego.auto.feature.landing.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.LongMessageTemplate
import androidx.car.app.model.ParkedOnlyOnClickListener
import androidx.car.app.model.Template
import com.here.app.wego.R
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.plugin.AutoPlugin

/**
 * Screen shown to the car driver to accept latest privacy updates
 */
class ShowPrivacyUpdateScreen(
    carContext: CarContext,
    private val autoPlugin: AutoPlugin,
    private val onAlertCompleted: () -> Unit,
) : Screen(carContext) {

    init {
        // Registered at construction so that a dismissal requested by the plugin still completes
        // this alert.
        autoPlugin.setOnDismissPrivacyUpdateDialog {
            onAlertCompleted.invoke()
        }
    }

    private fun getActionStrip(): ActionStrip {
        val cancelActionStripBuilder =
            ActionStrip.Builder().addAction(
                Action.Builder()
                    .setDebounceOnClickListener {
                        // The Cancel entry in the action strip reports a negative acknowledgement.
                        onPopupTapped(false)
                    }
                    .setTitle(carContext.getString(R.string.android_auto_cancel_btn_label))
                    .build(),
            )
        return cancelActionStripBuilder.build()
    }

    private fun onPopupTapped(isPositiveButtonPressed: Boolean) {
        // onAlertCompleted runs before the plugin is told the answer, so the caller's completion
        // handling comes first.
        onAlertCompleted()
        autoPlugin.privacyUpdateDialogAck(isPositiveButtonPressed)
    }

    override fun onGetTemplate(): Template {
        val continueButton =
            Action.Builder()
                .setTitle(carContext.getString(R.string.android_auto_continue_btn_label))
                .setOnClickListener(ParkedOnlyOnClickListener.create {
                    onPopupTapped(true)
                })
                .build()

        // The constructor argument is the long body message, while setTitle supplies the separate
        // heading text.
        return LongMessageTemplate.Builder(carContext.getString(R.string.android_auto_privacy_update_loading_popup))
            .setHeaderAction(Action.BACK)
            .setActionStrip(getActionStrip())
            .setTitle(carContext.getString(R.string.android_auto_privacy_update_info))
            .addAction(continueButton)
            .build()
    }
}
