// Stand-in for the Mach1 Spatial SDK's encode input mode (com.mach1.spatiallibs, not served),
// under the name its callers use. c: a mono source.
package com.mach1.spatiallibs;

public enum d_2 {
    c
}
