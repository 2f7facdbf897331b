package com.here.sdk.venue.routing;

/**
 * Specifies the transport mode.
 */
public enum VenueTransportMode {
  /**
   * Transport mode TAXI.
   */
  TAXI(0),
  /**
   * Transport mode PEDESTRIAN.
   */
  PEDESTRIAN(1),
  /**
   * Transport mode CAR.
   */
  CAR(2),
  /**
   * Transport mode SCOOTER.
   */
  SCOOTER(3);

  /**
   * Each constant has a fixed code, so reordering the constants does not change it.
   */
  public final int value;

  private VenueTransportMode(int value) {
     this.value = value;
  }
}
