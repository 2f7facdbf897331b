/*
 * Pairs a list of raw positions with a list of map-matched ones; both report data classes hold one
 * as devicePositionContext.
 */
package com.here.sdk.mapfeedback;

import java.util.List;

public final class ReportedPositionContext {
  public List<ReportedPosition> positions;
  public List<ReportedMapMatchedPosition> mapMatchedPositions;

  public ReportedPositionContext(
      List<ReportedPosition> positions, List<ReportedMapMatchedPosition> mapMatchedPositions) {
    this.positions = positions;
    this.mapMatchedPositions = mapMatchedPositions;
  }
};
