/*
 * RecentsScreen shows the user's recent searches as a car app place list over the map. At creation
 * it asks the recents repository for the list, and each callback stores a Success state and calls
 * invalidate, so onGetTemplate moves from a loading template to the filled list. Category and
 * free-text rows push a PlaceListScreen that runs a new search. Place rows first look up the place
 * by id, then push a RoutePreviewScreen. Every pushed screen gets the same repositories and
 * handlers. On resume the map recenters and a marker theme change triggers a redraw, so the
 * category icons follow the theme.
 */
package com.here.app.wego.auto.feature.recents.screen

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.PlaceListNavigationTemplate
import androidx.lifecycle.LifecycleOwner
import com.here.app.wego.R
import com.here.app.wego.WeGoFlutterManager
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.CarResourceManager
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.feature.places.screen.PlaceListScreen
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.recents.data.RecentPlace
import com.here.app.wego.auto.feature.recents.data.RecentSearch
import com.here.app.wego.auto.feature.recents.repository.RecentsRepository
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.route.screen.RoutePreviewScreen
import com.here.app.wego.auto.feature.search.data.PlaceResult
import com.here.app.wego.auto.feature.search.repository.SearchRepository
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * Screen displaying a list of recent searches.
 *
 * This screen provides users with:
 *   - A list of recent free text searches
 *   - A list of recent category searches
 *   - A list of recent place searches
 */
