/*
 * Shows a fixed message that no shortcuts exist, with a grid icon, the shortcuts title and a Back
 * action.
 */
package com.here.app.wego.auto.feature.shortcuts.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import com.here.app.wego.R
import com.here.app.wego.auto.common.getCarIcon

class ShortcutsNotFoundScreen(carContext: CarContext) :
    Screen(carContext) {

    /**
     * Unlike the empty template in LegacyShortcutsScreen, no loading flag is set here.
     */
    override fun onGetTemplate(): Template =
        MessageTemplate.Builder(carContext.getString(R.string.msg_shortcuts_emtpy))
            .setTitle(carContext.getString(R.string.title_shortcuts))
            .setIcon(carContext.getCarIcon(R.drawable.ic_grid_view))
            .setHeaderAction(Action.BACK)
            .build()
}
