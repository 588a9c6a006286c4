/*
 * Shared contract of the Bluetooth and USB links: callbacks, asynchronous connect, disconnect, and
 * queuing frames as awaited or unawaited writes.
 */
package de.gartetix.vaccc.core.connection;

public interface IConnection
{
    public void setCallback(DeviceDataCallback callback);
    public void connect(String address, ConnectDeviceCallback callback);
    public void disconnect();
    public void write(byte[] data);
    public void write(byte[] data, boolean append);
    public void unsafeWrite(byte[] data);
    public void unsafeWrite(byte[] data, boolean append);
}
