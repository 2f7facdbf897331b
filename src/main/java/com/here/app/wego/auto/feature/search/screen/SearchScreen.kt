/*
 * Car App screen that shows a SearchTemplate listing either the cached recent searches, when the
 * search text is empty, or autosuggest results for the current text. Each change rebuilds itemList
 * and calls invalidate(), so the host asks onGetTemplate again. Keyboard submissions and row
 * clicks are wrapped in a SearchEvent and passed to SearchScreenNavigator. A suggestion click
 * first updates the latest recent entry.
 */
package com.here.app.wego.auto.feature.search.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ItemList
import androidx.car.app.model.Row
import androidx.car.app.model.SearchTemplate
import androidx.car.app.model.Template

import com.here.app.wego.R
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.recents.data.RecentSearch
import com.here.app.wego.auto.feature.recents.repository.RecentsRepository
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.search.data.AutosuggestSearchResult
import com.here.app.wego.auto.feature.search.data.Suggestion
import com.here.app.wego.auto.feature.search.data.SuggestionType
import com.here.app.wego.auto.feature.search.repository.SearchRepository
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin

// Shows the search screen with the list of recent searches or autosuggest results and handles the search template
class SearchScreen(
    carContext: CarContext,
    autoPlugin: AutoPlugin,
    private val analyticsPlugin: AnalyticsPlugin,
    private val searchRepository: SearchRepository,
    private val recentsRepository: RecentsRepository,
    routeRepository: RouteRepository,
    preferencesRepository: PreferencesRepository,
    gestureListener: GestureListener,
    mapSettingsRepository: MapSettingsRepository,
    autoGestureHandler: AutoGestureHandler,
    navigationManagerHandler: NavigationManagerHandler
) : Screen(carContext), SearchTemplate.SearchCallback {

    /**
     * Stays true until the recents fetch returns. Autosuggest replies never change it.
     */
    private var isLoading = true
    /**
     * Null until the first list is built. onGetTemplate then leaves the item list unset.
     */
    private var itemList: ItemList? = null
    /**
     * Empty until the fetch returns, so clearing the text before then shows only the no-items
     * message.
     */
    private var recentsList = listOf<RecentSearch>()
    /**
     * The last text reported. It is used to drop stale autosuggest replies and to decide whether
     * recents may replace the list.
     */
    private var searchText = ""

    /**
     * Uses this screen's screenManager, so screens pushed after a selection stack on top of this
     * one.
     */
    private val searchScreenNavigator = SearchScreenNavigator(
        carContext, screenManager, analyticsPlugin, recentsRepository, searchRepository,
        routeRepository, autoPlugin, preferencesRepository, gestureListener,
        mapSettingsRepository, autoGestureHandler, navigationManagerHandler
    )

    /**
     * The fetch starts as soon as the screen is built, before the first template is drawn.
     */
    init {
        recentsRepository.fetchRecents { recentResults: List<RecentSearch> ->
            recentsList = recentResults
            // Recents are kept separately so clearing the search text can rebuild the list without
            // refetching; while text is typed, the suggestions stay.
            if (searchText.isEmpty()) itemList = convertRecentsToItemList(recentResults)
            isLoading = false
            invalidate()
        }
    }

    /**
     * Called by the host after each invalidate(). The template is rebuilt from the current field
     * values each time.
     */
    override fun onGetTemplate(): Template {
        return SearchTemplate.Builder(this).apply {
            setHeaderAction(Action.BACK)
            setLoading(isLoading)
            setShowKeyboardByDefault(true)
            itemList?.let { setItemList(it) }
        }.build()
    }

    /**
     * For example, typing "caf" sends autosuggest("caf"). Deleting back to "" shows the cached
     * recents with no new request.
     */
    override fun onSearchTextChanged(searchText: String) {
        this.searchText = searchText
        if (searchText.isNotEmpty()) {
            showAutosuggest(searchText)
        } else {
            showRecents()
        }
    }

    // Main function to handle search term that are hit when search button on keyboard is clicked
    override fun onSearchSubmitted(searchText: String) {
        // Logged only for keyboard submission. Suggestion and recent clicks log nothing here.
        analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.TEXT_SEARCHED)
        onSearchButtonClicked(searchText)
    }

    /**
     * The cast relies on the repository passing a list of AutosuggestSearchResult.
     * ExternalSearchRepository passes the list it built, or an empty list on error.
     */
    @Suppress("UNCHECKED_CAST")
    private fun showAutosuggest(query: String) {
        // Responses can arrive out of order, so a result for a query that is no longer the search
        // text is dropped.
        searchRepository.autosuggest(query) { searchResults: Any? ->
            if (query != searchText) return@autosuggest
            val suggestionList = searchResults as List<AutosuggestSearchResult>
            itemList = convertAutosuggestListToItemList(suggestionList)
            invalidate()
        }
    }

    private fun showRecents() {
        itemList = convertRecentsToItemList(recentsList)
        invalidate()
    }

    /**
     * Rows keep the order of the suggestions. Each click handler captures its own suggestion.
     */
    private fun convertAutosuggestListToItemList(suggestionList: List<AutosuggestSearchResult>): ItemList {
        val listBuilder = ItemList.Builder()
        suggestionList.forEach { autosuggestSearchResult: AutosuggestSearchResult ->
            val resultRow = Row.Builder()
                    .setTitle(autosuggestSearchResult.suggestion.title).setDebounceOnClickListener {
                        onSuggestionClicked(autosuggestSearchResult.suggestion)
                    }.build()
            listBuilder.addItem(resultRow)
        }
        return listBuilder.build()
    }

    private fun convertRecentsToItemList(recentsList: List<RecentSearch>): ItemList {
        val listBuilder = ItemList.Builder()
        // When recents are empty, the template shows this message instead of rows.
        listBuilder.setNoItemsMessage(carContext.getString(R.string.no_recent_search_message))
        recentsList.forEach { recentSearch: RecentSearch ->
            val item = buildRecentListItem(recentSearch)
            listBuilder.addItem(item)
        }
        return listBuilder.build()
    }

    private fun buildRecentListItem(recentSearch: RecentSearch): Row {
        return Row.Builder().setTitle(getRecentsItemTitle(recentSearch)).setDebounceOnClickListener {
            onRecentClicked(recentSearch)
        }.build()
    }

    /**
     * The recent entry is updated before navigating. Category and chain suggestions store title
     * and href, while place suggestions store the place object.
     */
    private fun onSuggestionClicked(suggestion: Suggestion) {
        when (suggestion.suggestionType) {
            SuggestionType.CATEGORY,
            SuggestionType.CHAIN -> recentsRepository.updateLatestRecent(
                suggestion.title, suggestion.href
            )
            SuggestionType.PLACE -> recentsRepository.updateLatestRecent(suggestion.place)
        }
        searchScreenNavigator.handleSearchResult(SearchEvent.SuggestionSearchType(suggestion))
    }

    // Shows the result of the clicked search result button
    private fun onSearchButtonClicked(query: String) {
        searchScreenNavigator.handleSearchResult(SearchEvent.StringSearchType(query))
    }

    private fun onRecentClicked(recentSearch: RecentSearch) {
        searchScreenNavigator.handleSearchResult(SearchEvent.RecentsSearchType(recentSearch))
    }

    /**
     * The title comes from the field that matches the result type, for example searchPhrase for
     * FREE_TEXT. The non-null assertions throw if that field is unset. Any other type shows the
     * name of ERROR.
     */
    private fun getRecentsItemTitle(recentSearch: RecentSearch): CharSequence {
        return when (recentSearch.resultType) {
            RecentSearch.ResultType.CATEGORY -> recentSearch.category!!.name
            RecentSearch.ResultType.PLACE -> recentSearch.recentPlace!!.name
            RecentSearch.ResultType.FREE_TEXT -> recentSearch.searchPhrase!!
            else -> RecentSearch.ResultType.ERROR.toString()
        }
    }
}
