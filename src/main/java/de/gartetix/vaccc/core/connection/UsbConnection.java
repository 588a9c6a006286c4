/*
 * Talks to a USB serial adapter through the usb-serial library, with the same queues and
 * answer-wait rules as the Bluetooth link. connect() ignores its address, probes for serial
 * drivers on a worker thread and opens the first port found at 19200 baud. Incoming bytes arrive
 * through a SerialInputOutputManager listener running on a single-thread executor; they are
 * buffered, cut into 24-byte frames and posted to the main thread. A sending loop drains the
 * awaited and unawaited queues, and disconnect() stops the reader, ends the loop and closes the
 * port.
 */
package de.gartetix.vaccc.core.connection;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import de.gartetix.vaccc.core.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class UsbConnection implements IConnection
{
    private final String TAG = UsbConnection.class.getSimpleName();
    /**
     * Milliseconds that each port write may block.
     */
    private final int WRITE_TIMEOUT = 1000;

    private UsbManager mManager;
    private UsbSerialPort mSerialPort;
    private SerialInputOutputManager mSerialIoManager;

    /**
     * A single worker thread, so a stopped I/O manager and its replacement never run at the same
     * time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so frames reach mCallback on the UI thread although they are read
     * on the executor thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True from sending a write() frame until a full 24-byte frame is assembled or the wait times
     * out.
     */
    private volatile boolean isBusy;
    /**
     * The awaited frame sent most recently, kept for requeueing after a timeout.
     */
    byte[] lastSendFrame;
    /**
     * Sending-loop ticks spent waiting for the current answer.
     */
    private volatile int busyCounter = 0;
    /**
     * Timeouts in a row with no frame assembled; any frame resets it.
     */
    private volatile int resendCounter = 0;

    private volatile boolean stopThread;

    /**
     * Counted in sending-loop ticks: as in the Bluetooth link, a wait ends on the eleventh tick
     * after the send.
     */
    private final int TIMEOUT = 10;
    /**
     * After requeueing, resendCounter > 20 is tested, so the 22nd timeout in a row disconnects.
     */
    private final int MAX_RESENDS = 20;
    /**
     * Bytes received but not yet part of a full frame; it is used only inside the listener's
     * onNewData.
     */
    private Queue<Byte> byteList = new LinkedList<>();

    /**
     * The default probe table plus the vendor and product IDs from Constants, mapped to the FTDI
     * driver so that device is recognised.
     */
    private ProbeTable pTable;

    private volatile LinkedBlockingDeque<byte[]> outData;
    private volatile LinkedBlockingDeque<byte[]> metaData;
    private DeviceDataCallback mCallback;
    private ConnectDeviceCallback connectDeviceCallback;

    public UsbConnection(Context context)
    {
        mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        outData = new LinkedBlockingDeque<>();
        metaData = new LinkedBlockingDeque<>();

        pTable = UsbSerialProber.getDefaultProbeTable();
        // Must happen before connecting, as the prober in ConnectAsyncTask is built from this
        // table.
        pTable.addProduct(Constants.USB_VENDOR_ID, Constants.USB_PRODUCT_ID, FtdiSerialDriver.class);
    }

    @Override
    public void setCallback(DeviceDataCallback callback)
    {
        mCallback = callback;
    }

    @Override
    public void connect(String address, ConnectDeviceCallback callback)
    {
        connectDeviceCallback = callback;
        // The address is not used; the first serial port found is opened.
        new ConnectAsyncTask().execute();
    }

    private class ConnectAsyncTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                // Finds a driver for each attached device that pTable matches.
                UsbSerialProber prober = new UsbSerialProber(pTable);
                List<UsbSerialDriver> drivers = prober.findAllDrivers(mManager);

                // Ports of all drivers are gathered, but only the first is used.
                List<UsbSerialPort> result = new ArrayList<>();
                for (final UsbSerialDriver driver : drivers)
                {
                    final List<UsbSerialPort> ports = driver.getPorts();
                    result.addAll(ports);
                }

                if(drivers.size() == 0)
                {
                }

                if(result.size() == 0)
                {
                }

                for(UsbDevice d : mManager.getDeviceList().values())
                {
                }

                // With no ports this get throws IndexOutOfBoundsException, which the outer catch
                // turns into a failed connect.
                mSerialPort = result.get(0);

                // A null connection fails the attempt without any exception being raised.
                UsbDeviceConnection connection = mManager.openDevice(mSerialPort.getDriver().getDevice());

                if (connection == null)
                {
                    return false;
                }
                else
                {
                    try
                    {
                        mSerialPort.open(connection);
                        // 19200 baud, 8 data bits, 1 stop bit, parity value 0.
                        mSerialPort.setParameters(19200, 8, 1, 0);
                    }
                    catch(IOException e)
                    {

                        e.printStackTrace();
                        // Reported on the worker thread, not the UI thread, so mCallback must
                        // already be set.
                        mCallback.onRunError(e);

                        try
                        {
                            mSerialPort.close();
                        }
                        catch (IOException e2)
                        {
                            e.printStackTrace();
                            mCallback.onRunError(e2);
                        }

                        // Cleared so that disconnect() and startIoManager() skip the port.
                        mSerialPort = null;
                        return false;
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean connected)
        {
            if(connected)
            {
                connectDeviceCallback.onDeviceConnected(null);
                // Reading runs through the I/O manager, so there is no separate receiver loop
                // here.
                onDeviceStateChange();
                startSendingThread();
            }
            else
            {
                connectDeviceCallback.onError("Fehler");
            }
        }
    }

    public void disconnect()
    {
        // The reader is stopped before the port closes; setting stopThread ends the sending loop
        // and makes lost() stay silent for write errors the close causes.
        stopIoManager();
        stopThread = true;
        // Closing the port also closes its USB device connection.
        if (mSerialPort != null)
        {
            try
            {
                mSerialPort.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * stop() asks the manager to leave its read loop; the field is cleared so a later call does
     * nothing.
     */
    private void stopIoManager() {
        if (mSerialIoManager != null) {
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

    /**
     * Needs an open mSerialPort; the manager reads it on mExecutor and hands each chunk to
     * mListener.
     */
    private void startIoManager() {
        if (mSerialPort != null) {
            mSerialIoManager = new SerialInputOutputManager(mSerialPort, mListener);
            mExecutor.submit(mSerialIoManager);
        }
    }

    /**
     * Replaces any running manager with a new one.
     */
    private void onDeviceStateChange() {
        stopIoManager();
        startIoManager();
    }

    /**
     * Called by the I/O manager on the executor thread for each chunk read, and for its read
     * errors.
     */
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener()
    {
        @Override
        public void onNewData(byte[] bytes)
        {
            // Every complete frame is taken, and any surplus waits for the next call. Example: 54
            // bytes arrive, giving two frames with 6 bytes kept; the next 18 bytes make up 24 for
            // another frame.
            List<Byte> tmpList = new ArrayList<>();
            // A boxed copy of the chunk, so it can be appended to byteList in one call.
            for(byte b : bytes){
                tmpList.add(b);
            }

            // Buffer incoming bytes and hand out each 24-byte frame once available
            byteList.addAll(tmpList);

            while(byteList.size() >= 24)
            {
                final byte[] data = new byte[24];
                for(int j = 0; j < 24; j++)
                {
                    // The loop condition guarantees 24 queued bytes, so poll never returns null
                    // here.
                    data[j] = byteList.poll();
                }

                // Assembling any frame ends the wait for an answer, as in the Bluetooth link.
                isBusy = false;
                busyCounter = 0;
                resendCounter = 0;
                // Posts to the UI thread, as the Bluetooth version does.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mCallback.onNewData(data);
                    }
                });
            }
        }

        @Override
        public void onRunError(Exception e)
        {
            // Read errors are only passed on; they neither call lost() nor stop the sending loop.
            mCallback.onRunError(e);
        }
    };

    @Override
    public void write(byte[] data)
    {
        write(data, true);
    }

    @Override
    public void write(byte[] data, boolean append)
    {
        if(append)
        {
            metaData.add(data);
        }
        else
        {
            metaData.addFirst(data);
        }
    }

    @Override
    public void unsafeWrite(byte[] data)
    {
        unsafeWrite(data, true);
    }

    @Override
    public void unsafeWrite(byte[] data, boolean append)
    {
        // The frame is dropped without notice while any write() frame is queued; otherwise it goes
        // to the tail, or to the head when append is false.
        if(metaData.size()  < 1)
        {
            if(append)
            {
                outData.add(data);
            }
            else
            {
                outData.addFirst(data);
            }
        }
    }

    /**
     * Ends the sending loop after a write error. Unless disconnect() set the flag first, the link
     * is closed (which sets it) and the connect callback is told that it is lost.
     */
    private synchronized void lost()
    {
        // Synchronized with this check, so only the first of several failing writes reports the
        // loss.
        if(!stopThread)
        {
            disconnect();
            connectDeviceCallback.onError("Verbindung unterbrochen.");
        }
    }

    private void startSendingThread()
    {
        // A wait left over from an earlier connection would otherwise hold off sending until it
        // timed out.
        isBusy = false;
        stopThread = false;
        Thread sendingThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while(!Thread.currentThread().isInterrupted() && !stopThread)
                {
                    // Sends only when no answer is awaited; a failed write goes to lost().
                    if(!isBusy && metaData.size() > 0)
                    {
                        isBusy = true;
                        try
                        {
                            lastSendFrame = metaData.poll();
                            mSerialPort.write(lastSendFrame, WRITE_TIMEOUT);
                            // Unlike the Bluetooth link, this fires only after the last queued
                            // frame is written, and on the sending thread.
                            if(metaData.size() == 0)
                            {
                                connectDeviceCallback.onMetaDataCollected();
                            }
                        }
                        catch(IOException e)
                        {
                            lost();
                            e.printStackTrace();
                        }
                    }
                    else if(!isBusy && outData.size() > 0)
                    {
                        try
                        {
                            // isBusy stays false, so nothing is awaited or resent for this frame.
                            mSerialPort.write(outData.poll(), WRITE_TIMEOUT);
                        }
                        catch(IOException e)
                        {
                            lost();
                            e.printStackTrace();
                        }
                    }
                    else if(isBusy)
                    {
                        // Still waiting; see TIMEOUT for the tick count.
                        if(busyCounter < TIMEOUT)
                        {
                            busyCounter++;
                        }
                        else
                        {
                            // No answer in time: queue the last frame again at the front
                            busyCounter = 0;
                            isBusy = false;
                            write(lastSendFrame, false);
                            // Example: 21 timeouts raise resendCounter to 21, so the 22nd
                            // disconnects with that frame requeued once more.
                            if(resendCounter > MAX_RESENDS)
                            {
                                resendCounter = 0;
                                // disconnect() is called directly, so lost() adds no second
                                // message.
                                disconnect();
                                connectDeviceCallback.onError("Gerät antwortet nicht. Verbindung wird getrennt.");
                            }
                            else
                            {
                                resendCounter++;
                            }
                        }
                    }

                    try
                    {
                        Thread.sleep(Constants.THREAD_SLEEP);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        sendingThread.start();
    }
}
