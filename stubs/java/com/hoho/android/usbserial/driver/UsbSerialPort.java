// Stand-in for usb-serial-for-android's UsbSerialPort, written for this app: only the members the
// app and SerialInputOutputManager call.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB serial device.
 */
public interface UsbSerialPort {

    UsbSerialDriver getDriver();

    /**
     * Opens the port on a connection from UsbManager.openDevice. The port owns the connection
     * from then on and closes it in close().
     */
    void open(UsbDeviceConnection connection) throws IOException;

    /**
     * Sets the line parameters. Parity: 0 none, 1 odd, 2 even, 3 mark, 4 space. Stop bits: 1 or 2.
     */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /**
     * Writes all of the data, or throws.
     */
    void write(byte[] data, int timeoutMillis) throws IOException;

    /**
     * Reads into the buffer and returns the number of bytes read, 0 if none were read.
     */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
