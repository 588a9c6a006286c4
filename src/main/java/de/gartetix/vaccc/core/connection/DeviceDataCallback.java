/*
 * Receives each 24-byte frame read from a link, and link errors.
 */
package de.gartetix.vaccc.core.connection;

public interface DeviceDataCallback
{
    public void onNewData(byte[] data);
    public void onRunError(Exception e);
}
