/*
 * Shows the places and saved routes of one collection as a car place-list screen with map
 * gestures. The constructor starts an asynchronous fetch, capped by the host's place-list content
 * limit. Its callback swaps the state from Loading to Success, asks the plugin to display markers
 * and invalidates, so the host calls onGetTemplate again and gets the filled list. Each row is
 * built according to the result's type, and tapping a row pushes a RoutePreviewScreen that
 * receives the same repositories and handlers. Resume re-shows markers and watches the marker
 * theme, and destroy clears the active search results and map decorations.
 */
package com.here.app.wego.auto.feature.collections.screen

import android.text.SpannableString
import androidx.car.app.CarContext
import androidx.car.app.constraints.ConstraintManager
import androidx.car.app.model.Action
import androidx.car.app.model.CarIcon
import androidx.car.app.model.Distance
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.Header
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.Row
import androidx.car.app.navigation.model.PlaceListNavigationTemplate
import androidx.lifecycle.LifecycleOwner
import com.here.app.wego.WeGoFlutterManager
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.CarResourceManager
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.feature.collections.data.CollectionsItem
import com.here.app.wego.auto.feature.collections.repository.CollectionsRepository
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.recents.repository.RecentsRepository
import com.here.app.wego.auto.feature.route.data.toCarDistance
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.route.screen.RoutePreviewScreen
import com.here.app.wego.auto.feature.search.data.PlaceResult
import com.here.app.wego.auto.feature.search.data.ResultItem
import com.here.app.wego.auto.feature.search.data.ResultType
import com.here.app.wego.auto.feature.search.data.RouteResult
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin

