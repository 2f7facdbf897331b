/*
 * Equality and hashing helpers for the phone-map-init-state message classes, plus a factory for
 * the error used when a channel can't be reached. deepEquals and deepHash recurse through arrays,
 * lists and maps and compare doubles and floats by value, so -0.0 and +0.0, and any two NaNs,
 * compare equal and hash alike. The data classes call both from their equals and hashCode.
 */
package com.here.app.wego.platformchannels.pigeons

import java.util.Arrays

@Suppress("UNCHECKED_CAST", "MemberVisibilityCanBePrivate", "unused")
internal object PhoneMapInitStatePigeonUtils {
  fun createConnectionError(channelName: String): PhoneMapInitStateError {
    return PhoneMapInitStateError("channel-error",  "Unable to establish connection on channel: '$channelName'.", "")}
  /**
   * Checks identity and nulls first, then compares primitive arrays by content, object arrays and
   * lists element by element in order, and maps by entry in any order; containers of different
   * kinds, such as a List and an Array, fall through to ==.
   */
  fun deepEquals(a: Any?, b: Any?): Boolean {
    if (a === b) {
        return true
    }
    if (a == null || b == null) {
        return false
    }
    if (a is ByteArray && b is ByteArray) {
        return a.contentEquals(b)
    }
    if (a is IntArray && b is IntArray) {
        return a.contentEquals(b)
    }
    if (a is LongArray && b is LongArray) {
        return a.contentEquals(b)
    }
    if (a is DoubleArray && b is DoubleArray) {
        return a.size == b.size && a.indices.all{ doubleEquals(a[it], b[it]) }
    }
    if (a is FloatArray && b is FloatArray) {
        return a.size == b.size && a.indices.all{ floatEquals(a[it], b[it]) }
    }
    if (a is Array<*> && b is Array<*>) {
      return a.size == b.size &&
        a.indices.all{ deepEquals(a[it], b[it]) }
    }
    if (a is List<*> && b is List<*>) {
      return a.size == b.size &&
        a.indices.all{ deepEquals(a[it], b[it]) }
    }
    if (a is Map<*, *> && b is Map<*, *>) {
      if (a.size != b.size) {
        return false
      }
      for (entry in a) {
        // The first entry of b with a matching key decides the result
        val match = b.entries.firstOrNull { deepEquals(entry.key, it.key) } ?: return false
        if (!deepEquals(entry.value, match.value)) {
          return false
        }
      }
      return true
    }
    if (a is Double && b is Double) {
        return doubleEquals(a, b)
    }
    if (a is Float && b is Float) {
        return floatEquals(a, b)
    }
    return a == b
  }
    /**
     * Lists and arrays fold in order as acc * 31 + element hash, so a List of Ints [1, 2] gives
     * (1*31+1)*31+2 = 994; map entries are summed, so entry order doesn't change the result.
     */
    fun deepHash(value: Any?): Int {
    return when (value) {
        null -> 0
        is ByteArray -> Arrays.hashCode(value)
        is IntArray -> Arrays.hashCode(value)
        is LongArray -> Arrays.hashCode(value)
        is DoubleArray -> value.fold(1) { acc, it -> acc * 31 + doubleHash(it)  }
        is FloatArray -> value.fold(1) { acc, it -> acc * 31 + floatHash(it)  }
        is Array<*> -> value.fold(1) { acc, it -> acc * 31 + deepHash(it)  }
        is List<*> -> value.fold(1) { acc, it -> acc * 31 + deepHash(it)  }
        is Map<*, *> -> value.entries.fold(0) { acc, entry ->
          acc + (31 * deepHash(entry.key)).xor(deepHash(entry.value))
        }
        is Double -> doubleHash(value)
        is Float -> floatHash(value)
        else -> value.hashCode()
      }
    }
    /**
     * A value differs from itself only when it is NaN, so the second test is true exactly when
     * both inputs are NaN.
     */
    fun doubleEquals(a0: Double, b0: Double): Boolean {
      val a = if (a0 == 0.0) 0.0 else a0 // Ensure -0.0 == +0.0
      val b = if (b0 == 0.0) 0.0 else b0
      return a == b || (a != a && b != b) // Consider all NaNs equal
    }
    fun doubleHash(value: Double): Int {
      val adjusted = if (value == 0.0) 0.0 else value // Ensure -0.0 == +0.0
      // doubleToLongBits maps every NaN to one bit pattern, so all NaNs hash alike, matching
      // doubleEquals.
      val bits = java.lang.Double.doubleToLongBits(adjusted)
      return (bits xor (bits ushr 32)).toInt() // Same as Long.hashCode
    }
    fun floatEquals(a0: Float, b0: Float): Boolean {
      val a = if (a0 == 0.0f) 0.0f else a0 // Ensure -0.0f == +0.0f
      val b = if (b0 == 0.0f) 0.0f else b0
      return a == b || (a != a && b != b) // Consider all NaNs equal
    }
    fun floatHash(value: Float): Int {
      val adjusted = if (value == 0.0f) 0.0f else value // Ensure -0.0f == +0.0f
      // floatToIntBits likewise gives every NaN one bit pattern, and those 32 bits are the hash.
      return java.lang.Float.floatToIntBits(adjusted)
    }
  }
