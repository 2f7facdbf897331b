/*
 * Holds the per-category warning settings as eight public, mutable fields: seven option objects
 * and a map of notification distances keyed by WarningType. Values are compared by content, since
 * equals and hashCode both walk all eight fields in the same order, with null allowed for each
 * field.
 */
package com.here.sdk.warnerengine;

import com.here.sdk.navigation.BorderCrossingWarningOptions;
import com.here.sdk.navigation.RealisticViewWarningOptions;
import com.here.sdk.navigation.RoadSignWarningOptions;
import com.here.sdk.navigation.SafetyCameraWarningOptions;
import com.here.sdk.navigation.SchoolZoneWarningOptions;
import com.here.sdk.navigation.TrafficMergeWarningOptions;
import com.here.sdk.navigation.TruckRestrictionsWarningOptions;
import com.here.sdk.navigation.WarningNotificationDistances;
import com.here.sdk.navigation.WarningType;

import java.util.Map;
import java.util.Objects;

/** Customization options for warning events. */
public final class WarningOptions {
  /** The customization options for the safety camera warning event. */
  public SafetyCameraWarningOptions safetyCameraWarningOptions;
  /** The customization options for the truck restriction warning event. */
  public TruckRestrictionsWarningOptions truckRestrictionsWarningOptions;
  /** The customization options for the road sign warning event. */
  public RoadSignWarningOptions roadSignWarningOptions;
  /** The customization options for the realistic view warning event. */
  public RealisticViewWarningOptions realisticViewWarningOptions;
  /** The customization options for the school zone warning event. */
  public SchoolZoneWarningOptions schoolZoneWarningOptions;
  /** The customization options for the border crossing warning event. */
  public BorderCrossingWarningOptions borderCrossingWarningOptions;
  /** The customization options for the traffic merge warning event. */
  public TrafficMergeWarningOptions trafficMergeWarningOptions;
  /** A map of "warning notification distances" for warning objects. */
  public Map<WarningType, WarningNotificationDistances>
      warningNotificationDistancesMap;

  /**
   * Performs no validation; any argument may be null, and equals and hashCode treat a null field
   * as a distinct value that matches only another null.
   */
  public WarningOptions(
      SafetyCameraWarningOptions safetyCameraWarningOptions,
      TruckRestrictionsWarningOptions truckRestrictionsWarningOptions,
      RoadSignWarningOptions roadSignWarningOptions,
      RealisticViewWarningOptions realisticViewWarningOptions,
      SchoolZoneWarningOptions schoolZoneWarningOptions,
      BorderCrossingWarningOptions borderCrossingWarningOptions,
      TrafficMergeWarningOptions trafficMergeWarningOptions,
      Map<WarningType, WarningNotificationDistances> warningNotificationDistancesMap) {
    this.safetyCameraWarningOptions = safetyCameraWarningOptions;
    this.truckRestrictionsWarningOptions = truckRestrictionsWarningOptions;
    this.roadSignWarningOptions = roadSignWarningOptions;
    this.realisticViewWarningOptions = realisticViewWarningOptions;
    this.schoolZoneWarningOptions = schoolZoneWarningOptions;
    this.borderCrossingWarningOptions = borderCrossingWarningOptions;
    this.trafficMergeWarningOptions = trafficMergeWarningOptions;
    // The map is kept by reference, not copied, so later changes the caller makes to it also
    // change this object's equality and hash code.
    this.warningNotificationDistancesMap = warningNotificationDistancesMap;
  }

  /**
   * Two instances are equal only when every one of the eight fields matches under Objects.equals,
   * where two nulls count as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Also rejects null, because instanceof is false for a null reference; the class is final, so
    // no subclass can reach the field comparison.
    if (!(o instanceof WarningOptions)) {
      return false;
    }
    WarningOptions other = (WarningOptions) o;
    // The map is compared with Map.equals, so two maps with the same key-value pairs match
    // regardless of implementation or insertion order.
    return (Objects.equals(
            this.safetyCameraWarningOptions, other.safetyCameraWarningOptions)
        && Objects.equals(
            this.truckRestrictionsWarningOptions, other.truckRestrictionsWarningOptions)
        && Objects.equals(this.roadSignWarningOptions, other.roadSignWarningOptions)
        && Objects.equals(
            this.realisticViewWarningOptions, other.realisticViewWarningOptions)
        && Objects.equals(
            this.schoolZoneWarningOptions, other.schoolZoneWarningOptions)
        && Objects.equals(
            this.borderCrossingWarningOptions, other.borderCrossingWarningOptions)
        && Objects.equals(
            this.trafficMergeWarningOptions, other.trafficMergeWarningOptions)
        && Objects.equals(
            this.warningNotificationDistancesMap,
            other.warningNotificationDistancesMap));
  }

  /**
   * Folds each field in as 31 times the running value plus that field's hash, starting from 7,
   * with int overflow wrapping silently; any field added to equals must be added here too, or
   * equal objects could hash differently.
   */
  @Override
  public int hashCode() {
    // For example, with all eight fields null each step adds 0, so the result is 7 times 31 to the
    // eighth power, which wraps to 232720647.
    int hash = 7;
    hash =
        31 * hash
            + ((this.safetyCameraWarningOptions != null)
                ? this.safetyCameraWarningOptions.hashCode()
                : 0);
    hash =
        31 * hash
            + ((this.truckRestrictionsWarningOptions != null)
                ? this.truckRestrictionsWarningOptions.hashCode()
                : 0);
    hash =
        31 * hash
            + ((this.roadSignWarningOptions != null)
                ? this.roadSignWarningOptions.hashCode()
                : 0);
    hash =
        31 * hash
            + ((this.realisticViewWarningOptions != null)
                ? this.realisticViewWarningOptions.hashCode()
                : 0);
    hash =
        31 * hash
            + ((this.schoolZoneWarningOptions != null)
                ? this.schoolZoneWarningOptions.hashCode()
                : 0);
    hash =
        31 * hash
            + ((this.borderCrossingWarningOptions != null)
                ? this.borderCrossingWarningOptions.hashCode()
                : 0);
    hash =
        31 * hash
            + ((this.trafficMergeWarningOptions != null)
                ? this.trafficMergeWarningOptions.hashCode()
                : 0);
    // Map.hashCode sums the entry hashes, so it does not depend on iteration order and agrees with
    // the Map.equals check above.
    hash =
        31 * hash
            + ((this.warningNotificationDistancesMap != null)
                ? this.warningNotificationDistancesMap.hashCode()
                : 0);
    return hash;
  }
}