class CollectionPlaceListScreen(
    carContext: CarContext,
    private val autoPlugin: AutoPlugin,
    private val analyticsPlugin: AnalyticsPlugin,
    private val collectionItem: CollectionsItem,
    collectionsRepository: CollectionsRepository,
    private val recentsRepository: RecentsRepository,
    private val routeRepository: RouteRepository,
    private val preferencesRepository: PreferencesRepository,
    private val gestureListener: GestureListener,
    private val mapSettingsRepository: MapSettingsRepository,
    private val autoGestureHandler: AutoGestureHandler,
    private val navigationManagerHandler: NavigationManagerHandler,
) : BaseMapGestureScreen(carContext, autoGestureHandler) {
    /**
     * Starts as Loading and is replaced with Success each time the fetch callback delivers
     * results; onGetTemplate reads it on every redraw.
     */
    private var uiState: UiState

    sealed class UiState {
        data object Loading : UiState()
        data class Success(val placeResults: List<ResultItem>) : UiState()
    }

    init {
        uiState = UiState.Loading
        // The host decides how many rows a place list may hold, so that limit is passed to the
        // repository rather than trimming the list here.
        val constraintManager = carContext
            .getCarService(ConstraintManager::class.java)
        val contentLimit = constraintManager
            .getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_PLACE_LIST)
        // The result list arrives through the callback, which builds the Success state and redraws
        // the screen.
        collectionsRepository.getCollectionPlaces(
            id = collectionItem.collectionId,
            contentLimit,
            true
        ) { updateUiStateBasedOnPlaceResults(it) }
    }

    override fun onGetTemplate(): PlaceListNavigationTemplate {
        // A local copy lets the type checks smart-cast, which a mutable property does not allow.
        val currentUiState = uiState
        return if (currentUiState is UiState.Loading) {
            buildLoadingTemplate()
        } else  if (
            currentUiState is UiState.Success
        ) {
            buildInitializedTemplate(currentUiState.placeResults)
        } else {
            // The if chain needs a final branch; with the two UiState subclasses shown it is not
            // reached.
            throw NoWhenBranchMatchedException()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        autoPlugin.displayMarkersOnMap()
        // Category icons read the current marker theme, so a theme change must rebuild the
        // template to pick up matching icons.
        autoPlugin.setMarkerThemeChangeListener {
            invalidate()
        }
    }

    /**
     * Markers are requested again here because the results are new; invalidate then makes the host
     * fetch the Success template.
     */
    private fun updateUiStateBasedOnPlaceResults(placeResults: List<ResultItem>) {
        uiState = UiState.Success(placeResults)
        autoPlugin.displayMarkersOnMap()
        invalidate()
    }

    /**
     * Undoes what this screen put on the map, so the next screen starts without this collection's
     * results or decorations.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        autoPlugin.resetActiveSearchResults()
        autoPlugin.removeMapDecorations()
    }

    /**
     * Uses the same header as the loading template, so the title and back action stay in place
     * when the rows appear.
     */
    private fun buildInitializedTemplate(placeResults: List<ResultItem>): PlaceListNavigationTemplate {
        return PlaceListNavigationTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setHeader(
                Header.Builder()
                    .setTitle(collectionItem.title)
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .setItemList(convertSearchListToItemList(placeResults))
            .setLoading(false)
            .build()
    }

    /**
     * The casts depend on type() agreeing with the concrete class: a ROUTE item must be a
     * RouteResult, and every other item must be a PlaceResult, or a ClassCastException is thrown.
     */
    private fun convertSearchListToItemList(places: List<ResultItem>): ItemList {
        val result = ItemList.Builder()
        for (place in places) {
            if (place.type() == ResultType.ROUTE) {
                    result.addItem(buildSingleRouteItem(place as RouteResult))
            } else {
                    result.addItem(buildSinglePlaceItem(place as PlaceResult))
            }
        }
        return result.build()
    }

    /**
     * A missing routeData gives an empty title and origin line, and a missing route gives a null
     * mode to the icon lookup.
     */
    private fun buildSingleRouteItem(result: RouteResult): Item {
        return Row.Builder()
            .setTitle(result.routeData?.destinationTitle ?: "")
            .setImage(buildTransportModeIcon(result.route?.transportModes))
            .setDebounceOnClickListener {
                navigateToRoutePreviewScreen(result)
            }
            .addText(SpannableString(result.routeData?.originTitle ?: ""))
            .addText(
                SpannableString(
                    result.routeData?.stopsCount?.let {
                        // A stop count of "2" becomes "  - 2". A null or blank count becomes a
                        // single space, so the span below always has a first character to cover.
                        it.takeIf { it.isNotBlank() }?.let {
                            "  - $it"
                        }
                    } ?: " "
                )
                    .apply {
                        // DistanceSpan replaces the character range 0 to 1 with the formatted
                        // distance. For example, "  - 2" shows as the distance, a space, then "-
                        // 2". Without a distance, 0 meters is shown.
                        setSpan(
                            DistanceSpan.create(
                                result.routeData?.distance?.toCarDistance() ?: Distance.create(
                                    0.0,
                                    Distance.UNIT_METERS
                                )
                            ),
                            0,
                            1,
                            0
                        )
                    }
            )
            .build()
    }

    /**
     * A non-null alias is used as the title in place of the place name.
     */
    private fun buildSinglePlaceItem(result: PlaceResult): Item {
        return Row.Builder()
            .setTitle(result.place.aliasPlace ?: result.place.name)
            .setImage(buildCategoryIcon(result.place.categoryIconId))
            .setDebounceOnClickListener {
                navigateToRoutePreviewScreen(result)
            }
            .apply {
                // The address line is added only when a distance exists, because its first
                // character is reserved for the distance span. Without a distance the row shows
                // only a title and an icon.
                if (result.distance != null) {
                    addText(SpannableString("  - ${result.place.address}").apply {
                        setSpan(
                            DistanceSpan.create(result.distance!!.toCarDistance()),
                            0,
                            1,
                            0
                        )
                    })
                }
            }
            .build()
    }

    /**
     * Turns the mode string, or null, into a resource through CarResourceManager and wraps it as a
     * CarIcon.
     */
    private fun buildTransportModeIcon(routeTransportMode: String?): CarIcon {
        return carContext.getCarIcon(
            CarResourceManager.getTransportModeIconResourceId(
                context = carContext,
                mode = routeTransportMode
            )
        )
    }

    /**
     * The marker theme is null when WeGoFlutterManager has no instance, and that null is passed to
     * the lookup as the image mode.
     */
    private fun buildCategoryIcon(categoryId: String?): CarIcon {
        return carContext.getCarIcon(
            CarResourceManager.getCategoryIconResourceId(
                context = carContext,
                category = categoryId,
                imageMode = WeGoFlutterManager.instance?.markerTheme
            )
        )
    }

    /**
     * Has no item list; the loading flag lets the host show its progress state until the fetch
     * completes.
     */
    private fun buildLoadingTemplate(): PlaceListNavigationTemplate {
        return PlaceListNavigationTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setHeader(
                Header.Builder()
                    .setTitle(collectionItem.title)
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .setLoading(true)
            .build()
    }

    /**
     * Chosen by overload resolution for place rows. It previews the place itself and does not pass
     * a transport mode.
     */
    private fun navigateToRoutePreviewScreen(placeResult: PlaceResult) {
        screenManager.push(
            RoutePreviewScreen(
                carContext,
                analyticsPlugin,
                placeResult.place,
                routeRepository,
                autoPlugin,
                preferencesRepository,
                recentsRepository,
                gestureListener,
                mapSettingsRepository,
                autoGestureHandler,
                navigationManagerHandler
            )
        )
    }

    /**
     * Route rows need a destination to preview, so a route without one ignores the tap. Otherwise
     * the route's transport modes are passed on with the destination.
     */
    private fun navigateToRoutePreviewScreen(routeResult: RouteResult) {
        if (routeResult.routePlaces?.destination == null) {
            return
        }
        screenManager.push(
            RoutePreviewScreen(
                carContext,
                analyticsPlugin,
                routeResult.routePlaces!!.destination!!,
                routeRepository,
                autoPlugin,
                preferencesRepository,
                recentsRepository,
                gestureListener,
                mapSettingsRepository,
                autoGestureHandler,
                navigationManagerHandler,
                routeResult.route?.transportModes
            )
        )
    }
}
