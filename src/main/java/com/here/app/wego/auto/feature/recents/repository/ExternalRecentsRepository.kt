package com.here.app.wego.auto.feature.recents.repository

import android.util.Log
import com.here.app.wego.auto.feature.recents.data.RecentCategory
import com.here.app.wego.auto.feature.recents.data.RecentSearch
import com.here.app.wego.auto.feature.search.data.Place
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * Repository for managing recent place records.
 */
class ExternalRecentsRepository(messenger: BinaryMessenger) : RecentsRepository {

    /**
     * These are companion fields, so every repository instance shares one channel, one duplicate
     * guard and one cache.
     */
    companion object {
        private const val CALLBACK_METHOD_CHANNEL = "com.here.app.wego.auto/callback"
        private lateinit var callbackChannel: MethodChannel
        private const val TAG = "ExternalRecentRepository"
        private var lastPlaceUpdated = ""

        // In-memory cache of the most recent searches, returned immediately on every fetch.
        private var recents: List<RecentSearch> = emptyList()
    }

    /**
     * Each new instance rebinds the shared channel to its messenger. It then warms the cache, so
     * the first screen fetch can return data at once.
     */
    init {
        // Channel used to call back into the Flutter side
        callbackChannel = MethodChannel(messenger, CALLBACK_METHOD_CHANNEL)
        // Initialize the cache for recent searches from the Flutter side.
        fetchRecents()
    }

    /**
     * Saves a record of the specified place. Used for keeping a record of recent place searches.
     */
    override fun updateLatestRecent(place: Place) {
        // Skips a place identical to the one sent last. This only guards against consecutive
        // repeats; the guard is never reset.
        if (place.placeId == lastPlaceUpdated) return
        else lastPlaceUpdated = place.placeId
        val params = mapOf("placeId" to place.placeId)
        callbackChannel.invokeMethod("updateLatestRecent", params)
    }

    /**
     * Saves a record of the specified free text search. Used for keeping a record of recent place searches.
     */
    override fun updateLatestRecent(searchPhrase: String, href: String?) {
        val params = mapOf<String, String?>("phrase" to searchPhrase, "href" to href)
        callbackChannel.invokeMethod("updateLatestRecent", params)
    }

    /**
     * Saves a record of the specified category. Used for keeping a record of recent place searches.
     */
    override fun updateLatestRecent(recentCategory: RecentCategory) {
        val params = mapOf<String, String>(
            "categoryId" to recentCategory.categoryId,
            "categoryName" to recentCategory.name
        )
        callbackChannel.invokeMethod("updateLatestRecent", params)
    }

    /**
     * A non-list result gives an empty list. Each element is cast to Map, so any other element
     * type throws.
     */
    private fun createRecentsList(from: Any?): List<RecentSearch> {
        val recentsList = mutableListOf<RecentSearch>()
        val items: List<*>? = from as? List<*>
        items?.forEach { item ->
            val recentSearch = RecentSearch.from(item as Map<String, Any?>)
            recentsList.add(recentSearch)
        }
       return recentsList
    }

    /**
     * Fetches the recent history of places and categories.
     */
    override fun fetchRecents(callback: (List<RecentSearch>) -> Unit) {
        // The cached list is delivered first, so callers always get two callbacks when Flutter
        // succeeds. An error or notImplemented reply delivers only the cached copy.
        callback(recents) // return the last recent searches
        // fetch the recent searches from Flutter, update the cache and return the result
        callbackChannel.invokeMethod(
            "fetchRecents",
            null,
            object : MethodChannel.Result {
                override fun notImplemented() {
                    Log.d(TAG, "fetchRecents not implemented")
                }

                override fun error(
                    errorCode: String,
                    errorMessage: String?,
                    errorDetails: Any?
                ) {
                    Log.d(TAG, "ERROR: $errorCode, $errorMessage, $errorDetails")
                }

                override fun success(result: Any?) {
                    // The cache is replaced only on success, so a failed fetch keeps the previous
                    // list.
                    recents = createRecentsList(result)
                    callback(recents)
                }
            }
        )
    }
}
