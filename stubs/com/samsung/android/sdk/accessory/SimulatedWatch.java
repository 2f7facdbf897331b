// Not part of Samsung's SDK: the one simulated paired watch behind the Samsung Accessory SDK stand-in.
// Its watch app serves the service profile PROFILE_ID. SAAgent.findPeerAgents finds it while it is
// present; it accepts the app's connection and tells a listener the text of each message it is sent
// (setListener); it can send a command back (sendCommand), drop the link (disconnect) and ask the app
// for a connection through the accessory framework's broadcast (requestConnection). Host runner and
// tests drive it.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class SimulatedWatch {
    public static final String ACTION_SERVICE_CONNECTION_REQUESTED =
            "com.samsung.accessory.action.SERVICE_CONNECTION_REQUESTED";
    public static final String PROFILE_ID = "/com/here/app/wego/gear_notifications";

    static final String EXTRA_PROFILE_ID = "profileId";
    static final String EXTRA_PEER_ID = "peerId";
    private static final String TAG = "SimulatedWatch";
    private static final String PEER_ID = "simulated-watch";
    private static final String APP_NAME = "Simulated watch";
    private static final int MAX_DATA_SIZE = 65536;
    private static final int CONNECTION_LOST_DEVICE_DETACHED = 1;

    private static volatile boolean present = true;
    private static volatile SASocket socket;
    private static volatile Consumer<String> listener;

    private SimulatedWatch() {
    }

    /** Whether the watch is paired and in reach (it is at start). */
    public static void setPresent(boolean isPresent) {
        present = isPresent;
    }

    public static boolean isConnected() {
        SASocket current = socket;
        return current != null && current.isConnected();
    }

    /** Who hears the text (UTF-8) of each message the watch receives (the host prints it). */
    public static void setListener(Consumer<String> onReceived) {
        listener = onReceived;
    }

    /** The watch sends a command to the app over the open connection. */
    public static void sendCommand(String command) {
        SASocket current = socket;
        if (current == null || !current.isConnected()) {
            throw new IllegalStateException("The simulated watch is not connected");
        }
        Log.i(TAG, "sends: " + command);
        current.onReceive(current.firstChannel(), command.getBytes(StandardCharsets.UTF_8));
    }

    /** The watch asks the app for a connection: the accessory framework broadcasts the request. */
    public static void requestConnection(Context context) {
        if (!present) {
            throw new IllegalStateException("The simulated watch is not present");
        }
        context.sendBroadcast(new Intent(ACTION_SERVICE_CONNECTION_REQUESTED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PROFILE_ID, PROFILE_ID)
                .putExtra(EXTRA_PEER_ID, PEER_ID));
    }

    /** The link drops from the watch side. */
    public static void disconnect() {
        SASocket current = socket;
        socket = null;
        if (current != null) {
            current.lose(CONNECTION_LOST_DEVICE_DETACHED);
        }
    }

    /** Back to a present, unconnected watch. */
    public static void reset() {
        present = true;
        socket = null;
    }

    static SAPeerAgent find(String profileId) {
        return present && PROFILE_ID.equals(profileId) ? new SAPeerAgent(PEER_ID, APP_NAME, MAX_DATA_SIZE) : null;
    }

    static SAPeerAgent peer(String peerId) {
        return present && PEER_ID.equals(peerId) ? new SAPeerAgent(PEER_ID, APP_NAME, MAX_DATA_SIZE) : null;
    }

    static boolean reachable(SAPeerAgent peerAgent, String profileId) {
        return present && peerAgent != null && PEER_ID.equals(peerAgent.getPeerId()) && PROFILE_ID.equals(profileId);
    }

    static void connected(SASocket connectedSocket) {
        socket = connectedSocket;
        Log.i(TAG, "connected");
    }

    static void closed(SASocket closedSocket) {
        if (socket == closedSocket) {
            socket = null;
            Log.i(TAG, "connection closed");
        }
    }

    static void receive(SASocket from, int channelId, byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        Consumer<String> current = listener;
        if (current != null) {
            current.accept(text);
        }
        Log.i(TAG, "received on channel " + channelId + ": " + text);
    }
}
