// The phone's Bluetooth adapter (see Phone): on, and a discovery that announces what is in range.
package de.gartetix.vaccc.phone;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class PhoneBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        super.startDiscovery();
        Phone.startDiscovery();
        return true;
    }

    @Implementation
    @Override
    protected boolean cancelDiscovery() {
        if (isDiscovering()) {
            Phone.cancelDiscovery();
        }
        return true;
    }

    void discoveryFinished() {
        super.cancelDiscovery();
    }
}
