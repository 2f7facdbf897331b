package com.here.odnp.gnss;

/**
 * SatelliteInfo represents the state of a satellite that is either already used in the position fix
 * calculation on compatible devices, or has been noticed to be present, and might soon be used depending on
 * the ongoing position fix shift. Information held in this object may be used on some devices to track
 * how the visible satellites change over time.
 */
public class SatelliteInfo {
	/**
	 * Specifies the GNSS constellation type of the satellite.
	 */
	public enum ConstellationType {
		/**
		 * Declaration order must stay in step with value: PlatformGnssManagerApi24 maps a platform
		 * code through values()[code], so code 5 gives CONSTELLATION_BEIDOU.
		 */
		CONSTELLATION_UNKNOWN(0),
		CONSTELLATION_GPS(1),
		CONSTELLATION_SBAS(2),
		CONSTELLATION_GLONASS(3),
		CONSTELLATION_QZSS(4),
		CONSTELLATION_BEIDOU(5),
		CONSTELLATION_GALILEO(6),
		CONSTELLATION_IRNSS(7);

		public final int value;

		ConstellationType(final int value) {
			this.value = value;
		}
	}

	/**
	 * The GNSS constellation type of the satellite.
	 */
	public final ConstellationType constellationType;

	/**
	 * The GNSS satellite id. The id depends on the type of the satellite e.g. PRN for GPS, and so on.
	 */
	public final int satelliteId;

	/**
	 * Set to true if satellite is used in the current position fix calculation, false otherwise.
	 */
	public final boolean usedInFix;

	/**
	 * Satellite elevation obtained in degrees.
	 */
	public final float elevationDegrees;

	/**
	 * Satellite azimuth obtained in degrees.
	 */
	public final float azimuthDegrees;

	/**
	 * Stores the values unchecked; elevation and azimuth are kept as given, and the constellation
	 * type may be null.
	 */
	public SatelliteInfo(final ConstellationType constellationType, final int satelliteId, final boolean usedInFix,
						 final float elevationDegrees, final float azimuthDegrees) {
		this.constellationType = constellationType;
		this.satelliteId = satelliteId;
		this.usedInFix = usedInFix;
		this.elevationDegrees = elevationDegrees;
		this.azimuthDegrees = azimuthDegrees;
	}
}
