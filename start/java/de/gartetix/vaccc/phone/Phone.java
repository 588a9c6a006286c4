// The phone's part beside Robolectric, for the tests and the start: what a phone gives the app
// besides Android itself (a Bluetooth stack that finds devices, an RFCOMM link and a USB serial line
// with a Bentobox at the other end, mounted storage). The Bentobox is played by the stand-in in
// stubs/bentobox. The shadows beside this class are registered in robolectric.properties.
package de.gartetix.vaccc.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import de.gartetix.vaccc.stub.BentoboxStandIn;

public final class Phone {

    /** The Bentobox, bonded with the phone; its Bluetooth address is the stand-in's MAC. */
    public static final String BENTOBOX_ADDRESS = "00:1A:2B:3C:4D:5E";
    public static final String BENTOBOX_NAME = "Bentobox";
    /** Another device in range that is not bonded. */
    public static final String OTHER_ADDRESS = "11:22:33:44:55:66";
    public static final String OTHER_NAME = "Headset";

    /** The app run the phone's state belongs to: each test (and the start) gets a fresh phone. */
    private static Context owner;
    private static BentoboxStandIn bentobox;
    private static int discovery;
    /** Replies still to be garbled on their way to the app. */
    private static int noise;
    private static UsbDevice usbDevice;
    /** How the user answers the app's request to turn Bluetooth on: allows it, unless a test says otherwise. */
    private static boolean allowsBluetooth;

    private Phone() {
    }

    public static synchronized BentoboxStandIn bentobox() {
        if (owner != context()) {
            owner = context();
            bentobox = new BentoboxStandIn();
            usbDevice = null;
            noise = 0;
            allowsBluetooth = true;
        }
        return bentobox;
    }

