package com.here.app.wego.auto.feature.search.data

/**
 * Data class representing a search suggestion.
 */
data class Suggestion(
    val title: String = "",
    val href: String? = "",
    val place: Place = Place(),
    val suggestionType: SuggestionType = SuggestionType.PLACE,
) {
    companion object {
        /**
         * Creates a [Suggestion] object from a [Map] representation.
         *
         * @param map The [Map] containing suggestion data
         * @return A [Suggestion] object created from the map data
         */
        fun from(map: Map<String, Any>): Suggestion {
            // getValue throws if a key is absent, so unlike RouteResult every field here is
            // required.
            val place = Place.from(map.getValue("place") as Map<String, Any>)
            // The stored Int is an ordinal, so reordering SuggestionType constants changes meaning
            // and an out-of-range index throws.
            val suggestionType = SuggestionType.values()[map.getValue("suggestionType") as Int]

            val title = map.getValue("title") as String
            val href = map.getValue("href") as String?

            return Suggestion(
                title = title,
                href = href,
                place = place,
                suggestionType = suggestionType,
            )
        }
    }
}
