package com.here.app.wego.auto.multiwindow

/** Visibility of the map multi-window. */
internal enum class MultiWindowState {
  /**
   * Only two states; there is no partly visible value.
   */
  Visible,
  NotVisible
}
