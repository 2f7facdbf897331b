/*
 * Runs a place search for a query when the screen is created and shows the results as a place list
 * over the map, with gesture handling. The search callback fills a mutable UiState: while
 * initialization is Loading the template shows progress, and once it is Success each result
 * becomes a row. Zero results show a toast and close the screen, while exactly one result pushes
 * RoutePreviewScreen at once; tapping any row does the same. Map markers are shown on resume and
 * when results arrive, and active search results and map decorations are cleared when the screen
 * is destroyed.
 */
package com.here.app.wego.auto.feature.places.screen

import android.text.SpannableString

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarIcon
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.Header
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.Row
import androidx.car.app.navigation.model.PlaceListNavigationTemplate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.R
import com.here.app.wego.WeGoFlutterManager
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.CarResourceManager
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.viewToast
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.recents.repository.RecentsRepository
import com.here.app.wego.auto.feature.route.data.toCarDistance
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.route.screen.RoutePreviewScreen
import com.here.app.wego.auto.feature.search.data.PlaceResult
import com.here.app.wego.auto.feature.search.repository.SearchRepository
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin

class PlaceListScreen(
    carContext: CarContext,
    private val autoPlugin: AutoPlugin,
    private val analyticsPlugin: AnalyticsPlugin,
    private val searchQuery: String,
    searchRepository: SearchRepository,
    private val recentsRepository: RecentsRepository,
    private val routeRepository: RouteRepository,
    private val preferencesRepository: PreferencesRepository,
    private val gestureListener: GestureListener,
    private val mapSettingsRepository: MapSettingsRepository,
    private val autoGestureHandler: AutoGestureHandler,
    private val navigationManagerHandler: NavigationManagerHandler,
    intentSearch: Boolean = false
) : BaseMapGestureScreen(carContext, autoGestureHandler) {
    /**
     * UiState is changed in place rather than copied, so its fields always hold the screen's
     * current state; specialCase stays null when there are two or more results.
     */
    data class UiState(
        var specialCase: SpecialCase? = null,
        var initialization: Initialization = Initialization.Loading
    ) {
        sealed class SpecialCase {
            data class OnlyOneResult(val placeResult: PlaceResult) : SpecialCase()
            object NoResults : SpecialCase()
        }

        sealed class Initialization {
            object Loading : Initialization()
            data class Success(val placeResults: List<PlaceResult>) : Initialization()
        }
    }

    private val uiState = UiState()

    /**
     * The search starts once per screen instance; both branches store the query as the latest
     * recent only when it returned results, then show markers and update the state unless the
     * screen was left while the search was loading.
     */
    init {
        if (intentSearch) {
            searchRepository.intentSearch(searchQuery) {
                if (it.isNotEmpty()) {
                    recentsRepository.updateLatestRecent(searchQuery)
                }
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@intentSearch

                autoPlugin.displayMarkersOnMap()
                updateUiStateBasedOnPlaceResults(it)
            }
        } else {
            searchRepository.discoverSearch(searchQuery) {
                if (it.isNotEmpty()) {
                    recentsRepository.updateLatestRecent(searchQuery)
                }
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@discoverSearch

                autoPlugin.displayMarkersOnMap()
                updateUiStateBasedOnPlaceResults(it)
            }
        }
    }

    /**
     * Clears the plugin's search state so markers from this search do not stay on the map after
     * the screen is removed.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        autoPlugin.resetActiveSearchResults()
        autoPlugin.removeMapDecorations()
    }

    /**
     * Markers are shown again on every resume, for example on returning from RoutePreviewScreen.
     * The theme listener rebuilds the template, so row icons, which read the current marker theme,
     * match the new theme.
     */
    override fun onResume(owner: LifecycleOwner) {
        autoPlugin.displayMarkersOnMap()

        autoPlugin.setMarkerThemeChangeListener {
            invalidate()
        }
    }

    /**
     * The when is exhaustive over the sealed Initialization, so it needs no else branch; a new
     * subclass would need its own case here.
     */
    override fun onGetTemplate(): PlaceListNavigationTemplate {
        return when (val initialization = uiState.initialization) {
            is UiState.Initialization.Loading -> buildLoadingTemplate()
            is UiState.Initialization.Success -> buildInitializedTemplate(initialization.placeResults)
        }
    }

    /**
     * Example: 0 results set NoResults, show a toast and finish; 1 result sets OnlyOneResult and
     * pushes RoutePreviewScreen; 5 results leave specialCase null and show five rows.
     */
    private fun updateUiStateBasedOnPlaceResults(placeResults: List<PlaceResult>) {
        when {
            placeResults.isEmpty() -> {
                uiState.specialCase = UiState.SpecialCase.NoResults
            }

            placeResults.size == 1 -> {
                uiState.specialCase = UiState.SpecialCase.OnlyOneResult(placeResults.first())
            }
        }

        // Success is set before the special case is handled in every branch. If the user comes
        // back from the route preview, the screen then renders the result list rather than the
        // loading state.
        uiState.initialization = UiState.Initialization.Success(placeResults)
        updateUiBasedOnSpecialCase()
        // invalidate makes the host call onGetTemplate again, which now takes the Success branch.
        invalidate()
    }

    private fun updateUiBasedOnSpecialCase() {
        when (val specialCase = uiState.specialCase) {
            is UiState.SpecialCase.NoResults -> exitWithNoResults()
            is UiState.SpecialCase.OnlyOneResult -> navigateToRoutePreviewScreen(specialCase.placeResult)
            else -> {}
        }
    }

    /**
     * While loading, the template has only the header and the loading flag, with no item list.
     */
    private fun buildLoadingTemplate(): PlaceListNavigationTemplate {
        return PlaceListNavigationTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setHeader(
                Header.Builder()
                    .setTitle(searchQuery)
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .setLoading(true)
            .build()
    }

    private fun buildInitializedTemplate(results: List<PlaceResult>): PlaceListNavigationTemplate {
        return PlaceListNavigationTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setHeader(
                Header.Builder()
                    .setTitle(searchQuery)
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .setItemList(convertSearchListToItemList(results))
            .setLoading(false)
            .build()
    }

    /**
     * Serves both the single-result shortcut and row taps; only result.place is passed on,
     * together with the shared repositories and handlers.
     */
    private fun navigateToRoutePreviewScreen(result: PlaceResult) {
        screenManager.push(
            RoutePreviewScreen(
                carContext,
                analyticsPlugin,
                result.place,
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
     * The icon depends on both the category id and the marker theme read from
     * WeGoFlutterManager.instance, which may be null. Rows built before a theme change keep their
     * old icons until the template is rebuilt.
     */
    private fun buildCategoryIcon(categoryId: String?): CarIcon =
        carContext.getCarIcon(
            CarResourceManager.getCategoryIconResourceId(
                carContext,
                categoryId,
                WeGoFlutterManager.instance?.markerTheme
            )
        )

    private fun buildSingleItem(result: PlaceResult): Item {
        return Row.Builder()
            .setTitle(result.place.name)
            .setImage(buildCategoryIcon(result.place.categoryIconId))
            .setDebounceOnClickListener {
                navigateToRoutePreviewScreen(result)
            }
            .apply {
                // A result with no distance gets a row with only a title and an icon.
                result.distance?.let { distance ->
                    val toDisplay = SpannableString(
                        "  - ${result.place.address}"
                    )

                    // The span covers index 0 to 1, the first of the two leading spaces, and the
                    // host draws the formatted distance in place of that character. The row then
                    // reads as the distance, a space, a dash and the address.
                    toDisplay.setSpan(
                        DistanceSpan.create(distance.toCarDistance()),
                        0,
                        1,
                        0
                    )

                    addText(toDisplay)
                }
            }
            .build()
    }

    /**
     * Adds one row per result, in the search order; an empty list yields an ItemList with no rows.
     */
    private fun convertSearchListToItemList(list: List<PlaceResult>): ItemList {
        val itemListBuilder = ItemList.Builder()

        list.forEach {
            itemListBuilder.addItem(buildSingleItem(it))
        }

        return itemListBuilder.build()
    }

    /**
     * finish pops this screen, so the user returns to the screen that started the search, with the
     * toast explaining why.
     */
    private fun exitWithNoResults() {
        carContext.viewToast(R.string.auto_no_results)

        // Go back!
        finish()
    }
}
