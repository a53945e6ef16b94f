/*
 * Offers a connectivity check and a matching alert: callers ask isInternetAvailable first and show
 * NoInternetAlert when it returns false.
 */
package belrilio.info.shalathee.Constants;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, so that case and a
        // network that exists but is not connected both count as offline.
        return info != null && info.isConnected();
    }

    /**
     * Shows a plain dialog whose OK button only dismisses it; nothing is retried when it is
     * closed.
     */
    public static void NoInternetAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
