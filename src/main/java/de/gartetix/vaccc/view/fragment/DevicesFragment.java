/*
 * Lists Bluetooth devices from the device-list helper and lets the user start or cancel discovery,
 * connect to a bonded device, or open the system Bluetooth settings to pair one. The host activity
 * must implement DiscoveryStart, since every discovery request goes through it. deviceList is the
 * list object handed to the adapter, and each change to it is announced with a notify call. It is
 * refilled from the helper in onResume and on each DataChangedEvent, after which bonded devices
 * the device manager already holds are dropped. Event handlers only run between onResume and
 * onPause, and the search icon's animation depends on wasEnabled, which is kept in the
 * "FRAG_DEVICES" preferences.
 */
package de.gartetix.vaccc.view.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.common.helper.DialogHelper;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.core.model.view.AvailableDevice;
import de.gartetix.vaccc.core.model.view.CategoryItem;
import de.gartetix.vaccc.core.model.view.DiscoveryStart;
import de.gartetix.vaccc.core.model.view.ListEntry;
import de.gartetix.vaccc.databinding.FragmentDevicesBinding;
import de.gartetix.vaccc.view.adapter.DeviceListAdapter;
import de.gartetix.vaccc.view.viewmodel.DeviceListViewModel;

import java.util.ArrayList;
import java.util.List;

