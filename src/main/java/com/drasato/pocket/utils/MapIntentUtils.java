/*
 * Builds a deep-link URI for one of two map apps and starts it with a view intent that only that
 * app's package may handle. Each route method passes its arguments through appendParam, which
 * drops the null ones, then hands the finished URI to startMap. isInstallByRead lets a caller
 * check for the target package before launching.
 */
package com.drasato.pocket.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.drasato.pocket.XDFApplication;

/**
 * Route planning in the Baidu or AMap (Gaode) app through their URI APIs.
 */
public class MapIntentUtils {
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    private static final String GAODE_PACKAGE = "com.autonavi.minimap";

    /** True when the package is installed. */
    public static boolean isInstallByRead(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the next line means it is present; flags 0 asks for no extra package
            // details.
            XDFApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Baidu map route: baidumap://map/direction with the given parameters (null ones left out). */
    public static void goToBaiduNaviActivity(Context context, String origin, String destination, String mode,
                                             String region, String originRegion, String destinationRegion,
                                             String coordType, String zoom, String src) {
        // buildUpon keeps the scheme and path, so each appended parameter lands in the query
        // string; passing only origin A and destination B gives a URI ending in
        // ?origin=A&destination=B.
        Uri.Builder uri = Uri.parse("baidumap://map/direction").buildUpon();
        appendParam(uri, "origin", origin);
        appendParam(uri, "destination", destination);
        appendParam(uri, "mode", mode);
        appendParam(uri, "region", region);
        appendParam(uri, "origin_region", originRegion);
        appendParam(uri, "destination_region", destinationRegion);
        appendParam(uri, "coord_type", coordType);
        appendParam(uri, "zoom", zoom);
        appendParam(uri, "src", src);
        startMap(context, uri.build(), BAIDU_PACKAGE);
    }

    /** AMap navigation: androidamap://navi to the point. */
    public static void goToGaoDeNaviActivity(Context context, String appName, String poiName, String lat,
                                             String lon, String dev, String style) {
        Uri.Builder uri = Uri.parse("androidamap://navi").buildUpon();
        appendParam(uri, "sourceApplication", appName);
        appendParam(uri, "poiname", poiName);
        appendParam(uri, "lat", lat);
        appendParam(uri, "lon", lon);
        appendParam(uri, "dev", dev);
        appendParam(uri, "style", style);
        startMap(context, uri.build(), GAODE_PACKAGE);
    }

    private static void appendParam(Uri.Builder uri, String name, String value) {
        // Skipping nulls keeps absent arguments out of the query entirely, so callers pass null
        // for anything they do not want to send.
        if (value != null) {
            uri.appendQueryParameter(name, value);
        }
    }

    private static void startMap(Context context, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits resolution to the one map app, so when that app is not installed
        // startActivity throws ActivityNotFoundException, which is not caught here.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }
}
