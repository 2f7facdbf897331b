/*
 * Shape values for a ReportedSign; each equals its declaration index, from UNDEFINED_SHAPE at 0 to
 * OCTAGON at 8.
 */
package com.here.sdk.mapfeedback;

public enum ReportedSignShape {
  UNDEFINED_SHAPE(0),
  RECTANGLE(1),
  SQUARE(2),
  TRIANGLE_UP(3),
  TRIANGLE_DOWN(4),
  DIAMOND(5),
  HEXAGON(6),
  CIRCLE(7),
  OCTAGON(8);

  public final int value;

  ReportedSignShape(int value) {
    this.value = value;
  }
};
