package com.here.sdk.warnerengine;

import java.util.List;

/**
 * Notifies on warning events.
 */
public interface WarningListener {

  /**
   * Notifies on current warnings.
   *
   * @param warnings Information about the list of warnings relevant to the current position.
   */
  void onWarnings(List<Warning> warnings);
}
