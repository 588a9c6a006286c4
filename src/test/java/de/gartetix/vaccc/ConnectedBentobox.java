package de.gartetix.vaccc;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.model.domain.ChannelItem;
import de.gartetix.vaccc.phone.Phone;
import de.gartetix.vaccc.start.Screen;

/**
 * Starts the app past the onboarding, as the tests of a connected device need it, and reads and
 * taps the page in view of the single channel screen.
 */
public final class ConnectedBentobox {

    private ConnectedBentobox() {
    }

    /** The devices screen, after the onboarding of the first start is closed. */
    public static Screen devicesScreen() {
        return Screen.launch().idle(0.5).back();
    }

    /** Finds the Bentobox by a discovery and connects it over Bluetooth, its data fetched. */
    public static Screen overBluetooth() {
        return overBluetooth(devicesScreen());
    }

    /** Connects the Bentobox from the devices screen of an app already started. */
    public static Screen overBluetooth(Screen devicesScreen) {
        Screen screen = devicesScreen.menu("Search for devices");
        assertTrue(screen.waitFor("Bentobox", 5));
        screen.tap("Bentobox");
        assertTrue(screen.waitFor("Device info fetched", 60));
        return screen;
    }

    /** Plugs the Bentobox in over USB, its data fetched. */
    public static Screen overUsb() {
        Screen screen = devicesScreen();
        Phone.attachUsb();
        assertTrue(screen.waitFor("Device info fetched", 120));
        return screen;
    }

    /** The channel of the connected Bentobox as the app holds it. */
    public static ChannelItem channel(int index) {
        return GartetixApp.getInstance().getDeviceManager().getDevices().iterator().next().getChannels().get(index);
    }

    /** The day's support log. */
    public static String supportLog() throws IOException {
        File log = new File(Constants.PATH_LOG_SUPPORT, new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()) + " Log.txt");
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    /** A pressure in mbar as the screens show it in a unit of this factor. */
    public static String shown(float mbar, float factor) {
        return String.format(Locale.ENGLISH, "%.2E", mbar * factor);
    }

    /** The page of the single channel screen in view: the pages hold the channels in their order. */
    public static View page(Screen screen) {
        ViewPager pager = screen.view(ViewPager.class);
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : ((FragmentActivity) screen.activity()).getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView().getParent() == pager) {
                pages.add(fragment);
            }
        }
        pages.sort(Comparator.comparingInt(fragment -> fragment.getArguments().getInt(Constants.EXTRA_CHANNEL_INDEX)));
        return pages.get(pager.getCurrentItem()).getView();
    }

    /** The text of a view on the page in view. */
    public static String onPage(Screen screen, int id) {
        return ((TextView) page(screen).findViewById(id)).getText().toString();
    }

    /** Taps a button on the page in view, as a user can: only while it is enabled. */
    public static Screen tapOnPage(Screen screen, int id) {
        View button = page(screen).findViewById(id);
        assertTrue("the button is disabled", button.isEnabled());
        button.performClick();
        return screen.idle(0.5);
    }
}
