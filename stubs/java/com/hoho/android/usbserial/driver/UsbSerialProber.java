// Stand-in for usb-serial-for-android's UsbSerialProber, written for this app: only the members
// the app calls.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the attached USB devices that a ProbeTable names and creates their drivers.
 */
public class UsbSerialProber {

    private final ProbeTable probeTable;

    public UsbSerialProber(ProbeTable probeTable) {
        this.probeTable = probeTable;
    }

    /**
     * Returns a new table. It starts empty: the app adds the devices it serves.
     */
    public static ProbeTable getDefaultProbeTable() {
        return new ProbeTable();
    }

    /**
     * Returns one driver for each attached device whose vendor and product ID the table holds,
     * created through the driver class's (UsbDevice) constructor.
     */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> result = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            Class<? extends UsbSerialDriver> driverClass = probeTable.findDriver(device);
            if (driverClass != null) {
                result.add(createDriver(driverClass, device));
            }
        }
        return result;
    }

    private static UsbSerialDriver createDriver(Class<? extends UsbSerialDriver> driverClass, UsbDevice device) {
        try {
            return driverClass.getConstructor(UsbDevice.class).newInstance(device);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Cannot create driver " + driverClass.getName(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Cannot create driver " + driverClass.getName(), e.getCause());
        }
    }
}
