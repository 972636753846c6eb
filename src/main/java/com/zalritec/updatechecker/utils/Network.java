/*
 * Reports whether the device has a usable network: a(Context) asks ConnectivityManager for the
 * active network, stores the verdict in the static flag a and returns it, while a() only logs a
 * fixed error.
 */
package com.zalritec.updatechecker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Network {
    public static boolean a = false;
    public static void a() {Log.e("UpdateChecker", "Cannot connect to the Internet!");}
    public static boolean a(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // A null active network means none is up, so the flag becomes false.
        if (activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting() &&
                activeNetwork.isAvailable() &&
                activeNetwork.isConnected()) {
            a = true;
        }
        else
            a = false;
        return a;
    }
}
