package de.gartetix.vaccc.view.presenter;

import static de.gartetix.vaccc.ConnectedBentobox.channel;
import static de.gartetix.vaccc.ConnectedBentobox.onPage;
import static de.gartetix.vaccc.ConnectedBentobox.page;
import static de.gartetix.vaccc.ConnectedBentobox.tapOnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.model.domain.ActiveSensor;
import de.gartetix.vaccc.core.model.domain.HotCathodeSensor;
import de.gartetix.vaccc.phone.Phone;
import de.gartetix.vaccc.start.Screen;
import de.gartetix.vaccc.stub.BentoboxStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActionsPresenterTest {

    /**
     * This expects an open AlertDialog. Its positive button is enabled only while the input is
     * valid.
     */
    private static boolean okEnabled(Screen screen) {
        return ((AlertDialog) screen.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
    }

    /**
     * The toolbar title follows the channel's alias, or the device name when there is none.
     */
    private static CharSequence title(Screen screen) {
        return ((AppCompatActivity) screen.activity()).getSupportActionBar().getTitle();
    }

    @Test
    public void activeSensorSwitchesNamesAndAliasesItsChannelOnTheDevice() {
        BentoboxStandIn box = Phone.bentobox();
        Screen screen = ConnectedBentobox.overBluetooth().drawer("Channels").tap("Kanal 2");

        tapOnPage(screen, R.id.actions_active_on_off);
        assertTrue(screen.waitUntil(3, () -> onPage(screen, R.id.actions_active_on_off).equals("Off")));
        assertFalse(box.isChannelOn(2));
        // While the channel is off, its alias cannot be edited.
        assertFalse(page(screen).findViewById(R.id.action_active_alias).isEnabled());
        tapOnPage(screen, R.id.actions_active_on_off);
        assertTrue(screen.waitUntil(3, () -> onPage(screen, R.id.actions_active_on_off).equals("On")));
        assertTrue(box.isChannelOn(2));

        // the names the device gave, in its order
        tapOnPage(screen, R.id.action_active_sensor_name);
        assertTrue(screen.texts().containsAll(Arrays.asList("no sensor", "Pirani", "Pirani wide", "Capacitive 1000",
                "Capacitive 10", "Cold cathode")));
        screen.tap("Capacitive 10");
        // The code 4 matches the position of "Capacitive 10" in the names listed above, counting
        // "no sensor" as 0.
        assertTrue(screen.waitUntil(3, () -> ((ActiveSensor) channel(2)).getNameCode() == 4));
        assertEquals(4, box.getNameCode(2));
        assertEquals("Capacitive 10", onPage(screen, R.id.action_active_sensor_name));

        // an alias of 15 characters is refused, 14 are taken
        tapOnPage(screen, R.id.action_active_alias);
        screen.type("Backing line 2x");
        assertFalse(okEnabled(screen));
        assertTrue(screen.texts().contains("At most 14 characters."));
        screen.type("Backing line 2").tap("OK");
        assertTrue(screen.waitUntil(3, () -> channel(2).getAlias().equals("Backing line 2")));
        assertEquals("Backing line 2", box.getAlias(2));
        assertEquals("Backing line 2", onPage(screen, R.id.action_active_alias));
        assertEquals("Backing line 2", title(screen));

        // an empty alias resets it
        tapOnPage(screen, R.id.action_active_alias);
        screen.type("").tap("OK");
        assertTrue(screen.waitUntil(3, () -> channel(2).getAlias().isEmpty()));
        assertEquals("", box.getAlias(2));
        // An empty alias is shown as "-", and the title falls back to the device name.
        assertEquals("-", onPage(screen, R.id.action_active_alias));
        assertEquals("Bentobox", title(screen));
    }

    @Test
    public void hotCathodeActionsReachTheDeviceAndShowWhatItReadsBack() {
        BentoboxStandIn box = Phone.bentobox();
        Screen screen = ConnectedBentobox.overBluetooth().drawer("Channels").tap("Main chamber");
        // The same sensor object is read after each reply, so its getters show what the device
        // reported back.
        HotCathodeSensor sensor = (HotCathodeSensor) channel(3);

        tapOnPage(screen, R.id.actions_hotc_on_off);
        assertTrue(screen.waitUntil(3, () -> onPage(screen, R.id.actions_hotc_on_off).equals("Off")));
        assertFalse(box.isChannelOn(3));
        // While the gauge is off, the filament mode cannot be changed.
        assertFalse(page(screen).findViewById(R.id.actions_hotc_filament_mode).isEnabled());
        tapOnPage(screen, R.id.actions_hotc_on_off);
        assertTrue(screen.waitUntil(3, () -> onPage(screen, R.id.actions_hotc_on_off).equals("On")));
        assertTrue(box.isChannelOn(3));

        // ionization on filament 1: degas may run, the Pirani may not be adjusted
        assertFalse(page(screen).findViewById(R.id.actions_hotc_pirani_adjust).isEnabled());
        tapOnPage(screen, R.id.actions_hotc_degas);
        assertTrue(screen.waitUntil(3, () -> onPage(screen, R.id.actions_hotc_degas).equals("Stop")));
        assertTrue(box.isDegasOn(3));
        tapOnPage(screen, R.id.actions_hotc_degas);
        assertTrue(screen.waitUntil(3, () -> onPage(screen, R.id.actions_hotc_degas).equals("Start")));
        assertFalse(box.isDegasOn(3));

        // forced ionization stopped: the gauge mode rapport brings the Pirani back
        assertEquals("Stop", onPage(screen, R.id.actions_hotc_force_ioni));
        tapOnPage(screen, R.id.actions_hotc_force_ioni);
        assertTrue(screen.waitUntil(12, () -> onPage(screen, R.id.single_channel_hotc_mode).equals("Pirani")));
        assertEquals(0, box.getGaugeMode(3));
        assertEquals("Start", onPage(screen, R.id.actions_hotc_force_ioni));
        assertFalse(page(screen).findViewById(R.id.actions_hotc_degas).isEnabled());
        tapOnPage(screen, R.id.actions_hotc_pirani_adjust);
        assertTrue(screen.waitUntil(3, () -> "Pirani adjusted on channel 3".equals(screen.toast())));
        assertEquals(1, box.getPiraniAdjustCount(3));

        tapOnPage(screen, R.id.actions_hotc_filament_mode);
        screen.tap("filament 2");
        // The filament choice counts as made only once the sensor reads back 2.
        assertTrue(screen.waitUntil(3, () -> sensor.getFilamentSelected() == 2));
        assertEquals(2, box.getFilamentMode(3));
        assertEquals("filament 2", onPage(screen, R.id.actions_hotc_filament_mode));

        // the values are written after a second question
        tapOnPage(screen, R.id.actions_hotc_f1_sensitivity);
        // Each value is typed, confirmed with OK, and written only after Yes.
        screen.type("25").tap("OK").tap("Yes");
        tapOnPage(screen, R.id.actions_hotc_f2_sensitivity);
        screen.type("5").tap("OK").tap("Yes");
        tapOnPage(screen, R.id.action_hotc_pirani_coldresistance);
        screen.type("16").tap("OK").tap("Yes");
        // replies come in the order asked: the last one read back means all were
        assertTrue(screen.waitUntil(3, () -> sensor.getPiraniColdResistance() == 16f));
        // A delta of 0 demands exact equality. That holds here because 25, 5 and 16 are exact as
        // floats.
        assertEquals(25f, sensor.getSensitivityFilament1(), 0);
        assertEquals(5f, sensor.getSensitivityFilament2(), 0);
        // The flag true selects filament 1 and false selects filament 2, matching the 25 and 5
        // written above.
        assertEquals(25f, box.getSensitivity(3, true), 0);
        assertEquals(5f, box.getSensitivity(3, false), 0);
        assertEquals(16f, box.getColdResistance(3), 0);
        assertEquals("25", onPage(screen, R.id.actions_hotc_f1_sensitivity));
        assertEquals("16", onPage(screen, R.id.action_hotc_pirani_coldresistance));

        tapOnPage(screen, R.id.actions_hotc_alias);
        screen.type("Chamber A").tap("OK");
        assertTrue(screen.waitUntil(3, () -> sensor.getAlias().equals("Chamber A")));
        assertEquals("Chamber A", box.getAlias(3));
        assertEquals("Chamber A", onPage(screen, R.id.actions_hotc_alias));
        assertEquals("Chamber A", title(screen));
    }

    @Test
    public void sensitivityTakes5To50AndColdResistance7To16AndRefusesTheRest() {
        BentoboxStandIn box = Phone.bentobox();
        Screen screen = ConnectedBentobox.overBluetooth().drawer("Channels").tap("Main chamber");
        // Each row holds the dialog's view id, a value just below the minimum, the minimum, the
        // maximum, a value just above the maximum, and the hint shown for non-numeric input.
        Object[][] dialogs = {
                {R.id.actions_hotc_f1_sensitivity, "4.9", "5", "50", "50.1", "Enter a value between 5 and 50."},
                {R.id.action_hotc_pirani_coldresistance, "6.9", "7", "16", "16.1", "Enter a value between 7 and 16."},
        };
        for (Object[] dialog : dialogs) {
            // OK before any input: refused with a toast
            tapOnPage(screen, (Integer) dialog[0]);
            screen.tap("OK");
            // OK is not blocked on empty input: the dialog closes with a toast instead.
            assertEquals("Invalid value. Nothing was changed.", screen.toast());
            assertEquals(null, screen.dialog());

            tapOnPage(screen, (Integer) dialog[0]);
            screen.type((String) dialog[1]);
            // Each value typed replaces the check of the one before. Both bounds are inclusive, so
            // 5 and 50, and 7 and 16, enable OK.
            assertFalse(okEnabled(screen));
            assertTrue(screen.texts().contains("The value is too low."));
            screen.type((String) dialog[2]);
            assertTrue(okEnabled(screen));
            screen.type((String) dialog[3]);
            assertTrue(okEnabled(screen));
            screen.type((String) dialog[4]);
            assertFalse(okEnabled(screen));
            assertTrue(screen.texts().contains("The value is too large."));
            screen.type("abc");
            assertFalse(okEnabled(screen));
            assertTrue(screen.texts().contains(dialog[5]));
            // Back closes the dialog without writing anything.
            screen.back();
        }
        assertEquals(20f, box.getSensitivity(3, true), 0);
        assertEquals(12f, box.getColdResistance(3), 0);
    }
}
