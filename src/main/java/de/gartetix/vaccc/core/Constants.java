/*
 * Groups the app-wide constants by region: activity and permission request codes, connection
 * limits, the USB device ids, and the intent action and extra keys. It also holds the setting
 * ranges, log storage paths, fragment positions, debug flags, list view types and dialog types.
 * The private constructor throws, so the class cannot be instantiated, even through reflection.
 */
package de.gartetix.vaccc.core;

import android.os.Environment;

/**
 * Central control for global variables and constants
 */
public class Constants {

    //region Bluetooth Request Codes
    public static final int REQUEST_ENABLE_BLUETOOTH                            = 0x00000065;
    /**
     * The two request codes differ so that a result callback can tell a plain enable request from
     * one that should also start a search.
     */
    public static final int REQUEST_ENABLE_BLUETOOTH_AND_SEARCH                 = 0x00000066;
    //endregion

    //region Bluetooth/USB Devices
    public static final int CONNECTED_DEVICES_LIMIT                             = 5;
    //endregion

    //region Communication
    public static final int THREAD_SLEEP                                        = 100; // ms
    //endregion

    //region Gartetix USB DeviceInfo
    public static final int USB_VENDOR_ID                                       = 0x403;
    /**
     * A connected USB device is identified by this product id together with the vendor id above.
     */
    public static final int USB_PRODUCT_ID                                      = 0x7770;
    //endregion

    public static final String USB_ADDRESS                                      = "de.gartetix.vaccc.USB_ADDRESS";

    //region ActionTypes
    public static final String ACTION_USB_PERMISSION                            = "de.gartetix.vaccc.intent.action.ACTION_USB_PERMISSION";
    /**
     * The action and extra strings carry the app's package prefix, which keeps them distinct from
     * other apps' intent names.
     */
    public static final String ACTION_MESSAGE_DIALOG                            = "de.gartetix.vaccc.intent.action.ACTION_MESSAGE_DIALOG";
    //endregion

    //region ExtraTypes
    public static final String EXTRA_DEVICE_ADDRESS                             = "de.gartetix.vaccc.intent.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME                                = "de.gartetix.vaccc.intent.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_CHANNEL_INDEX                              = "de.gartetix.vaccc.intent.extra.EXTRA_CHANNEL_INDEX";
    public static final String EXTRA_FRAGMENT_POSITION                          = "de.gartetix.vaccc.intent.extra.EXTRA_FRAGMENT_POSITION";
    public static final String EXTRA_MESSAGE_DIALOG_TYPE                        = "de.gartetix.vaccc.intent.extra.EXTRA_MESSAGE_DIALOG_TYPE";
    public static final String EXTRA_MESSAGE_DIALOG_PWR_STATE                   = "de.gartetix.vaccc.intent.extra.EXTRA_MESSAGE_DIALOG_PWR_STATE";
    /**
     * Unlike the keys above, this is the platform's own locale-change broadcast action rather than
     * an app-prefixed name.
     */
    public static final String ACTION_LOCALE_CHANGED                           = "android.intent.action.LOCALE_CHANGED";
    //endregion

    //region Settings
    public static final int PIRANI_RESISTANCE_MIN                               = 7;
    /**
     * This is the upper bound of a range, paired with the MIN constant above it.
     */
    public static final int PIRANI_RESISTANCE_MAX                               = 16;

    public static final int FILAMENT_SENSITIVITY_MIN                            = 5;
    public static final int FILAMENT_SENSITIVITY_MAX                            = 50;
    public static final String KEY_LANGUAGE_CHANGED                             = "KEY_LANGUAGE_CHANGED";
    //endregion

    //region Chart
    public static final int CHART_BUFFER_SIZE                                   = 50;
    //endregion

    //region Storage logging
    public static final String PATH_LOG_PRESSUREVALUES                          = Environment.getExternalStorageDirectory() + "/Gartetix Control Center/Geräte";
    /**
     * Both paths are built once, when the class loads, from the external storage root. They share
     * one parent folder, with pressure-value logs and support logs kept apart.
     */
    public static final String PATH_LOG_SUPPORT                                 = Environment.getExternalStorageDirectory() + "/Gartetix Control Center/Logs";
    //endregion

    //region Fragments
    public static final int FRAGMENT_DEVICES                                    = 0;
    /**
     * Fragment positions run consecutively from 0 to 3.
     */
    public static final int FRAGMENT_MULTI_CHANNEL                              = 1;
    public static final int FRAGMENT_LIVE_GRAPH                                 = 2;
    public static final int FRAGMENT_SETTINGS                                   = 3;
    //endregion

    //region DEBUG LOGGING
    // Debug flag
    public static final boolean D                                               = false;

    // Specialized debug flags
    public static final boolean D_Connection                                    = false;
    /**
     * These are compile-time constants set to false, so Java drops any branch guarded only by
     * them.
     */
    public static final boolean D_Device                                        = false;
    public static final boolean D_Chart                                         = false;
    public static final boolean D_Protocol                                      = false;
    //endregion

    // Request actions
    public static final int REQUEST_PERMISSION_ACCESS_COARSE_LOCATION           = 0x2E;
    /**
     * These request codes tag runtime permission requests so that each result can be matched to
     * its permission.
     */
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE           = 0x43;

    // View types
    public static class VIEW_TYPE {
        /**
         * NONE is -1, outside the positive range 1 to 5 used by real item types.
         */
        public static final int NONE                                            = -1;
        public static final int SPACER                                          = 1;
        public static final int DEVICE_AVAILABLE                                = 2;
        public static final int DEVICE_CONNECTED                                = 3;
        public static final int CATEGORY_ITEM                                   = 4;
        public static final int CHANNEL_ITEM                                    = 5;
    }

    public static class DIALOG_TYPE {
        /**
         * The two dialog types have distinct values so that a receiver can tell which message
         * dialog to show.
         */
        public static final int BENTOBOX_POWER_TOGGLE                        = 21;
        public static final int BENTOBOX_POWER_OFF_WHILE_CONNECTING          = 22;
    }

    /**
     * Private constructor.
     */
    private Constants() {
        // Disable explicit object creation.
        throw new IllegalAccessError("Non-instantiable class.");
    }
}
