/*
 * Reports whether the application context's connectivity service has an active network that is
 * also connected; having no active network counts as offline.
 */
package com.drasato.pocket.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drasato.pocket.XDFApplication;

public class NetWorkUtils {

    /** True when there is a connected network. */
    public static boolean checkNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) XDFApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
