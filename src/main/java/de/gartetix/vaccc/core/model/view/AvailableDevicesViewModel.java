/*
 * Holds two category headers, for paired and for new devices, whose labels are read from string
 * resources at construction. It also holds a device list that stays null until setDeviceList is
 * called.
 */
package de.gartetix.vaccc.core.model.view;

import android.content.Context;

import de.gartetix.vaccc.R;

import java.util.List;

public class AvailableDevicesViewModel extends ViewModel {

    public CategoryItem catPairedDevices;
    public CategoryItem catNewDevices;
    private List<ListEntry> deviceList;

    public AvailableDevicesViewModel(Context context) {

        catPairedDevices = new CategoryItem(context.getResources().getString(R.string.paired_devices));
        catNewDevices = new CategoryItem(context.getResources().getString(R.string.new_devices));
    }

    public List<ListEntry> getDeviceList() {
        return deviceList;
    }

    /**
     * Stores the list reference as given, so later changes made through that list show up in
     * getDeviceList.
     */
    public void setDeviceList(List<ListEntry> deviceList) {
        this.deviceList = deviceList;
    }
}
