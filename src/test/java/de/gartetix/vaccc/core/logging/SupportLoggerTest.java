/*
 * Checks what the support logger writes. One part is the support log's start, device and action
 * entries; the other is one pressure-values file per serial number. The first test goes through
 * the app's screens over Bluetooth and switches a channel off. The second calls onNewPressureData
 * directly on a hand-built Bentobox with prepared file contents, to pin down the 5-second throttle
 * and the 5-minute trimming. Pressure lines are matched against STAMP. The open descriptors are
 * counted through /proc to show that no handle on the file stays open.
 */
package de.gartetix.vaccc.core.logging;

import static de.gartetix.vaccc.ConnectedBentobox.supportLog;
import static de.gartetix.vaccc.ConnectedBentobox.tapOnPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.model.domain.ActiveSensor;
import de.gartetix.vaccc.core.model.domain.Bentobox;
import de.gartetix.vaccc.start.Screen;

@RunWith(RobolectricTestRunner.class)
public class SupportLoggerTest {

    /**
     * Each pressure line starts with this prefix: two digits each for day, month and year, a
     * space, two digits each for hours, minutes and seconds, then " - ".
     */
    private static final String STAMP = "\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d - ";

    @Test
    public void supportLogHoldsTheStartTheDeviceAndTheActionsAndPressuresGoToAFilePerSerial() throws Exception {
        File pressures = new File(Constants.PATH_LOG_PRESSUREVALUES, "Druck Werte für BB-2024-0042.txt");
        // Deleting the file first means its later appearance proves that this run created it.
        pressures.delete();
        Screen screen = ConnectedBentobox.overBluetooth().drawer("Channels").tap("Backing line");
        // Switching the Backing line channel off produces the "State changed to off" entry checked
        // below.
        tapOnPage(screen, R.id.actions_active_on_off);

        String log = supportLog();
        for (String entry : new String[] {"App Start", "Device name: Bentobox", "Serialnummer: BB-2024-0042",
                "MAC Addresse: 00:1A:2B:3C:4D:5E", "Firmware Version: 1.4.2", "\tKartenposition: 2\n\tKartenname: Hot cathode",
                "MAC-Adresse: 00:1A:2B:3C:4D:5E Sensor: Bentobox CH 1 - State changed to off"}) {
            assertTrue(entry, log.contains(entry));
        }
        // The pressure file appears only after readings arrive, so the test polls up to 12 seconds
        // for it.
        assertTrue(screen.waitUntil(12, pressures::exists));
        String line = Files.readAllLines(pressures.toPath(), StandardCharsets.UTF_8).get(0);
        // A channel is named by its alias when one is set (Backing line) and otherwise by its name
        // (CH 2). The line ends with the unit.
        assertTrue(line, line.matches(STAMP + "\tBacking line: \\S+ \tCH 2: \\S+ \tMain chamber: \\S+ \tUnit: mBar"));
    }

    @Test
    public void pressureLogWritesNothingWithin5SecondsAndKeepsLinesUpToTheFirstOlderThan5Minutes() throws Exception {
        Bentobox bentobox = new Bentobox("00:00:00:00:00:01");
        bentobox.setSerialNumber("SN-7");
        ActiveSensor named = new ActiveSensor(0.00123f, 1, "CH 1", null);
        named.setAlias("Line");
        bentobox.getChannels().put(1, named);
        bentobox.getChannels().put(2, new ActiveSensor(2.5f, 2, "CH 2", null));
        File file = new File(Constants.PATH_LOG_PRESSUREVALUES, "Druck Werte für SN-7.txt");
        // Creates the log directory, because Files.write fails when the parent directory does not
        // exist.
        file.getParentFile().mkdirs();
        SupportLogger logger = GartetixApp.getInstance().getLogger();
        try {
            long now = System.currentTimeMillis();
            // The newest line is 2 seconds old, inside the 5-second window. The next call must
            // therefore leave the file unchanged byte for byte.
            byte[] recent = (stamp(now - 2000) + "- 1\n").getBytes(StandardCharsets.UTF_8);
            Files.write(file.toPath(), recent);
            logger.onNewPressureData(bentobox);
            assertArrayEquals(recent, Files.readAllBytes(file.toPath()));
            // Even a call that writes nothing must not leave a handle on the file open.
            assertEquals(0, openHandles(file));

            // The lines are 10 s, 4 min, 6 min and 7 min old. The 6-minute line is the first one
            // older than 5 minutes, so it is kept, and only the 7-minute line after it is dropped.
            List<String> kept = Arrays.asList(stamp(now - 10000) + "- 2", stamp(now - 4 * 60000) + "- 3",
                    stamp(now - 6 * 60000) + "- 4");
            Files.write(file.toPath(), (String.join("\n", kept) + "\n" + stamp(now - 7 * 60000) + "- 5\n").getBytes(StandardCharsets.UTF_8));
            logger.onNewPressureData(bentobox);
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            // The new line goes first. 0.00123 is formatted as 1.23E-03 and 2.5 as 2.50E+00; the
            // plus is escaped for the regex.
            assertTrue(lines.get(0), lines.get(0).matches(STAMP + "\tLine: 1.23E-03 \tCH 2: 2.50E\\+00 \tUnit: mBar"));
            assertEquals(kept, lines.subList(1, lines.size()));
            assertEquals(0, openHandles(file));
        } finally {
            // Removes the file even when an assertion fails, so the next run starts without it.
            file.delete();
        }
    }

    /** How many of this process's open files are this file (Linux lists them in /proc/self/fd). */
    private static long openHandles(File file) throws IOException {
        // The descriptor links resolve to real paths, so the file is compared by its canonical
        // path.
        String path = file.getCanonicalPath();
        try (Stream<java.nio.file.Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.filter(handle -> {
                try {
                    // A descriptor that closes between the listing and this read throws, and is
                    // then not counted.
                    return Files.readSymbolicLink(handle).toString().startsWith(path);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    private static String stamp(long time) {
        // The trailing space plus "- n" completes the STAMP pattern. Locale.US keeps the digits
        // ASCII.
        return new SimpleDateFormat("dd.MM.yy HH:mm:ss ", Locale.US).format(time);
    }
}
