/*
 * Two optional strings, both null after the no-argument constructor.
 */
package com.here.sdk.mapfeedback;

public final class ReportedSignOemDetails {
  public String signType;
  public String classificationType;

  public ReportedSignOemDetails() {
    this.signType = null;
    this.classificationType = null;
  }
};
