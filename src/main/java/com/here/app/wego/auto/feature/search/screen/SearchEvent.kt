/*
 * Marks how a search began, whether from typed text, a chosen suggestion or a recent entry, and
 * carries the matching payload to the navigator.
 */
package com.here.app.wego.auto.feature.search.screen

import com.here.app.wego.auto.feature.recents.data.RecentSearch
import com.here.app.wego.auto.feature.search.data.Suggestion

sealed class SearchEvent {
    data class StringSearchType(val query: String) : SearchEvent()
    data class SuggestionSearchType(val suggestion: Suggestion) : SearchEvent()
    data class RecentsSearchType(val recentSearch: RecentSearch) : SearchEvent()
}
