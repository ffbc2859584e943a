package com.drasato.pocket.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Decides what happens to a link tapped in a web page. An article link of the news site opens the
 * native article screen; an http(s) link is returned to be opened; anything else is not opened as
 * a page. An empty result means "do not open".
 */
public class UrlIntercept {
    /** Article site prefixes, without scheme or "m."; an article is prefix + channel/aid.html. */
    public static String[] interceptUrls = {"www.pocketapp.example/", "news.pocketapp.example/"};

    /**
     * Order matters: each "m." form comes before the plain one of its scheme, which is its own
     * prefix and would otherwise match first and leave "m." in front.
     */
    private static final String[] HEADS = {"https://m.", "http://m.", "https://", "http://"};

    public static String interceptUrl(Context context, String url) {
        return interceptUrl(context, url, false);
    }

    /**
     * @param openOtherSchemes true to hand a link that is not http(s) (tel:, mailto:, an app's own
     *                         scheme) to the system; false to ignore it
     */
    public static String interceptUrl(Context context, String url, boolean openOtherSchemes) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Checked before the http(s) test, so an article link is never returned to be loaded as a
        // page.
        String aid = getArticleId(url);
        if (aid != null) {
            IntentTool.startActivityArticle(context, aid);
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (openOtherSchemes) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-Activity context without a new task throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A scheme no installed app handles is logged and dropped; the result is still "".
                Trace.e("no app for " + url);
            }
        }
        return "";
    }

    /** The aid of an article link (prefix + channel/aid.html), or null. */
    private static String getArticleId(String url) {
        String rest = url;
        for (String head : HEADS) {
            if (rest.startsWith(head)) {
                // Only the first matching head is removed.
                rest = rest.substring(head.length());
                break;
            }
        }
        for (String prefix : interceptUrls) {
            // The host must follow the head directly; a URL that only contains a prefix later on
            // is not an article.
            if (rest.startsWith(prefix) && rest.contains(".html")) {
                // Text after the first ".html" is ignored. Prefix + "edu/123.html" gives {"edu",
                // "123"} and aid "123"; one part or three parts are not an article.
                String[] parts = rest.substring(prefix.length(), rest.indexOf(".html")).split("/");
                if (parts.length == 2 && !TextUtils.isEmpty(parts[1])) {
                    return parts[1];
                }
            }
        }
        return null;
    }
}
