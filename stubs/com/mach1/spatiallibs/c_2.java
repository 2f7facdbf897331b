// Stand-in for the Mach1 Spatial SDK's encoder (com.mach1.spatiallibs, not served), under the names
// its callers use: a small replacement. It places a mono source at an azimuth (degrees clockwise
// from the front) between the two nearest horizon points, and mixes those points' decoded ear gains
// into the source's left and right gains.
package com.mach1.spatiallibs;

public class c_2 {
    private float azimuth;
    private float diverge = 1f;
    /* Weight of each horizon point (a_2.POINTS) for the source */
    private final float[] pointGains = new float[a_2.POINTS.length];

    /** Sets the azimuth in degrees. */
    public void d(float azimuth) {
        this.azimuth = azimuth;
    }

    /** Sets the diverge (1: at the edge, directional; 0: at the centre, equal in every point). */
    public void e(float diverge) {
        this.diverge = diverge;
    }

    /** Sets the elevation; the horizon has none. */
    public void f(float elevation) {
    }

    /** Sets isotropic encoding, the only kind here. */
    public void h(boolean isotropic) {
    }

    /** Sets the input mode; a mono source is the only one here. */
    public void g(d_2 inputMode) {
    }

    /** Sets the panner mode; the isotropic panning above is the only one here. */
    public void j(f_2 pannerMode) {
    }

    /** Sets the output mode; the horizon points are the only one here. */
    public void i(e_2 outputMode) {
    }

    /** Sets auto orbit (the azimuth follows the listener); this replacement keeps the azimuth. */
    public void c(boolean autoOrbit) {
    }

    /** Computes the point weights for the current azimuth and diverge. */
    public void a() {
        double angle = ((azimuth % 360) + 360) % 360;
        for (int k = 0; k < pointGains.length; k++) {
            double distance = Math.abs(((a_2.POINTS[k] - angle) % 360 + 540) % 360 - 180);
            double near = Math.max(0, 1 - distance / 90);
            pointGains[k] = (float) (diverge * near + (1 - diverge) / pointGains.length);
        }
    }

    /** Returns {left, right}: the point weights applied to the decoded ear gains of each point. */
    public float[] b(b_2 decodeType, float[] decoded) {
        float[] result = new float[2];
        for (int k = 0; k < pointGains.length; k++) {
            result[0] += pointGains[k] * decoded[2 * k];
            result[1] += pointGains[k] * decoded[2 * k + 1];
        }
        return result;
    }
}
