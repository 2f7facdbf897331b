/*
 * Shows a message over the map that says no saved maps were found, with a back action in its
 * header. The optional gesture handler goes to both the base screen and the template, so the map
 * can still be moved under the message. Between onStart and onStop the screen listens for changes
 * to the plugin's visible area and calls invalidate on each one, so the host rebuilds the
 * template.
 */
package com.here.app.wego.auto.feature.settings.screen

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.lifecycle.LifecycleOwner
import com.here.app.wego.R
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.plugin.AutoPlugin

class NoMapsInstalledScreen(
    carContext: CarContext,
    private val autoGestureHandler: AutoGestureHandler? = null,
    private val autoPlugin: AutoPlugin,
): BaseMapGestureScreen(carContext, autoGestureHandler) {

    /**
     * Builds the whole template again on every call, so a rebuild after invalidate uses the
     * current strings and icon.
     */
    override fun onGetTemplate(): Template {
        return MapWithContentTemplate.Builder()
            .setGestureHandler( autoGestureHandler)
            .setContentTemplate(
                MessageTemplate.Builder(carContext.getString(R.string.no_saved_maps_found_auto_body))
                    .setHeader(
                        Header.Builder()
                            .setTitle(carContext.getString(R.string.no_saved_maps_found_auto_title))
                            .setStartHeaderAction(Action.BACK)
                            .build()
                    )
                    .setIcon(carContext.getCarIcon(R.drawable.ic_map))
                    .build()
            )
            .build()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // The listener is added only after super.onStart, and invalidate makes the host call
        // onGetTemplate again.
        autoPlugin.addOnNativeVisibleAreaChangedListener(::invalidate)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Removes the same invalidate reference that onStart added, so the screen stops rebuilding
        // once it is stopped.
        autoPlugin.removeOnNativeVisibleAreaChangedListener(::invalidate)
    }

    /**
     * There is nothing extra to refresh here.
     */
    override fun onInvalidate() = Unit

}
