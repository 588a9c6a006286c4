package de.gartetix.vaccc.core.manager;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.connection.BluetoothConnection;
import de.gartetix.vaccc.core.connection.ConnectDeviceCallback;
import de.gartetix.vaccc.core.connection.DeviceDataCallback;
import de.gartetix.vaccc.core.connection.IConnection;
import de.gartetix.vaccc.core.connection.UsbConnection;
import de.gartetix.vaccc.core.controller.BentoboxController;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.core.protocol.ProtocolParseCallback;
import de.gartetix.vaccc.core.protocol.GartetixProtocolBase;

import java.util.Collection;
import java.util.HashMap;

/**
 * Keeps every connected device in deviceHashMap, keyed by its Bluetooth MAC or by the fixed key
 * Constants.USB_ADDRESS for the one USB device. The field connection always holds the most
 * recently started connection of either kind.
 */
public class DeviceManager {

    private static final String TAG = DeviceManager.class.getSimpleName();

    /**
     * The device hasMap. Here are all connected devices saved.
     * The key is the mac address.
     */
    private HashMap<String, IDevice> deviceHashMap;

    /**
     * The local bluetooth adapter
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * The local usb manager
     */
    private UsbManager mUsbManager;

    private Context mContext;

    /**
     * The connection is a class, which has to manage the communication
     */
    IConnection connection;

    /**
     * Flag if the application is connecting
     */
    private boolean isConnecting;

    /**
     * Flag, if the application is discovering
     */
    private boolean isDiscovering;

    /**
     * This manager is responsible for the data exchange between devices.
     *
     * @param context The application context
     */
    public DeviceManager(final Context context) {
        // BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth, so the
        // discovery methods check for null first.
        this.mContext = context;
        // Wir holen uns den Bluetooth-Adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Wir holen uns den USB-Manager
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // initialize a new device HashMap
        deviceHashMap = new HashMap<>();
        // Register a new BroadcastReceiver for DeviceManager
        registerBroadcastReceiver();
    }

