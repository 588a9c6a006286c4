/*
 * A list row for a connected device. The name, serial number and icon are fixed at construction,
 * while the position and MAC address can be changed later.
 */
package de.gartetix.vaccc.core.model.view;

public class ConnectedDevice extends ListEntry {

    private String deviceName;
    private String serialNumber;
    /**
     * An int passed through unchanged from the caller and returned by getIcon.
     */
    private int icon;
    /**
     * Not set by the constructor, so it reads 0 until setPos is called.
     */
    private int pos;
    private String macAddress;

    public ConnectedDevice(String deviceName, String serialNumber, int icon, String macAddress) {
        this.deviceName = deviceName;
        this.serialNumber = serialNumber;
        this.icon = icon;
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getIcon() {
        return icon;
    }

    public int getPos() {
        return pos;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
