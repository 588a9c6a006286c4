/*
 * Opens channel 2 from the list, with the device on Bluetooth, and checks the pager. It has one
 * page per channel and opens on index 1, with the device name as title, the channel as subtitle,
 * the sensor type, the unit and the polled value. It then moves to the hot-cathode page and checks
 * its alias title, its empty subtitle, its type and its gauge mode. Last, the arrow must fold the
 * action area shorter and unfold it to its first height.
 */
package de.gartetix.vaccc.view.fragment;

import static de.gartetix.vaccc.ConnectedBentobox.channel;
import static de.gartetix.vaccc.ConnectedBentobox.onPage;
import static de.gartetix.vaccc.ConnectedBentobox.page;
import static de.gartetix.vaccc.ConnectedBentobox.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.start.Screen;

@RunWith(RobolectricTestRunner.class)
public class SingleChannelFragmentTest {

    @Test
    public void showsAPagePerChannelWithValueUnitTypeAndTitleAndTheArrowFoldsTheActions() {
        Screen screen = ConnectedBentobox.overBluetooth().drawer("Channels").tap("Kanal 2");
        ViewPager pager = screen.view(ViewPager.class);
        ActionBar toolbar = ((AppCompatActivity) screen.activity()).getSupportActionBar();
        assertEquals(3, pager.getAdapter().getCount());
        // Pages count from zero, so index 1 is channel 2.
        assertEquals(1, pager.getCurrentItem());
        // no alias: the device name and the channel
        assertEquals("Bentobox", toolbar.getTitle());
        assertEquals("Channel 2", toolbar.getSubtitle());
        assertEquals("Active sensor", onPage(screen, R.id.single_channel_type));
        assertEquals("mbar", onPage(screen, R.id.single_channel_measurement_unit));
        // The value shows "---" until the first poll answers.
        assertTrue(screen.waitUntil(12, () -> !onPage(screen, R.id.single_channel_value).equals("---")));
        assertEquals(shown(channel(2).getValue(), 1), onPage(screen, R.id.single_channel_value));

        // swiped on to the hot cathode: its alias as the title, its gauge mode beside the type
        pager.setCurrentItem(2);
        // The wait lets the page change settle, and the action bar is fetched again before it is
        // read.
        screen.idle(0.5);
        toolbar = ((AppCompatActivity) screen.activity()).getSupportActionBar();
        assertEquals("Main chamber", toolbar.getTitle());
        assertEquals("", toolbar.getSubtitle());
        assertEquals("Hot cathode", onPage(screen, R.id.single_channel_type));
        assertEquals("Ionization (filament 1)", onPage(screen, R.id.single_channel_hotc_mode));

        View actions = page(screen).findViewById(R.id.actions_container);
        View arrow = page(screen).findViewWithTag("toggleButton");
        // The height taken before any click serves as the reference. The heights are waited for
        // rather than read once, because they do not change at once.
        int unfolded = actions.getHeight();
        arrow.performClick();
        assertTrue(screen.waitUntil(2, () -> actions.getHeight() < unfolded));
        arrow.performClick();
        assertTrue(screen.waitUntil(2, () -> actions.getHeight() == unfolded));
    }
}
