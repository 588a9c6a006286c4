/*
 * Shows the live pressure reading of one channel on one connected device, chosen by the address
 * and channel index in the fragment arguments. onCreate resolves the device, and onViewCreated
 * binds the views, reads the unit preference and adds a toggle button to the toolbar. From
 * onResume to onPause the fragment is registered with EventBus, so pressure, metadata and
 * connection events update the screen. The toggle switches the value holder's layout weight
 * between 1 and 2; that weight is the only record of whether the value is enlarged, and it is
 * saved and restored when the fragment is recreated. The activity is closed when the device is
 * missing, removed, fails to connect, or Bluetooth is turned off.
 */
package de.gartetix.vaccc.view.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.common.generic.CollapseAnimation;
import de.gartetix.vaccc.common.generic.ExpandAnimation;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.BentoboxController;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.logging.SupportLogger;
import de.gartetix.vaccc.core.model.domain.ActiveSensor;
import de.gartetix.vaccc.core.model.domain.HotCathodeSensor;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.databinding.FragmentSingleChannelBinding;
import de.gartetix.vaccc.view.activity.SingleChannelActivity;
import de.gartetix.vaccc.view.presenter.ActionsPresenter;

import java.util.Locale;

public class SingleChannelFragment extends Fragment implements SingleChannelActivity.FragmentUpdateInterface {
    private static final String TAG = SingleChannelFragment.class.getSimpleName();
    FragmentSingleChannelBinding binding;
    private String deviceAddress;
    private int channelIndex;
    private FrameLayout actionsContainerView;
    /**
     * Multiplier applied to every raw reading before display, set in setUp from the unit
     * preference: 1 for mbar, 100 for pascal, 0.75006 for torr.
     */
    private float unitFactor;
    private IDevice device;
    private TextView tvValue;
    private TextView tvHotcMode;
    private TextView tvHotcModeDivider;
    private RelativeLayout rlValueHolder;
    private String[] gaugeModes;
    private ImageView toggleButton;
    /**
     * The two arrow drawables for the toggle button; which one is shown depends on isExpanded() at
     * the moment it is chosen.
     */
    private AnimatedVectorDrawableCompat downToUpAnim;
    private AnimatedVectorDrawableCompat upToDownAnim;
    /**
     * Bundle key for whether the actions area is visible, which is the opposite of isExpanded().
     */
    private final String KEY_ACTIONS_VISIBILITY = "ACTION_VISIBILITY";
    private ActionsPresenter actionsPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, deviceAddress stays null and channelIndex stays 0, so the lookup
        // below finds no device and the activity is finished.
        final Bundle extras = getArguments();
        if (extras != null) {
            deviceAddress = extras.getString(Constants.EXTRA_DEVICE_ADDRESS);
            channelIndex = extras.getInt(Constants.EXTRA_CHANNEL_INDEX);
        }
        device = GartetixApp.getInstance().getDeviceManager().getDevice(deviceAddress);
        if (device == null) {
            getActivity().finish();
        }
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_single_channel, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // finish() in onCreate does not stop this fragment's lifecycle: without a device there is
        // nothing to set up.
        if (device == null) {
            return;
        }
        // Must be loaded before setUp, which indexes this array by the hot cathode gauge mode.
        gaugeModes = getResources().getStringArray(R.array.gaugeModeValues);
        setUp();
        setupToolbar();
        if (savedInstanceState != null && toggleButton != null) {
            // The saved flag is true when the actions were showing. Weight 1 restores that state,
            // and weight 2 restores the enlarged value. For example, a saved false gives weight 2,
            // and isExpanded() then reports true.
            boolean visible = savedInstanceState.getBoolean(KEY_ACTIONS_VISIBILITY);
            ((LinearLayout.LayoutParams) rlValueHolder.getLayoutParams()).weight = visible ? 1 : 2;
            Resources res = this.getResources();
            float textSize;
            // The large dimensions are used only when the actions are hidden, matching the
            // enlarged state that the collapse and expand animations produce.
            if (isPortrait()) {
                textSize = visible ? res.getDimension(R.dimen.single_channel_value) :
                        res.getDimension(R.dimen.single_channel_value_large);
            } else {
                textSize = visible ? res.getDimension(R.dimen.single_channel_value_landscape) :
                        res.getDimension(R.dimen.single_channel_value_landscape_large);
            }
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Below API 21 the toggle icon is rotated instead of animated, so an instant 180
            // degree rotation that is kept after finishing restores the pointing direction of the
            // enlarged state.
            if (Build.VERSION.SDK_INT < 21) {
                if (!visible) {
                    RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setFillAfter(true);
                    anim.setDuration(0);
                    toggleButton.startAnimation(anim);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        // The USB connection has no Bluetooth device, so only other addresses need an enabled
        // adapter and a known remote device.
        if (!deviceAddress.equals(Constants.USB_ADDRESS)) {
            if (!ba.isEnabled()) {
                getActivity().finish();
            } else {
                BluetoothDevice bd = ba.getRemoteDevice(deviceAddress);
                if (bd == null) {
                    getActivity().finish();
                }
            }
        }
        checkIfAppIsFetchingMetaData();
        // Registration is paired with the unregister in onPause, so events reach this fragment
        // only while it is resumed, and it is never registered twice.
        EventBus.getDefault().register(this);
        GartetixApp.getInstance().getTaskManager().setRequestPressure(true, null, 0);
        // Shows the channel's last known value right away instead of waiting for the next pressure
        // event.
        if (device instanceof BentoboxController) {
            tvValue.setText(floatToExponentialString(device.getChannels().get(channelIndex).getValue(), unitFactor));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the inverse of the expanded state; onViewCreated turns it back into a weight.
        outState.putBoolean(KEY_ACTIONS_VISIBILITY, !isExpanded());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_activity_single_channel, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bWasHandled;
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            bWasHandled = true;
        } else {
            bWasHandled = super.onOptionsItemSelected(item);
        }
        return bWasHandled;
    }

    public void onEvent(Events.DeviceConnectionEvent event) {
        // Only events for this fragment's own device close the screen; events for other devices
        // are ignored.
        if (event.Action == Events.DeviceConnectionEvent.Actions.Removed && event.Address.equals(device.getMacAddress())) {
            getActivity().finish();
        } else if (event.Action == Events.DeviceConnectionEvent.Actions.ConnectionFailed && event.Address.equals(device.getMacAddress())) {
            getActivity().finish();
        }
    }

    public void onEvent(Events.BluetoothTurnedOff event) {
        if (event.turnedOff) {
            getActivity().finish();
        }
    }

    /**
     * With greenrobot EventBus, an onEvent handler runs on the posting thread. The readings are
     * filtered to this device and channel and formatted with the current unit factor.
     */
    public void onEvent(Events.NewPressureValueEvent event) {
        if (event.Address.equals(deviceAddress) && event.Channel == channelIndex) {
            tvValue.setText(floatToExponentialString(event.Value, unitFactor));
        }
    }

    /**
     * Runs on the main thread. It refreshes the action button text and, for a hot cathode channel,
     * the gauge mode label taken from the mode index into gaugeModes.
     */
    public void onEventMainThread(Events.MetaDataChangedEvent event) {
        if (event.Address.equals(deviceAddress)) {
            actionsPresenter.checkButtonText();
            if (device.getChannels().get(channelIndex) instanceof HotCathodeSensor) {
                HotCathodeSensor hcs = (HotCathodeSensor) device.getChannels().get(channelIndex);
                tvHotcMode.setText(gaugeModes[hcs.getGaugeMode()]);
                if (event.Data == Events.MetaDataChangedEvent.MetaData.ForceIoni) {
                }
            }
        }
    }

    public void onEventMainThread(Events.FetchingMetaDataFinished event) {
        // Reports that fetching has finished, after the indefinite snackbar from
        // checkIfAppIsFetchingMetaData, and logs the device address.
        Snackbar.make(binding.getRoot(), R.string.snackbar_fetching_device_info_finished, Snackbar.LENGTH_LONG).show();
        SupportLogger.logConnectedDevice(event.Address);
    }

    /**
     * Caches the bound views and builds the actions presenter from the device and channel. It
     * labels the sensor type: an active sensor hides the gauge mode label and its divider, and a
     * hot cathode sensor shows its mode.
     */
    private void setUp() {
        tvValue = binding.singleChannelValue;
        rlValueHolder = binding.singleChannelValueHolder;
        tvHotcMode = binding.singleChannelHotcMode;
        tvHotcModeDivider = binding.singleChannelHotcModeDivider;
        TextView tvChannelType = binding.singleChannelType;
        TextView tvMeasurementUnit = binding.singleChannelMeasurementUnit;
        actionsContainerView = binding.actionsContainer;
        actionsPresenter = new ActionsPresenter(device, channelIndex, actionsContainerView, this);
        if (device.getChannels().get(channelIndex) instanceof ActiveSensor) {
            tvChannelType.setText(R.string.sensor_type_active);
            tvHotcMode.setVisibility(View.GONE);
            tvHotcModeDivider.setVisibility(View.GONE);
        }
        if (device.getChannels().get(channelIndex) instanceof HotCathodeSensor) {
            tvChannelType.setText(R.string.sensor_type_hotc);
            tvHotcMode.setText(gaugeModes[((HotCathodeSensor) device.getChannels().get(channelIndex)).getGaugeMode()]);
        }
        String value = GartetixApp.getInstance().getPreferences().getString("pref_key_measurement_unit", null);
        if (value != null) {
            // The preference is parsed as an integer. A value other than 1, 2 or 3 leaves
            // unitFactor as it was, and a missing preference means mbar.
            switch (Integer.valueOf(value)) {
                case 1:
                    unitFactor = 1.0f;
                    break;
                case 2:
                    unitFactor = 100;
                    break;
                case 3:
                    unitFactor = 0.75006f;
                    break;
            }
        } else {
            unitFactor = 1.0f;
        }
        // The unit label has to match the factor chosen above; getDisplayUnit repeats the same
        // mapping from 1, 2 and 3.
        if (tvMeasurementUnit != null) {
            tvMeasurementUnit.setText(getDisplayUnit());
        }
    }

    private void setupToolbar() {
        // Puts this fragment's own toolbar in place as the activity's action bar, with an up arrow
        // that onOptionsItemSelected handles.
        Toolbar toolbar = binding.toolbarMain.toolbarMain;
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // An empty alias falls back to the device name as the title and to a channel label plus
        // the index as the subtitle. A set alias becomes the title and clears the subtitle.
        String alias = ((BentoboxController) device).getChannelAlias(channelIndex);
        toolbar.setTitle(alias.isEmpty() ? device.getDeviceName() : alias);
        toolbar.setSubtitle(alias.isEmpty() ? (getActivity().getString(R.string.menu_opt_channel) + " " + String.valueOf(channelIndex)) : "");

        try {
            toggleButton = new ImageView(getActivity());
            downToUpAnim = AnimatedVectorDrawableCompat.create(getActivity(), R.drawable.avd_down_to_up);
            upToDownAnim = AnimatedVectorDrawableCompat.create(getActivity(), R.drawable.avd_up_to_down);
            if (rlValueHolder != null) {
                toggleButton.setImageDrawable(isExpanded() ? upToDownAnim : downToUpAnim);
            } else {
                toggleButton.setImageDrawable(downToUpAnim);
            }
            toggleButton.setTag("toggleButton");
            // Gravity.END only exists from API 17, so older versions pin the button to the right.
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(Build.VERSION.SDK_INT < 17 ? Gravity.RIGHT : Gravity.END);
            toggleButton.setPadding(20, 20, 20, 20);
            lp.setMargins(10, 1, 25, 1);
            // A tap first starts the resize animation and then swaps the icon. changeIcon reads
            // the weight right after the animation starts.
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleContents();
                    changeIcon();
                }
            });
            toolbar.addView(toggleButton, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIfAppIsFetchingMetaData() {
        if (GartetixApp.getInstance().getDeviceManager().getDevice(deviceAddress) != null &&
                GartetixApp.getInstance().getDeviceManager().getDevice(deviceAddress).isFetchingMetadata()) {
            // The indefinite snackbar stays until it is replaced, for example by the one shown
            // when FetchingMetaDataFinished arrives.
            Snackbar.make(binding.getRoot(), R.string.snackbar_fetching_device_info, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    /**
     * Collapsing animates from weight 2 to 1, and expanding from 1 to 2. The animations are given
     * the value text, which they work on along with the holder.
     */
    private void toggleContents() {
        if (isExpanded()) {
            rlValueHolder.startAnimation(new CollapseAnimation(rlValueHolder, tvValue, 2.0f, 1.0f));
        } else {
            rlValueHolder.startAnimation(new ExpandAnimation(rlValueHolder, tvValue, 1.0f, 2.0f));
        }
    }

    private void changeIcon() {
        // The up-to-down drawable is chosen when the weight is 2, and down-to-up otherwise; the
        // chosen drawable is then started so the arrow animates.
        AnimatedVectorDrawableCompat drawable = isExpanded() ? upToDownAnim : downToUpAnim;
        toggleButton.setImageDrawable(drawable);
        ((AnimatedVectorDrawableCompat) toggleButton.getDrawable()).start();
    }

    private boolean isExpanded() {
        // Weight 2 means the value holder takes the extra space and the actions are hidden. Weight
        // 1, including the layout's initial weight, counts as not expanded.
        return ((LinearLayout.LayoutParams) rlValueHolder.getLayoutParams()).weight == 2;
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private String floatToExponentialString(float val, float factor) {
        // Values of zero or below show "---". Otherwise the value is scaled and shown with two
        // decimals in scientific notation with English formatting. For example, 1.5e-3 mbar with
        // factor 100 gives "1.50E-01".
        return val > 0 ? String.format(Locale.ENGLISH, "%.2E", Float.valueOf(val * factor)) : "---";
    }

    private String getDisplayUnit() {
        // mbar is the default unit, used when the preference is missing or not 1, 2 or 3.
        String unit = getActivity().getResources().getString(R.string.mbar);
        String value = GartetixApp.getInstance().getPreferences().getString("pref_key_measurement_unit", null);
        if (value != null) {
            switch (Integer.valueOf(value)) {
                case 1:
                    unit = getActivity().getResources().getString(R.string.mbar);
                    break;
                case 2:
                    unit = getActivity().getResources().getString(R.string.pascal);
                    break;
                case 3:
                    unit = getActivity().getResources().getString(R.string.torr);
                    break;
            }
        } else {
            unit = getActivity().getResources().getString(R.string.mbar);
        }
        return unit;
    }

    /**
     * Returns the activity's current support action bar, which is whichever toolbar was installed
     * last.
     */
    public ActionBar getToolbar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void fragmentBecameVisible() {
        if (binding != null && binding.toolbarMain != null && binding.toolbarMain.toolbarMain != null) {
            Toolbar toolbar = binding.toolbarMain.toolbarMain;
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                String alias = device.getChannels().get(channelIndex).getAlias();
                actionBar.setTitle(alias.isEmpty() ? device.getDeviceName() != null ? device.getDeviceName() : " " : alias);
                actionBar.setSubtitle(alias.isEmpty() ? (getActivity().getString(R.string.menu_opt_channel) + " " + String.valueOf(channelIndex)) : "");
            }
        }
        // The toggle button exists only once the view is set up.
        if (toggleButton == null) {
            return;
        }
        // Brings the arrow icon in line with the current weight when the fragment is shown again.
        if (rlValueHolder != null) {
            toggleButton.setImageDrawable(isExpanded() ? upToDownAnim : downToUpAnim);
        } else {
            toggleButton.setImageDrawable(downToUpAnim);
        }
    }
}