class RecentsScreen(
    carContext: CarContext,
    private val analyticsPlugin: AnalyticsPlugin,
    private val routeRepository: RouteRepository,
    private val searchRepository: SearchRepository,
    private val recentsRepository: RecentsRepository,
    private val autoPlugin: AutoPlugin,
    private val preferencesRepository: PreferencesRepository,
    private val gestureListener: GestureListener,
    private val mapSettingsRepository: MapSettingsRepository,
    private val autoGestureHandler: AutoGestureHandler,
    private val navigationManagerHandler: NavigationManagerHandler,
) : BaseMapGestureScreen(carContext, autoGestureHandler) {

    /* Defines the possible UI states for this screen. */
    sealed class UiState {
        // Loading state while fetching recent searches.
        object Loading : UiState()

        /**
         * Success UI state with the list of recent searches to display.
         * @param recentSearches list of recent searches
         */
        data class Success(val recentSearches: List<RecentSearch>) : UiState()
    }

    // The current UI state to determine how to render the template
    private var uiState: UiState = UiState.Loading

    /**
     * The callback can fire more than once. The shown external repository calls it at once with
     * its cached list and again when Flutter replies. Each call replaces the state and redraws, so
     * the list can change while it is on screen.
     */
    init {
        // Fetch recent searches when this screen is created.
        this.recentsRepository.fetchRecents {
            updateUiStateBasedOnRecentSearches(it)
        }
    }

    /**
     * The icon resource is picked from both the category name and the current marker theme, read
     * from the shared WeGoFlutterManager instance. This theme dependence is why onResume redraws
     * on theme changes.
     */
    private fun buildCategoryIcon(categoryName: String?) =
        carContext.getCarIcon(CarResourceManager.getCategoryIconResourceId(
            carContext, categoryName, WeGoFlutterManager.instance?.markerTheme
        ))

    /**
     * The category's name, not its id, is used as plain query text for a new search. Tapping
     * "Restaurant" therefore searches for the words "Restaurant".
     */
    private fun buildCategoryItem(categoryName: String) =
        Row.Builder()
            .setTitle(categoryName)
            .setImage(
                carContext.getCarIcon(
                    R.drawable.img_search
                )
            )
            .setBrowsable(true)
            .setDebounceOnClickListener {
                searchPlacesByQuery(categoryName)
            }.build()

    /**
     * The phrase is shown in quotes, so pizza appears as "pizza". The bare phrase is what the
     * search runs on.
     */
    private fun buildFreeTextItem(freeText: String) =
        Row.Builder()
            .setTitle("\"$freeText\"")
            .setBrowsable(true)
            .setImage(
                carContext.getCarIcon(
                    R.drawable.img_search
                )
            ).setDebounceOnClickListener {
                searchPlacesByQuery(freeText)
            }
            .build()

    /**
     * Builds the template that lists the given searches; the header and gesture handler match the
     * loading template, so the screen keeps its title and map gestures while switching.
     */
    private fun buildInitializedTemplate(recentSearches: List<RecentSearch>) =
        PlaceListNavigationTemplate.Builder().setGestureHandler(autoGestureHandler)
            .setHeader(
                Header.Builder()
                    .setTitle(carContext.getString(R.string.recent_searches))
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .setItemList(convertRecentsListToItemList(recentSearches))
            .setLoading(false)
            .build()

    /**
     * Sets loading with no item list, since the car library's place list template builder does not
     * accept both at once.
     */
    private fun buildLoadingTemplate() =
        PlaceListNavigationTemplate.Builder().setGestureHandler(autoGestureHandler)
            .setHeader(
                Header.Builder()
                    .setTitle(carContext.getString(R.string.recent_searches))
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .setLoading(true)
            .build()

    /**
     * The address is the row's only text line and the icon comes from categoryIconId. A tap starts
     * an asynchronous lookup by placeId, and only the lookup's callback pushes the route preview,
     * so nothing is pushed until a result arrives.
     */
    private fun buildPlaceItem(recentPlace: RecentPlace) =
        Row.Builder()
            .setTitle(recentPlace.name)
            .setBrowsable(true)
            .setImage(
                buildCategoryIcon(recentPlace.categoryIconId)
            )
            .addText(recentPlace.address)
            .setDebounceOnClickListener {
                this.searchRepository.searchPlaceById(
                    recentPlace.placeId
                ) { placeResult ->
                    navigateToRoutePreviewScreen(placeResult)
                }
            }
            .build()

    /**
     * ERROR records are shown like places; having no place, they get one named by their type (as
     * the search screen titles them) without a category (the fallback icon). The other types need
     * their own field set, or the force unwrap throws while the template is built.
     */
    private fun buildSingleItem(recentSearch: RecentSearch) =
        when(recentSearch.resultType) {
            RecentSearch.ResultType.ERROR,
            RecentSearch.ResultType.PLACE -> buildPlaceItem(
                recentSearch.recentPlace ?: RecentPlace(name = recentSearch.resultType.toString(), categoryIconId = null)
            )
            RecentSearch.ResultType.CATEGORY -> buildCategoryItem(recentSearch.category!!.name)
            RecentSearch.ResultType.FREE_TEXT -> buildFreeTextItem(recentSearch.searchPhrase!!)
        }

    /**
     * Items keep the order the repository returned. An empty list still yields a valid ItemList,
     * which the car host renders as the no-recent-searches message.
     */
    private fun convertRecentsListToItemList(recentSearches: List<RecentSearch>): ItemList {
        val builder =
            ItemList.Builder().setNoItemsMessage(carContext.getString(R.string.no_recent_searches))
        recentSearches.forEach { recentSearch ->
            builder.addItem(buildSingleItem(recentSearch))
        }
        return builder.build()
    }

    /**
     * Only the place from the search result goes to the route preview. Every other argument passes
     * this screen's own collaborators on unchanged.
     */
    private fun navigateToRoutePreviewScreen(placeResult: PlaceResult) {
        this.screenManager.push(
            RoutePreviewScreen(
                this.carContext,
                analyticsPlugin,
                placeResult.place,
                this.routeRepository,
                this.autoPlugin,
                this.preferencesRepository,
                this.recentsRepository,
                this.gestureListener,
                this.mapSettingsRepository,
                this.autoGestureHandler,
                this.navigationManagerHandler
            )
        )
    }

    /**
     * The query string is the only search input passed on; PlaceListScreen receives the recents
     * repository so the new search can be recorded as a recent too.
     */
    private fun searchPlacesByQuery(query: String) {
        this.screenManager.push(
            PlaceListScreen(
                carContext = this.carContext,
                autoPlugin = this.autoPlugin,
                analyticsPlugin = analyticsPlugin,
                searchQuery = query,
                searchRepository = this.searchRepository,
                recentsRepository = this.recentsRepository,
                routeRepository = this.routeRepository,
                preferencesRepository = this.preferencesRepository,
                gestureListener = this.gestureListener,
                mapSettingsRepository = this.mapSettingsRepository,
                autoGestureHandler = this.autoGestureHandler,
                navigationManagerHandler = this.navigationManagerHandler,
            )
        )
    }

    /**
     * invalidate asks the car host to call onGetTemplate again, which renders the new Success
     * state.
     */
    private fun updateUiStateBasedOnRecentSearches(recentSearches: List<RecentSearch>) {
        this.uiState = UiState.Success(recentSearches)
        invalidate()
    }

    /**
     * The Loading state only exists before the first fetch callback. Afterwards every render goes
     * through the Success branch and waits 700 ms on the calling thread before returning,
     * including redraws triggered by theme changes.
     */
    override fun onGetTemplate(): Template =
        when (val state = this.uiState) {
            is UiState.Loading -> this.buildLoadingTemplate()
            is UiState.Success -> {
                // Delay for 0.7 seconds before building and returning final template
                runBlocking { delay(700) }
                this.buildInitializedTemplate(state.recentSearches)
            }
        }

    /**
     * Both calls run on every resume. The screen recenters each time it returns to the foreground,
     * for example after the user comes back from a pushed screen, and the listener is registered
     * again each time.
     */
    override fun onResume(owner: LifecycleOwner) {
        this.autoPlugin.centerOnCurrentLocation()
        this.autoPlugin.setMarkerThemeChangeListener {
            invalidate()
        }
    }
}
