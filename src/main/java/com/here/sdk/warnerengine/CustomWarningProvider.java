package com.here.sdk.warnerengine;

import com.here.sdk.mapdata.SegmentData;

import java.util.List;

/**
 * Users can implement this interface to provide custom warnings.
 */
public interface CustomWarningProvider {
  /**
   * Returns custom warnings.
   *
   * @param positioned Segments behind the position of the vehicle.
   * @param predicted Segments in front of the vehicle.
   * @return list of custom warnings.
   */
  List<CustomWarning> getWarnings(
      SegmentData positioned, SegmentData predicted);
}
