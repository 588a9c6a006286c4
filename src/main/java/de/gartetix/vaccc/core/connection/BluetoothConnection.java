/*
 * Talks to a device over a Bluetooth RFCOMM socket with two background loops that share one stop
 * flag. connect() opens the socket off the UI thread and, on success, starts a receiver loop and a
 * sender loop. The receiver reads fixed 24-byte frames and posts them to the data callback. The
 * sender drains two queues: frames from write() go out one at a time, each waiting for a received
 * frame or a timeout before the next, and unanswered ones are queued again until too many retries
 * drop the link. Frames from unsafeWrite() are sent without waiting and are only accepted while no
 * write() frame is queued.
 */
package de.gartetix.vaccc.core.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.Handler;

import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

public class BluetoothConnection implements IConnection
{
    /**
     * True from sending a write() frame until any 24-byte frame arrives or the wait times out;
     * while it is set, neither queue is sent from.
     */
    private volatile boolean isBusy;
    /**
     * The awaited frame sent most recently, kept so that a timeout can queue it again.
     */
    private byte[] lastSendFrame;
    /**
     * Sender ticks spent waiting for the current answer; reset when a frame arrives or the wait
     * times out.
     */
    private volatile int busyCounter = 0;
    /**
     * Timeouts in a row with no frame received; any received frame resets it to zero.
     */
    private volatile int resendCounter = 0;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothSocket mBluetoothSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private volatile boolean stopThread;

    /**
     * Counted in sender ticks, not time units: busyCounter must climb from 0 to 10 first, so a
     * wait ends on the eleventh tick after the send, and each tick sleeps Constants.THREAD_SLEEP.
     */
    private final int TIMEOUT = 10;
    /**
     * The test is resendCounter > 20 after requeueing, so 21 timeouts requeue and count, and the
     * 22nd requeues once more and then disconnects.
     */
    private final int MAX_RESENDS = 20;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Frames from unsafeWrite(); sending them leaves isBusy unset, so they are never awaited or
     * resent.
     */
    private volatile LinkedBlockingDeque<byte[]> outData;
    /**
     * Frames from write(); the sender takes from here first, so outData is only sent once this
     * queue is empty.
     */
    private volatile LinkedBlockingDeque<byte[]> metaData;
    private DeviceDataCallback mCallback;
    private ConnectDeviceCallback connectDeviceCallback;

    public BluetoothConnection()
    {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        outData = new LinkedBlockingDeque<>();
        metaData = new LinkedBlockingDeque<>();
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
        // Returns at once; the outcome reaches callback on the UI thread through onPostExecute.
        new ConnectAsyncTask().execute(address);
    }

    @Override
    public void disconnect()
    {
        // Setting the flag first ends both loops and makes lost() stay silent when the closes
        // below make a pending read or write fail.
        stopThread = true;
        try
        {
            // If connect() never succeeded the streams are null, and the NullPointerException
            // branch below only prints the error.
            mOutputStream.close();
            mInputStream.close();
            mBluetoothSocket.close();
        }
        catch(IOException e)
        {
            // After a failed stream close the socket is still closed directly, then the error goes
            // to the data callback.
            try
            {
                mBluetoothSocket.close();
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
            }

            mCallback.onRunError(e);
        }
        catch(NullPointerException npe)
        {
            npe.printStackTrace();
        }
    }

