// Stand-in for the Samsung Accessory SDK's SAPeerAgent (not served): the far end of a service
// profile on a paired device; here always the one SimulatedWatch.
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {
    private final String peerId;
    private final String appName;
    private final int maxAllowedDataSize;

    SAPeerAgent(String peerId, String appName, int maxAllowedDataSize) {
        this.peerId = peerId;
        this.appName = appName;
        this.maxAllowedDataSize = maxAllowedDataSize;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getAppName() {
        return appName;
    }

    public int getMaxAllowedDataSize() {
        return maxAllowedDataSize;
    }

    @Override
    public String toString() {
        return "SAPeerAgent(" + peerId + ")";
    }
}
