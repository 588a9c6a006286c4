/*
 * Drives the help screen with a Bentobox connected over Bluetooth. It checks that each FAQ header
 * opens and closes its answer, and that the support action hands the system a chooser that wraps a
 * multi-attachment mail. Before the help screen opens, the test waits for the pressure-value file
 * and plants a support log of an earlier day. The expected attachments then show that the mail
 * carries today's support log and every pressure file, and leaves the older log out.
 */
package de.gartetix.vaccc.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.ConnectedBentobox;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.start.Screen;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void faqEntriesOpenAndCloseAndTheMailAttachesTheNewestSupportLogAndThePressureFiles() throws Exception {
        Screen screen = ConnectedBentobox.overBluetooth().drawer("Channels");
        // The pressure file only appears once logging has written readings. Without this wait, the
        // folder listed below could still be empty of it.
        assertTrue(screen.waitUntil(12, () -> new File(Constants.PATH_LOG_PRESSUREVALUES, "Druck Werte für BB-2024-0042.txt").exists()));
        // The six-digit prefix follows the yyMMdd pattern used below, so this file reads as an
        // earlier day's support log. The expected set leaves it out, and the finally block deletes
        // it again.
        File older = new File(Constants.PATH_LOG_SUPPORT, "240101 Log.txt");
        Files.write(older.toPath(), "an older day".getBytes());
        try {
            screen.drawer("Help");
            String[] questions = screen.activity().getResources().getStringArray(R.array.faq_headers);
            String[] answers = screen.activity().getResources().getStringArray(R.array.faq_content);
            // The header and content arrays are paired by index. Each answer starts hidden, the
            // first tap shows it and the second tap hides it.
            for (int i = 0; i < questions.length; i++) {
                assertFalse(screen.texts().contains(answers[i]));
                assertTrue(screen.tap(questions[i]).texts().contains(answers[i]));
                assertFalse(screen.tap(questions[i]).texts().contains(answers[i]));
            }

            Intent chooser = screen.tap("Send logs to support").outside();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Choose an email app", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
            assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("VacCC support logs", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            List<Uri> attached = new ArrayList<>();
            // Today's log is named by the current date as two-digit year, month and day, followed
            // by " Log.txt".
            attached.add(Uri.fromFile(new File(Constants.PATH_LOG_SUPPORT,
                    new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()) + " Log.txt")));
            for (File pressures : new File(Constants.PATH_LOG_PRESSUREVALUES).listFiles()) {
                attached.add(Uri.fromFile(pressures));
            }
            // Comparing as sets makes the order of the attachments irrelevant.
            assertEquals(new HashSet<>(attached), new HashSet<>(mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
        } finally {
            older.delete();
        }
    }
}
