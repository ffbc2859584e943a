package com.drasato.pocket.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.DecimalFormat;

public class StringUtils {

    /** A mainland mobile number: 11 digits starting with 1[3-9]. */
    public static boolean isPhone(String phone) {
        // matches needs the whole string to fit, so spaces, a "+86" prefix or a twelfth digit are
        // rejected.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isValidEmail(String email) {
        // A shape check only: one "@", and a last dot followed by at least two letters.
        return email != null && email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    /** 13812345678 becomes 138****5678; anything that is not a phone number is returned as is. */
    public static String getSecretPhone(String phone) {
        if (!isPhone(phone)) {
            return phone == null ? "" : phone;
        }
        // Keeps the first three and the last four of the 11 digits.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** Sets the string resource formatted with highlight, and colours the highlight part. */
    public static void setSpecialText(TextView textView, int strRes, String highlight, int color) {
        String text = textView.getContext().getString(strRes, highlight);
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(highlight)) {
            // Only the first occurrence of highlight in the formatted text is coloured.
            int start = text.indexOf(highlight);
            if (start >= 0) {
                span.setSpan(new ForegroundColorSpan(color), start, start + highlight.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
    }

    /** Distance label: two decimals and "km". */
    public static String formatDouble(double value) {
        // 1.5 gives "1.50km"; DecimalFormat rounds half-even by default, and the decimal separator
        // follows the default locale.
        return new DecimalFormat("0.00").format(value) + "km";
    }

    public static String getSubString(String text, int maxLen) {
        // maxLen must not be negative, or substring throws.
        if (text == null || text.length() <= maxLen) {
            return text;
        }
        return text.substring(0, maxLen);
    }
}
