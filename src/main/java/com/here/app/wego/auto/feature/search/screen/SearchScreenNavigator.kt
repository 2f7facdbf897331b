/*
 * Turns a search event from the car search screen into the next screen pushed onto the car app's
 * screen stack. handleSearchResult is the only public entry point. It dispatches on the event
 * subtype, and suggestions and recent searches are split again by their own type. Free text,
 * categories and chains open a PlaceListScreen for that text. Single places are first resolved by
 * ID through SearchRepository and then open a RoutePreviewScreen. The constructor dependencies are
 * only handed on to those two screens.
 */
package com.here.app.wego.auto.feature.search.screen

import android.util.Log
import androidx.car.app.CarContext
import androidx.car.app.ScreenManager
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.feature.places.screen.PlaceListScreen
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.recents.data.RecentSearch
import com.here.app.wego.auto.feature.recents.repository.RecentsRepository
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.route.screen.RoutePreviewScreen
import com.here.app.wego.auto.feature.search.data.PlaceResult
import com.here.app.wego.auto.feature.search.data.Suggestion
import com.here.app.wego.auto.feature.search.data.SuggestionType
import com.here.app.wego.auto.feature.search.repository.SearchRepository
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin

class SearchScreenNavigator(private val carContext: CarContext,
                            private val screenManager: ScreenManager,
                            private val analyticsPlugin: AnalyticsPlugin,
                            private val recentsRepository: RecentsRepository,
                            private val searchRepository: SearchRepository,
                            private val routeRepository: RouteRepository,
                            private val autoPlugin: AutoPlugin,
                            private val preferencesRepository: PreferencesRepository,
                            private val gestureListener: GestureListener,
                            private val mapSettingsRepository: MapSettingsRepository,
                            private val autoGestureHandler: AutoGestureHandler,
                            private val navigationManagerHandler: NavigationManagerHandler) {

    /**
     * Builds a place list for the given text and pushes it on top of the current screen, so
     * popping it returns to the screen below.
     */
    private fun handlePlaceListRedirection(searchText: String) {
        val placeListScreen = PlaceListScreen(carContext,
            autoPlugin, analyticsPlugin, searchText,
            searchRepository,
            recentsRepository,
            routeRepository,
            preferencesRepository, gestureListener,
            mapSettingsRepository, autoGestureHandler, navigationManagerHandler)

        screenManager.push(placeListScreen)
    }

    /**
     * Each result type reads a different nullable field, and the non-null assertion throws a
     * NullPointerException if that field is missing for its type. An ERROR entry only logs and
     * pushes nothing.
     */
    private fun handleRecentsSearchTypeRedirection(recentSearch: RecentSearch) {
        when (recentSearch.resultType) {
            RecentSearch.ResultType.CATEGORY -> handlePlaceListRedirection(
                recentSearch.category!!.name)
            RecentSearch.ResultType.FREE_TEXT -> handlePlaceListRedirection(
                recentSearch.searchPhrase!!)
            RecentSearch.ResultType.PLACE -> handleRoutePreviewRedirection(
                recentSearch.recentPlace!!.placeId)
            RecentSearch.ResultType.ERROR -> Log.e(TAG,
                "handleRecentsSearchTypeRedirection: Error!")
        }
    }


    /**
     * The push waits for the lookup's callback, so the route preview appears only after the place
     * has been resolved by its ID. If the callback never runs, no screen is pushed.
     */
    private fun handleRoutePreviewRedirection(placeId: String) {
        searchRepository.searchPlaceById(placeId, { placeResult ->
            navigateToRoutePreviewScreen(placeResult)
        })
    }

    /**
     * Chains and categories are searched by their displayed title, so a category suggestion titled
     * "Parking" opens a place list searching "Parking". Place suggestions go through the ID lookup
     * instead.
     */
    private fun handleSuggestionSearchResultRedirection(suggestion: Suggestion) {
        when (suggestion.suggestionType) {
            SuggestionType.CHAIN, SuggestionType.CATEGORY -> handlePlaceListRedirection(suggestion.title)
            SuggestionType.PLACE -> handleRoutePreviewRedirection(
                suggestion.place.placeId)
        }
    }

    /**
     * Only the resolved place is passed to the route preview; the rest of the PlaceResult is not
     * used.
     */
    private fun navigateToRoutePreviewScreen(placeResult: PlaceResult) {
        val routePreviewScreen = RoutePreviewScreen(carContext, analyticsPlugin,
            placeResult.place,
            routeRepository, autoPlugin,
            preferencesRepository,
            recentsRepository,
            gestureListener,
            mapSettingsRepository,
            autoGestureHandler, navigationManagerHandler)

        screenManager.push(routePreviewScreen)
    }

    /**
     * A null event, or any subtype other than the three checked here, leaves the screen stack
     * unchanged.
     */
    fun handleSearchResult(searchEvent: SearchEvent?) {
        if (searchEvent is SearchEvent.SuggestionSearchType) {
            handleSuggestionSearchResultRedirection(searchEvent.suggestion)
        } else if (searchEvent is SearchEvent.StringSearchType) {
            handlePlaceListRedirection(searchEvent.query)
        } else if (searchEvent is SearchEvent.RecentsSearchType) {
            handleRecentsSearchTypeRedirection(searchEvent.recentSearch)
        }
    }


    companion object {
        private const val TAG = "SearchScreenNavigator"
    }
}
