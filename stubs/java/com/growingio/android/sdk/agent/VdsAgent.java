// Stand-in for the GrowingIO analytics agent (com.growingio.android.sdk.agent.VdsAgent).
// It records nothing; the methods that wrap a platform call (show*/set*) make that call.
package com.growingio.android.sdk.agent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;

public class VdsAgent {

    /**
     * Every hook here has an empty body. In the GrowingIO SDK, these calls report the user action
     * as an analytics event.
     */
    public static void onClick(Object handler, View view) {
    }

    public static void onClick(Object handler, DialogInterface dialog, int which) {
    }

    public static void onItemClick(Object handler, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onCheckedChanged(Object handler, RadioGroup group, int checkedId) {
    }

    public static void onGroupClick(Object handler, ExpandableListView parent, View v, int groupPosition, long id) {
    }

    public static void onChildClick(Object handler, ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    }

    public static void handleClickResult(Boolean result) {
    }

    public static void onNewIntent(Object handler, Intent intent) {
    }

    public static void onReceiveLocation(Object handler, BDLocation location) {
    }

    public static void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
    }

    public static void onFragmentPause(Fragment fragment) {
    }

    public static void onFragmentResume(Fragment fragment) {
    }

    public static void setFragmentUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void showAtLocation(PopupWindow popupWindow, View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }
}
