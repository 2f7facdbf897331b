/*
 * Car screen for the disabled case: on each template request it shows the version-mismatch toast
 * and asks the host to finish the car app. It still returns a message template with the same text,
 * because onGetTemplate must return one.
 */
package com.here.app.wego.auto

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template

import com.here.app.wego.R
import com.here.app.wego.auto.common.viewToast

class EmptyScreen(carContext: CarContext) : Screen(carContext) {
    override fun onGetTemplate(): Template {
        carContext.viewToast(R.string.app_versions_not_matching)
        // close the AA Session after showing the toast
        carContext.finishCarApp()
        val builder = MessageTemplate.Builder(carContext.getString(R.string.app_versions_not_matching))
            .setTitle(carContext.getString(R.string.location_permission_text_title))
        return builder.build()
    }
}
