/*
 * A car screen lists route-avoidance toggles over the map, driven by a mutable copy of the
 * selected road feature types. Each toggle reads that copy for its checked state and adds or
 * removes its type when flipped. routeFeaturesAllowed decides which of the six rows appear.
 * onStart and onStop register and unregister invalidate for visible-area changes, and onStop also
 * hands the final selection to autoPlugin as strings.
 */
package com.here.app.wego.auto.feature.settings.screen.routepreferences

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.model.Toggle
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.R
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.plugin.AutoPlugin
import com.here.sdk.routing.RoadFeatures

class RoutePreferencesScreen(
    carContext: CarContext,
    private var roadFeatures: List<RoadFeatureType>,
    private val autoPlugin: AutoPlugin,
    private var routeFeaturesAllowed: Map<RoadFeatures, Boolean?>,
    private val autoGestureHandler: AutoGestureHandler? = null

): BaseMapGestureScreen(carContext, autoGestureHandler)
{
    /**
     * Working copy that toggles mutate, so the constructor list stays untouched; both the checked
     * states and the value saved in onStop come from here.
     */
    private val roadFeaturesList = roadFeatures.toMutableList()

    override fun onGetTemplate(): Template {

        // The list template is nested in a map template so the map stays visible and the gesture
        // handler still receives map gestures.
        return MapWithContentTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setContentTemplate(
                ListTemplate.Builder()
                    .setSingleList(
                        buildSectionItems()
                    )
                    .setHeader(
                        Header.Builder()
                            .setTitle(carContext.getString(R.string.settings_route_preferences))
                            .setStartHeaderAction(Action.BACK)
                            .build()
                    )
                    .build()
            )
            .build()
    }
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        autoPlugin.addOnNativeVisibleAreaChangedListener(this::invalidate)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Selections are pushed only when the screen stops, as each type's toString(), so nothing
        // is saved while toggles are flipped.
        autoPlugin.setRoadFeatures(roadFeaturesList.map { it.toString() })
        autoPlugin.removeOnNativeVisibleAreaChangedListener(this::invalidate)
    }

    private fun buildSectionItems(): ItemList {
        return ItemList.Builder().apply {
            // An empty map means no restriction, so all six rows are shown in fixed order.
            if (routeFeaturesAllowed.isEmpty()){
                addItem(switchUTurns())
                    .addItem(switchFerries())
                    .addItem(switchHighways())
                    .addItem(switchTunnels())
                    .addItem(switchTollRoads())
                    .addItem(switchUnpavedRoads())
            }else {
                // Only an explicit true shows a row; a missing key, false or null hides it. For
                // example, {FERRY=true, TOLL_ROAD=null} shows only the ferries row.
                if (routeFeaturesAllowed[RoadFeatures.U_TURNS] == true) {
                    addItem(switchUTurns())
                }
                if (routeFeaturesAllowed[RoadFeatures.FERRY] == true) {
                    addItem(switchFerries())
                }
                if (routeFeaturesAllowed[RoadFeatures.CONTROLLED_ACCESS_HIGHWAY] == true) {
                    addItem(switchHighways())
                }
                if (routeFeaturesAllowed[RoadFeatures.TUNNEL] == true) {
                    addItem(switchTunnels())
                }
                if (routeFeaturesAllowed[RoadFeatures.TOLL_ROAD] == true) {
                    addItem(switchTollRoads())
                }
                if (routeFeaturesAllowed[RoadFeatures.DIRT_ROAD] == true) {
                    addItem(switchUnpavedRoads())
                }
            }
        }.build()
    }

    /**
     * Flipping a toggle on adds the type and flipping it off removes one occurrence; the template
     * is not rebuilt here, so the row keeps its own toggle state.
     */
    private fun handleSwitchingRoutePref(state: Boolean, type: RoadFeatureType) {
        if (state)
            roadFeaturesList.add(type)
        else
            roadFeaturesList.remove(type)
    }

    private fun switchUTurns(): Item = Row.Builder().setTitle(
            carContext.getString(
                R.string.route_preferences_u_turns
            )
        )
        .setToggle(toggleType(RoadFeatureType.U_TURN))
        .build()

    private fun switchFerries(): Item = Row.Builder().setTitle(
            carContext.getString(
                R.string.route_preferences_ferries
            )
        )
        .setToggle(toggleType(RoadFeatureType.FERRY))
        .build()

    /**
     * This row stores MOTORWAY, while its visibility is gated by the CONTROLLED_ACCESS_HIGHWAY key
     * in buildSectionItems.
     */
    private fun switchHighways(): Item = Row.Builder().setTitle(
            carContext.getString(
                R.string.route_preferences_steer_away_highways
            )
        )
        .setToggle(toggleType(RoadFeatureType.MOTORWAY))
        .build()

    private fun switchTunnels(): Item = Row.Builder().setTitle(
            carContext.getString(
                R.string.route_preferences_avoid_tunnels
            )
        )
        .setToggle(toggleType(RoadFeatureType.TUNNEL))
        .build()

    private fun switchTollRoads(): Item = Row.Builder().setTitle(
        carContext.getString(
            R.string.route_preferences_avoid_toll_road
        )
    )
        .setToggle(toggleType(RoadFeatureType.TOLL_ROAD))
        .build()

    /**
     * This row stores DIRT_ROAD and is gated by the DIRT_ROAD key.
     */
    private fun switchUnpavedRoads(): Item = Row.Builder().setTitle(
        carContext.getString(
            R.string.route_preferences_avoid_unpaved_roads
        )
    )
        .setToggle(toggleType(RoadFeatureType.DIRT_ROAD))
        .build()

    /**
     * The checked state is read from roadFeaturesList when the template is built, and the listener
     * captures the type so every row updates only its own entry.
     */
    private fun toggleType(type: RoadFeatureType): Toggle = Toggle.Builder(
        {
            state->
            run {
                handleSwitchingRoutePref(state, type)
            }
        }).setChecked(roadFeaturesList.contains(type))
        .build()
    // ignored on Screen due to using MapWithContentTemplate
    override fun onInvalidate() {}
}
