/*
 * Receives a link's connect success, error messages and the emptying of the awaited-frame queue.
 */
package de.gartetix.vaccc.core.connection;

import de.gartetix.vaccc.core.controller.IDevice;

public interface ConnectDeviceCallback
{
    public void onDeviceConnected(IDevice device);

    public void onError(String errMsg);

    public void onMetaDataCollected();
}
