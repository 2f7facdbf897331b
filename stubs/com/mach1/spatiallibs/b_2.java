// Stand-in for the Mach1 Spatial SDK's decode algorithm type (com.mach1.spatiallibs, not served),
// under the name its callers use. e: the horizon (four points around the listener, no height).
package com.mach1.spatiallibs;

public enum b_2 {
    e
}
