package de.gartetix.vaccc.test.core;

import android.test.ApplicationTestCase;

import de.gartetix.vaccc.core.GartetixApp;

public class GartetixAppTest extends ApplicationTestCase<GartetixApp> {
    public GartetixAppTest() {
        super(GartetixApp.class);
    }

    /**
     * Checks that the application singleton exposes all four managers once the test has set the
     * application up.
     */
    public void testMemberNotNull() {
        GartetixApp app = GartetixApp.getInstance();
        assertNotNull(app.getDeviceManager());
        assertNotNull(app.getTaskManager());
        assertNotNull(app.getViewManager());
        assertNotNull(app.getPreferences());
    }
}
