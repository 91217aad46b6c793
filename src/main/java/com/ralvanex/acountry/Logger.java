/*
 * Writes info and error messages to the Android log under one fixed tag.
 */
package com.ralvanex.acountry;

import android.util.Log;

public class Logger {
    private static final String TAG = "ACountry";

    public static void info(String message)
    {
        Log.i(TAG, message);
    }

    public static void error(String message)
    {
        Log.e(TAG, message);
    }
}