    /** The phone as the user keeps it: Bluetooth on, the app's permissions granted. */
    public static void prepare() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static BluetoothDevice device(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        boolean isBentobox = BENTOBOX_ADDRESS.equals(address);
        shadow.setName(isBentobox ? BENTOBOX_NAME : OTHER_NAME);
        shadow.setBondState(isBentobox ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        return device;
    }

    /** Runs the work on the main thread after the delay, as the phone's stack answers. */
    private static void later(Runnable work, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(work, delayMillis);
    }

    private static void broadcast(final Intent intent, long delayMillis) {
        later(() -> context().sendBroadcast(intent), delayMillis);
    }

    /** A discovery: started at once, each device found a second apart, finished after 4 s. */
    static synchronized void startDiscovery() {
        final int run = ++discovery;
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED), 0);
        String[] found = {BENTOBOX_ADDRESS, OTHER_ADDRESS};
        for (int i = 0; i < found.length; i++) {
            final Intent intent = new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device(found[i]));
            later(() -> {
                if (run == discovery) {
                    context().sendBroadcast(intent);
                }
            }, 1000 * (i + 1));
        }
        later(() -> {
            if (run == discovery) {
                finishDiscovery();
            }
        }, 4000);
    }

    static synchronized void cancelDiscovery() {
        discovery++;
        finishDiscovery();
    }

    private static void finishDiscovery() {
        ((PhoneBluetoothAdapter) shadowOf(BluetoothAdapter.getDefaultAdapter())).discoveryFinished();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED), 0);
    }

    /** Carries the app's bytes on this RFCOMM socket to the Bentobox and its replies back. */
    static void link(final BluetoothDevice device, final BluetoothSocket socket) {
        if (!BENTOBOX_ADDRESS.equals(device.getAddress())) {
            return;
        }
        final BentoboxStandIn box = bentobox();
        final OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        final boolean[] connected = {false};
        final InputStream fromApp = shadowOf(socket).getOutputStreamSink();
        pump("bluetooth", box, () -> fromApp, reply -> {
            toApp.write(reply);
            toApp.flush();
        }, () -> {
            connected[0] |= socket.isConnected();
            return !connected[0] || socket.isConnected();
        }, () -> {
            // the socket is closed: the stack drops the link a moment later and reports it
            broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device), 2000);
        });
    }

    /** Garbles the next replies of the Bentobox on their way to the app, as a noisy line does. */
    public static synchronized void noisyLine(int replies) {
        bentobox();
        noise = replies;
    }

    private static synchronized void garble(BentoboxStandIn box, byte[] replies) {
        // a line left open by an earlier run keeps its replies as they are
        if (box != bentobox) {
            return;
        }
        for (int i = 0; i + 23 < replies.length && noise > 0; i += 24, noise--) {
            replies[i + 10] ^= 0x5A;
        }
    }

    /** Turns Bluetooth on or off as the user does in the phone's settings: the stack announces each state. */
    public static void bluetooth(boolean on) {
        int[] states = on ? new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF};
        for (int i = 0; i < states.length; i++) {
            final int state = states[i];
            later(() -> {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state);
                context().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, state));
            }, 300 * i);
        }
    }

    /** Has the user decline (or allow again) the app's next requests to turn Bluetooth on. */
    public static synchronized void answerBluetoothRequest(boolean allow) {
        bentobox();
        allowsBluetooth = allow;
    }

    /**
     * The system's request to turn Bluetooth on, answered as the user does: allowed, Bluetooth turns
     * on and the activity that asked gets RESULT_OK once it is on; declined, it gets RESULT_CANCELED.
     */
    public static synchronized void requestBluetooth(final Activity activity, final Intent request) {
        bentobox();
        final boolean allow = allowsBluetooth;
        if (allow) {
            bluetooth(true);
        }
        later(() -> shadowOf(activity).receiveResult(request, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null),
                allow ? 600 : 0);
    }

    /** Plugs the Bentobox's FTDI adapter (vendor 1027, product 30576) into the phone. */
    public static synchronized void attachUsb() {
        bentobox();
        UsbInterface usbInterface = new UsbInterface(0, 0, "FT231X", 255, 255, 255);
        usbInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "FT231X", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        usbDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", 1027, 30576, 0, 0, 0, "FTDI", "FT231X", "1.0",
                new UsbConfiguration[]{configuration}, "FT000001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf(usbManager()).addOrUpdateUsbDevice(usbDevice, false);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice), 0);
    }

    /** Unplugs it again. */
    public static synchronized void detachUsb() {
        if (usbDevice != null) {
            shadowOf(usbManager()).removeUsbDevice(usbDevice);
            broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice), 0);
            usbDevice = null;
        }
    }

    static UsbManager usbManager() {
        return (UsbManager) context().getSystemService(Context.USB_SERVICE);
    }

    /** Carries the bulk data of this USB connection to the Bentobox and its replies back. */
    static void link(final UsbDeviceConnection connection) {
        final BentoboxStandIn box = bentobox();
        pump("usb", box, () -> outgoing(connection), reply -> shadowOf(connection).writeIncomingData(reply),
                () -> usbDevice != null, null);
    }

    /** The bytes the app sends on the connection; there are none before it claims the interface. */
    private static InputStream outgoing(UsbDeviceConnection connection) {
        InputStream stream = shadowOf(connection).getOutgoingDataStream();
        try {
            stream.available();
            return stream;
        } catch (NullPointerException | IOException e) {
            return null;
        }
    }

    private interface ToApp {
        void write(byte[] reply) throws IOException;
    }

    /** Feeds what the app writes to the Bentobox and hands its replies back, while the line is open. */
    private static void pump(String name, BentoboxStandIn box, Supplier<InputStream> source, ToApp toApp,
                             BooleanSupplier open, Runnable closed) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[256];
            try {
                while (open.getAsBoolean()) {
                    InputStream fromApp = source.get();
                    int length = fromApp == null ? 0 : Math.min(buffer.length, fromApp.available());
                    if (length > 0) {
                        byte[] replies;
                        // one link at a time, so each takes back the replies to its own requests
                        synchronized (box) {
                            box.feed(Arrays.copyOf(buffer, fromApp.read(buffer, 0, length)));
                            replies = box.takeReplies();
                        }
                        if (replies.length > 0) {
                            garble(box, replies);
                            toApp.write(replies);
                        }
                    } else {
                        Thread.sleep(5);
                    }
                }
            } catch (Exception e) {
                // the app's end of the line is gone
            }
            if (closed != null) {
                closed.run();
            }
        }, "phone-" + name);
        thread.setDaemon(true);
        thread.start();
    }
}
