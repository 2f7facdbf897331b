/*
 * Carries a phone map init state with its retry count and an optional initiator over the platform
 * channel, flattened to and rebuilt from a positional list, with value equality and hashing done
 * through PhoneMapInitStatePigeonUtils.
 */
package com.here.app.wego.platformchannels.pigeons

/**
 *  State Response
 *
 *  This class contains the response for the phone map init state
 */
data class PhoneMapInitStateResponse (
  val state: PhoneMapInitState,
  val retryCount: Long,
  val initiatedBy: String? = null
) {
  companion object {
    /**
     * Reads fields by position in toList's order; a list shorter than three elements or a wrong
     * type, such as an Int where retryCount needs a Long, throws instead of defaulting.
     */
    fun fromList(pigeonVar_list: List<Any?>): PhoneMapInitStateResponse {
      val state = pigeonVar_list[0] as PhoneMapInitState
      val retryCount = pigeonVar_list[1] as Long
      val initiatedBy = pigeonVar_list[2] as String?
      return PhoneMapInitStateResponse(state, retryCount, initiatedBy)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      state,
      retryCount,
      initiatedBy,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other::class != PhoneMapInitStateResponse::class) {
      return false
    }
    if (this === other) {
      return true
    }
    return PhoneMapInitStatePigeonUtils.deepEquals(state, (other as PhoneMapInitStateResponse).state)
      && PhoneMapInitStatePigeonUtils.deepEquals(retryCount, other.retryCount)
      && PhoneMapInitStatePigeonUtils.deepEquals(initiatedBy, other.initiatedBy)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + PhoneMapInitStatePigeonUtils.deepHash(state)
    result = 31 * result + PhoneMapInitStatePigeonUtils.deepHash(retryCount)
    result = 31 * result + PhoneMapInitStatePigeonUtils.deepHash(initiatedBy)
    return result
  }}
