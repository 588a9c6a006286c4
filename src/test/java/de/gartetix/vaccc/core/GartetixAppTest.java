/*
 * Runs under Robolectric to check that the application singleton exposes its device, task and view
 * managers and its preferences, and that app start reaches the support log.
 */
package de.gartetix.vaccc.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GartetixAppTest {

    @Test
    public void testMemberNotNull() throws Exception {
        GartetixApp app = GartetixApp.getInstance();
        assertNotNull(app.getDeviceManager());
        assertNotNull(app.getTaskManager());
        assertNotNull(app.getViewManager());
        assertNotNull(app.getPreferences());
        // the start is written to the day's support log
        File[] logs = new File(Constants.PATH_LOG_SUPPORT).listFiles();
        assertNotNull(logs);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("App Start"));
    }
}
