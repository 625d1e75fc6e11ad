/*
 * Reads the active network from the system ConnectivityManager and reduces it to an availability
 * flag or to one of the ConnectionType codes. Both public queries go through getActiveNetworkInfo,
 * which turns a missing manager or a failing lookup into null. getConnectionType then maps the
 * network type, and for mobile networks the subtype, onto ethernet, Wi-Fi, 2G, 3G, 4G, none or
 * unknown.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionInfoHelper {

    /**
     * Plain int codes rather than an enum; the values 0 to 6 are what getConnectionType returns.
     */
    public static class ConnectionType {
        public static final int CONNECTION_UNKNOWN = 0;
        public static final int CONNECTION_ETHERNET = 1;
        public static final int CONNECTION_WIFI = 2;
        public static final int CONNECTION_2G = 3;
        public static final int CONNECTION_3G = 4;
        public static final int CONNECTION_4G = 5;
        public static final int CONNECTION_NONE = 6;
    }
    private final ConnectivityManager mConnectivityManager;

    public ConnectionInfoHelper(Context context) {
        // This may be null if the service lookup returns nothing, and getActiveNetworkInfo checks
        // for that.
        mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    NetworkInfo getActiveNetworkInfo() {
        if (mConnectivityManager == null) {
            return null;
        }

        NetworkInfo networkinfo = null;
        // Exceptions and NoSuchFieldError from the platform call are printed and reported as null,
        // the same as having no active network.
        try {
            networkinfo = mConnectivityManager.getActiveNetworkInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (NoSuchFieldError error) {
            error.printStackTrace();
        }

        return networkinfo;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo networkinfo = getActiveNetworkInfo();
        // No active network counts as unavailable.
        return (networkinfo != null) ? networkinfo.isAvailable() : false;
    }

    public int getConnectionType() {

        int connectionType = ConnectionType.CONNECTION_UNKNOWN;

        NetworkInfo networkinfo = getActiveNetworkInfo();

        // A null or unconnected network gives CONNECTION_NONE, while a connected network whose
        // type has no case below keeps CONNECTION_UNKNOWN.
        if (networkinfo != null && networkinfo.isConnected()) {
            switch (networkinfo.getType()) {
                case ConnectivityManager.TYPE_BLUETOOTH:
                    connectionType = ConnectionType.CONNECTION_UNKNOWN;
                    break;
                case ConnectivityManager.TYPE_DUMMY:
                    connectionType = ConnectionType.CONNECTION_UNKNOWN;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    connectionType = ConnectionType.CONNECTION_ETHERNET;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile networks are graded by subtype: for example HSPA gives CONNECTION_3G
                    // (4), EDGE gives CONNECTION_2G (3), and a subtype with no case gives
                    // CONNECTION_UNKNOWN (0).
                    switch (networkinfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS: {
                            connectionType = ConnectionType.CONNECTION_2G;
                            break;
                        }

                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS: {
                            connectionType = ConnectionType.CONNECTION_3G;
                            break;
                        }
                        // IDEN is grouped with the 2G subtypes.
                        case TelephonyManager.NETWORK_TYPE_IDEN: {
                            connectionType = ConnectionType.CONNECTION_2G;
                            break;
                        }
                        // The raw subtype value 13 is reported as 4G.
                        case 13: {
                            connectionType = ConnectionType.CONNECTION_4G;
                            break;
                        }

                        default: {
                            connectionType = ConnectionType.CONNECTION_UNKNOWN;
                            break;
                        }
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    connectionType = ConnectionType.CONNECTION_WIFI;
                    break;
                // WiMAX counts as 4G by its network type, without any subtype check.
                case ConnectivityManager.TYPE_WIMAX:
                    connectionType = ConnectionType.CONNECTION_4G;
                    break;
            }
        } else {
            connectionType = ConnectionType.CONNECTION_NONE;
        }

        return connectionType;
    }


}
