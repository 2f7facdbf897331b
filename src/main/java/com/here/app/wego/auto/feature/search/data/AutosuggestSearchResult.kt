/*
 * Wraps one Suggestion read from a platform map; from needs a "suggestion" entry holding a map and
 * throws NoSuchElementException without it.
 */
package com.here.app.wego.auto.feature.search.data

data class AutosuggestSearchResult(
    val suggestion: Suggestion
) {
    companion object {
        fun from(map: Map<String, Any?>): AutosuggestSearchResult {
            @Suppress("UNCHECKED_CAST")
            val suggestionMap: Map<String, Any> = map.getValue("suggestion") as Map<String, Any>
            return AutosuggestSearchResult(
                suggestion = Suggestion.from(suggestionMap)
            )
        }
    }
}
