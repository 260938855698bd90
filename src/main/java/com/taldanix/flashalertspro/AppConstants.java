/*
 * Holds the preference keys, the int codes for modes and screens, and a few mutable static values
 * that the app reads and writes while it runs. MainActivity uses APP_PREFERENCES as its
 * SharedPreferences file name and writes APP_FIRST_TIME_OPENED there. It also reads and changes
 * CURRENT_FRAGMENT and adClicks.
 */
package com.taldanix.flashalertspro;

public class AppConstants {
    public static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
    public static final String APP_PREFERENCES = "flash_app";
    public static final String FLASH_ON_TIME_PREFERENCES = "flash_on_time";
    public static final String FLASH_OFF_TIME_PREFERENCES = "flash_off_time";
    public static final String FLASH_DELAY_PREFERENCES = "flash_delay";
    public static final String BATTERY_LEVEL_PREFERENCES = "battery_level";
    public static final String APP_ENABLED_PREFERENCES = "app_enable";
    public static final String FLASH_ON_OTHER_APPS = "flash_other_apps";
    public static final String FLASH_ON_SMS_PREFERENCES = "flash_on_sms";
    public static final String FLASH_ON_CALL_PREFERENCES = "flash_on_call";
    public static final String NORMAL_MODE_PREFERENCES = "normal_mode";
    public static final String VIBRATE_MODE_PREFERENCES = "vibrate_mode";
    public static final String SILENT_MODE_PREFERENCES = "silent_mode";
    public static final String SMS_FLASH_ON_TIME_PREFERENCES = "sms_flash_on_time";
    public static final String SMS_FLASH_OFF_TIME_PREFERENCES = "sms_flash_off_time";
    public static final String SMS_NUMBER_OF_FLASHES_PREFERENCES = "sms_number_of_flashes";
    public static final String APP_FIRST_TIME_OPENED = "app";
    public static final String FRAGMENT = "fragment";
    public static final String START_SERVICE_FROM_RECEIVER_ACTION = "start";
    public static final String START_SERVICE_ACTION = "start_service";
    public static final String STOP_SERVICE_ACTION = "stop_service";
    public static final String NUMBER_OF_FLASHES_PREFERENCES = "number_of_flashes";
    public static final int NORMAL_MODE = 1;
    public static final int VIBRATE_MODE = 2;
    public static final int SILENT_MODE = 3;
    /**
     * These screen codes have the same values as MainActivity's own FRAGMENT_ constants, so code
     * can compare one set against the other.
     */
    public static final int FRAGMENT_FLASH_ALERTS = 1;
    public static final int FRAGMENT_SETTINGS = 2;
    public static final int FRAGMENT_TORCH = 3;



    /**
     * These are not final, so any code can change them for the whole process. Changes are not
     * saved and reset to these values when the process restarts.
     */
    public static int FLASH_ON_TIME = 10;
    public static int FLASH_OFF_TIME = 5;
    public static int DELAY_BETWEEN_FLASHES = 50;
    public static int NUMBER_OF_FLASHES = 5;

    /**
     * MainActivity sets this before each loadFragment call and reads it on back press. It starts
     * at 1, the flash alerts screen.
     */
    public static int CURRENT_FRAGMENT = 1;



    public static final String OTHER_APPS = "other_apps";
    /**
     * Each loadFragment call adds one to this before checking it. Starting from 1, the third,
     * seventh, eleventh calls reach 4, 8, 12 and trigger the interstitial.
     */
    public static int adClicks = 1;
}
