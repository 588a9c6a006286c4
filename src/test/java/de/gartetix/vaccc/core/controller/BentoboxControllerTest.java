/*
 * Drives the Backing line channel page over Bluetooth while Phone.bentobox() reports two events. A
 * sensor-power change must show its toast, turn the page's on/off action to Off and clear channel
 * 1's enable status. An over-temperature must show its toast and add a German error line to the
 * support log.
 */
package de.gartetix.vaccc.core.controller;

import static de.gartetix.vaccc.ConnectedBentobox.channel;
import static de.gartetix.vaccc.ConnectedBentobox.onPage;
import static de.gartetix.vaccc.ConnectedBentobox.supportLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.phone.Phone;
import de.gartetix.vaccc.start.Screen;

@RunWith(RobolectricTestRunner.class)
public class BentoboxControllerTest {

    @Test
    public void rapportsToastTheSensorPowerChangeAndReReadItAndToastAndLogTheOverTemperature() throws Exception {
        Screen screen = ConnectedBentobox.overBluetooth().drawer("Channels").tap("Backing line");
        assertEquals("On", onPage(screen, R.id.actions_active_on_off));

        Phone.bentobox().sensorPowerChanged(1, false);
        assertTrue(screen.waitUntil(7, () -> "Sensor power changed on channel 1".equals(screen.toast())));
        // The action changes only after the toast, once the state has been read again. It gets two
        // more seconds to read Off.
        assertTrue(screen.waitUntil(2, () -> onPage(screen, R.id.actions_active_on_off).equals("Off")));
        assertFalse(channel(1).isEnableStatus());

        Phone.bentobox().overTemperature();
        assertTrue(screen.waitUntil(7, () -> "Over-temperature: the device shut down.".equals(screen.toast())));
        // The support log uses its own wording, which differs from the toast, so it is checked on
        // its own.
        assertTrue(supportLog().contains("Error: Überhitzung. Shut down."));
    }
}
