/*
 * Works out a traffic severity once, at construction, from the share of the route's duration spent
 * in traffic.
 */
package com.here.app.wego.auto.feature.route.data

data class Traffic(private val totalRouteDuration: Int, val trafficDuration: Int) {
    val trafficSeverity: TrafficSeverity

    init {
        trafficSeverity= calculateTrafficSeverity()
    }
    private fun calculateTrafficSeverity(): TrafficSeverity {
        // For example, 150 of 1000 seconds gives 0.15, which is MEDIUM.
        val parts = trafficDuration.toFloat() / totalRouteDuration
        return if(parts >= 0.2f ){
            TrafficSeverity.HIGH
        } else if(parts >= 0.1f){
            TrafficSeverity.MEDIUM
        } else TrafficSeverity.NONE
    }
}
