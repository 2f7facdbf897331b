/*
 * Shows a list of on/off toggles for road-feature route preferences and collects the user's
 * choices in a mutable list. The allowed-features map decides which rows appear, and each toggle
 * reads its checked state from that list and writes changes back to it. When the lifecycle reaches
 * stop, the list is converted to strings and sent to the plugin. The screen registers itself as
 * its own lifecycle observer so that this happens.
 */
package com.here.app.wego.auto.feature.settings.screen.routepreferences

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.model.Toggle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.R
import com.here.app.wego.auto.plugin.AutoPlugin
import com.here.sdk.routing.RoadFeatures

/**
 * A list screen to allow users to configure the route settings.
 */
class LegacyRoutePreferencesScreen(
    carContext: CarContext,
    private var roadFeatures: List<RoadFeatureType>,
    private val autoPlugin: AutoPlugin,
    private var routeFeaturesAllowed : Map<RoadFeatures, Boolean>
) : Screen(carContext), DefaultLifecycleObserver {

    /**
     * Toggles change this copy, not the constructor list. It starts with the features the caller
     * passed in as enabled.
     */
    private val roadFeaturesList = roadFeatures.toMutableList()

    init {
        // Without this registration the onStop below would never run, and the chosen features
        // would never reach the plugin.
        lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onGetTemplate(): Template {
        val routePreferencesSection = ListTemplate.Builder()
        val routePreferencesItemList = ItemList.Builder()

        // An empty map means no restriction, so all six rows are shown in the same order as the
        // filtered branch below.
        if (routeFeaturesAllowed.isEmpty()) {
            routePreferencesItemList
                .addItem(switchUTurns())
                .addItem(switchFerries())
                .addItem(switchHighways())
                .addItem(switchTunnels())
                .addItem(switchTollRoads())
                .addItem(switchUnpavedRoads())
        }
        else {
            // A row appears only when its key maps to true, so a missing key and false both hide
            // it. For example, {FERRY=true, TUNNEL=false} shows only the ferries row.
            if (routeFeaturesAllowed[RoadFeatures.U_TURNS] == true)
                routePreferencesItemList.addItem(switchUTurns())
            if (routeFeaturesAllowed[RoadFeatures.FERRY] == true)
                routePreferencesItemList.addItem(switchFerries())
            // The CONTROLLED_ACCESS_HIGHWAY key controls the row that toggles
            // RoadFeatureType.MOTORWAY.
            if (routeFeaturesAllowed[RoadFeatures.CONTROLLED_ACCESS_HIGHWAY] == true)
                routePreferencesItemList.addItem(switchHighways())
            if (routeFeaturesAllowed[RoadFeatures.TUNNEL] == true)
                routePreferencesItemList.addItem(switchTunnels())
            if (routeFeaturesAllowed[RoadFeatures.TOLL_ROAD] == true)
                routePreferencesItemList.addItem(switchTollRoads())
            if (routeFeaturesAllowed[RoadFeatures.DIRT_ROAD] == true)
                routePreferencesItemList.addItem(switchUnpavedRoads())
        }

        return routePreferencesSection
            .setHeaderAction(Action.BACK)
            .setSingleList(routePreferencesItemList.build())
            .setTitle(carContext.getString(R.string.route_preferenecs_settings))
            .build()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        // Sends the current list, in the order the items were added, as the toString of each
        // RoadFeatureType.
        autoPlugin.setRoadFeatures(roadFeaturesList.map { it.toString() })
    }

    /**
     * Toggle row for the user's preference of allowing dirt roads or not.
     */
    private fun switchUnpavedRoads(): Item {
        return buildRoutePreferenceRow(
            carContext.getString(R.string.route_preferences_dirt_roads),
            RoadFeatureType.DIRT_ROAD
        )
    }

    /**
     * Toggle row for the user's preference of allowing/restricting the toll roads.
     */
    private fun switchTollRoads(): Item {
        return buildRoutePreferenceRow(
            carContext.getString(R.string.route_preferences_toll_roads),
            RoadFeatureType.TOLL_ROAD
        )
    }

    /**
     * Toggle row for the user's preference of allowing/restricting the motorways.
     */
    private fun switchHighways(): Item {
        return buildRoutePreferenceRow(
            carContext.getString(R.string.route_preferences_highways),
            RoadFeatureType.MOTORWAY
        )
    }

    /**
     * Toggle row for the user's preference of allowing/restricting the U-turn.
     */
    private fun switchUTurns(): Item {
        return buildRoutePreferenceRow(
            carContext.getString(R.string.route_preferences_u_turns),
            RoadFeatureType.U_TURN
        )
    }

    /**
     * Toggle row for the user's preference of allowing/restricting the tunnel.
     */
    private fun switchTunnels(): Item {
        return buildRoutePreferenceRow(
            carContext.getString(R.string.route_preferences_tunnels),
            RoadFeatureType.TUNNEL
        )
    }

    /**
     * Toggle row for the user's preference of allowing/restricting the ferries.
     */
    private fun switchFerries(): Item {
        return buildRoutePreferenceRow(
            carContext.getString(R.string.route_preferences_ferries),
            RoadFeatureType.FERRY
        )
    }

    private fun buildRoutePreferenceRow(title: String, feature: RoadFeatureType): Item {
        return Row.Builder()
            .setTitle(title)
            .setToggle(toggleType(feature))
            .build()
    }

    /**
     * Whether the toggle is checked is read from roadFeaturesList when the template is built, and
     * the callback captures the row's feature so each toggle edits only its own entry.
     */
    private fun toggleType(feature: RoadFeatureType): Toggle =
        Toggle.Builder { isToggle ->
            handleSwitchingRoutePref(isToggle, feature)
        }
            .setChecked(roadFeaturesList.contains(feature))
            .build()

    /**
     * An item is added when its toggle is switched on and its first occurrence is removed when
     * switched off; the list then holds the state that onStop sends.
     */
    private fun handleSwitchingRoutePref(isToggle: Boolean, feature: RoadFeatureType) {
        if (isToggle) {
            roadFeaturesList.add(feature)
        } else {
            roadFeaturesList.remove(feature)
        }
    }
}
