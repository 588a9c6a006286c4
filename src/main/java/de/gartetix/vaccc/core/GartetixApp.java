/*
 * Creates the app's shared managers, support logger and default preferences once, when the
 * application starts. It exposes them through a static instance set in onCreate. Callers reach the
 * managers with getInstance() and the getters, which return null until onCreate has run.
 */
package de.gartetix.vaccc.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.gartetix.vaccc.core.logging.SupportLogger;
import de.gartetix.vaccc.core.manager.DeviceManager;
import de.gartetix.vaccc.core.manager.TaskManager;
import de.gartetix.vaccc.core.manager.ViewManager;

/**
 * Main class for this android application which is responsible for keeping all singletons needed in this app.
 */
public class GartetixApp extends Application {

    // GartetixApp instance with singleton implementation
    private static GartetixApp sInstance;

    private ViewManager mViewManager;
    private DeviceManager mDeviceManager;
    private TaskManager mTaskManager;
    private SupportLogger mSupportLogger;

    private SharedPreferences mPreferences;

    public static GartetixApp getInstance() {
        return sInstance;
    }

    /**
     * Called when Application is started.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is set before initialization, so getInstance already returns this
        // object while the managers are being built.
        sInstance = this;
        sInstance.initializeInstance();

        // Logging has to come after initializeInstance, because that is where mSupportLogger is
        // created.
        mSupportLogger.writeData("App Start");
    }

    /**
     * Manager initialization
     */
    private void initializeInstance() {
        mViewManager = new ViewManager(getApplicationContext());
        mDeviceManager = new DeviceManager(getApplicationContext());
        mTaskManager = new TaskManager(getApplicationContext());
        // The logger receives the application object itself, while the other managers receive
        // getApplicationContext().
        mSupportLogger = new SupportLogger(this);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    public ViewManager getViewManager() {
        return mViewManager;
    }

    public DeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    public TaskManager getTaskManager() {
        return mTaskManager;
    }

    public SharedPreferences getPreferences()  { return mPreferences; }

    public SupportLogger getLogger() { return mSupportLogger; }
}
