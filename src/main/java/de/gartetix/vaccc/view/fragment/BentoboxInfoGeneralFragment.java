/*
 * Shows the name, serial number, software version, Bluetooth MAC and power status of one Bentobox,
 * looked up through the device manager by the address in the arguments. Two buttons set the device
 * clock to the phone's time or disconnect the device; onClick tells them apart by view id. getData
 * fills the views at creation and on each metadata change event while the fragment is resumed. The
 * last clock-set time is kept in the preferences for each serial number and shown as a subtitle.
 */
package de.gartetix.vaccc.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.BentoboxController;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.event.Events;

import java.util.Calendar;
import java.util.Date;

public class BentoboxInfoGeneralFragment extends Fragment implements Button.OnClickListener {

    @Bind(R.id.bentobox_info_general_name)
    TextView tvDeviceName;
    @Bind(R.id.bentobox_info_general_sn)
    TextView tvDeviceSn;
    @Bind(R.id.bentobox_info_general_sv)
    TextView tvDeviceSv;
    @Bind(R.id.bentobox_info_general_bt_mac)
    TextView tvBtMac;
    @Bind(R.id.bentobox_info_general_power_status)
    TextView tvPowerStatus;

    @Bind(R.id.bentobox_info_general_action_time_subtitle)
    TextView tvTimeSubtitle;

    @Bind(R.id.bentobox_info_general_rtc_button)
    Button btnRtcReset;

    @Bind(R.id.bentobox_info_general_disconnect_button)
    Button btnDisconnect;
    @Bind(R.id.bentobox_info_general_disconnect_title)
    TextView btnDisconnectLabel;

    @Bind(R.id.btMacContainer)
    LinearLayout btMacContainer;

    private String address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bentobox_info_general, container, false);

        // Binding must come first, because the listener and visibility code below uses the bound
        // fields.
        ButterKnife.bind(this, rootView);

        // checks if a device address is given via intent, else closes the activity
        Bundle args = getArguments();
        if (args != null && args.getString(Constants.EXTRA_DEVICE_ADDRESS, null) != null) {
            address = args.getString(Constants.EXTRA_DEVICE_ADDRESS);
        } else {
            getActivity().finish();
        }

        // The fragment itself handles both buttons and tells them apart by id in onClick.
        btnRtcReset.setOnClickListener(this);
        btnDisconnect.setOnClickListener(this);

        // USB devices have no bluetooth connection to close
        if (Constants.USB_ADDRESS.equals(address)) {
            btnDisconnect.setVisibility(View.GONE);
            btnDisconnectLabel.setVisibility(View.GONE);
            btMacContainer.setVisibility(View.GONE);
        }

        getData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * If there is no device for this address, nothing is updated and the views keep their layout
     * text.
     */
    private void getData() {
        IDevice device = GartetixApp.getInstance().getDeviceManager().getDevice(address);

        if (device != null) {
            // initialize device meta data
            tvDeviceName.setText(device.getDeviceName());
            tvDeviceSn.setText(device.getSerialNumber());
            tvDeviceSv.setText(device.getSoftwareVersion());
            tvBtMac.setText(device.getMacAddress());

            // initialize bentobox
            tvPowerStatus.setText(((BentoboxController) device).isPowerOn() ? getResources().getString(R.string.activated) : getResources().getString(R.string.deactivated));

            // get last rtc reset time
            long lastRtcSet = GartetixApp.getInstance().getPreferences().getLong("rtc_last_time_" + device.getSerialNumber(), 0L);

            if (lastRtcSet == 0L) {
                tvTimeSubtitle.setText("");
            } else {
                Date lastRtcSetDate = new Date(lastRtcSet);
                tvTimeSubtitle.setText(String.format(getString(R.string.device_info_last_rtc_set), lastRtcSetDate));
            }
        }
    }

    public void onEventMainThread(Events.MetaDataChangedEvent event) {
        // reinitialize view
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bentobox_info_general_rtc_button:
                // set device time
                IDevice device = GartetixApp.getInstance().getDeviceManager().getDevice(address);

                if (device != null) {
                    ((BentoboxController) device).setTimeUnixSeconds(Calendar.getInstance().getTimeInMillis() / 1000);

                    // save last rtc reset in preferences
                    GartetixApp.getInstance().getPreferences().edit().putLong("rtc_last_time_" + device.getSerialNumber(), Calendar.getInstance().getTimeInMillis()).apply();

                    // refresh time subtitle
                    tvTimeSubtitle.setText(String.format(getString(R.string.device_info_last_rtc_set), Calendar.getInstance().getTime()));
                }
                break;
            case R.id.bentobox_info_general_disconnect_button:
                // close connection
                GartetixApp.getInstance().getDeviceManager().disconnectDevice(address);
                break;
        }
    }
}
