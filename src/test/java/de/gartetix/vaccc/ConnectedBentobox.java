package de.gartetix.vaccc;

import static org.junit.Assert.assertTrue;

import de.gartetix.vaccc.start.Screen;

/**
 * Starts the app past the onboarding, as the tests of a connected device need it.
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
        Screen screen = devicesScreen().menu("Search for devices");
        assertTrue(screen.waitFor("Bentobox", 5));
        screen.tap("Bentobox");
        assertTrue(screen.waitFor("Device info fetched", 60));
        return screen;
    }
}
