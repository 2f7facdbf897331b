/*
 * Shows a long-message template saying permissions are missing, with two actions that respond only
 * while the car is parked: one opens the system app-details settings page for this package, the
 * other ends the car app. If opening the settings page throws, the error is printed and the car
 * app is finished.
 */
package com.here.app.wego.auto.feature.permission.screen

import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.LongMessageTemplate
import androidx.car.app.model.ParkedOnlyOnClickListener
import androidx.car.app.model.Template

import com.here.app.wego.R

/**
 * Displayed when required permissions are missing
 */
class PermissionInfoScreen(
    carContext: CarContext
) : Screen(carContext) {

    override fun onGetTemplate(): Template {
        val message = carContext.getString(R.string.auto_permission_alert_missing_permission)

        return LongMessageTemplate.Builder(message)
            .setTitle(carContext.getString(R.string.auto_permission_alert_title))
            .addAction(
                Action.Builder()
                    .setTitle(carContext.getString(R.string.auto_permission_alert_grant))
                    .setOnClickListener(ParkedOnlyOnClickListener.create(::handleGrantPermissions))
                    .build()
            )
            .addAction(
                Action.Builder()
                    .setTitle(carContext.getString(R.string.auto_exit_label))
                    .setOnClickListener(ParkedOnlyOnClickListener.create { carContext.finishCarApp() })
                    .build()
            )
            .build()
    }

    private fun handleGrantPermissions() {
        try {
            // The package URI opens the settings page on this app's own details;
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from the application
            // context, not from an activity.
            val appDetailsScreenIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", carContext.packageName, null)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            carContext.applicationContext.startActivity(appDetailsScreenIntent)
            // Returning here skips the finishCarApp call below, so the car app stays open after
            // the settings page launches.
            return
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when the settings screen could not be opened
        carContext.finishCarApp()
    }
}
