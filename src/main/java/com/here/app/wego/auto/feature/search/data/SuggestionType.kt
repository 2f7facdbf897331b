package com.here.app.wego.auto.feature.search.data

/**
 * Kind of an autosuggest entry; read by ordinal, so the order must match the Flutter side.
 */
enum class SuggestionType {
    /**
     * Inserting or reordering an entry shifts every later ordinal.
     */
    PLACE,
    CATEGORY,
    CHAIN
}
