package com.here.app.wego.auto.feature.recents.repository

import com.here.app.wego.auto.feature.recents.data.RecentCategory
import com.here.app.wego.auto.feature.recents.data.RecentSearch
import com.here.app.wego.auto.feature.search.data.Place

/**
 * Repository for managing recent place records.
 */
interface RecentsRepository {

    /**
     * Saves a record of the specified place. Used for keeping a record of recent place searches.
     */
    fun updateLatestRecent(place: Place)

    /**
     * Saves a record of the specified free text search. Used for keeping a record of recent place searches.
     */
    fun updateLatestRecent(searchPhrase: String, href: String? = null)

    /**
     * Saves a record of the specified category. Used for keeping a record of recent place searches.
     */
    fun updateLatestRecent(recentCategory: RecentCategory)

    /**
     * Fetches the recent history of places and categories.
     */
    fun fetchRecents(
        callback: (List<RecentSearch>) -> Unit = {}
    )
}
