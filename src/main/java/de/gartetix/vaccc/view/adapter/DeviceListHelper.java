/*
 * Keeps device entries in three sections (connected, paired, new) and flattens them in that order
 * into the list the adapter shows. Each section starts with its own category header once it holds
 * an entry. addDevice and removeDevice return the positions that changed in that flattened list.
 * Other methods reset progress flags, clear sections, or rebuild the connected section from the
 * app's device manager.
 */
package de.gartetix.vaccc.view.adapter;

import android.content.Context;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.view.AvailableDevice;
import de.gartetix.vaccc.core.model.view.CategoryItem;
import de.gartetix.vaccc.core.model.view.ConnectedDevice;
import de.gartetix.vaccc.core.model.view.ListEntry;

import java.util.ArrayList;
import java.util.List;

public class DeviceListHelper {

    /**
     * Each section holds its category header at index 0 once it has any entry, followed by its
     * devices.
     */
    private List<ListEntry> connectedDevices;
    private List<ListEntry> pairedDevices;
    private List<ListEntry> newDevices;

    private Context context;

    /**
     * The headers are created once and reused, so contains can find a header that is already in
     * its section.
     */
    private CategoryItem connectedDevicesCategory;
    private CategoryItem pairedDevicesCategory;
    private CategoryItem newDevicesCategory;

    public DeviceListHelper(Context context) {
        this.context = context;

        connectedDevices = new ArrayList<>();
        pairedDevices = new ArrayList<>();
        newDevices = new ArrayList<>();

        createCategoryItems();
    }

    private void createCategoryItems() {
        connectedDevicesCategory = new CategoryItem(context.getResources().getString(R.string.connected_devices));
        pairedDevicesCategory = new CategoryItem(context.getResources().getString(R.string.paired_devices));
        newDevicesCategory = new CategoryItem(context.getResources().getString(R.string.new_devices));
    }

    /**
     * Builds a new list on each call; positions from addDevice and removeDevice refer to this
     * connected, paired, new order.
     */
    public List<ListEntry> getDevicesList() {

        List<ListEntry> devices = new ArrayList<>();

        devices.addAll(connectedDevices);
        devices.addAll(pairedDevices);
        devices.addAll(newDevices);

        return devices;
    }

    /**
     * Returns flattened positions of inserted rows, header first when one is added. Null means a
     * paired or new device with the same address was already present and nothing changed. Example:
     * connected holds its header plus two devices and paired is empty; adding a paired device
     * inserts the header at 3 and the device at 4, returning [3, 4].
     */
    public List<Integer> addDevice(ListEntry device, DeviceType type) {
        List<Integer> affectedRows = new ArrayList<>();

        switch (type) {

            case Connected:
                // Connected entries get no duplicate check; the header index is 0 because the
                // connected section comes first.
                if (!connectedDevices.contains(connectedDevicesCategory)) {
                    connectedDevices.add(0, connectedDevicesCategory);
                    affectedRows.add(0);
                }

                connectedDevices.add(device);
                affectedRows.add(getDevicesList().indexOf(device));

                break;

            case Paired:
                boolean isDeviceAlreadyInList = false;

                // Duplicates match by address only when both entries are AvailableDevice, so a
                // header never matches.
                for (ListEntry le : pairedDevices) {
                    if (le instanceof AvailableDevice && device instanceof AvailableDevice) {

                        if (((AvailableDevice) le).getAddress().equals(((AvailableDevice) device).getAddress())) {
                            isDeviceAlreadyInList = true;
                            break;
                        }
                    }
                }

                if (!isDeviceAlreadyInList) {

                    if (!pairedDevices.contains(pairedDevicesCategory)) {
                        pairedDevices.add(0, pairedDevicesCategory);
                        affectedRows.add(getDevicesList().indexOf(pairedDevicesCategory));
                    }

                    pairedDevices.add(device);
                    affectedRows.add(getDevicesList().indexOf(device));
                } else {
                    affectedRows = null;
                }

                break;

            case New:
                isDeviceAlreadyInList = false;

                for (ListEntry le : newDevices) {
                    if (le instanceof AvailableDevice && device instanceof AvailableDevice) {

                        if (((AvailableDevice) le).getAddress().equals(((AvailableDevice) device).getAddress())) {
                            isDeviceAlreadyInList = true;
                            break;
                        }
                    }
                }

                if (!isDeviceAlreadyInList) {

                    if (!newDevices.contains(newDevicesCategory)) {
                        newDevices.add(0, newDevicesCategory);
                        affectedRows.add(getDevicesList().indexOf(newDevicesCategory));
                    }

                    newDevices.add(device);
                    affectedRows.add(getDevicesList().indexOf(device));
                } else {
                    affectedRows = null;
                }

                break;
        }

        return affectedRows;
    }

