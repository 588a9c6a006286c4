// The start: runs the app in Robolectric as a phone would (GartetixApp from the manifest, then the
// launcher activity by the launcher intent), with the phone's part and the Bentobox stand-in in
// place. It prints the texts on the screen and writes a picture of it after the launch and after
// each step given in -Dsteps (see README).
package de.gartetix.vaccc.start;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import de.gartetix.vaccc.phone.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shown;

    @Test
    public void start() throws Exception {
        Screen screen = Screen.launch();
        // the launcher activity, then what it opened itself
        show(screen, "launch");
        Object launcher = screen.activity();
        if (screen.idle(1).activity() != launcher) {
            show(screen, "opened");
        }
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                run(screen, step);
                show(screen, step);
            }
        }
    }

    private void run(Screen screen, String step) {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon).trim();
        String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
        switch (verb) {
            case "drawer": screen.drawer(arg); break;
            case "menu": screen.menu(arg); break;
            case "tap": screen.tap(arg); break;
            case "popup": screen.popup(arg); break;
            case "type": screen.type(arg); break;
            case "pull": screen.pull(); break;
            case "back": screen.back(); break;
            case "wait": screen.idle(Double.parseDouble(arg)); break;
            case "usb": if (arg.equals("attach")) Phone.attachUsb(); else Phone.detachUsb(); screen.idle(1); break;
            case "bluetooth": Phone.bluetooth(arg.equals("on")); screen.idle(1); break;
            case "power": Phone.bentobox().powerButton(arg.equals("on")); screen.idle(1); break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private void show(Screen screen, String step) throws Exception {
        System.out.println("== " + step + " -> " + screen.activity().getClass().getSimpleName()
                + (screen.activity().isFinishing() ? " (closed)" : ""));
        for (String text : screen.texts()) {
            System.out.println("  " + text);
        }
        if (screen.outside() != null) {
            System.out.println("  opened outside the app: " + screen.outside());
        }
        if (screen.toast() != null) {
            System.out.println("  toast: " + screen.toast());
        }
        File picture = screen.picture(new File("target/start/screen-" + (shown++) + ".png").getAbsoluteFile());
        System.out.println("  picture: " + picture);
    }
}
