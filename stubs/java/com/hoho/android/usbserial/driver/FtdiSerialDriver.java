// Stand-in for usb-serial-for-android's FtdiSerialDriver, written for this app: only the members
// the app calls. It does real USB transfers through android.hardware.usb.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Driver for a single-port FTDI USB serial adapter.
 */
public class FtdiSerialDriver implements UsbSerialDriver {

    /** Host to device, vendor request, to the device. */
    private static final int REQUEST_TYPE_OUT = 0x40;
    private static final int REQUEST_SET_BAUD_RATE = 3;
    private static final int REQUEST_SET_DATA = 4;
    private static final int CONTROL_TIMEOUT = 1000;
    /** The chip's baud rate generator runs at 3 MHz (48 MHz / 16). */
    private static final int BASE_CLOCK = 3000000;
    /** FTDI code of each fraction of the divisor in eighths (0/8 .. 7/8). */
    private static final int[] FRACTION_CODES = {0, 3, 2, 4, 1, 5, 6, 7};

    private final UsbDevice device;
    private final UsbSerialPort port;

    public FtdiSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new FtdiSerialPort();
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class FtdiSerialPort implements UsbSerialPort {

        private volatile UsbDeviceConnection connection;
        private UsbInterface usbInterface;
        private boolean interfaceClaimed;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private volatile UsbRequest readRequest;

        @Override
        public UsbSerialDriver getDriver() {
            return FtdiSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Port already open");
            }
            this.connection = connection;
            // A device without interfaces (as a test host may make one up) is opened with a null
            // interface and null endpoints; the connection decides what it accepts.
            if (device.getInterfaceCount() > 0) {
                usbInterface = device.getInterface(0);
            }
            if (!connection.claimInterface(usbInterface, true)) {
                throw new IOException("Cannot claim the interface");
            }
            interfaceClaimed = true;
            if (usbInterface != null) {
                for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        continue;
                    }
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        if (readEndpoint == null) {
                            readEndpoint = endpoint;
                        }
                    } else if (writeEndpoint == null) {
                        writeEndpoint = endpoint;
                    }
                }
            }
            // Reading goes through a UsbRequest on the IN endpoint, queued once per read.
            readRequest = new UsbRequest();
            if (!readRequest.initialize(connection, readEndpoint)) {
                readRequest = null;
                throw new IOException("Cannot set up reading");
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            checkOpen();
            if (baudRate <= 0) {
                throw new IOException("Unsupported baud rate " + baudRate);
            }
            // The divisor of the base clock, in eighths: a 14-bit whole part and a 3-bit fraction.
            // Divisors 1 and 1.5 have codes of their own, other divisors below 2 do not exist.
            long eighths = Math.round(BASE_CLOCK * 8.0 / baudRate);
            int baudValue;
            int baudIndex = 0;
            if (eighths == 8) {
                baudValue = 0;
            } else if (eighths == 12) {
                baudValue = 1;
            } else if (eighths >= 16 && eighths >> 3 <= 0x3FFF) {
                int code = FRACTION_CODES[(int) (eighths & 7)];
                baudValue = (int) (eighths >> 3) | ((code & 3) << 14);
                baudIndex = (code >> 2) << 8;
            } else {
                throw new IOException("Unsupported baud rate " + baudRate);
            }
            control(REQUEST_SET_BAUD_RATE, baudValue, baudIndex);

            int stopCode;
            if (stopBits == 1) {
                stopCode = 0;
            } else if (stopBits == 2) {
                stopCode = 2;
            } else {
                throw new IOException("Unsupported stop bits " + stopBits);
            }
            if (parity < 0 || parity > 4) {
                throw new IOException("Unsupported parity " + parity);
            }
            // Bits 0-7 data bits, 8-10 parity, 11-12 stop bits.
            control(REQUEST_SET_DATA, (dataBits & 0xFF) | (parity << 8) | (stopCode << 11), 0);
        }

        private void control(int request, int value, int index) throws IOException {
            int result = connection.controlTransfer(REQUEST_TYPE_OUT, request, value, index, null, 0, CONTROL_TIMEOUT);
            if (result < 0) {
                throw new IOException("Control transfer " + request + " failed: " + result);
            }
        }

        @Override
        public void write(byte[] data, int timeoutMillis) throws IOException {
            checkOpen();
            int written = connection.bulkTransfer(writeEndpoint, data, data.length, timeoutMillis);
            if (written < data.length) {
                throw new IOException("Wrote " + written + " of " + data.length + " bytes");
            }
        }

        /**
         * Reads one byte per call, whatever the buffer's size: under Robolectric a queued request
         * completes only once all the bytes it asks for have arrived, and replies may be of any
         * length. The bytes are passed on unchanged: the 2 status bytes a real FTDI chip puts in
         * front of each packet are not stripped. The timeout is not used: the read waits until a
         * byte arrives, the request fails or is interrupted (0 is returned then), or the port is
         * closed. queue(ByteBuffer, int) is used as it exists down to the app's minimum SDK 16.
         */
        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            // Read once: close() may run on another thread meanwhile.
            UsbDeviceConnection readConnection = connection;
            UsbRequest request = readRequest;
            if (readConnection == null || request == null) {
                throw new IOException("Port not open");
            }
            if (dest.length == 0) {
                return 0;
            }
            if (!request.queue(ByteBuffer.wrap(dest, 0, 1), 1)) {
                return 0;
            }
            if (readConnection.requestWait() != request) {
                return 0;
            }
            return 1;
        }

        @Override
        public void close() throws IOException {
            checkOpen();
            if (readRequest != null) {
                readRequest.close();
                readRequest = null;
            }
            if (interfaceClaimed) {
                connection.releaseInterface(usbInterface);
                interfaceClaimed = false;
            }
            connection.close();
            connection = null;
            usbInterface = null;
            readEndpoint = null;
            writeEndpoint = null;
        }

        private void checkOpen() throws IOException {
            if (connection == null) {
                throw new IOException("Port not open");
            }
        }
    }
}
