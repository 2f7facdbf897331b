package com.here.app.wego.platformchannels.pigeons

/**
 * Error passed over the start-up time channel, with a code, message and details.
 */
class StartUpTimeChannelError(
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()