    /**
     * Only the Paired section is searched; other types and unknown addresses return null. The
     * removed device's flattened index comes first, then, if only the header is left, the header's
     * index before it is dropped. Example: connected empty, paired [header, A]: returns [1, 0] and
     * paired ends empty.
     */
    public List<Integer> removeDevice(String mac, DeviceType type) {
        List<Integer> affectedRows = null;

        if (type == DeviceType.Paired) {
            int pos = -1;
            for (ListEntry le : pairedDevices) {

                if (le instanceof AvailableDevice && ((AvailableDevice) le).getAddress().equals(mac)) {
                    pos = pairedDevices.indexOf(le);
                    break;
                }
            }

            if (pos != -1) {
                affectedRows = new ArrayList<>();
                // The index is taken before removal, while the device is still in the flattened
                // list.
                affectedRows.add(getDevicesList().indexOf(pairedDevices.get(pos)));

                pairedDevices.remove(pos);

                if (pairedDevices.size() == 1) {
                    affectedRows.add(getDevicesList().indexOf(pairedDevicesCategory));
                    pairedDevices.clear();
                }
            }
        }

        return affectedRows;
    }

    /**
     * Titles are updated on the existing header objects, so lists already holding them show the
     * reloaded strings.
     */
    public void refreshCategoryItems() {
        connectedDevicesCategory.setTitle(context.getResources().getString(R.string.connected_devices));
        pairedDevicesCategory.setTitle(context.getResources().getString(R.string.paired_devices));
        newDevicesCategory.setTitle(context.getResources().getString(R.string.new_devices));
    }

    public void clearPairedAndNewDevices() {
        clearPairedAndNewDevices(false);
    }

    /**
     * New devices are always dropped. A paired entry stays only if bluetoothTurnedOff is false and
     * it is a device in progress, or it is the header while any device is in progress. Example:
     * [header, A connecting, B] becomes [header, A]; with bluetoothTurnedOff true it becomes
     * empty.
     */
    public void clearPairedAndNewDevices(boolean bluetoothTurnedOff) {
        newDevices.clear();

        List<ListEntry> toRemove = new ArrayList<>();
        boolean oneIsConnecting = false;

        // The first pass decides whether the header must stay. Removal is collected and done
        // afterwards, because removing inside a for-each over an ArrayList throws
        // ConcurrentModificationException.
        for (ListEntry le : pairedDevices) {
            if (le instanceof AvailableDevice && ((AvailableDevice) le).isProgress()) {
                oneIsConnecting = true;
                break;
            }
        }

        for (ListEntry le : pairedDevices) {
            if ((!bluetoothTurnedOff && (le instanceof CategoryItem && oneIsConnecting)) || (!bluetoothTurnedOff && (le instanceof AvailableDevice && ((AvailableDevice) le).isProgress()))) {
                // keep connecting devices and their category
            } else {
                toRemove.add(le);
            }
        }

        pairedDevices.removeAll(toRemove);
    }

    /**
     * Only paired entries are touched. False with an address clears progress on that device, false
     * with null clears it on all of them, true with an address sets it on that device, and true
     * with null does nothing.
     */
    public void setIsDeviceConnecting(String address, boolean isConnecting) {
        if (!isConnecting && address != null) { // stop progress on specific device
            for (ListEntry device : pairedDevices) {
                if (device instanceof AvailableDevice && ((AvailableDevice) device).getAddress().equals(address)) {
                    AvailableDevice ad = ((AvailableDevice) device);
                    ad.setProgress(false);
                    // set writes the same object back at its own index; the flag change is already
                    // on the entry.
                    pairedDevices.set(pairedDevices.indexOf(device), ad);
                    break;
                }
            }
        } else if (!isConnecting) { // stop progress on all paired devices
            for (ListEntry device : pairedDevices) {
                if (device instanceof AvailableDevice && ((AvailableDevice) device).isProgress()) {
                    AvailableDevice ad = ((AvailableDevice) device);
                    ad.setProgress(false);
                    pairedDevices.set(pairedDevices.indexOf(device), ad);
                }
            }
        } else if (address != null) { // start progress bar on specific device
            for (ListEntry device : pairedDevices) {
                if (device instanceof AvailableDevice && ((AvailableDevice) device).getAddress().equals(address)) {
                    AvailableDevice ad = ((AvailableDevice) device);
                    ad.setProgress(true);
                    pairedDevices.set(pairedDevices.indexOf(device), ad);
                    break;
                }
            }
        }
    }

    public void clearConnectedDevices() {
        connectedDevices.clear();
    }

    /**
     * Empties this helper's connected section, then adds every device from the device manager with
     * a USB or Bluetooth icon chosen by address. The adds go through the helper that the view
     * manager returns.
     */
    public void updateConnectedDevices() {
        clearConnectedDevices();

        for (IDevice da : GartetixApp.getInstance().getDeviceManager().getDevices()) {

            if (da.getMacAddress().equals(Constants.USB_ADDRESS)) {
                GartetixApp.getInstance().getViewManager().getDeviceListHelper().addDevice(new ConnectedDevice(da.getDeviceName(), da.getSerialNumber(), R.drawable.vd_usb, da.getMacAddress()), DeviceListHelper.DeviceType.Connected);
            } else {
                GartetixApp.getInstance().getViewManager().getDeviceListHelper().addDevice(new ConnectedDevice(da.getDeviceName(), da.getSerialNumber(), R.drawable.vd_bluetooth_connected, da.getMacAddress()), DeviceListHelper.DeviceType.Connected);
            }
        }
    }

    public enum DeviceType {
        Connected,
        Paired,
        New
    }
}
