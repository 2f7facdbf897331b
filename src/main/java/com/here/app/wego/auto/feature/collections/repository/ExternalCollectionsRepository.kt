/*
 * Fetches collections and their places over a Flutter method channel and caches them in companion
 * state shared by all instances. Construction opens the channel, then requests collections and,
 * for each list delivered, requests every collection's places without markers to fill the cache
 * early. Each getter hands the caller any cached value first, then queries the channel and, on
 * success, replaces the cache and calls back again; errors are only logged.
 */
package com.here.app.wego.auto.feature.collections.repository

import android.util.Log

import com.here.app.wego.auto.feature.collections.data.CollectionsItem
import com.here.app.wego.auto.feature.search.data.PlaceResult
import com.here.app.wego.auto.feature.search.data.ResultItem
import com.here.app.wego.auto.feature.search.data.RouteResult

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class ExternalCollectionsRepository(
    messenger: BinaryMessenger,
    maxItems: Int
) : CollectionsRepository {
    companion object {
        private const val TAG = "ExternalCollectionsRepository"
        private const val CALLBACK_METHOD_CHANNEL = "com.here.app.wego.auto/callback"
        /**
         * Shared by all instances; each new instance replaces it, so later calls from any instance
         * go through the newest messenger.
         */
        private lateinit var callbackChannel: MethodChannel
        var collections: List<CollectionsItem> = mutableListOf()
        var collectionsList: MutableMap<String, List<ResultItem>> = mutableMapOf()
    }

    init {
        callbackChannel = MethodChannel(messenger, CALLBACK_METHOD_CHANNEL)
        // The callback fires at once with the cached list and again after the reply, so places may
        // be requested twice for the same collections.
        getCollections(maxItems) { collectionList ->
            fetchCollectionPlaces(maxItems, collectionList)
        }
    }

    private fun createCollectionsList(result: Any?): List<CollectionsItem>? {
        // A reply that is not a list yields null, which callers turn into an empty list.
        val data = result as? List<*> ?: return null
        return data.map { item ->
            val map = item as Map<String, Any>
            CollectionsItem.from(map)
        }
    }

    private fun createCollectionsPlaceList(result: Any?): List<ResultItem>? {
        val data = result as? List<*> ?: return null
        return data.map { item ->
            val map = item as Map<String, Any>
            if (map.containsKey("place")) {
                PlaceResult.from(map)
            } else {
                RouteResult.from(map)
            }
        }
    }

    private fun fetchCollectionPlaces(maxItems: Int, list: List<CollectionsItem>) {
        list.forEach { collection ->
            getCollectionPlaces(collection.collectionId, maxItems, false)
        }
    }

    override fun getCollectionPlaces(
        id: String,
        maxItems: Int,
        addMarkers: Boolean,
        callback: (List<ResultItem>) -> Unit
    ) {
        // send a quick callback with already available value in the cache
        val currentList = collectionsList[id]
        // A caller with a cached entry gets the callback twice: once now and once after the reply.
        currentList?.let {
            callback(currentList)
        }
        // send the request to update the list in the cache
        val args = mapOf("id" to id, "maxItems" to maxItems, "addMarkers" to addMarkers)
        callbackChannel.invokeMethod("getCollectionPlaces", args, object : MethodChannel.Result {
            override fun success(result: Any?) {
                // An empty list is stored too, so a later call still gets the quick callback, with
                // no places.
                val newList = createCollectionsPlaceList(result) ?: emptyList()
                collectionsList[id] = newList
                callback(newList)
            }

            // On error or a missing handler the cache stays as it was and the callback is not
            // called again.
            override fun error(
                errorCode: String,
                errorMessage: String?,
                errorDetails: Any?
            ) {
                Log.d(TAG, "ERROR: $errorCode, $errorMessage, $errorDetails")
            }

            override fun notImplemented() {
                Log.d(TAG, "getCollectionPlaces not implemented")
            }
        })
    }

    /**
     * Unlike getCollectionPlaces, the cached list is sent even when empty, so the caller always
     * gets at least one callback.
     */
    override fun getCollections(maxItems: Int, callback: (List<CollectionsItem>) -> Unit) {
        // send a quick callback with already available value in the cache
        callback(collections)
        // send the request to update the list in the cache
        callbackChannel.invokeMethod("getCollections", maxItems, object : MethodChannel.Result {
            override fun success(result: Any?) {
                collections = createCollectionsList(result) ?: emptyList()
                callback(collections)
            }

            override fun error(
                errorCode: String,
                errorMessage: String?,
                errorDetails: Any?
            ) {
                Log.d(TAG, "ERROR: $errorCode, $errorMessage, $errorDetails")
            }

            override fun notImplemented() {
                Log.d(TAG, "getCollections not implemented")
            }
        })
    }
}
