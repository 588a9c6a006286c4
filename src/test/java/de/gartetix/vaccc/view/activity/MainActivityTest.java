/*
 * Checks the main activity's navigation and settings. Covered are onboarding on the first start,
 * the drawer's screens, the back stack with the double-back exit, rotation, the stored preference
 * keys and values, and searching while Bluetooth is off. Tests start from Screen.launch or
 * ConnectedBentobox. The ones that launch fresh idle half a second so onboarding opens, then go
 * back to reach the main screen.
 */
package de.gartetix.vaccc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.phone.Phone;
import de.gartetix.vaccc.start.Screen;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDevicesScreenAndOnboardingOnlyTheFirstTime() {
        Screen screen = Screen.launch();
        assertTrue(screen.activity() instanceof MainActivity);
        assertNotNull(screen.view(Toolbar.class));
        assertNotNull(screen.activity().findViewById(de.gartetix.vaccc.R.id.drawer_layout));
        assertTrue(screen.texts().contains("Devices"));
        assertTrue(screen.texts().contains("No devices found. Search for devices or plug in the USB adapter."));

        // Onboarding opens only after a short delay, which is why the main screen can be checked
        // first.
        screen.idle(0.5);
        assertTrue(screen.activity() instanceof OnboardingActivity);
        // The onboarding pager holds three pages.
        assertEquals(3, screen.view(ViewPager.class).getAdapter().getCount());
        assertTrue(screen.texts().contains("Welcome"));
        screen.back();
        assertTrue(screen.activity() instanceof MainActivity);

        // a later start goes straight to the devices screen
        Screen again = Screen.launch().idle(0.5);
        assertTrue(again.activity() instanceof MainActivity);
    }

    @Test
    public void drawerOpensEveryScreenAndBackReturnsThenExits() {
        // Waits for onboarding and backs out of it before using the drawer.
        Screen screen = Screen.launch().idle(0.5).back();
        screen.drawer("Channels");
        // Without a device, the Channels and Live chart screens show a placeholder.
        assertTrue(screen.texts().contains("No device connected"));
        screen.drawer("Live chart");
        assertTrue(screen.texts().contains("Live chart"));
        assertTrue(screen.texts().contains("No device connected"));
        screen.drawer("Settings");
        assertTrue(screen.texts().contains("Measurement unit"));
        screen.drawer("Help");
        assertTrue(screen.texts().contains("How do I connect a controller?"));
        screen.drawer("Devices");
        assertTrue(screen.texts().contains("No devices found. Search for devices or plug in the USB adapter."));
        screen.drawer("About");
        assertTrue(screen.activity() instanceof AboutActivity);
        // The first text holds the app name and version, joined by a newline.
        assertTrue(screen.texts().get(0).startsWith("VacCC\nVersion 1.0"));

        screen.back();
        assertTrue(screen.activity() instanceof MainActivity);
        // The navigation view is looked up inside the drawer so the test can see which item back
        // marks as checked.
        NavigationView navigation = screen.view(DrawerLayout.class).findViewById(de.gartetix.vaccc.R.id.nav_view);
        // back pops one screen and marks it in the drawer; a second back in time closes the app
        screen.back();
        assertTrue(screen.texts().contains("How do I connect a controller?"));
        assertTrue(navigation.getMenu().findItem(de.gartetix.vaccc.R.id.nav_drawer_help).isChecked());
        assertEquals("Press back again to exit", screen.toast());
        assertFalse(screen.activity().isFinishing());
        screen.back();
        assertTrue(screen.activity().isFinishing());
    }

    @Test
    public void turningThePhoneAfterBackKeepsTheScreenBackReturnedTo() {
        // Help, then Settings, then back leaves Help in front. After the rotation Help must still
        // be shown, not Settings.
        Screen screen = ConnectedBentobox.devicesScreen().drawer("Help").drawer("Settings").back();
        assertTrue(screen.texts().contains("How do I connect a controller?"));
        screen.rotate();
        assertTrue(screen.texts().contains("How do I connect a controller?"));
    }

    @Test
    public void turningThePhoneLeavesOneScreenToLogTheConnectedDevice() throws IOException {
        // Rotates first, so the activity has been recreated before the connect. The serial line
        // appearing exactly once shows that only one screen logs the device.
        ConnectedBentobox.overBluetooth(ConnectedBentobox.devicesScreen().rotate());
        String log = ConnectedBentobox.supportLog();
        // Equal first and last indexes mean one occurrence, but they are also equal at -1 for
        // none, hence the contains check.
        assertEquals(log.indexOf("Serialnummer: BB-2024-0042"), log.lastIndexOf("Serialnummer: BB-2024-0042"));
        assertTrue(log.contains("Serialnummer: BB-2024-0042"));
    }

    @Test
    public void settingsAreStoredUnderTheKeysTheAppReads() {
        // Picks Pa, sets the interval to 5 and toggles both switches away from their defaults.
        Screen screen = Screen.launch().idle(0.5).back().drawer("Settings");
        screen.tap("Measurement unit").tap("Pa");
        screen.tap("Request interval").type("5").tap("OK");
        screen.tap("Data logging");
        screen.tap("Turn on Bluetooth at start");

        SharedPreferences preferences = GartetixApp.getInstance().getPreferences();
        // The unit list stores its entry value, "2" for Pa, not the label.
        assertEquals("2", preferences.getString("pref_key_measurement_unit", null));
        assertEquals("5", preferences.getString("pref_key_request_interval", null));
        // Each default passed to the reader is the opposite of the expected value, so a missing
        // key fails the test.
        assertFalse(preferences.getBoolean("pref_key_log_data", true));
        assertTrue(preferences.getBoolean("pref_key_bt_auto_enable", false));
    }

    @Test
    public void searchWithBluetoothOffAllowedTurnsItOnAndSearches() {
        Screen screen = ConnectedBentobox.devicesScreen();
        Phone.bluetooth(false);
        // Idles so the app sees Bluetooth as off before the search starts.
        screen.idle(1).menu("Search for devices");
        assertTrue(screen.texts().contains("Bluetooth is off. Turn it on now?"));
        screen.tap("Yes");
        assertTrue(screen.waitFor("Search finished", 8));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(screen.texts().containsAll(Arrays.asList("Paired devices", "Bentobox", "New devices", "Headset")));
    }

    @Test
    public void searchWithBluetoothOffDeclinedSaysItCouldNotBeTurnedOn() {
        Screen screen = ConnectedBentobox.devicesScreen();
        Phone.bluetooth(false);
        // The phone will refuse the enable request. After Yes the app must report the failure, and
        // Bluetooth stays off.
        Phone.answerBluetoothRequest(false);
        screen.idle(1).menu("Search for devices").tap("Yes").idle(0.5);
        assertTrue(screen.texts().contains("Bluetooth could not be turned on."));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
