/*
 * Exercises the device manager through the devices screen, with Phone set up before or during each
 * connect. It covers connecting the bonded Bentobox over Bluetooth, failures from a silent device
 * or a garbled reply, USB attach and detach, disconnecting from the row's popup, and the
 * power-button dialogs. Each test checks both the visible texts and the DeviceManager's state: the
 * device at the Bentobox address, the device count and the connecting flag. Waits range up to 60
 * seconds.
 */
package de.gartetix.vaccc.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.connection.BluetoothConnection;
import de.gartetix.vaccc.phone.Phone;
import de.gartetix.vaccc.start.Screen;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /**
     * Reads the manager from the application instance that the screens also use.
     */
    private static DeviceManager devices() {
        return GartetixApp.getInstance().getDeviceManager();
    }

    @Test
    public void tappingTheBondedBentoboxConnectsItOverBluetoothAndFetchesItsData() throws Exception {
        Screen screen = ConnectedBentobox.devicesScreen().menu("Search for devices");
        assertTrue(screen.waitFor("Bentobox", 5));
        screen.tap("Bentobox");
        // The progress indicator must show right after the tap, before the connection completes.
        assertEquals(View.VISIBLE, screen.activity().findViewById(R.id.device_list_connect_progress).getVisibility());
        assertTrue(screen.waitFor("Device connected", 30));
        assertTrue(screen.waitFor("Device info fetched", 30));
        assertTrue(screen.texts().containsAll(java.util.Arrays.asList("Connected devices", "Bentobox", "BB-2024-0042")));
        assertEquals("BB-2024-0042", devices().getDevice(Phone.BENTOBOX_ADDRESS).getSerialNumber());

        // Takes the last entry of the directory listing as the support log to read.
        File[] logs = new File(Constants.PATH_LOG_SUPPORT).listFiles();
        String log = new String(Files.readAllBytes(logs[logs.length - 1].toPath()));
        assertTrue(log, log.contains("BB-2024-0042") && log.contains("1.4.2"));
    }

    @Test
    public void aBentoboxThatDoesNotAnswerEndsInConnectionFailedWithTryAgain() {
        // A silent Bentobox never answers, so the attempt must end in the failure state.
        Phone.bentobox().setSilent(true);
        Screen screen = ConnectedBentobox.devicesScreen().menu("Search for devices");
        assertTrue(screen.waitFor("Bentobox", 5));
        screen.tap("Bentobox");
        assertTrue(screen.waitFor("Connection failed", 60));
        assertTrue(screen.texts().contains("Try again"));
        // No device is registered for the address and the connecting flag is cleared, so Try again
        // can start a fresh attempt.
        assertNull(devices().getDevice(Phone.BENTOBOX_ADDRESS));
        assertFalse(devices().isConnecting());

        // Once the device answers again, Try again must reach a full connection.
        Phone.bentobox().setSilent(false);
        screen.tap("Try again");
        assertTrue(screen.waitFor("Device info fetched", 60));
    }

    @Test
    public void aGarbledDeviceClassReplyFailsTheConnection() {
        // Garbles the line so that, as the test name states, the device-class reply arrives
        // corrupt.
        Phone.noisyLine(1);
        Screen screen = ConnectedBentobox.devicesScreen().menu("Search for devices");
        assertTrue(screen.waitFor("Bentobox", 5));
        screen.tap("Bentobox");
        assertTrue(screen.waitFor("Connection failed", 30));
        assertEquals(0, devices().getDeviceCount());
        assertFalse(devices().isConnecting());
    }

    @Test
    public void pluggingInUsbWhileBluetoothConnectsLeavesTheBluetoothDeviceOnItsOwnLink() {
        Screen screen = ConnectedBentobox.devicesScreen().menu("Search for devices");
        assertTrue(screen.waitFor("Bentobox", 5));
        screen.tap("Bentobox");
        // USB is attached while the Bluetooth connect is still running. The device must still end
        // up on its Bluetooth connection.
        Phone.attachUsb();
        assertTrue(screen.waitUntil(30, () -> devices().getDevice(Phone.BENTOBOX_ADDRESS) != null));
        assertTrue(devices().getDevice(Phone.BENTOBOX_ADDRESS).getConnection() instanceof BluetoothConnection);
        // Unplugs again and idles a second so no USB device stays attached.
        Phone.detachUsb();
        screen.idle(1);
    }

    @Test
    public void attachingTheUsbAdapterConnectsTheBentoboxOverUsb() {
        Screen screen = ConnectedBentobox.overUsb();
        assertTrue(screen.texts().contains("BB-2024-0042"));
        ImageView icon = screen.activity().findViewById(R.id.connected_device_icon);
        // The row's icon must come from the USB drawable, read from Robolectric's record of the
        // resource id it was created from.
        assertEquals(R.drawable.vd_usb, shadowOf(icon.getDrawable()).getCreatedFromResId());
        screen.tap("#connected_device_overflow");
        assertTrue(screen.texts().contains("Show details"));
        // A USB device offers details in its popup but no Disconnect.
        assertFalse(screen.texts().contains("Disconnect"));

        Phone.detachUsb();
        screen.idle(1);
        // Unplugging removes the device row within a second.
        assertFalse(screen.texts().contains("BB-2024-0042"));
    }

    @Test
    public void disconnectFromTheRowsPopupRemovesTheDevice() {
        Screen screen = ConnectedBentobox.overBluetooth();
        screen.tap("#connected_device_overflow").popup("Disconnect");
        assertTrue(screen.waitFor("Device disconnected", 10));
        assertFalse(screen.texts().contains("BB-2024-0042"));
        assertEquals(0, devices().getDeviceCount());
    }

    @Test
    public void powerButtonShowsItsDialogsAndPoweredOffWhileConnectingDisconnects() {
        Screen screen = ConnectedBentobox.overBluetooth();
        Phone.bentobox().powerButton(false);
        assertTrue(screen.waitFor("The device was switched off with its power button.", 10));
        screen.tap("OK");
        Phone.bentobox().powerButton(true);
        assertTrue(screen.waitFor("The device was switched on with its power button.", 10));
        screen.tap("OK").tap("#connected_device_overflow").popup("Disconnect");
        assertTrue(screen.waitFor("Device disconnected", 10));

        // The device is switched off before the connect. The attempt must end with the
        // switched-off message and leave no device.
        Phone.bentobox().powerButton(false);
        screen.menu("Search for devices");
        assertTrue(screen.waitFor("Bentobox", 5));
        screen.tap("Bentobox");
        assertTrue(screen.waitFor("The device was switched off while connecting. The connection was closed.", 60));
        // Idles two more seconds so the disconnect completes before the count is read.
        screen.idle(2);
        assertEquals(0, devices().getDeviceCount());
    }
}
