/*
 * Schedules repeated device requests on the Handler made in the constructor, which posts
 * requestTasks once; after that the runnable reposts itself one second later on every run.
 * setRequestPressure sets the flags and target that the runnable reads on each tick to choose what
 * pressure requests it sends. The devices are read again from the app's DeviceManager on every
 * tick, so a device added or removed there is polled, or dropped, from the next tick on.
 */
package de.gartetix.vaccc.core.manager;

import android.content.Context;
import android.os.Handler;

import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.BentoboxController;
import de.gartetix.vaccc.core.controller.BlueboxController;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.domain.ChannelItem;

/**
 * Polls connected devices from a loop that runs every second. intervalCounter steps 0, 1000, …
 * 9000 and then returns to 0, so one cycle is ten ticks. Each task runs when the counter is a
 * multiple of its interval.
 */
public class TaskManager {

    private Context mContext;

    private Handler handler;

    private long intervalCounter = 0;

    private final int minInterval = 1000;
    private final int maxInterval = 10000;
    private final int rapportInterval = 5000;

    private boolean requestPressure = false;
    private boolean singlePressureRequest = false;

    private int channel = 0;

    private String address;

    private int chartDataIntervall = 3000;

    /**
     * new Handler() binds to the looper of the calling thread, so this must be built on a thread
     * that has one. The first tick runs with counter 0, where the rapport, pressure and chart
     * checks all match.
     */
    public TaskManager(Context context) {
        // Context and Handler
        this.mContext = context;

        handler = new Handler();

        // Start process
        handler.post(requestTasks);
    }

    /**
     * A non-null address with a nonzero channel selects polling of that one device channel.
     * Anything else selects all devices, and the earlier address and channel stay stored. Passing
     * false stops pressure requests but still sets this mode.
     */
    public void setRequestPressure(boolean requestPressure, String address, int channel) {
        this.requestPressure = requestPressure;

        if (address != null && channel != 0) {
            this.address = address;
            this.channel = channel;
            singlePressureRequest = true;
        } else {
            singlePressureRequest = false;
        }
    }

    public boolean isRequestPressure() {
        return requestPressure;
    }

    private final Runnable requestTasks = new Runnable() {
        @Override
        public void run() {
            // With 5000, this fires at counter 0 and 5000.
            if (intervalCounter % rapportInterval == 0) {
                // Rapports
                for (IDevice device : GartetixApp.getInstance().getDeviceManager().getDevices()) {
                    if (device instanceof BentoboxController) {
                        BentoboxController d = (BentoboxController) device;
                        d.requestRapports();
                    } else if (device instanceof BlueboxController) {
                        BlueboxController d = (BlueboxController) device;
                        d.requestRapports();
                    }
                }
            }

            // The preference holds seconds as a string. The default "10" gives 10000, which
            // matches counter 0 only, once per cycle of ten ticks. Values above 10 also match only
            // counter 0.
            int pressureRequestInterval = Integer.valueOf(GartetixApp.getInstance().getPreferences().getString("pref_key_request_interval", "10")) * 1000;

            // For example, a preference of "5" gives 5000 and fires at counters 0 and 5000. A
            // preference of "4" gives 4000 and matches 0, 4000 and 8000, so the wrap from 8000
            // back to 0 leaves a gap of only two seconds.
            if (intervalCounter % pressureRequestInterval == 0) {
                // Druck Anforderungen
                if (requestPressure == true) {
                    if (singlePressureRequest == true) {
                        // If nothing is stored under address, getDevice returns null, neither
                        // instanceof test matches, and no request is sent on this tick.
                        if (GartetixApp.getInstance().getDeviceManager().getDevice(address) instanceof BentoboxController) {
                            BentoboxController device = (BentoboxController) GartetixApp.getInstance().getDeviceManager().getDevice(address);
                            // The Bentobox path asks only when the channel's enable status is set.
                            // The Bluebox path below asks without that check.
                            if (device.getChannels().get(channel).isEnableStatus()) {
                                device.requestPressureMbar(channel);
                            }
                        } else if (GartetixApp.getInstance().getDeviceManager().getDevice(address) instanceof BlueboxController) {
                            BlueboxController device = (BlueboxController) GartetixApp.getInstance().getDeviceManager().getDevice(address);
                            device.requestValues(channel);
                        }
                    } else {
                        for (IDevice device : GartetixApp.getInstance().getDeviceManager().getDevices()) {
                            if (device instanceof BentoboxController) {
                                BentoboxController d = (BentoboxController) device;
                                d.requestPressureMbar();
                            } else if (device instanceof BlueboxController) {
                                BlueboxController d = (BlueboxController) device;
                                d.requestValues();
                            }
                        }
                    }
                }
            }

            // 3000 does not divide the 10000 cycle. Counters 0, 3000, 6000 and 9000 match, and 0
            // follows 9000 one tick later, so the gaps run 3, 3, 3 and 1 seconds.
            if (intervalCounter % chartDataIntervall == 0) {
                // Chart Data Use
                for (IDevice device : GartetixApp.getInstance().getDeviceManager().getDevices()) {
                    for (ChannelItem channel : device.getChannels().values()) {
                        channel.valueTimeQueue();
                    }
                }
            }

            // IntervalCounter add new value: it runs from 0 to 9000, so a cycle takes maxInterval
            if (intervalCounter + minInterval < maxInterval) {
                intervalCounter = intervalCounter + minInterval;
            } else {
                intervalCounter = 0;
            }

            // handler delay and starts itself
            handler.postDelayed(this, minInterval);
        }
    };
}
