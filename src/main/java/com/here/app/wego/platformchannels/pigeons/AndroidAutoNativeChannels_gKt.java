package com.here.app.wego.platformchannels.pigeons;

import android.util.Log;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Helpers for this channel's message handlers: they turn a handler's exception into a three-entry
 * error list and build the error used when the channel cannot connect.
 */
public final class AndroidAutoNativeChannels_gKt {
  /**
   * Wraps an exception from a message handler in an object list.
   *
   * @param exception The exception to wrap.
   */
  static final List<Object> wrapError(Throwable exception) {
    List wrapped;
    // A FlutterError keeps its own code, message and details, so each handler controls what the
    // receiving side sees.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError)exception;
      wrapped = CollectionsKt.listOf(new Object[]{error.getCode(), error.getMessage(), error.getDetails()});
    } else {
      // Any other throwable gets its class name as code and its text as message. The details join
      // the cause and stack trace, and a missing cause prints as "null".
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
    // The details are an empty string, not null. For the channel "foo" the message reads: Unable
    // to establish connection on channel: 'foo'.
    return new FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
  }
}
