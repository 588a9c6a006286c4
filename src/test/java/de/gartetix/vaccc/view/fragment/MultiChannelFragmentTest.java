/*
 * Connects the Bentobox over USB and checks the channel list. It shows three rows of name,
 * pressure and unit in channel order, replaces the first pressure at the next poll, and opens the
 * single-channel activity on the page of the tapped channel.
 */
package de.gartetix.vaccc.view.fragment;

import static de.gartetix.vaccc.ConnectedBentobox.channel;
import static de.gartetix.vaccc.ConnectedBentobox.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.start.Screen;
import de.gartetix.vaccc.view.activity.SingleChannelActivity;

@RunWith(RobolectricTestRunner.class)
public class MultiChannelFragmentTest {

    @Test
    public void listsEveryChannelSortedWithItsPressureAsPolledAndOpensTheTappedOne() {
        // the Bentobox on the USB line this time
        Screen screen = ConnectedBentobox.overUsb().drawer("Channels");
        // the alias, or the number of a channel without one; the pressure once polled
        assertTrue(screen.waitUntil(12, () -> !screen.texts().contains("---")));
        // The first text is skipped, and 9 texts follow as 3 rows of 3. Channel 2 has no alias, so
        // it shows as "Kanal 2". The factor 1 means the pressures stay in mbar.
        List<String> rows = screen.texts().subList(1, 10);
        assertEquals(Arrays.asList("Backing line", shown(channel(1).getValue(), 1), "mbar",
                "Kanal 2", shown(channel(2).getValue(), 1), "mbar",
                "Main chamber", shown(channel(3).getValue(), 1), "mbar"), rows);

        // the next poll brings a new pressure
        String first = rows.get(1);
        // Index 2 is channel 1's pressure, which is rows index 1 plus the skipped first text.
        assertTrue(screen.waitUntil(12, () -> !screen.texts().get(2).equals(first)));
        assertEquals(shown(channel(1).getValue(), 1), screen.texts().get(2));

        screen.tap("Main chamber");
        assertTrue(screen.activity() instanceof SingleChannelActivity);
        // Pages count from zero, so Main chamber, the third channel, is page 2.
        assertEquals(2, screen.view(ViewPager.class).getCurrentItem());
    }
}
