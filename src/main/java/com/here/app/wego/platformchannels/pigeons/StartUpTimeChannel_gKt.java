package com.here.app.wego.platformchannels.pigeons;

import android.util.Log;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Wrapping helpers for the start-up time channel's handlers.
 */
public final class StartUpTimeChannel_gKt {
  /**
   * Wraps an exception from a message handler in an object list.
   *
   * @param exception The exception to wrap.
   */
  static final List<Object> wrapError(Throwable exception) {
    List wrapped;
    // Both branches yield three entries in the same order, so callers see one shape for every
    // failure.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError)exception;
      wrapped = CollectionsKt.listOf(new Object[]{error.getCode(), error.getMessage(), error.getDetails()});
    } else {
      // The details text combines the cause with the full stack trace from Log.
      wrapped = CollectionsKt.listOf(new String[]{exception.getClass().getSimpleName(), exception.toString(), "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception)});
    }

    return wrapped;
  }

  /**
   * Wraps a result from a message handler in an object list.
   *
   * @param result The result to wrap.
   */
  static final List<Object> wrapResult(Object result) {
    return CollectionsKt.listOf(result);
  }
}
