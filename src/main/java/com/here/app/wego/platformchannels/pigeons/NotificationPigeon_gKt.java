package com.here.app.wego.platformchannels.pigeons;

import android.util.Log;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Error wrapping for notification message handlers. Every failure becomes three entries in a fixed
 * order: code, message, details.
 */
public final class NotificationPigeon_gKt {
  /**
   * Wraps an exception from a message handler in an object list.
   *
   * @param exception The exception to wrap.
   */
  static final List<Object> wrapError(Throwable exception) {
    List wrapped;
    // A FlutterError passes through its own code, message and details unchanged.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError)exception;
      wrapped = CollectionsKt.listOf(new Object[]{error.getCode(), error.getMessage(), error.getDetails()});
    } else {
      // For any other throwable, the class simple name stands in as the code. A null cause is
      // printed as "Cause: null".
      wrapped = CollectionsKt.listOf(new String[]{exception.getClass().getSimpleName(), exception.toString(), "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception)});
    }

    return wrapped;
  }

  /**
   * Wraps a result from a message handler in an object list.
   *
   * @param result The result to wrap.
   */
  private static final List<Object> wrapResult(Object result) {
    return CollectionsKt.listOf(result);
  }

  /**
   * Creates a FlutterError with details for a connection error.
   *
   * @param channelName The Flutter channel name.
   */
  static final FlutterError createConnectionError(String channelName) {
    // The details are "", never null. The channel name is quoted inside the message text.
    return new FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
  }
}
