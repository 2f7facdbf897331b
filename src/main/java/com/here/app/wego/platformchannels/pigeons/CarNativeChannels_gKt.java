package com.here.app.wego.platformchannels.pigeons;

/**
 * Holds only the connection-error helper for this channel's calls.
 */
public final class CarNativeChannels_gKt {
  /**
   * Creates a FlutterError with details for a connection error.
   *
   * @param channelName The Flutter channel name.
   */
  static final FlutterError createConnectionError(String channelName) {
    // The error code is the same "channel-error" used by the other channel helpers.
    return new FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
  }
}
