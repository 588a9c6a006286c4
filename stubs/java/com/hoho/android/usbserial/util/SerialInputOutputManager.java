// Stand-in for usb-serial-for-android's SerialInputOutputManager, written for this app: only the
// members the app calls.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a serial port in a loop on the thread that runs it (the app submits it to an executor)
 * and hands each non-empty read to the listener, until stop() is called or a read fails.
 */
public class SerialInputOutputManager implements Runnable {

    private static final int BUFFER_SIZE = 64;
    private static final int READ_TIMEOUT = 200;
    /** Pause after a read that returned nothing, so an idle port does not keep the CPU busy. */
    private static final int IDLE_SLEEP = 15;

    public interface Listener {

        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean stopped;
    /** The running thread while it waits in a read, else null. */
    private volatile Thread readingThread;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    /**
     * Ends the loop. A thread waiting in a read is interrupted, so a read that cannot time out
     * by itself gives up.
     */
    public void stop() {
        stopped = true;
        Thread thread = readingThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (!stopped) {
                int length;
                readingThread = Thread.currentThread();
                try {
                    length = port.read(buffer, READ_TIMEOUT);
                } finally {
                    readingThread = null;
                }
                if (length > 0) {
                    listener.onNewData(Arrays.copyOf(buffer, length));
                } else {
                    try {
                        Thread.sleep(IDLE_SLEEP);
                    } catch (InterruptedException e) {
                        // Ends the pause early; the loop condition decides whether to go on.
                    }
                }
            }
        } catch (IOException e) {
            listener.onRunError(e);
        } finally {
            // Clear an interrupt from stop() that came after the read, so it does not reach the
            // executor's next task.
            Thread.interrupted();
        }
    }
}
