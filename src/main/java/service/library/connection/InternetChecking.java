/*
 * Checks connectivity at two levels. isConnected asks ConnectivityManager whether an active
 * network is connected or connecting. isConnectedToServer opens a connection to a URL to test that
 * the server answers within a timeout. ConnectService calls the package-private isConnected before
 * it enqueues a call.
 */
package service.library.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;
import java.net.URLConnection;

public class InternetChecking {

    static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }


    public interface CallBack {

        void onConnectSuccess();

        void onConnectError(boolean isException);
    }

    /**
     * The connection attempt runs on the calling thread. onConnectError receives true when the
     * attempt threw, and false when no network was active and no attempt was made.
     */
    public static void isConnectedToServer(Context context, String url, int timeout, CallBack callBack) {
        if (isConnected(context)) {
            try {
                URL myUrl = new URL(url);
                URLConnection connection = myUrl.openConnection();
                connection.setConnectTimeout(timeout);
                // The timeout, in milliseconds, limits only the connect step; nothing is read from
                // the server.
                connection.connect();
                callBack.onConnectSuccess();
            } catch (Exception e) {
                callBack.onConnectError(true);
            }

        } else {
            callBack.onConnectError(false);
        }
    }


    /**
     * Skips the network check; any exception, including a malformed URL or a timeout, gives false.
     */
    public static boolean isConnectedToServer(String url, int timeout) {
        boolean isConnected = false;
        try {
            URL myUrl = new URL(url);
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            isConnected = true;
        } catch (Exception e) {
            isConnected = false;
        }

        return isConnected;
    }

}
