package com.here.sdk.warnerengine;

/**
 * Notifies on lane decrease warnings.
 */
public interface LaneDecreaseWarningListener {
  /**
   * Notifies on received lane decrease warning.
   *
   * @param laneDecreaseWarning Information about occurred lane decrease warning.
   */
  void onLaneDecreaseWarningUpdated(LaneDecreaseWarning laneDecreaseWarning);
}
