/*
 * Tags each ResultItem through type() as either a place or a route.
 */
package com.here.app.wego.auto.feature.search.data

enum class ResultType {
    PLACE,
    ROUTE
}
