// Stand-in for the Samsung Accessory SDK's SASocket (not served): a service connection to a peer
// agent. It carries data on the service channels that the agent's profile declares in the accessory
// services file; what it sends goes to the SimulatedWatch, what the watch sends arrives in onReceive.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {
    private final String name;
    private volatile boolean connected;
    private int[] channelIds = new int[0];

    protected SASocket(String name) {
        this.name = name;
    }

    public void secureSend(int channelId, byte[] data) throws IOException {
        if (!connected) {
            throw new IOException("Socket " + name + " is not connected");
        }
        if (!hasChannel(channelId)) {
            throw new IOException("No service channel " + channelId + " in the service profile");
        }
        // The stub passes the bytes to the watch as they are, while Samsung's secureSend sends
        // them encrypted.
        SimulatedWatch.receive(this, channelId, data);
    }

    public boolean isConnected() {
        return connected;
    }

    public void close() {
        if (connected) {
            connected = false;
            SimulatedWatch.closed(this);
        }
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);

    void open(int[] channelIds) {
        this.channelIds = channelIds;
        connected = true;
    }

    /** The link dropped from the far end. */
    void lose(int reason) {
        if (connected) {
            connected = false;
            onServiceConnectionLost(reason);
        }
    }

    int firstChannel() {
        return channelIds.length == 0 ? -1 : channelIds[0];
    }

    private boolean hasChannel(int channelId) {
        for (int id : channelIds) {
            if (id == channelId) {
                return true;
            }
        }
        return false;
    }
}
