/*
 * Common view of a connected device: identity strings, device class, channel map, connection, and
 * a metadata-fetching flag that callers can read and set.
 */
package de.gartetix.vaccc.core.controller;

import de.gartetix.vaccc.core.connection.IConnection;
import de.gartetix.vaccc.core.model.domain.ChannelItem;

import java.util.HashMap;

public interface IDevice {

    String getMacAddress();

    String getDeviceName();

    String getSoftwareVersion();

    String getSerialNumber();

    int getDeviceClass();

    HashMap<Integer, ChannelItem> getChannels();

    IConnection getConnection();

    boolean isFetchingMetadata();

    void setFetchingMetadata(boolean fetchingMetadata);
}
