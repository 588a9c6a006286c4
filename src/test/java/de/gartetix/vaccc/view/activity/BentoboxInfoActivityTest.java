/*
 * Opens the info screen by tapping the connected Bentobox's serial. Checks the device fields, the
 * Modules and Channels tabs and setting the device clock. Also checks the two ways the screen
 * closes: its Disconnect button and Bluetooth being turned off. Phone.bentobox() reports the clock
 * it was set to, so the clock test compares it with the phone's time.
 */
package de.gartetix.vaccc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.phone.Phone;
import de.gartetix.vaccc.start.Screen;

@RunWith(RobolectricTestRunner.class)
public class BentoboxInfoActivityTest {

    @Test
    public void infoScreenShowsTheDeviceItsModulesAndChannelsAndSetsTheClock() {
        Screen screen = ConnectedBentobox.overBluetooth().tap("BB-2024-0042");
        assertTrue(screen.activity() instanceof BentoboxInfoActivity);
        assertTrue(screen.texts().containsAll(Arrays.asList("Bentobox", "BB-2024-0042", "1.4.2", "00:1A:2B:3C:4D:5E", "On")));

        // Takes the phone time in whole seconds before the tap. The device clock may differ by up
        // to 3 seconds, which allows for the two-second idle and truncation.
        long now = System.currentTimeMillis() / 1000;
        screen.tap("Set device clock").idle(2);
        assertTrue(Math.abs(Phone.bentobox().getClockUnix() - now) <= 3);
        assertTrue(screen.texts().stream().anyMatch(text -> text.startsWith("Last set: ")));

        screen.tap("Modules");
        assertTrue(screen.texts().containsAll(Arrays.asList("Active 2CH", "2.1.0", "Hot cathode", "1.3.0")));
        screen.tap("Channels");
        assertTrue(screen.texts().containsAll(Arrays.asList("Backing line", "Active sensor", "Slot 1", "Main chamber")));
    }

    @Test
    public void disconnectButtonEndsTheConnectionAndClosesTheScreen() {
        Screen screen = ConnectedBentobox.overBluetooth().tap("BB-2024-0042").tap("Disconnect");
        assertTrue(screen.waitFor("Device disconnected", 10));
        // After disconnecting, the info screen finishes and MainActivity is in front again.
        assertTrue(screen.activity() instanceof MainActivity);
        assertFalse(screen.texts().contains("BB-2024-0042"));
        assertEquals(0, GartetixApp.getInstance().getDeviceManager().getDeviceCount());
    }

    @Test
    public void bluetoothTurnedOffClearsTheListsAndClosesTheScreen() {
        Screen screen = ConnectedBentobox.overBluetooth().tap("BB-2024-0042");
        // Turning Bluetooth off must drop the device, close the info screen and leave the empty
        // devices message.
        Phone.bluetooth(false);
        screen.idle(3);
        assertTrue(screen.activity() instanceof MainActivity);
        assertTrue(screen.texts().contains("No devices found. Search for devices or plug in the USB adapter."));
    }
}
