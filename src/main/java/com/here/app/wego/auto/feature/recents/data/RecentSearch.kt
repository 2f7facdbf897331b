/*
 * Models one recent search entry as a place, a free-text phrase or a category, tagged by
 * ResultType, and builds it from a string-keyed map by checking which key holds a value.
 */
package com.here.app.wego.auto.feature.recents.data

data class RecentSearch(
    val recentPlace: RecentPlace?,
    val searchPhrase: String?,
    val searchHref: String?,
    val category: RecentCategory?,
    val resultType: ResultType
) {
    enum class ResultType {
        PLACE, FREE_TEXT, CATEGORY, ERROR
    }

    /**
     * Each secondary constructor fills one payload, leaves the others null and sets the matching
     * ResultType.
     */
    constructor(
        recentPlace: RecentPlace
    ) : this(
        recentPlace = recentPlace,
        searchPhrase = null,
        searchHref = null,
        category = null,
        resultType = ResultType.PLACE
    )

    constructor(
        searchPhrase: String,
        searchHref: String?
    ) : this(
        recentPlace = null,
        searchPhrase = searchPhrase,
        searchHref = searchHref,
        category = null,
        resultType = ResultType.FREE_TEXT
    )

    constructor(
        category: RecentCategory
    ) : this(
        recentPlace = null,
        searchPhrase = null,
        searchHref = null,
        category = category,
        resultType = ResultType.CATEGORY
    )

    companion object {
        fun from(map: Map<String, Any?>): RecentSearch {
            // Keys are tested in the order placeId, phrase, name, and the first non-null one
            // decides, so a map holding both placeId and name becomes PLACE.
            when {
                map.containsKey("placeId") && (map["placeId"] != null) -> {
                    return RecentSearch(
                        recentPlace = RecentPlace.from(map)
                    )
                }
                map.containsKey("phrase") && (map["phrase"] != null) -> {
                    // The "href" key must exist or the delegate throws, but its value may be null.
                    val href by map
                    return RecentSearch(
                        searchPhrase = map["phrase"] as String,
                        searchHref = href as String?
                    )
                }
                // Category maps also need a non-null categoryId, which RecentCategory.from reads.
                map.containsKey("name") && (map["name"] != null) -> {
                    return RecentSearch(
                        category = RecentCategory.from(map)
                    )
                }
                else -> {
                    // When none of the three keys has a value, an ERROR entry with every payload
                    // null is returned instead of throwing.
                    return RecentSearch(
                        recentPlace = null,
                        searchHref = null,
                        searchPhrase = null,
                        category = null,
                        resultType = ResultType.ERROR
                    )
                }
            }
        }
    }
}