    /**
     * Opens the socket on a worker thread because connecting blocks; the result says whether both
     * streams were obtained.
     */
    private class ConnectAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // Every attempt begins with a five-second pause, so the callback comes at least
                // that late.
                Thread.sleep(5000);

                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                // params[0] is the address given to connect(); a malformed one makes
                // getRemoteDevice throw, which ends in the catch below.
                mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(params[0]);
                mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                mBluetoothSocket.connect();
                mOutputStream = mBluetoothSocket.getOutputStream();
                mInputStream = mBluetoothSocket.getInputStream();
            }
            catch(Exception e)
            {
                e.printStackTrace();

                // The socket may be null here if the failure came before it was created; failures
                // of this close are only printed and logged.
                try
                {
                    mBluetoothSocket.close();
                    if(e.getCause() != null)
                    {
                        GartetixApp.getInstance().getLogger().writeData(e.getCause().toString());
                    }
                }
                catch(Exception e1)
                {
                    e1.printStackTrace();
                    if(e1.getCause() != null)
                    {
                        GartetixApp.getInstance().getLogger().writeData(e1.getCause().toString());
                    }
                }

                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean connected)
        {
            // The loops start only after both streams exist, and on this UI thread so the
            // receiver's Handler is bound to it.
            if(connected)
            {
                // This class builds no IDevice, so callers receive null.
                connectDeviceCallback.onDeviceConnected(null);
                startReceiverThread();
                startSendingThread();
            }
            else
            {
                connectDeviceCallback.onError("Ein Fehler ist aufgetreten.");
            }
        }
    }

    @Override
    public void write(byte[] data)
    {
        write(data, true);
    }

    /**
     * append=false puts the frame at the head of metaData; the sender uses this to resend an
     * unanswered frame before anything else.
     */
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

    /**
     * The frame is dropped without notice while any write() frame is queued; a frame already taken
     * and awaiting its answer does not count, and outData then waits until isBusy clears.
     */
    @Override
    public void unsafeWrite(byte[] data, boolean append)
    {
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
     * Ends both loops after a read or write error. Unless disconnect() set the flag first, the
     * link is closed (which sets it) and the connect callback is told that it is lost.
     */
    private synchronized void lost()
    {
        // Being synchronized with this check, when both loops fail together only the first
        // reports; the second finds the flag already set by disconnect().
        if(!stopThread)
        {
            disconnect();
            connectDeviceCallback.onError("Verbindung unterbrochen.");
        }
    }

    private void startReceiverThread()
    {
        // Created on the calling thread, the UI thread via onPostExecute, so posted frames are
        // delivered there.
        final Handler handler = new Handler();
        stopThread = false;
        Thread receiverThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while(!Thread.currentThread().isInterrupted() && !stopThread)
                {
                    try
                    {
                        // Polling available() instead of blocking in read() lets the loop see
                        // stopThread on every tick.
                        int bytesAvailable = mInputStream.available();

                        // Only whole frames are read: with 30 bytes available one frame of 24 is
                        // taken and 6 wait; with 20 nothing is read this tick.
                        if(bytesAvailable >= 24)
                        {
                            final byte[] data = new byte[24];
                            mInputStream.read(data);
                            // Any frame counts as the answer to the awaited one, so the wait ends
                            // and both counters restart.
                            isBusy = false;
                            busyCounter = 0;
                            resendCounter = 0;
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Each frame has its own array, so the UI-thread callback
                                    // cannot see a later frame's bytes.
                                    mCallback.onNewData(data);
                                }
                            });
                        }
                    }
                    catch(IOException e)
                    {
                        // A read error ends both loops because they share the flag. Unless a
                        // disconnect came first, the link is closed and reported as lost.
                        lost();
                        e.printStackTrace();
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

        receiverThread.start();
    }

    private void startSendingThread()
    {
        stopThread = false;
        Thread sendingThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while(!Thread.currentThread().isInterrupted() && !stopThread)
                {
                    // An awaited frame is sent only when none is outstanding and the socket
                    // reports connected.
                    if(!isBusy && metaData.size() > 0 && mBluetoothSocket.isConnected())
                    {
                        isBusy = true;
                        try
                        {
                            lastSendFrame = metaData.poll();
                            // Fires on the sending thread once the last queued write() frame is
                            // taken, before it is written.
                            if(metaData.size() == 0)
                            {
                                connectDeviceCallback.onMetaDataCollected();
                            }
                            mOutputStream.write(lastSendFrame);
                        }
                        catch(IOException e)
                        {
                            lost();
                            e.printStackTrace();
                        }
                    }
                    else if(!isBusy && outData.size() > 0 && mBluetoothSocket.isConnected())
                    {
                        try
                        {
                            // isBusy stays false here, so the next tick may send again at once.
                            mOutputStream.write(outData.poll());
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
                            // Example: after 21 timeouts resendCounter is 21, so the 22nd timeout
                            // disconnects, leaving the frame it just requeued in metaData.
                            if(resendCounter > MAX_RESENDS)
                            {
                                resendCounter = 0;
                                // disconnect() is called directly rather than lost(), so this is
                                // the only message the callback receives.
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
