package com.here.app.wego.auto.multiwindow

import android.graphics.Rect
import android.util.Log
import androidx.annotation.UiThread
import androidx.car.app.SurfaceContainer

/** The class that holds the map multi-window visibility logic. */
internal object MultiWindowHandler {
  private const val TAG = "MultiWindowHandler"

  /** The last map multi-window visibility state. */
  private var lastUsedMultiWindowState: MultiWindowState? = null

  /** The current AA surface container, if any. */
  private var surfaceContainer: SurfaceContainer? = null

  /** The current AA surface visible area, if any. */
  private var visibleArea: Rect? = null

  /**
   * Returns the current map multi-window visibility state.
   *
   * @return map multi-window visibility state.
   */
  private fun getMultiWindowState(): MultiWindowState {
    // The parsed state is cached until one of the surface callbacks clears it, so repeated queries
    // do not re-run the parse.
    return lastUsedMultiWindowState ?: parseMultiWindowState().also {
      lastUsedMultiWindowState = it
    }
  }

  /**
   * Parses the visibility state of the map multi-window.
   *
   * @return the map multi-window visibility state.
   */
  private fun parseMultiWindowState(): MultiWindowState {
    // Local copies let the null checks smart-cast the mutable properties.
    val surfaceContainer = surfaceContainer
    val visibleArea = visibleArea

    // The map counts as visible only once both a surface and a visible area have been reported;
    // either one alone yields NotVisible.
    if(surfaceContainer == null || visibleArea == null){
      Log.d(TAG, "parseMultiWindowState returns: MultiWindowState.NotVisible")
      return MultiWindowState.NotVisible
    } else {
      Log.d(TAG, "parseMultiWindowState returns: MultiWindowState.Visible")
      return MultiWindowState.Visible
    }
  }

  /**
   * Returns {@code true} if map multi-window is not visible.
   *
   * @return {@code true} if map multi-window visibility state is {@link
   *     MultiWindowState#NotVisible}.
   */
  fun isNotVisible(): Boolean {
    return getMultiWindowState() == MultiWindowState.NotVisible
  }

  /**
   * This callback notifies the client the given surface has been created and is about to be
   * rendering ready.
   *
   * @param surfaceContainer the container for the current surface.
   */
  @UiThread
  fun onSurfaceAvailable(surfaceContainer: SurfaceContainer) {
    // Clearing the cache forces the next query to re-derive the state from the new surface.
    lastUsedMultiWindowState = null
    this.surfaceContainer = surfaceContainer
  }

  /**
   * This callback notifies the client the surface being rendered has been destroyed and should be
   * deallocated.
   *
   * @param surfaceContainer the container for the surface.
   */
  @UiThread
  fun onSurfaceDestroyed(surfaceContainer: SurfaceContainer) {
    lastUsedMultiWindowState = null
    // The visible area belongs to the destroyed surface, so it is dropped too; the next surface
    // must report its own area before the map counts as visible again.
    this.surfaceContainer = null
    this.visibleArea = null
  }

  /**
   * This callback notifies the client that some area of this surface is visible.
   *
   * @param visibleArea The visible area of the surface represented as a Rect.
   */
  @UiThread
  fun onVisibleAreaChanged(visibleArea: Rect) {
    // The cache is only invalidated when the area actually changes, so a repeated identical Rect
    // keeps the cached state.
    if (this.visibleArea != visibleArea) {
      lastUsedMultiWindowState = null
    }
    this.visibleArea = visibleArea
  }
}
