/*
 * Supplies a fixed package name and the preferences name built from it by appending
 * "_preferences".
 */
package com.ralvanex.acountry;

public class GameConfig {
    private static final String PACKAGE_NAME = "com.ralvanex.iceage";
    private static final String PREFERENCES_NAME = PACKAGE_NAME + "_preferences";

    public static String getPackageName()
    {
        return PACKAGE_NAME;
    }

    public static String getPreferencesName()
    {
        return PREFERENCES_NAME;
    }
}
