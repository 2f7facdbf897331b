/*
 * Describes a notification to show, with its id, channel name and id, title, message,
 * dismissibility and delay, sent over the channel as a seven-element list. toList and fromList
 * must keep the same field order, since fields are matched only by index. Equality and hashing go
 * field by field through NotificationPigeonPigeonUtils, and the hash is seeded with the class's
 * own hash.
 */
package com.here.app.wego.platformchannels.pigeons

data class ShowNotificationRequest (
  val notificationId: Long,
  val channelName: String,
  val channelId: String,
  val title: String,
  val message: String,
  val isDismissible: Boolean,
  val delay: Long
) {
  companion object {
    /**
     * Every field is required: a null, a missing index or a wrong type at any of the seven
     * positions throws, and the id and delay must arrive as Long.
     */
    fun fromList(pigeonVar_list: List<Any?>): ShowNotificationRequest {
      val notificationId = pigeonVar_list[0] as Long
      val channelName = pigeonVar_list[1] as String
      val channelId = pigeonVar_list[2] as String
      val title = pigeonVar_list[3] as String
      val message = pigeonVar_list[4] as String
      val isDismissible = pigeonVar_list[5] as Boolean
      val delay = pigeonVar_list[6] as Long
      return ShowNotificationRequest(notificationId, channelName, channelId, title, message, isDismissible, delay)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      notificationId,
      channelName,
      channelId,
      title,
      message,
      isDismissible,
      delay,
    )
  }
  override fun equals(other: Any?): Boolean {
    // Requiring the exact same class here is what keeps the cast to ShowNotificationRequest below
    // from failing.
    if (other == null || other::class != ShowNotificationRequest::class) {
      return false
    }
    if (this === other) {
      return true
    }
    return NotificationPigeonPigeonUtils.deepEquals(notificationId, (other as ShowNotificationRequest).notificationId)
      && NotificationPigeonPigeonUtils.deepEquals(channelName, other.channelName)
      && NotificationPigeonPigeonUtils.deepEquals(channelId, other.channelId)
      && NotificationPigeonPigeonUtils.deepEquals(title, other.title)
      && NotificationPigeonPigeonUtils.deepEquals(message, other.message)
      && NotificationPigeonPigeonUtils.deepEquals(isDismissible, other.isDismissible)
      && NotificationPigeonPigeonUtils.deepEquals(delay, other.delay)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + NotificationPigeonPigeonUtils.deepHash(notificationId)
    result = 31 * result + NotificationPigeonPigeonUtils.deepHash(channelName)
    result = 31 * result + NotificationPigeonPigeonUtils.deepHash(channelId)
    result = 31 * result + NotificationPigeonPigeonUtils.deepHash(title)
    result = 31 * result + NotificationPigeonPigeonUtils.deepHash(message)
    result = 31 * result + NotificationPigeonPigeonUtils.deepHash(isDismissible)
    result = 31 * result + NotificationPigeonPigeonUtils.deepHash(delay)
    return result
  }}
