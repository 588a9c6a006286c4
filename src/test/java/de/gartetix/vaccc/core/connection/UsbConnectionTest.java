/*
 * Checks over a USB link that an over-temperature report from Phone.bentobox() shows its toast and
 * that the channel readings keep changing afterwards. Each step waits up to 12 seconds.
 */
package de.gartetix.vaccc.core.connection;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.phone.Phone;
import de.gartetix.vaccc.start.Screen;

@RunWith(RobolectricTestRunner.class)
public class UsbConnectionTest {

    @Test
    public void aRapportOverUsbShowsItsToastAndThePressuresGoOn() {
        Screen screen = ConnectedBentobox.overUsb().drawer("Channels");
        // The "---" placeholder goes away once the first pressures have been shown.
        assertTrue(screen.waitUntil(12, () -> !screen.texts().contains("---")));

        Phone.bentobox().overTemperature();
        assertTrue(screen.waitUntil(12, () -> "Over-temperature: the device shut down.".equals(screen.toast())));
        // Snapshots the third text on the screen. The last wait passes only when that text
        // changes, which shows that readings still arrive after the error.
        String shown = screen.texts().get(2);
        assertTrue(screen.waitUntil(12, () -> !screen.texts().get(2).equals(shown)));
    }
}
