// Stand-in for the Mach1 Spatial SDK's encode output mode (com.mach1.spatiallibs, not served),
// under the name its callers use. c: the four horizon points.
package com.mach1.spatiallibs;

public enum e_2 {
    c
}
