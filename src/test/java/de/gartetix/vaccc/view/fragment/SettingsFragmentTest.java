package de.gartetix.vaccc.view.fragment;

import static de.gartetix.vaccc.ConnectedBentobox.channel;
import static de.gartetix.vaccc.ConnectedBentobox.onPage;
import static de.gartetix.vaccc.ConnectedBentobox.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.Toolbar;

import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.core.model.view.ValueTimePoint;
import de.gartetix.vaccc.phone.Phone;
import de.gartetix.vaccc.start.Screen;
import de.gartetix.vaccc.view.activity.MainActivity;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Counts the pressures of channel 1 the app receives. */
    public static class PressureCounter {
        /**
         * The counter is read only after the counter is unregistered.
         */
        public int count;

        /**
         * EventBus delivers each posted NewPressureValueEvent to this onEvent method while the
         * counter is registered. Only channel 1 counts, so the count measures the poll rate of a
         * single channel.
         */
        public void onEvent(Events.NewPressureValueEvent event) {
            if (event.Channel == 1) {
                count++;
            }
        }
    }

    @Test
    public void unitIntervalLoggingAndBluetoothSettingsTakeEffect() throws Exception {
        Screen screen = ConnectedBentobox.devicesScreen().drawer("Settings");
        screen.tap("Measurement unit").tap("Pa");
        screen.tap("Request interval").type("2").tap("OK");
        // Connecting after the settings are saved means the new unit and interval apply from the
        // first poll.
        ConnectedBentobox.overBluetooth(screen.drawer("Devices"));

        // Pa everywhere: the channels, a channel, the chart and the pressure log
        screen.drawer("Channels");
        assertTrue(screen.waitUntil(5, () -> !screen.texts().contains("---")));
        // 1 mbar is 100 Pa, so every pressure is shown with a factor of 100.
        assertEquals(Arrays.asList("Backing line", shown(channel(1).getValue(), 100), "Pa"), screen.texts().subList(1, 4));

        screen.tap("Kanal 2");
        assertEquals("Pa", onPage(screen, R.id.single_channel_measurement_unit));
        assertTrue(screen.waitUntil(3, () -> onPage(screen, R.id.single_channel_value).equals(shown(channel(2).getValue(), 100))));
        screen.back().drawer("Live chart");
        assertTrue(screen.waitUntil(5, () -> screen.view(RadCartesianChartView.class) != null));
        // In the chart's menu, item 0 shows the unit.
        assertEquals("Pa", screen.view(Toolbar.class).getMenu().getItem(0).getTitle().toString());
        List<Float> plotted = new ArrayList<>();
        // The series data is untyped, so each point is cast to ValueTimePoint to read its value.
        for (Object point : screen.view(RadCartesianChartView.class).getSeries().get(0).getData()) {
            plotted.add(((ValueTimePoint) point).getValue());
        }
        List<Float> values = new ArrayList<>();
        for (ValueTimePoint point : channel(1).getLastMinutesValues()) {
            // The channel keeps its values in mbar while the chart plots them times 100. The lists
            // are compared element by element, in order.
            values.add(point.getValue() * 100);
        }
        assertEquals(values, plotted);
        File pressures = new File(Constants.PATH_LOG_PRESSUREVALUES, "Druck Werte für BB-2024-0042.txt");
        // The unit is recorded at the end of the log's first line, after a tab.
        assertTrue(Files.readAllLines(pressures.toPath()).get(0).endsWith("\tUnit: Pa"));

        // logging off: neither log grows, not by the pressures now asked every 2 s (at least 4 in
        // 11 s, where every 10 s gives 2) nor by the over-temperature the device reports
        screen.drawer("Settings").tap("Data logging").tap("Turn on Bluetooth at start");
        // This snapshot holds every file name and content before the idle period. A new file or a
        // grown file would change it.
        String logs = logs();
        PressureCounter counter = new PressureCounter();
        EventBus.getDefault().register(counter);
        Phone.bentobox().overTemperature();
        screen.idle(11);
        EventBus.getDefault().unregister(counter);
        assertTrue("pressures in 11 s: " + counter.count, counter.count >= 4);
        // The over-temperature toast appears even with logging off.
        assertEquals("Over-temperature: the device shut down.", screen.toast());
        assertEquals(logs, logs());

        // Bluetooth off, and on again at the next start
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /**
     * Concatenates each file's name with its UTF-8 contents, across the support folder and then
     * the pressure folder.
     */
    private static String logs() throws IOException {
        StringBuilder logs = new StringBuilder();
        for (String folder : new String[] {Constants.PATH_LOG_SUPPORT, Constants.PATH_LOG_PRESSUREVALUES}) {
            for (File file : new File(folder).listFiles()) {
                logs.append(file.getName()).append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        }
        return logs.toString();
    }
}
