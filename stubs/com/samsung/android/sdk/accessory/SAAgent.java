// Stand-in for the Samsung Accessory SDK's SAAgent (not served): the Service base class of an accessory
// service agent. On create it registers the service profile that the app's accessory services file
// (manifest meta-data "AccessoryServicesLocation") declares with this class as serviceImpl. It finds
// the one SimulatedWatch, connects to it or accepts its request (a start intent sent by
// ServiceConnectionIndicationBroadcastReceiver), and hands over a connected socket of the class given
// to the constructor. Callbacks run on the calling thread.
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.content.Intent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

public abstract class SAAgent extends Service {
    public static final int PEER_AGENT_FOUND = 0;
    public static final int FINDPEER_DEVICE_NOT_CONNECTED = 1;
    public static final int FINDPEER_SERVICE_NOT_FOUND = 2;

    public static final int CONNECTION_SUCCESS = 0;
    public static final int CONNECTION_ALREADY_EXIST = 1;
    public static final int CONNECTION_DUPLICATE_REQUEST = 2;
    public static final int CONNECTION_FAILURE_INVALID_PEERAGENT = 3;
    public static final int CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE = 4;

    private final String name;
    private final Class<? extends SASocket> socketClass;
    /** The registered service profile; null before onCreate and after onDestroy. */
    private volatile AccessoryServices.Profile profile;

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.name = name;
        this.socketClass = socketClass;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        profile = AccessoryServices.profileOf(this, getClass().getName());
    }

    @Override
    public void onDestroy() {
        profile = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && SimulatedWatch.ACTION_SERVICE_CONNECTION_REQUESTED.equals(intent.getAction())) {
            SAPeerAgent peerAgent = SimulatedWatch.peer(intent.getStringExtra(SimulatedWatch.EXTRA_PEER_ID));
            if (peerAgent != null) {
                onServiceConnectionRequested(peerAgent);
            }
        }
        return START_NOT_STICKY;
    }

    protected void findPeerAgents() {
        AccessoryServices.Profile registered = profile;
        if (registered == null) {
            onFindPeerAgentsResponse(null, FINDPEER_SERVICE_NOT_FOUND);
            return;
        }
        SAPeerAgent peerAgent = SimulatedWatch.find(registered.id);
        if (peerAgent == null) {
            onFindPeerAgentsResponse(null, FINDPEER_DEVICE_NOT_CONNECTED);
        } else {
            onFindPeerAgentsResponse(new SAPeerAgent[] {peerAgent}, PEER_AGENT_FOUND);
        }
    }

    protected void requestServiceConnection(SAPeerAgent peerAgent) {
        connect(peerAgent);
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        connect(peerAgent);
    }

    protected abstract void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result);

    /** A peer asks for a connection; the agent answers with acceptServiceConnectionRequest. */
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
    }

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    private void connect(SAPeerAgent peerAgent) {
        AccessoryServices.Profile registered = profile;
        if (registered == null || !SimulatedWatch.reachable(peerAgent, registered.id)) {
            onServiceConnectionResponse(peerAgent, null, CONNECTION_FAILURE_INVALID_PEERAGENT);
        } else if (SimulatedWatch.isConnected()) {
            onServiceConnectionResponse(peerAgent, null, CONNECTION_ALREADY_EXIST);
        } else {
            SASocket socket = newSocket();
            socket.open(registered.channelIds);
            SimulatedWatch.connected(socket);
            onServiceConnectionResponse(peerAgent, socket, CONNECTION_SUCCESS);
        }
    }

    /** The socket class may be an inner class of the agent. */
    private SASocket newSocket() {
        try {
            Class<?> outer = socketClass.getEnclosingClass();
            if (outer != null && !Modifier.isStatic(socketClass.getModifiers())) {
                Constructor<? extends SASocket> constructor = socketClass.getDeclaredConstructor(outer);
                constructor.setAccessible(true);
                return constructor.newInstance(this);
            }
            Constructor<? extends SASocket> constructor = socketClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Agent " + name + " cannot create " + socketClass.getName(), e);
        }
    }
}
