/*
 * Runs Bluetooth discovery on the devices screen. The phone holds one paired Bentobox and one
 * unpaired Headset. Checks both ways of starting a search, the section order when a device is
 * connected, and the pairing prompt for an unpaired device, which hands off to the system's
 * Bluetooth settings.
 */
package de.gartetix.vaccc.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.start.Screen;

@RunWith(RobolectricTestRunner.class)
public class DevicesFragmentTest {

    /**
     * Paired devices come first, then new ones. Each name is followed by its address.
     */
    private static final List<String> FOUND = Arrays.asList("Paired devices", "Bentobox", "00:1A:2B:3C:4D:5E",
            "New devices", "Headset", "11:22:33:44:55:66");

    @Test
    public void discoveryFromMenuAndFromPullListsPairedAndNewDevices() {
        Screen screen = ConnectedBentobox.devicesScreen().menu("Search for devices");
        assertTrue(screen.texts().contains("Searching for devices…"));
        assertTrue(screen.waitFor("Search finished", 6));
        assertTrue(screen.texts().containsAll(FOUND));
        assertTrue(screen.texts().contains("Try again"));

        // Pulling the list down must start the same search as the menu.
        screen.pull();
        assertTrue(screen.texts().contains("Searching for devices…"));
        assertTrue(screen.waitFor("Search finished", 6));
        assertTrue(screen.texts().containsAll(FOUND));
    }

    @Test
    public void searchWithADeviceConnectedListsTheFoundOnesUnderTheirHeadersBelowIt() {
        Screen screen = ConnectedBentobox.overBluetooth().menu("Search for devices");
        assertTrue(screen.waitFor("Search finished", 6));
        // Takes eight texts from index 1: the connected device, then the paired section, then the
        // new section up to the Headset name.
        assertEquals(Arrays.asList("Connected devices", "Bentobox", "BB-2024-0042", "Paired devices", "Bentobox",
                "00:1A:2B:3C:4D:5E", "New devices", "Headset"), screen.texts().subList(1, 9));
    }

    @Test
    public void unpairedDeviceAsksToPairInTheBluetoothSettings() {
        Screen screen = ConnectedBentobox.devicesScreen().menu("Search for devices");
        assertTrue(screen.waitFor("Headset", 5));
        screen.tap("Headset");
        assertTrue(screen.texts().contains("This device is not paired. Open the Bluetooth settings to pair it?"));
        screen.tap("Yes");
        // Yes must send the app out to the system Bluetooth settings, seen as the action of the
        // intent that left the app.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, screen.outside().getAction());
    }
}
