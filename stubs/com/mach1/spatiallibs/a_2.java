// Stand-in for the Mach1 Spatial SDK's decoder (com.mach1.spatiallibs, not served), under the names
// its callers use: a small replacement. For a listener turned by yaw degrees it gives, for each of
// the four horizon points (front left, front right, back left, back right), the gain that point
// has in the left and the right ear (equal-power panning by the point's side).
package com.mach1.spatiallibs;

public class a_2 {
    /* Azimuths of the horizon points, clockwise from the front */
    static final float[] POINTS = {-45f, 45f, -135f, 135f};

    /** Sets the decode algorithm; the horizon is the only one here. */
    public void d(b_2 algorithm) {
    }

    /** Sets the filter speed (1 = no smoothing); this replacement turns at once. */
    public void e(float filterSpeed) {
    }

    /** Begins a buffer of decodes; nothing to prepare here. */
    public void a() {
    }

    /**
     * Decodes for the listener's yaw (pitch and roll do not change a horizon decode): out[2k] and
     * out[2k + 1] get the left and right gain of point k.
     */
    public void b(float yaw, float pitch, float roll, float[] out, int bufferSize, int sampleIndex) {
        for (int k = 0; k < POINTS.length; k++) {
            double side = Math.sin(Math.toRadians(POINTS[k] - yaw));
            out[2 * k] = (float) Math.sqrt((1 - side) / 2);
            out[2 * k + 1] = (float) Math.sqrt((1 + side) / 2);
        }
    }

    /** Ends the buffer of decodes. */
    public void c() {
    }
}
