/*
 * Holds whether a retry is allowed and an optional reason, converted to and from a two-element
 * list for the channel and compared by value through PhoneMapInitStatePigeonUtils.
 */
package com.here.app.wego.platformchannels.pigeons

data class RetryEligibilityResponse (
  val allowed: Boolean,
  val reason: String? = null
) {
  companion object {
    /**
     * Index 0 must hold a Boolean and index 1 a String or null; a missing index or another type
     * throws rather than defaulting.
     */
    fun fromList(pigeonVar_list: List<Any?>): RetryEligibilityResponse {
      val allowed = pigeonVar_list[0] as Boolean
      val reason = pigeonVar_list[1] as String?
      return RetryEligibilityResponse(allowed, reason)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      allowed,
      reason,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other::class != RetryEligibilityResponse::class) {
      return false
    }
    if (this === other) {
      return true
    }
    return PhoneMapInitStatePigeonUtils.deepEquals(allowed, (other as RetryEligibilityResponse).allowed)
      && PhoneMapInitStatePigeonUtils.deepEquals(reason, other.reason)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + PhoneMapInitStatePigeonUtils.deepHash(allowed)
    result = 31 * result + PhoneMapInitStatePigeonUtils.deepHash(reason)
    return result
  }}
