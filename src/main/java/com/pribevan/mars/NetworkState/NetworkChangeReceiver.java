/*
 * On each connectivity broadcast, reads the current type code from NetworkState and reports it to
 * the Callback set through setCallback, calling onLost instead when the code equals
 * NetworkTypes.LOST.
 */
package com.pribevan.mars.NetworkState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Connectivity broadcasts, used below API 21: reports the active network's type code, or its loss.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface Callback {
        void onStateChanged(String state);
        void onLost();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // callback must be set before the first broadcast; it is not checked for null.
        String type = NetworkState.getInstance().getNetworkTypeCode();
        if (type.equals(NetworkTypes.LOST)) {
            callback.onLost();
        } else {
            callback.onStateChanged(type);
        }
    }
}