    /**
     * Connects the devices to the application
     *
     * @param address The corresponding mac address
     */
    public void connectDevice(final String address) {
        // The sentinel key selects USB and any other string is taken as a Bluetooth MAC. The
        // callbacks below use the connection started by this call, even after a later
        // connectDevice call has started another. After a request, the device only enters the map
        // once a device class frame of class 1 has been parsed.
        // Checks if the device is already connected
        if (deviceHashMap.containsKey(address)) {
            Log.d(TAG, "ERROR! Device already connected.");
        } else {
            isConnecting = true;
            // Wir verbinden mit dem Gerät anhand der DeviceMac folgendes:
            if (address.equals(Constants.USB_ADDRESS)) {
                // Da es ein USB-Device ist starten wir die UsbConnection
                connection = new UsbConnection(mContext);
            } else {
                // Da es ein Bluetooth-Device ist starten wir die BluetoothConnection
                connection = new BluetoothConnection();
            }
            final IConnection deviceConnection = connection;
            // Wir bauen das Protokoll anhand des Callbacks
            // Wenn wir den DeviceType bekommen erzeugen wir einen neuen Controller
            final GartetixProtocolBase protocol = new GartetixProtocolBase(
                    new ProtocolParseCallback() {
                        @Override
                        public void onProtocolParseSuccess(
                                final int frameType, final Object object) {
                            // Integer.toOctalString prints octal, so frame type 272 is logged as
                            // "420".
                            Log.d(TAG, "Frame type is" + Integer.toOctalString(frameType));
                            // 272 is the device class identification frame
                            if (frameType == GartetixProtocolBase.FRAME_CLASS) {
                                // In dieser Methode erzeugen wir den passenden DeviceController
                                createDevice((int) object, deviceConnection, address);
                                // This is posted for every device class, including classes that
                                // createDevice does not add.
                                EventBus.getDefault().post(new Events.IsConnecting(false, address));
                            }
                        }

                        @Override
                        public void onProtocolParseSuccess(
                                final int frameType, final Object object,
                                final int referenceNumber) {
                        }

                        @Override
                        public void onProtocolParseError(
                                final int errorState, final byte[] frameToSend) {
                            EventBus.getDefault().post(new Events.DeviceConnectionEvent(address,
                                    Events.DeviceConnectionEvent.Actions.ConnectionFailed));
                            deviceConnection.disconnect();
                            cleanUp(address);
                            isConnecting = false;
                        }
                    });
            // initialize the connection class, with the address and the callback method
            // to create the device
            connection.connect(address, new ConnectDeviceCallback() {
                @Override
                public void onDeviceConnected(final IDevice device) {
                    // The data callback is installed before the device class request is written,
                    // so the reply reaches the parser.
                    deviceConnection.setCallback(new DeviceDataCallback() {
                        @Override
                        public void onNewData(final byte[] data) {
                            //  As soon there are new data, run protocol parser with the byte array
                            protocol.analyse(data);
                        }

                        @Override
                        public void onRunError(final Exception e) {
                            EventBus.getDefault().post(new Events.DeviceConnectionEvent(address,
                                    Events.DeviceConnectionEvent.Actions.ConnectionFailed));
                            deviceConnection.disconnect();
                            cleanUp(address);
                            isConnecting = false;
                        }
                    });
                    // write the DeviceClass byte array
                    deviceConnection.write(protocol.getDeviceClass());
                }

                @Override
                public void onError(final String message) {
                    // Unlike the parse and run error paths, this path also posts
                    // IsConnecting(false).
                    EventBus.getDefault().post(new Events.DeviceConnectionEvent(address,
                            Events.DeviceConnectionEvent.Actions.ConnectionFailed));
                    EventBus.getDefault().post(new Events.IsConnecting(false, address));
                    cleanUp(address);
                    isConnecting = false;
                }

                @Override
                public void onMetaDataCollected() {
                    // This only acts while the device is in the map and still flagged as fetching.
                    // That makes FetchingMetaDataFinished post once per fetch.
                    if (deviceHashMap.containsKey(address) && deviceHashMap.get(address).isFetchingMetadata()) {
                        deviceHashMap.get(address).setFetchingMetadata(false);
                        Log.d(TAG, "Meta-Daten wurden \u00fcbertragen!");
                        EventBus.getDefault().post(new Events.FetchingMetaDataFinished(address));
                    }
                }
            });
        }
    }

    /**
     * Returns a device based on the MAC address.
     * The key is the MAC address.
     *
     * @param key The MAC address.
     * @return The device.
     */
    public IDevice getDevice(final String key) {
        // A null key is answered directly. Unknown keys also give null.
        if (key == null) {
            return null;
        } else {
            return deviceHashMap.get(key);
        }
    }

    /**
     * Returns a collection of all current connected devices.
     *
     * @return The collection.
     */
    public Collection<IDevice> getDevices() {
        // HashMap.values() is a live view backed by the map. It reflects later adds and removes,
        // and its iterator fails fast if the map changes during iteration.
        return deviceHashMap.values();
    }

    /**
     * Disconnects a device from the application
     *
     * @param DeviceMac The corresponding mac address of the device
     */
    public void disconnectDevice(final String DeviceMac) {
        // This only asks the connection to close. For Bluetooth, the map entry is removed later,
        // when ACTION_ACL_DISCONNECTED arrives.
        if (DeviceMac != null && deviceHashMap.containsKey(DeviceMac)) {
            deviceHashMap.get(DeviceMac).getConnection().disconnect();
        }
    }

