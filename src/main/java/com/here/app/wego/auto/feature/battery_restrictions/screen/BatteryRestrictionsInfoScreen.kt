package com.here.app.wego.auto.feature.battery_restrictions.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.LongMessageTemplate
import androidx.car.app.model.ParkedOnlyOnClickListener
import androidx.car.app.model.Template

import com.here.app.wego.FlutterServicePlugin
import com.here.app.wego.R
import com.here.app.wego.battery.BatteryRestrictionsUtils

/**
 * Basic screen to display information message on recommended settings.
 */
class BatteryRestrictionsInfoScreen(carContext: CarContext) : Screen(carContext) {

    /**
     * The template is rebuilt on each call, so the settings action appears or disappears with the
     * mobile app's running state at that moment.
     */
    override fun onGetTemplate(): Template {
        // Builds a long message template
        val builder = LongMessageTemplate.Builder(
            carContext.getString(R.string.au_ext_cloned_label_settings_batt_desc)
        ).setTitle(carContext.getString(R.string.au_ext_cloned_label_batt_title))
        // The settings action is only offered while the mobile app is running.
        if (FlutterServicePlugin.isMobileAppRunning()) {
            builder.addAction(
                Action.Builder().setTitle(
                    carContext.getString(R.string.au_ifc_cloned_label_settings)
                ).setOnClickListener(
                    // ParkedOnlyOnClickListener used to ignore action clicked event while driving
                    ParkedOnlyOnClickListener.create(::handleSettingsClick)
                ).build()
            )
        }
        builder.addAction(
            Action.Builder().setTitle(carContext.getString(R.string.au_ifc_cloned_label_dismiss))
                .setOnClickListener(
                    // ParkedOnlyOnClickListener used to ignore action clicked event while driving
                    ParkedOnlyOnClickListener.create(::exit)
                ).build()
        )
        return builder.build()
    }

    /**
     * Ends the whole car app session, not just this screen.
     */
    private fun exit() {
        // Exits car project, finishing screen and application.
        carContext.finishCarApp()
    }

    private fun handleSettingsClick() {
        try {
            // Opens the battery restrictions settings through the app's intent; the car app exits afterwards.
            BatteryRestrictionsUtils.startBatteryRestrictionsIntent(carContext.applicationContext)
        } catch (e: Exception) {
            // A failure to launch settings is only logged; the screen still exits.
            e.printStackTrace()
        } finally {
            // Runs in finally, so the car app closes whether or not the settings intent could be
            // started.
            exit()
        }
    }
}
