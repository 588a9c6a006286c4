/*
 * Opens the live chart with a Bentobox connected over Bluetooth. It checks that each of the three
 * channels gets a series drawn from its own last-minute list, in a distinct stroke colour that
 * matches the colour span on its menu title. Channel 2 is then switched off and on through the
 * overflow menu, and the series count follows each switch. Last, a screenshot is taken, and the
 * test checks the file name, its JPEG header and the notification that reports where it was saved.
 * The menu holds a disabled unit item, then Screenshot, then one checkable item per channel.
 */
package de.gartetix.vaccc.view.fragment;

import static de.gartetix.vaccc.ConnectedBentobox.channel;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;

import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.start.Screen;

@RunWith(RobolectricTestRunner.class)
public class LiveChartFragmentTest {

    @Test
    public void drawsALinePerChannelTogglesThemFromTheMenuAndSavesAScreenshot() throws Exception {
        Screen screen = ConnectedBentobox.overBluetooth().drawer("Live chart");
        // The later checks need channel 3 to have values and all three series to be present.
        assertTrue(screen.waitUntil(12, () -> !channel(3).getLastMinutesValues().isEmpty()
                && screen.view(RadCartesianChartView.class).getSeries().size() == 3));

        // a line per channel from its values of the last minute, in a colour of its own that its
        // menu item shows
        RadCartesianChartView chart = screen.view(RadCartesianChartView.class);
        Toolbar toolbar = screen.view(Toolbar.class);
        // the user opens the overflow, which prepares the menu anew
        toolbar.showOverflowMenu();
        // Menu state is only read once the overflow is showing, which is also why it is hidden and
        // shown again before the check at index 3.
        assertTrue(screen.waitUntil(2, toolbar::isOverflowMenuShowing));
        Menu menu = toolbar.getMenu();
        // The first item is the unit and is disabled. Channel items follow from index 2, hence the
        // i + 1 below.
        assertEquals(Arrays.asList("mbar", "Screenshot", "Backing line", "Channel 2", "Main chamber"), titles(menu));
        assertFalse(menu.getItem(0).isEnabled());
        for (int i = 1; i <= 3; i++) {
            // The series holds the channel's own list object rather than a copy, so new values
            // reach the chart through that list.
            assertSame(channel(i).getLastMinutesValues(), chart.getSeries().get(i - 1).getData());
            int colour = chart.getSeries().get(i - 1).getStrokeColor();
            assertEquals(colour, channel(i).getChartStrokeColor());
            Spanned title = (Spanned) menu.getItem(i + 1).getTitle();
            // The colour comes from the first ForegroundColorSpan on the item's title, so the
            // title must be a Spanned that carries at least one such span.
            assertEquals(colour, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
            assertTrue(menu.getItem(i + 1).isCheckable() && menu.getItem(i + 1).isChecked());
        }
        // Three distinct colours across three series means no two channels share one.
        assertEquals(3, chart.getSeries().stream().mapToInt(series -> series.getStrokeColor()).distinct().count());

        screen.menu("Channel 2");
        // Unchecking a channel removes its series, so the count drops from 3 to 2.
        assertEquals(2, screen.view(RadCartesianChartView.class).getSeries().size());
        toolbar.hideOverflowMenu();
        toolbar.showOverflowMenu();
        // Item 3 is channel 2, using the index i + 1 with i = 2.
        assertTrue(screen.waitUntil(2, () -> !menu.getItem(3).isChecked()));
        screen.menu("Channel 2");
        assertEquals(3, screen.view(RadCartesianChartView.class).getSeries().size());
        toolbar.hideOverflowMenu();

        screen.menu("Screenshot");
        File[] shots = new File(Environment.getExternalStorageDirectory(), "Gartetix Control Center/Screenshots").listFiles();
        // Exactly one file must exist, so this is the only screenshot in the folder.
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg"));
        // named by the formatted time, without the colons that storage such as FAT refuses
        assertTrue(shots[0].getName(), shots[0].getName().matches("Screenshot vom \\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        byte[] jpeg = Files.readAllBytes(shots[0].toPath());
        // The bytes FF D8 are the JPEG start-of-image marker.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        NotificationManager notifications = (NotificationManager) screen.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1 in the shadowed notification manager.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Screenshot saved in " + shots[0].getPath(), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Calling toString on each title drops its colour spans, so the list compares against plain
     * strings.
     */
    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }
}
