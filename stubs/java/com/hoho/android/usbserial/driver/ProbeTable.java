// Stand-in for usb-serial-for-android's ProbeTable, written for this app: only the members the
// app calls, plus the lookup UsbSerialProber needs.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a USB vendor and product ID pair to the driver class that serves such a device.
 */
public class ProbeTable {

    private final Map<Integer, Class<? extends UsbSerialDriver>> drivers = new HashMap<>();

    public void addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        drivers.put(key(vendorId, productId), driverClass);
    }

    /**
     * Returns the driver class for the device's vendor and product ID, or null if none was added.
     */
    Class<? extends UsbSerialDriver> findDriver(UsbDevice device) {
        return drivers.get(key(device.getVendorId(), device.getProductId()));
    }

    private static int key(int vendorId, int productId) {
        // Both IDs are 16-bit values.
        return ((vendorId & 0xFFFF) << 16) | (productId & 0xFFFF);
    }
}
