// Stand-in for the Mach1 Spatial SDK's panner mode (com.mach1.spatiallibs, not served), under the
// name its callers use. d: isotropic panning between the two nearest points.
package com.mach1.spatiallibs;

public enum f_2 {
    d
}
