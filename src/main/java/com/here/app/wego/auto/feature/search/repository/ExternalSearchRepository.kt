/*
 * Sends each search request across a Flutter method channel, which MethodChannelHandler builds
 * from the given messenger, and turns the reply into typed results before the callback gets them.
 * Each call gives a channel method name, its arguments, a transform for the raw reply and an error
 * handler. Autosuggest, discover and intent search replace a failed call with an empty list. The
 * error handler of searchPlaceById is empty and never calls the callback.
 */
package com.here.app.wego.auto.feature.search.repository

import com.here.app.wego.auto.feature.search.data.AutosuggestSearchResult
import com.here.app.wego.auto.feature.search.data.PlaceResult
import com.here.app.wego.auto.methodchannels.MethodChannelHandler

import io.flutter.plugin.common.BinaryMessenger

// Handles the search communication between the native code in the Flutter SDK and the Car App Library
class ExternalSearchRepository(messenger: BinaryMessenger) : SearchRepository {
    /**
     * One handler per repository instance, so every call from this object goes through the same
     * messenger.
     */
    private val methodChannelHandler = MethodChannelHandler(messenger)

    /**
     * Searches using autosuggest. The callback gets invoked with the result.
     */
    override fun autosuggest(query: String, callback: (Any?) -> Unit) {
        // Arguments are sent as a map whose only key is "query".
        val queryArguments = mapOf("query" to query)

        // The transform turns the raw reply into result objects. On error the callback gets an
        // empty list instead of nothing.
        methodChannelHandler.execute("autosuggest", callback,
            onError = { _, _, _ -> callback(emptyList<AutosuggestSearchResult>()) },
            arguments = queryArguments,
            transform = { result ->
                createAutosuggestSearchResults(result)
            }
        )
    }

    /**
     * Searches using discover. The callback gets invoked with the result.
     */
    override fun discoverSearch(query: String, href: String?, callback: (List<PlaceResult>) -> Unit) {
        // If href is null, the map still holds the "href" key, with a null value.
        val queryArguments = mapOf("query" to query, "href" to href)

        methodChannelHandler.execute("discoverSearch", callback,
            onError = { _, _, _ -> callback(emptyList<PlaceResult>()) },
            arguments = queryArguments,
            transform = { result ->
                createPlaceSearchResults(result)
            }
        )
    }

    /**
     * Searches using intent search. The callback gets invoked with the result.
     */
    override fun intentSearch(query: String, callback: (List<PlaceResult>) -> Unit) {
        val queryArguments = mapOf("query" to query)

        methodChannelHandler.execute("intentSearch", callback,
            onError = { _, _, _ -> callback(emptyList<PlaceResult>()) },
            arguments = queryArguments,
            transform = { result ->
                createPlaceSearchResults(result)
            }
        )
    }

    /**
     * Unlike the other calls, the argument here is the bare id string, not a map. The reply is
     * read as one map of fields for PlaceResult.from.
     */
    @Suppress("UNCHECKED_CAST")
    override fun searchPlaceById(placeId: String, callback: (PlaceResult) -> Unit) {
        methodChannelHandler.execute(method = "searchPlaceById",
            callback = callback,
            onError = { _, _, _ -> },
            arguments = placeId,
            transform = { result ->
                PlaceResult.from(result as Map<String, Any>)
            })
    }

    @Suppress("UNCHECKED_CAST")
    private fun createAutosuggestSearchResults(value: Any?): List<AutosuggestSearchResult> {
        // A hard cast: the reply must be a list, and each element must be a map of fields.
        return (value as List<*>).map { item ->
            AutosuggestSearchResult.from((item as Map<String, Any>))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun createPlaceSearchResults(value: Any?): List<PlaceResult> {
        // A safe cast: a null or non-list reply gives an empty list. Each element must still be a
        // map.
        val placeList = mutableListOf<PlaceResult>()
        (value as? List<*>)?.forEach { item ->
            placeList.add(PlaceResult.from((item as Map<String, Any>)))
        }
        return placeList
    }
}
