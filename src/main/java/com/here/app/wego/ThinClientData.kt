/*
 * Serializes the two optional fields into a JSON string, leaving out any that are null, so an
 * all-null instance gives {}.
 */
package com.here.app.wego

import org.json.JSONObject

data class ThinClientData(var enabled: Boolean? = null, val url: String? = null) {
    fun toJsonString(): String {
        val json = JSONObject()
        enabled?.let {
            json.put("enabled", it)
        }
        url?.let {
            json.put("url", it)
        }
        return json.toString()
    }
}
