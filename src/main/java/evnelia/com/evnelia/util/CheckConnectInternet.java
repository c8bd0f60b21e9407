/*
 * Wraps a Context so callers can ask ConnectivityManager whether the default network is connected.
 */
package evnelia.com.evnelia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system whether a network connection is up before a request is made.
 */
public class CheckConnectInternet {

    private Context context;

    public CheckConnectInternet(Context context) {
        this.context = context;
    }

    /**
     * True when the active network (mobile data, Wi-Fi or any other) is connected.
     */
    public boolean checkMobileInternetConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no default network exists, which counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
