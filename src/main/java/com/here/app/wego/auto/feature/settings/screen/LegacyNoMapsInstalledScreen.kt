/*
 * Shows a fixed message that no offline maps are installed, titled as offline mode, which the
 * driver leaves only through the header back action.
 */
package com.here.app.wego.auto.feature.settings.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import com.here.app.wego.R
import com.here.app.wego.auto.common.getCarIcon

class LegacyNoMapsInstalledScreen(carContext: CarContext) :
    Screen(carContext) {

    override fun onGetTemplate(): Template {
        // No buttons are added, so this screen never sets a result.
        return MessageTemplate.Builder(carContext.getString(R.string.no_maps_installed))
            .setTitle(carContext.getString(R.string.offline_mode))
            .setIcon(carContext.getCarIcon(R.drawable.ic_no_maps))
            .setHeaderAction(Action.BACK).build()
    }
}
