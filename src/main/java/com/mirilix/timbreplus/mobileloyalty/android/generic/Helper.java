/*
 * Shared helpers: saved text settings, the loading spinner and the OK message dialog (one of each
 * at a time), hashes, money text and the date forms the screens show.
 */
package com.mirilix.timbreplus.mobileloyalty.android.generic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Helper {
    private static final String PREFERENCES = "mobile_loyalty";

    private static ProgressDialog loadingSpinner;
    private static AlertDialog messageDialog;

    public static void saveStringData(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String loadStringData(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void removeStringData(Context context, String key) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void showLoadingSpinner(Context context, String message) {
        closeLoadingSpinner();
        loadingSpinner = ProgressDialog.show(context, null, message, true, false);
    }

    public static void closeLoadingSpinner() {
        if (loadingSpinner != null && loadingSpinner.isShowing()) {
            loadingSpinner.dismiss();
        }
        loadingSpinner = null;
    }

    /**
     * Shows message with an OK button that runs listener, if any. A null context, as from a
     * fragment that has left its activity, shows nothing.
     */
    public static void showMessageOK(Context context, String message, DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }
        hideMessageOK();
        messageDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener)
                .show();
    }

    public static void hideMessageOK() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = null;
    }

    public static String md5_hash(String text) {
        return hash("MD5", text);
    }

    public static String sha256(String text) {
        return hash("SHA-256", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Money as the screens write it, e.g. 1234.5 gives "$1,234.50". */
    public static String Dollar(double amount) {
        return String.format("$%,.2f", amount);
    }

    /** A "yyyy-MM-dd HH:mm:ss" timestamp to its date as "dd/MM/yyyy". */
    public static String changeTimestampToDateFormat(String timestamp) {
        return changeDateFormat(timestamp, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
    }

    /** A "dd/MM/yyyy" date as it is shown, e.g. "24/07/1990" gives "24 Jul 1990". */
    public static String changeDateFormatToDisplayFormat(String date) {
        return changeDateFormat(date, "dd/MM/yyyy", "dd MMM yyyy");
    }

    /** A "yyyy-MM-dd HH:mm:ss" timestamp to its time of day, e.g. "02:05 PM". */
    public static String changeDateFormatToTimeFormat(String timestamp) {
        return changeDateFormat(timestamp, "yyyy-MM-dd HH:mm:ss", "hh:mm a");
    }

    /** Text that does not parse is returned as it is. */
    private static String changeDateFormat(String text, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(text));
        } catch (Exception e) {
            return text;
        }
    }
}
