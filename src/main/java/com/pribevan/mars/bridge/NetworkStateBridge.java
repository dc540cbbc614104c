/*
 * Stateless, lazily created bridge that answers each network query by forwarding it to the
 * NetworkState singleton and returning the result unchanged.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.NetworkState.NetworkState;

public class NetworkStateBridge {
    private static NetworkStateBridge instance = null;

    public static NetworkStateBridge getInstance(){
        if (instance == null) {
            instance = new NetworkStateBridge();
        }

        return instance;
    }

    public String GetCellularType() {
        return NetworkState.getInstance().getMobileNetworkType();
    }

    public String GetNetworkType() {
        return NetworkState.getInstance().getNetworkTypeCode();
    }

    public boolean IsNetworkConnect() {
        return NetworkState.getInstance().isInternetAvailable();
    }

    /**
     * Backed by isNetworkUsable; the bridge makes no metered check of its own.
     */
    public boolean IsNotMetered() {
        return NetworkState.getInstance().isNetworkUsable();
    }

    public boolean IsVPN() {
        return NetworkState.getInstance().isVpnConnected();
    }

    public boolean IsWiFiConnect() {
        return NetworkState.getInstance().isWifiConnected();
    }

}
