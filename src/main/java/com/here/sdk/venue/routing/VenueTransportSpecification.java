/*
 * Groups optional per-mode settings for a venue route, with one slot each for car, taxi, scooter
 * and pedestrian, all null until set. Equality and hashing cover all four slots and hand off to
 * each nested specification's own equals and hashCode. The nested builders are Java fronts for
 * native objects. Their no-argument constructor gets a handle from make(), attaches a Disposer
 * that later passes that handle to disposeNativeHandle, and then calls cacheThisInstance. Setting
 * a specification and building the result happen in native methods that return the builder type or
 * a VenueTransportSpecification.
 */
package com.here.sdk.venue.routing;

import com.here.NativeBase;

import java.util.Objects;

/**
 * TransportSpecification is used to supply details related to a particular
 * transport option used when doing a Venue Route find.
 */
public final class VenueTransportSpecification {

  /**
   * Null means no car settings are given, and the constructor starts every slot this way.
   */
  public VenueCarSpecification carSpecification;

  public VenueTaxiSpecification taxiSpecification;

  public VenueScooterSpecification scooterSpecification;

  public VenuePedestrianSpecification pedestrianSpecification;

  /**
   * C'tor.
   */
  public VenueTransportSpecification() {
    this.carSpecification = null;
    this.taxiSpecification = null;
    this.scooterSpecification = null;
    this.pedestrianSpecification = null;
  }

  /**
   * Two specifications are equal when each slot is either null in both or equal by the nested
   * class's equals. For example, two objects whose only set slot is a car spec with the same speed
   * and enable option are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof VenueTransportSpecification)) {
      return false;
    }

    VenueTransportSpecification other = (VenueTransportSpecification) obj;

    // Compare the values.
    return Objects.equals(this.carSpecification, other.carSpecification) 
      && Objects.equals(this.taxiSpecification, other.taxiSpecification) 
      && Objects.equals(this.scooterSpecification, other.scooterSpecification) 
      && Objects.equals(this.pedestrianSpecification, other.pedestrianSpecification);
  }

  @Override
  public int hashCode() {
    // This algorithm is always the same for every value type.
    int hashCode = 7;
    // A null slot adds 0, so with all four slots null the result is 7 multiplied by 31 four times:
    // 7 * 923521 = 6464647.
    hashCode = 31 * hashCode + (this.carSpecification != null ? this.carSpecification.hashCode() : 0);
    hashCode = 31 * hashCode + (this.taxiSpecification != null ? this.taxiSpecification.hashCode() : 0);
    hashCode = 31 * hashCode + (this.scooterSpecification != null ? this.scooterSpecification.hashCode() : 0);
    hashCode = 31 * hashCode + (this.pedestrianSpecification != null ? this.pedestrianSpecification.hashCode() : 0);
    return hashCode;
  }
  /**
   * Utility builder for TransportSpecification.
   */
  public final static class CarBuilder extends NativeBase {

    /**
     * Wraps an existing native handle. The Disposer sends release of that handle to this class's
     * own disposeNativeHandle.
     */
    public CarBuilder(long nativeHandle, Object object) {
      super(nativeHandle, new NativeBase.Disposer() {
        @Override
        public void disposeNative(long handle) {
          CarBuilder.disposeNativeHandle(handle);
        }
      });
    }

    public CarBuilder() {
      // Java requires the this(...) call to come first, so the handle from make() is attached
      // before cacheThisInstance runs.
      this(make(), null);
      cacheThisInstance();
    }

    /**
     * Sets the CarSpecification.
     */
    public native CarBuilder withCarSpecification(VenueCarSpecification carSpecification);

    /**
     * Get the TransportSpecification.
     */
    public native VenueTransportSpecification build();

    /**
     * Creates the native builder and returns its handle as a long.
     */
    private native static long make();

    private native static void disposeNativeHandle(long handle);

    private native void cacheThisInstance();
  }

  /**
   * Utility builder for TransportSpecification.
   */
  public final static class PedestrianBuilder extends NativeBase {

    /**
     * Same handle and Disposer wrapping as CarBuilder, but release goes through
     * PedestrianBuilder's own disposeNativeHandle.
     */
    public PedestrianBuilder(long nativeHandle, Object object) {
      super(nativeHandle, new NativeBase.Disposer() {
        @Override
        public void disposeNative(long handle) {
          PedestrianBuilder.disposeNativeHandle(handle);
        }
      });
    }

    public PedestrianBuilder() {
      // The handle from make() is attached first, then cacheThisInstance runs.
      this(make(), null);
      cacheThisInstance();
    }

    /**
     * Sets the PedestrianSpecification.
     */
    public native PedestrianBuilder withPedestrianSpecification(
        VenuePedestrianSpecification pedestrianSpecification);

    /**
     * Get the TransportSpecification.
     */
    public native VenueTransportSpecification build();

    private native static long make();

    private native static void disposeNativeHandle(long handle);

    private native void cacheThisInstance();
  }

  /**
   * Utility builder for TransportSpecification.
   */
  public final static class TaxiBuilder extends NativeBase {

    /**
     * Same handle wrapping, with release going through TaxiBuilder's disposeNativeHandle.
     */
    public TaxiBuilder(long nativeHandle, Object object) {
      super(nativeHandle, new NativeBase.Disposer() {
        @Override
        public void disposeNative(long handle) {
          TaxiBuilder.disposeNativeHandle(handle);
        }
      });
    }

    public TaxiBuilder() {
      this(make(), null);
      cacheThisInstance();
    }

    /**
     * Sets the TaxiSpecification.
     */
    public native TaxiBuilder withTaxiSpecification(VenueTaxiSpecification taxiSpecification);

    /**
     * Get the TransportSpecification.
     */
    public native VenueTransportSpecification build();

    private native static long make();

    private native static void disposeNativeHandle(long handle);

    private native void cacheThisInstance();
  }

  /**
   * Utility builder for TransportSpecification.
   */
  public final static class ScooterBuilder extends NativeBase {

    /**
     * Same handle wrapping, with release going through ScooterBuilder's disposeNativeHandle.
     */
    public ScooterBuilder(long nativeHandle, Object object) {
      super(nativeHandle, new NativeBase.Disposer() {
        @Override
        public void disposeNative(long handle) {
          ScooterBuilder.disposeNativeHandle(handle);
        }
      });
    }

    public ScooterBuilder() {
      this(make(), null);
      cacheThisInstance();
    }

    /**
     * Sets the ScooterSpecification.
     */
    public native ScooterBuilder withScooterSpecification(VenueScooterSpecification scooterSpecification);

    /**
     * Get the TransportSpecification.
     */
    public native VenueTransportSpecification build();

    private native static long make();

    private native static void disposeNativeHandle(long handle);

    private native void cacheThisInstance();
  }
}
