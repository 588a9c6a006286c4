// A remote Bluetooth device seen by the phone (see Phone): its RFCOMM socket reaches the stand-in.
package de.gartetix.vaccc.phone;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class PhoneBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // a fresh socket for each connection (Robolectric's own hands out one socket for all)
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Phone.link(device, socket);
        return socket;
    }
}
