/*
 * String constants used as SharedPreferences keys through CF; KEY itself is the name of the
 * preferences file, and the other values name the settings stored in it.
 */
package com.melraria.shaketounlock;

/*Global variable*/
public class Global {
    public static String KEY_SCREEN_TIME_OUT = "KEY_SCREEN_TIME_OUT";
    public static final String POLICY_UPDATE = "POLICY_UPDATE";
    public static String KEY = "KEY";
    public static String KEY_IS_USE_PROXIMITY_SENSOR = "KEY_IS_USE_PROXIMITY_SENSOR";
    public static String KEY_SEEK_BAR_SHAKE_SENSITIVE = "KEY_SEEK_BAR_SHAKE_SENSITIVE";
    public static String KEY_SEEK_BAR_SHAKE_SENSITIVE_VIEW = "KEY_SEEK_BAR_SHAKE_SENSITIVE_VIEW";
    public static String KEY_IS_START_ON_BOOT = "KEY_IS_START_ON_BOOT";
    public static String KEY_BATTERY_LOW = "KEY_BATTERY_LOW";
}
