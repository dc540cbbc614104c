/*
 * Watches connectivity and reports NetworkTypes codes to the host through MarsMain.SendMessage
 * with "18" and "1". The constructor gets the ConnectivityManager, registers with
 * ActivityLifecycleTracker and starts a listener: a default-network callback on API 24 and up, a
 * transport-filtered request callback on API 21 to 23, or a CONNECTIVITY_ACTION receiver below
 * that. Each activity post-create re-registers the listener and each activity destroy removes it.
 * The public queries read the active network on demand, using capabilities from API 23 and the
 * older NetworkInfo types below.
 */
package com.pribevan.mars.NetworkState;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.lifecycle.DefaultLifecycleObserver;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.future.ActivityLifecycleListener;
import com.pribevan.mars.future.ActivityLifecycleTracker;

public class NetworkState implements DefaultLifecycleObserver, ActivityLifecycleListener {

    private static NetworkState instance = null;
    private final ConnectivityManager connectivityManager;
    private NetworkChangeReceiver changeReceiver; // below API 21
    /**
     * Values sent from here are the NetworkTypes codes, as getNetworkTypeCode gives them. Loss is
     * sent separately as "5".
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() { // API 21+
        @Override
        public void onAvailable(Network network) {
            // Both branches pass the code from getNetworkTypeCode through unchanged, e.g. an
            // ethernet-only active network sends "3", and one with no recognised transport sends
            // "5".
            String networkType = "";
            if (isWifiConnected()) {
                networkType = NetworkTypes.WIFI;
            } else {
                String type = getNetworkTypeCode();
                if (type.equals(NetworkTypes.ETHERNET)) {
                    networkType = NetworkTypes.ETHERNET;
                } else if (type.equals(NetworkTypes.CELLULAR)) {
                    networkType = NetworkTypes.CELLULAR;
                } else {
                    networkType = type;
                }
            }
            sendNetworkState(networkType);
        }
        @Override
        public void onLost(Network network) {
            // Below API 24 the request callback can report the loss of one network while another
            // is still active, so the loss is only sent when nothing is connected.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                if (activeInfo != null && activeInfo.isConnected()) return;
            }
            onNetworkLost();
        }
    };

    /**
     * Used for both type changes and losses, always as a one-element payload.
     */
    private void sendNetworkState(String state) {
        MarsMain.Instance().SendMessage("18", "1", new String[]{state});
    }

    /**
     * getActiveNetwork needs API 23, so callers guard it; no active network or no capabilities
     * gives false.
     */
    private boolean hasTransport(int transportType){
        boolean isConnected = false;
        Network network = connectivityManager.getActiveNetwork();
        if(network != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if(networkCapabilities != null && networkCapabilities.hasTransport(transportType)){
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * API 23 and up check the active network's transport; older systems compare the deprecated
     * NetworkInfo type.
     */
    private boolean isCellularConnected() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        } else {
            return isActiveNetworkType(ConnectivityManager.TYPE_MOBILE);
        }
    }

    public static NetworkState getInstance() {
        if (instance == null) {
            instance = new NetworkState();
        }
        return instance;
    }

    public NetworkState() {
        connectivityManager = (ConnectivityManager) MarsMain.Instance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The tracker registration comes first so later activity events reach this instance.
        ActivityLifecycleTracker.getInstance().registerCallback(this);
        // The activity is usually up by now, so its creation event has already passed.
        registerNetworkCallback();
    }

    private boolean hasPhoneStatePermission() {
        return PermissionManager.Instance().CheckPermission("android.permission.READ_PHONE_STATE");
    }

    private void registerNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // The request matches cellular, Wi-Fi, Bluetooth or ethernet networks, so onAvailable
            // and onLost fire for any of them, not just the default one.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
            NetworkRequest request = builder.build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } else {  // BroadcastReceiver
            // The receiver and its callback are built once and reused whenever the listener is
            // registered again.
            if (changeReceiver == null) {
                changeReceiver = new NetworkChangeReceiver();
                changeReceiver.setCallback(new NetworkChangeReceiver.Callback() {
                    @Override
                    public void onStateChanged(String state) {
                        sendNetworkState(state);
                    }

                    @Override
                    public void onLost() {
                        onNetworkLost();
                    }
                });
            }
            MarsMain.Instance().GetContext().registerReceiver(changeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unregisterListener() {
        // Exceptions are swallowed so this can be called even when nothing is registered, as
        // onActivityPostCreated does before registering.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } else {
                MarsMain.Instance().GetContext().unregisterReceiver(changeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * False when there is no active network.
     */
    private boolean isActiveNetworkType(int networkType){
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.getType() == networkType);
    }
    private void onNetworkLost() {
        sendNetworkState(NetworkTypes.LOST);    // 5 Network Lost
    }
    public boolean isWifiConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else { // 已棄用但是可以應對舊系統
            return isActiveNetworkType(ConnectivityManager.TYPE_WIFI);
        }
    }

    /**
     * Returns "Unknown" without READ_PHONE_STATE, without a TelephonyManager, or for any radio
     * type not listed below.
     */
    public String getMobileNetworkType() {
        String type = "Unknown";
        if (hasPhoneStatePermission()) {
            TelephonyManager telephonyManager = (TelephonyManager) MarsMain.Instance().GetContext().getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null) {
                int networkType;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // getDataNetworkType is used from API 24; older systems fall back to
                    // getNetworkType.
                    networkType = telephonyManager.getDataNetworkType();
                } else {
                    networkType = telephonyManager.getNetworkType();
                }
                if (networkType == TelephonyManager.NETWORK_TYPE_NR)
                    type = "5G";
                else {
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            type = "2G";
                            break;
                    }
                }
            }
        }
        return type;
    }

    /**
     * From API 30, true only when the active network has the temporarily-not-metered capability;
     * false below API 30 or with no capabilities.
     */
    public boolean isNetworkUsable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities == null) return false;
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED);
        }
        return false;
    }
    public boolean isInternetAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities netCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (netCapabilities == null) return false;
            // This capability means the network claims internet access, not that access was
            // validated.
            return netCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * TYPE_VPN exists only from API 21, so older systems report false.
     */
    public boolean isVpnConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return isActiveNetworkType(ConnectivityManager.TYPE_VPN);
        }
        return false;
    }

    /**
     * Checks in a fixed order, Wi-Fi, Bluetooth, ethernet, then cellular, and the first match
     * wins.
     */
    public String getNetworkTypeCode() {
        if (isWifiConnected())
            return NetworkTypes.WIFI;
        boolean btConnected;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btConnected = hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        } else {
            btConnected = isActiveNetworkType(ConnectivityManager.TYPE_BLUETOOTH);
        }
        if(btConnected)
            return NetworkTypes.BLUETOOTH;
        boolean ethernetConnected;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ethernetConnected = hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        } else {
            ethernetConnected = isActiveNetworkType(ConnectivityManager.TYPE_ETHERNET);
        }
        if(ethernetConnected)
            return NetworkTypes.ETHERNET;
        if (isCellularConnected())
            return NetworkTypes.CELLULAR;
        // Reached when no listed transport is active, so "5" doubles as the no-network code.
        return NetworkTypes.LOST;
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        UjLog.LogDebug("onActivityDestroyed -- NetworkState");
        // Stops callbacks once the activity is gone.
        unregisterListener();
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        UjLog.LogDebug("onActivityPostCreated -- NetworkState");
        // Unregistering first keeps the same callback or receiver from being registered twice,
        // which the system rejects for a NetworkCallback.
        unregisterListener();
        registerNetworkCallback();
    }
};
