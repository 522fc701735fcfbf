/*
 * Reports the active network as Wi-Fi, mobile, or none, and turns that result into a short status
 * text. Only a connected active network counts. Any connected type other than Wi-Fi or mobile is
 * also reported as none.
 */
package com.teltezo.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NONE = 0;

    /**
     * To check what kind of active internet connection is available
     *
     * @return integer
     */
    public static int getConnectionType(Context context) {
        // Starts as TYPE_NONE, so no active network, a disconnected one, or another connected type
        // such as Ethernet all return 0.
        int result = TYPE_NONE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                result = TYPE_WIFI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                result = TYPE_MOBILE;
            }
        }
        return result;
    }

    /**
     * To give descriptive detail about internet connection
     *
     * @return string
     */
    public static String getConnectionDescription(Context context) {
        // Maps each of the three type codes to a fixed English message.
        int conn = NetworkUtil.getConnectionType(context);
        String status = null;
        if (conn == TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == TYPE_NONE) {
            status = "Not connected to Internet";
        }
        return status;
    }
}
