/*
 * Three traffic severity levels, declared in rising order from NONE to HIGH.
 */
package com.here.app.wego.auto.feature.route.data

enum class TrafficSeverity {
    NONE,
    MEDIUM,
    HIGH
}
