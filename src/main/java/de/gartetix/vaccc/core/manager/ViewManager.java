/*
 * Builds one DeviceListHelper and one AvailableDevicesViewModel lazily, each on the first call to
 * its getter and with the stored context. Later calls return the same cached instance.
 */
package de.gartetix.vaccc.core.manager;

import android.content.Context;

import de.gartetix.vaccc.core.model.view.AvailableDevicesViewModel;
import de.gartetix.vaccc.view.adapter.DeviceListHelper;

public class ViewManager {

    private Context mContext;

    private DeviceListHelper deviceListHelper;

    private AvailableDevicesViewModel availableDevicesViewModel;

    /**
     * The context is only stored here and is used when a getter first builds its object.
     */
    public ViewManager(Context mContext) {
        this.mContext = mContext;
    }

    public DeviceListHelper getDeviceListHelper() {
        if (deviceListHelper == null) {
            deviceListHelper = new DeviceListHelper(mContext);
        }
        return deviceListHelper;
    }

    public AvailableDevicesViewModel getAvailableDevicesViewModel() {
        if (availableDevicesViewModel == null) {
            availableDevicesViewModel = new AvailableDevicesViewModel(mContext);
        }

        return availableDevicesViewModel;
    }
}
