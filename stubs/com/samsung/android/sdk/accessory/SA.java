// Stand-in for the Samsung Accessory SDK's SA entry class (not served). The simulated phone has the
// accessory framework, so initialize succeeds and feature 0 (the accessory link) is enabled.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {
    private boolean initialized;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        initialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        return initialized && type == 0;
    }
}