public class DevicesFragment extends Fragment implements DeviceListAdapter.OnDeviceItemClick, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bluetooth state the search icon last showed, read from preferences in onCreate and written
     * back in onPause; toggleMenuButton uses it to pick the transition animation.
     */
    boolean wasEnabled;
    private FragmentDevicesBinding binding;
    private DeviceListAdapter devicesAdapter;
    private List<ListEntry> deviceList;
    private DiscoveryStart mDiscoveryStart;
    private DeviceListViewModel viewModel;
    private MenuItem mnuSearch;
    private boolean leftActivityForPairing;
    // Set while the shown list lacks rows of the helper that checkListForAlreadyConnectedDevices dropped.
    private boolean rowsDropped;
    private final String KEY_BLUETOOTH_SEARCHING = "BLUETOOTH_SEARCHING";
    private final String KEY_BLUETOOTH_ENABLED = "BLUETOOTH_ENABLED";
    private final static int TYPE_BT_TURN_OFF = 0;
    private final static int TYPE_BT_TURN_ON = 1;
    private final static int TYPE_BT_SEARCHING = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        deviceList = new ArrayList<>();

        // Prefills only when Bluetooth is on; onResume clears and refills the list anyway before
        // it is shown.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled())
            deviceList.addAll(getSavedData());

        wasEnabled = getActivity().getSharedPreferences("FRAG_DEVICES", Context.MODE_PRIVATE)
                .getBoolean(KEY_BLUETOOTH_ENABLED, false);


        viewModel = new DeviceListViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentDevicesBinding.inflate(inflater, container, false);
        binding.setViewModel(viewModel);
        binding.devicesRecView.setLayoutManager(new LinearLayoutManager(getActivity()));

        binding.devicesSwipeRefresh.setOnRefreshListener(this);
        devicesAdapter = new DeviceListAdapter(getActivity(), deviceList, this);
        binding.devicesRecView.setAdapter(devicesAdapter);

        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time because discovery is always started through this callback.
        mDiscoveryStart = context instanceof DiscoveryStart ? (DiscoveryStart) context : null;
        if (mDiscoveryStart == null)
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement DiscoveryStart Interface");
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.nav_drawer_devices);
        }

        // The list is rebuilt from the helper on every resume, so changes made while paused show
        // up without events.
        deviceList.clear();
        deviceList.addAll(getSavedData());
        devicesAdapter.notifyDataSetChanged();
        viewModel.setEmptyViewVisibility(deviceList.isEmpty());

        // This must run after the refill, because the refill brings back the rows it drops.
        checkListForAlreadyConnectedDevices();
        bluetoothStateChanged();

        EventBus.getDefault().register(this);

        toggleMenuButton(GartetixApp.getInstance().getDeviceManager().isBluetoothEnabled(), GartetixApp.getInstance().getDeviceManager().isDiscovering());

        // Set by the pairing dialog: coming back from the system Bluetooth settings starts a fresh
        // search so the newly paired device appears.
        if (leftActivityForPairing) {
            mDiscoveryStart.discoveryStart();
            leftActivityForPairing = false;
        }
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // On a language change the category rows are rebuilt so their titles follow the new
        // locale, and the flag is cleared so this happens only once.
        if (GartetixApp.getInstance().getPreferences().getBoolean(Constants.KEY_LANGUAGE_CHANGED, false)) {
            deviceList.clear();
            GartetixApp.getInstance().getViewManager().getDeviceListHelper().refreshCategoryItems();
            //refresh list
            deviceList.addAll(GartetixApp.getInstance().getViewManager().getDeviceListHelper().getDevicesList());
            devicesAdapter.notifyDataSetChanged();
            GartetixApp.getInstance().getPreferences().edit().putBoolean(Constants.KEY_LANGUAGE_CHANGED, false).apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the register in onResume, so events never reach a paused
        // fragment.
        EventBus.getDefault().unregister(this);
        SharedPreferences pref = getActivity().getSharedPreferences("FRAG_DEVICES", Context.MODE_PRIVATE);
        pref.edit()
                .putBoolean(KEY_BLUETOOTH_SEARCHING, GartetixApp.getInstance().getDeviceManager().isDiscovering())
                .putBoolean(KEY_BLUETOOTH_ENABLED, GartetixApp.getInstance().getDeviceManager().isBluetoothEnabled())
                .apply();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * event.position indexes the helper's list, which matches deviceList only while no rows have
     * been dropped.
     */
    public void onEvent(Events.DataChangedEvent event) {
        deviceList.clear();
        deviceList.addAll(getSavedData());
        viewModel.setEmptyViewVisibility(deviceList.isEmpty());
        // The refill brings back the rows onResume dropped, so the single row of the event is not
        // all that changed: the list is redrawn and they are dropped again, as onResume does.
        if (rowsDropped) {
            devicesAdapter.notifyDataSetChanged();
            checkListForAlreadyConnectedDevices();
            return;
        }
        switch (event.action) {
            case Added:
                // Scrolling to the top makes a row inserted at the front visible instead of
                // off-screen.
                if (event.position == 0)
                    binding.devicesRecView.scrollToPosition(0);
                devicesAdapter.notifyItemInserted(event.position);
                break;
            case Changed:
                devicesAdapter.notifyItemChanged(event.position);
                break;
            case Removed:
                devicesAdapter.notifyItemRemoved(event.position);
                break;
            case AllChanged:
                devicesAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Keeps the menu icon and the refresh indicator in step with the device manager's discovery
     * state.
     */
    public void onEvent(Events.DiscoveryStateChangedEvent event) {
        toggleMenuButton(GartetixApp.getInstance().getDeviceManager().isBluetoothEnabled(), event.isDiscovering);
        viewModel.setRefreshing(event.isDiscovering);
    }

    public void onEvent(Events.IsConnecting event) {
        // Swipe-to-refresh is disabled during a connection attempt so no search can start in the
        // middle of it.
        binding.devicesSwipeRefresh.setEnabled(!event.isConnecting);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_available_devices, menu);
        // mnuSearch exists only from here on; toggleMenuButton does nothing before the menu is
        // created.
        mnuSearch = menu.findItem(R.id.menu_search_for_devices);
        toggleMenuButton(GartetixApp.getInstance().getDeviceManager().isBluetoothEnabled(), GartetixApp.getInstance().getDeviceManager().isDiscovering());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignored while connecting; otherwise the same item either cancels a running search or
        // starts one.
        if (item.getItemId() == R.id.menu_search_for_devices && !GartetixApp.getInstance().getDeviceManager().isConnecting()) {
            if (GartetixApp.getInstance().getDeviceManager().isDiscovering())
                GartetixApp.getInstance().getDeviceManager().cancelDiscovery();
            else
                mDiscoveryStart.discoveryStart();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        switch (requestCode) {
            case Constants.REQUEST_PERMISSION_ACCESS_COARSE_LOCATION:
                // An interrupted request delivers an empty result array, which is reported as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(getActivity(), R.string.permission_granted, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request made before a search starts discovery on success.
        if (requestCode == Constants.REQUEST_ENABLE_BLUETOOTH || requestCode == Constants.REQUEST_ENABLE_BLUETOOTH_AND_SEARCH) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (requestCode == Constants.REQUEST_ENABLE_BLUETOOTH_AND_SEARCH)
                        mDiscoveryStart.discoveryStart();
                    break;
                // A refused enable request shows the same warning for both request codes.
                case Activity.RESULT_CANCELED:
                    DialogHelper.ShowAlertDialog(getActivity(), true,
                            R.string.dialog_attention_title, R.string.dialog_bluetooth_could_not_activate,
                            R.string.dialog_ok, null).show();
                    break;
            }
        }
    }

    @Override
    public void onDeviceItemClick(AvailableDevice item) {
        // Discovery is cancelled before the bond check so a connect attempt does not run alongside
        // a scan.
        if (item != null) {
            GartetixApp.getInstance().getDeviceManager().cancelDiscovery();
            checkBondState(item);
        }
    }

    /**
     * Bonded devices are connected by address. Unbonded ones get a dialog whose "yes" sends the
     * user to the system Bluetooth settings, and "no" does nothing.
     */
    private void checkBondState(AvailableDevice item) {
        if (item.isBonded()) {
            GartetixApp.getInstance().getDeviceManager().connectDevice(item.getAddress());
        } else {
            DialogHelper.ShowAlertDialog(getActivity(), false,
                    R.string.dialog_pairing_title, R.string.dialog_pairing_message,
                    R.string.dialog_yes, R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leftActivityForPairing = true;
                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intentOpenBluetoothSettings);
                        }
                    }, null).show();
        }
    }

    /**
     * Returns the helper's list, or an empty list when it returns null, so callers can addAll
     * without a check.
     */
    private List<ListEntry> getSavedData() {
        List<ListEntry> savedData = GartetixApp.getInstance().getViewManager().getDeviceListHelper().getDevicesList();
        if (savedData == null)
            savedData = new ArrayList<>();
        return savedData;
    }

    public void closePopupMenu() {
        if (devicesAdapter != null)
            devicesAdapter.closePopupMenu();
    }

    /**
     * Drops bonded devices that the device manager already returns for their address. Example:
     * [CatA, Dev1 bonded and known, CatB, Dev2] gives indices [1], then [CatA, CatB, Dev2]. The
     * two leading categories then remove CatA, leaving [CatB, Dev2], and rowsDropped becomes true
     * because 2 < 4.
     */
    private void checkListForAlreadyConnectedDevices() {
        if (deviceList != null) {
            List<Integer> indices = new ArrayList<>();
            for (ListEntry entry : deviceList) {
                if (entry instanceof AvailableDevice && ((AvailableDevice) entry).isBonded() && GartetixApp.getInstance().getDeviceManager()
                        .getDevice(((AvailableDevice) entry).getAddress()) != null)
                    indices.add(deviceList.indexOf(entry));
            }
            // remove from the back so earlier removals don't shift the remaining indices
            for (int i = indices.size() - 1; i >= 0; i--) {
                int index = indices.get(i);
                deviceList.remove(index);
                devicesAdapter.notifyItemRemoved(index);
            }
            // Only the front of the list is checked: a leading category directly followed by
            // another has no rows left under it.
            if (deviceList.size() >= 2 && deviceList.get(0) instanceof CategoryItem && deviceList.get(1) instanceof CategoryItem) {
                deviceList.remove(0);
                devicesAdapter.notifyItemRemoved(0);
            }
            // Compared against a fresh read of the helper's list, so any difference in size counts
            // as dropped rows.
            rowsDropped = deviceList.size() < getSavedData().size();
        }
    }

    public void bluetoothStateChanged() {
        toggleMenuButton(GartetixApp.getInstance().getDeviceManager().isBluetoothEnabled(), GartetixApp.getInstance().getDeviceManager().isDiscovering());
        viewModel.setRefreshing(GartetixApp.getInstance().getDeviceManager().isDiscovering());
    }

    /**
     * Picks the search icon's animation from the previous state (wasEnabled) and the new one.
     * Searching always shows the searching icon. Enabled after disabled plays turn-on. Disabled
     * after enabled plays turn-off.
     */
    private void toggleMenuButton(boolean isBluetoothEnabled, boolean isDiscovering) {
        if (mnuSearch != null) {
            //to make sure to stop all other animations
            if (mnuSearch.getIcon() != null)
                ((AnimatedVectorDrawableCompat) mnuSearch.getIcon()).stop();

            if (isBluetoothEnabled && isDiscovering) {
                mnuSearch.setIcon(getNewDrawable(TYPE_BT_SEARCHING));
                ((AnimatedVectorDrawableCompat) mnuSearch.getIcon()).start();
                mnuSearch.setTitle(R.string.menu_devices_cancel_search);
                wasEnabled = true;
            } else if (isBluetoothEnabled) {
                // Example: wasEnabled false and Bluetooth now on gives TYPE_BT_TURN_ON and starts
                // it; wasEnabled true gives the searching icon without starting it.
                mnuSearch.setIcon(getNewDrawable(wasEnabled ? TYPE_BT_SEARCHING : TYPE_BT_TURN_ON));
                if (!wasEnabled)
                    ((AnimatedVectorDrawableCompat) mnuSearch.getIcon()).start();
                mnuSearch.setTitle(R.string.menu_devices_start_search);
                wasEnabled = true;
            } else {
                mnuSearch.setIcon(getNewDrawable(wasEnabled ? TYPE_BT_TURN_OFF : TYPE_BT_TURN_ON));
                if (wasEnabled)
                    ((AnimatedVectorDrawableCompat) mnuSearch.getIcon()).start();
                mnuSearch.setTitle(R.string.menu_devices_start_search);
                wasEnabled = false;
            }
        }
    }

    /**
     * Maps one of the three TYPE_ constants to a new animated drawable; any other value yields
     * null.
     */
    private AnimatedVectorDrawableCompat getNewDrawable(int type) {
        AnimatedVectorDrawableCompat compat;
        switch (type) {
            case TYPE_BT_TURN_OFF:
                compat = AnimatedVectorDrawableCompat.create(getActivity(), R.drawable.avd_bt_turn_to_off);
                break;
            case TYPE_BT_TURN_ON:
                compat = AnimatedVectorDrawableCompat.create(getActivity(), R.drawable.avd_bt_turn_to_on);
                break;
            case TYPE_BT_SEARCHING:
                compat = AnimatedVectorDrawableCompat.create(getActivity(), R.drawable.avd_bt_turn_to_searching);
                break;
            default:
                compat = null;
                break;
        }

        return compat;
    }

    /**
     * Does nothing while connecting. Otherwise the swipe spinner is reset here, and the view
     * model's refreshing flag is later set by DiscoveryStateChangedEvent.
     */
    @Override
    public void onRefresh() {
        if (!GartetixApp.getInstance().getDeviceManager().isConnecting()) {
            binding.devicesSwipeRefresh.setRefreshing(false);
            mDiscoveryStart.discoveryStart();
        }
    }
}