    /**
     * Starts the Bluetooth discovery. Cancels first any existing discovery and
     * then requests a new one.
     */
    public void startDiscovery() {
        // Does nothing without an enabled adapter. The isDiscovering flag is not set here; only
        // the DISCOVERY_STARTED and FINISHED broadcasts change it.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Attempts to cancel the discovery.
     */
    public void cancelDiscovery() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Checks if the device has an enabled bluetooth adapter
     *
     * @return true, if there is a bluetooth adapter and it is enabled
     */
    public boolean isBluetoothEnabled() {
        return !(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled());
    }

    /**
     * Checks if if the manager is actual in connecting state
     *
     * @return Returns true, if the manager is connecting with a device
     */
    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Checks if the DeviceManager is actual in discovery state
     *
     * @return Returns true if the DeviceManager is searching for a new device
     */
    public boolean isDiscovering() {
        return isDiscovering;
    }

    /**
     * Changes the flag "isDiscovering".
     *
     * @param discovering The new status
     */
    public void setIsDiscovering(final boolean discovering) {
        // Posts an event on every call, even when the value is unchanged, so callers check the
        // flag first.
        this.isDiscovering = discovering;
        EventBus.getDefault().post(new Events.DiscoveryStateChangedEvent(discovering));
    }

    /**
     * Provides the number of current connected devices.
     *
     * @return The number of current connected devices.
     */
    public int getDeviceCount() {
        return deviceHashMap.size();
    }

    /**
     * Registers the BroadcastReceiver for the DeviceManager
     */
    private void registerBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // USB
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // This custom action must match the PendingIntent built in onBroadcastEvent and the check
        // at its end.
        intentFilter.addAction(Constants.ACTION_USB_PERMISSION);
        // BluetoothDevice.ACTION_PAIRING_REQUEST is public only from API 19 (KitKat).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        }
        final BroadcastReceiver deviceManagerBcReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                onBroadcastEvent(intent);
            }
        };
        mContext.registerReceiver(deviceManagerBcReceiver, intentFilter);
    }

    /**
     * Each branch tests a different action, so at most one matches. The early return in the
     * ACTION_FOUND branch therefore skips nothing else.
     */
    private void onBroadcastEvent(final Intent intent) {
        final String action = intent.getAction();
        // Ein neues Bluetooth-Device wurde durch den Scan gefunden
        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Scan results without a name or an address are not reported.
            if (device.getName() != null && !device.getName().isEmpty()
                    && device.getAddress() != null && !device.getAddress().isEmpty()) {
                // A scanned box whose MAC equals that of the Bentobox already connected over USB
                // is not offered again over Bluetooth.
                if (deviceHashMap.containsKey(Constants.USB_ADDRESS)) {
                    final IDevice d = deviceHashMap.get(Constants.USB_ADDRESS);
                    if (d instanceof BentoboxController) {
                        final BentoboxController bentoboxController = (BentoboxController) d;
                        if (bentoboxController.getMacAddressFromDevice().equals(device.getAddress())) {
                            return;
                        }
                    }
                }
                final Events.DeviceFoundEvent event = new Events.DeviceFoundEvent(
                        device.getName(),
                        device.getAddress(),
                        device.getBondState() == BluetoothDevice.BOND_BONDED);
                EventBus.getDefault().post(event);
            }
        }

        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            setIsDiscovering(true);
        }
        // The isDiscovering guard keeps a finish without a matching start from posting a second
        // state event.
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED) && isDiscovering) {
            setIsDiscovering(false);
        }
        // Bluetooth-Status hat sich geändert
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Only a Bluetooth connection is closed here; a USB connection started last stays open.
            // Other Bluetooth links end when the adapter closes their sockets.
            if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                if (isDiscovering()) {
                    setIsDiscovering(false);
                }
                if (connection instanceof BluetoothConnection) {
                    connection.disconnect();
                }
            }
            if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                EventBus.getDefault().post(new Events.BluetoothTurnedOff(true));
                if (isDiscovering()) {
                    setIsDiscovering(false);
                }
                if (connection instanceof BluetoothConnection) {
                    connection.disconnect();
                }
            }
        }
        // Bluetooth-Device wurde physikalisch getrennt oder hat die Reichweite verlassen
        if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            final BluetoothDevice disconnectedDevice = intent.getParcelableExtra(
                    BluetoothDevice.EXTRA_DEVICE);
            // The address is removed and Removed is posted even if it was never in the map. The
            // isConnecting field is left unchanged.
            EventBus.getDefault().post(new Events.IsConnecting(false,
                    disconnectedDevice.getAddress()));
            deviceHashMap.remove(disconnectedDevice.getAddress());
            EventBus.getDefault().post(
                    new Events.DeviceConnectionEvent(disconnectedDevice.getAddress(),
                            Events.DeviceConnectionEvent.Actions.Removed));
        }
        // Der Bluetooth-Verbindungsstatus hat sich geändert
        if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                    BluetoothAdapter.ERROR);
            switch (state) {
                default:
                    break;
            }
        }
        // Ein USB-Device wurde gefunden
        if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            // "device" is the value of UsbManager.EXTRA_DEVICE.
            final UsbDevice usbDevice = intent.getParcelableExtra("device");
            // Only the supported USB product and vendor ids are accepted
            if (usbDevice.getProductId() == Constants.USB_PRODUCT_ID
                    && usbDevice.getVendorId() == Constants.USB_VENDOR_ID) {
                // The permission result comes back as a broadcast with the custom action, handled
                // at the end of this method.
                final PendingIntent mPermissionIntent = PendingIntent
                        .getBroadcast(mContext, 0, new Intent(
                                Constants.ACTION_USB_PERMISSION), 0);
                mUsbManager.requestPermission(usbDevice, mPermissionIntent);
            } else {
                Toast.makeText(mContext, R.string.device_not_supported, Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // Ein USB-Devices wurde entfernt
        if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            // Only one USB device is kept, under the fixed key, so any detach removes that entry.
            if (deviceHashMap.containsKey(Constants.USB_ADDRESS)) {
                final IDevice usbDevice = deviceHashMap.remove(Constants.USB_ADDRESS);
                // A failing disconnect is only logged, and Removed is still posted.
                try {
                    usbDevice.getConnection().disconnect();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(
                        new Events.DeviceConnectionEvent(Constants.USB_ADDRESS,
                                Events.DeviceConnectionEvent.Actions.Removed));
            }
        }
        if (action.equals(Constants.ACTION_USB_PERMISSION)) {
            final UsbDevice usbDevice = intent.getParcelableExtra("device");
            // A missing EXTRA_PERMISSION_GRANTED counts as denied.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    && usbDevice != null) {
                connectDevice(Constants.USB_ADDRESS);
            }
        }
    }

    /**
     * With the device class, the corresponding device will created
     *
     * @param deviceClass First byte of the device
     * @param connection  this is the connection object
     * @param address     the mac address or the usb address key
     */
    private void createDevice(final int deviceClass, final IConnection connection,
                              final String address) {
        // Device class 1 is a Bentobox
        if (deviceClass == 1) {
            // Only class 1 creates a device. Any other class leaves the map unchanged and
            // isConnecting true.
            final BentoboxController controller = new BentoboxController(
                    connection, address);
            // The controller becomes the connection's data callback, taking over from the callback
            // that fed the protocol parser.
            connection.setCallback(controller);
            deviceHashMap.put(address, controller);
            EventBus.getDefault().post(new Events.DeviceConnectionEvent(address,
                    Events.DeviceConnectionEvent.Actions.Added));
            isConnecting = false;
        }
    }

    /**
     * If something goes wrong during the connection process, the device is removed again
     *
     * @param DeviceMac The corresponding mac address of the device
     */
    private void cleanUp(final String DeviceMac) {
        // This only drops the map entry; it does not disconnect. An absent key has no effect.
        if (deviceHashMap.containsKey(DeviceMac)) {
            deviceHashMap.remove(DeviceMac);
        }
    }
}
