/*
 * Converts camelCase names to upper snake case and turns a JSONObject into a nested Kotlin map.
 */
package com.here.app.wego

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

fun String.camelCaseToUpperCase(): String {
    // Example: "isFtuComplete" becomes "IS_FTU_COMPLETE"; an uppercase letter that follows another
    // uppercase letter gets no underscore.
    return replace(Regex("([a-z])([A-Z])"), "$1_$2").uppercase(Locale.ROOT)
}

@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith {
    when (val value = get(it)) {
        is JSONArray -> {
            // Array items go through toMap via an index-keyed object, so nested values convert
            // too, and only the values are kept as a list.
            val map = (0 until value.length()).associate { Pair(it.toString(), value.get(it)) }
            JSONObject(map).toMap().values.toList()
        }

        is JSONObject -> value.toMap()
        JSONObject.NULL -> null
        else -> value
    }
}
