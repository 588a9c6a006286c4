/*
 * Hosts the main screen: a navigation drawer switches between cached content fragments, and device
 * events update the shared device list and show snackbars. Every switch goes through showFragment
 * and replaceFragment, which name the back stack entry after the fragment class.
 * checkForCheckedItem reads those names back to keep the checked drawer item and
 * visibleFragmentPosition in step after back presses and resumes. visibleFragmentPosition is saved
 * on state save and read by setInitialFragment, which also takes the position from an intent
 * extra. EventBus handlers turn device events into DataChangedEvent posts, and startDiscovery
 * gates a new search on location permission and Bluetooth.
 */
package de.gartetix.vaccc.view.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.common.helper.DialogHelper;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.logging.SupportLogger;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.core.model.view.AvailableDevice;
import de.gartetix.vaccc.core.model.view.DiscoveryStart;
import de.gartetix.vaccc.databinding.ActivityMainBinding;
import de.gartetix.vaccc.view.DialogBroadcastReceiver;
import de.gartetix.vaccc.view.adapter.DeviceListHelper;
import de.gartetix.vaccc.view.fragment.DevicesFragment;
import de.gartetix.vaccc.view.fragment.HelpFragment;
import de.gartetix.vaccc.view.fragment.LiveChartFragment;
import de.gartetix.vaccc.view.fragment.MultiChannelFragment;
import de.gartetix.vaccc.view.fragment.SettingsFragment;

import java.util.List;

/**
 * Implements DiscoveryStart so that code holding this activity as a DiscoveryStart can trigger a
 * search; discoveryStart forwards to startDiscovery.
 */
public class MainActivity extends BaseActivity implements DiscoveryStart {

    private ActivityMainBinding binding;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigation;
    /**
     * Non-null only while registered, which lets registerBroadcastReceiverForConfigChanges and
     * onPause unregister it at most once.
     */
    private BroadcastReceiver configChangeReceiver;
    /**
     * Built once in onCreate and reused by every onResume registration of the dialog receiver.
     */
    private IntentFilter dialogActionFilter;
    /**
     * Created anew on each onResume and dropped in onPause, so a paused activity receives no
     * dialog broadcasts.
     */
    private DialogBroadcastReceiver dialogBroadcastReceiver;
    /**
     * Same object as this; anonymous listeners and startDiscovery use it where this would mean the
     * inner class.
     */
    private Context mContext;
    /**
     * Fragments are created lazily by showFragment and kept, so returning to a section reuses the
     * same instance; the BluetoothTurnedOff handler calls into the devices and live chart ones
     * only if they exist.
     */
    private DevicesFragment devicesFragment;
    private MultiChannelFragment multiChannelFragment;
    private LiveChartFragment liveChartFragment;
    private SettingsFragment settingsFragment;
    private HelpFragment helpFragment;
    /**
     * Positions shared by showFragment, onSaveInstanceState and setInitialFragment; an intent can
     * open a section by passing one as Constants.EXTRA_FRAGMENT_POSITION, e.g. 3 opens settings.
     */
    private static final int FRAGMENT_DEVICES = 0;
    private static final int FRAGMENT_MULTI_CHANNEL = 1;
    private static final int FRAGMENT_LIVE_GRAPH = 2;
    private static final int FRAGMENT_SETTINGS = 3;
    private static final int FRAGMENT_HELP = 4;
    /**
     * Written by showFragment and checkForCheckedItem and saved in onSaveInstanceState, so a
     * re-created activity reopens the same section.
     */
    private int visibleFragmentPosition = FRAGMENT_DEVICES;
    private View rootView;
    /**
     * Set by the first back press that does not finish and cleared by a delayed task 2000 ms
     * later; a second press in that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding gives access to the drawer layout and the navigation view that initInstances
        // wires up.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        mContext = this;
        // rootView anchors every snackbar, so it must be found before checkForDiscoveryStatus
        // below can show one.
        rootView = findViewById(R.id.rootView);

        dialogActionFilter = new IntentFilter();
        dialogActionFilter.addAction(Constants.ACTION_MESSAGE_DIALOG);

        // startActivity returns at once, so the rest of onCreate still runs and this activity sits
        // under the onboarding screen.
        checkForOnboardingScreen();
        checkForBtAutoEnable();
        checkForDiscoveryStatus();
        initInstances();

        // Must run after initInstances, because showFragment sets the checked item on the
        // navigation view created there.
        int savedPosition = setInitialFragment(savedInstanceState);
        showFragment(savedPosition);

        // Registered here and again in every onResume; the method removes any earlier receiver
        // first, so at most one is active.
        registerBroadcastReceiverForConfigChanges();

        // The request code is matched in onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;
        // Asked only when not yet granted; the answer arrives in onRequestPermissionsResult, which
        // shows a toast and logs a denial.
        if (!hasPermission) {
            // request code for external storage write permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Constants.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        }

        // Registered last, once the views the handlers touch exist. EventBus finds the handlers
        // below by their onEvent and onEventMainThread names; the MainThread ones run on the UI
        // thread, the others on the posting thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // A new receiver is made per resume because onPause unregisters and discards the old one.
        dialogBroadcastReceiver = new DialogBroadcastReceiver(this);
        registerReceiver(dialogBroadcastReceiver, dialogActionFilter);
        registerBroadcastReceiverForConfigChanges();

        // Re-checks the drawer item of the top back stack entry; with entries for devices and
        // help, the help item is checked and visibleFragmentPosition becomes 4.
        checkForCheckedItem(false);

        super.onResume();
    }

    @Override
    public void onPause() {

        // unregister Receiver from broadcast
        if (dialogBroadcastReceiver != null) {
            unregisterReceiver(dialogBroadcastReceiver);
            // Nulled so the null checks here and in registerBroadcastReceiverForConfigChanges see
            // it as gone.
            dialogBroadcastReceiver = null;
        }

        if (configChangeReceiver != null) {
            unregisterReceiver(configChangeReceiver);
            configChangeReceiver = null;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate, so a destroyed instance handles no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Sets up the toolbar as action bar, the drawer item handler and the drawer toggle.
     * drawerLayout is assigned below the listener, which works because the listener only reads it
     * when an item is clicked.
     */
    private void initInstances() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            // The up button shows in the toolbar; its clicks reach onOptionsItemSelected as
            // android.R.id.home and open the drawer.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        navigation = binding.navView.navView;
        navigation.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Handle navigation view item clicks here.

                        boolean result = true;

                        // The item is checked before the switch, so even the about entry, which
                        // opens another activity, becomes checked until onResume re-checks the
                        // item of the top back stack entry.
                        navigation.setCheckedItem(item.getItemId());
                        drawerLayout.closeDrawers();
                        switch (item.getItemId()) {
                            case R.id.nav_drawer_devices:
                                showFragment(FRAGMENT_DEVICES);
                                break;
                            case R.id.nav_drawer_channels:
                                showFragment(FRAGMENT_MULTI_CHANNEL);
                                break;
                            case R.id.nav_drawer_live_chart:
                                showFragment(FRAGMENT_LIVE_GRAPH);
                                break;
                            case R.id.nav_drawer_settings:
                                showFragment(FRAGMENT_SETTINGS);
                                break;
                            case R.id.nav_drawer_help:
                                showFragment(FRAGMENT_HELP);
                                break;
                            case R.id.nav_drawer_about:
                                Intent intent = new Intent(mContext, AboutActivity.class);
                                mContext.startActivity(intent);
                                break;
                            // Returning false for unknown ids tells the navigation view the item
                            // was not handled, so it is not shown as selected.
                            default:
                                result = false;
                                break;
                        }
                        return result;
                    }
                });

        drawerLayout = binding.drawerLayout;
        drawerToggle =
                new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
                    public void onDrawerClosed(View view) {
                        super.onDrawerOpened(drawerLayout);
                        drawerToggle.syncState();
                    }

                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerClosed(drawerLayout);
                        drawerToggle.syncState();
                    }

                };

        // As a drawer listener the toggle keeps its icon in step while the drawer slides;
        // syncState matches it to the current open or closed state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            // The toolbar's home button opens the drawer; other items get the default handling.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back by setInitialFragment when the activity is re-created, e.g. after a rotation.
        outState.putInt(Constants.EXTRA_FRAGMENT_POSITION, visibleFragmentPosition);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With one or no entries left, back finishes instead of popping, so the content frame
        // never loses its last fragment.
        int fragmentBackStackCount = fragmentManager.getBackStackEntryCount();

        // closes app on double back tap
        if (doubleBackToExitPressedOnce || fragmentBackStackCount <= 1) {
            finish();
            return;
        }

        // Called before the pop, so it reads the entry that will become the top: with entries
        // devices, channels, settings it checks the channels item and sets position 1.
        checkForCheckedItem(true);

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.double_back_press_to_finish, Toast.LENGTH_SHORT).show();

        // The handler is created on the UI thread, so the reset runs there too.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

        super.onBackPressed();
    }


    /**
     * Matches back stack entry names, which replaceFragment sets to the fragment class name, to
     * drawer items. From a back press it looks one entry below the top, the one the pop will show,
     * and returns early when one or no entries remain; otherwise it uses the top entry. With no
     * entries the index is -1 and nothing changes.
     */
    private void checkForCheckedItem(boolean isFromBackPressed) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int index;

        if (isFromBackPressed && fragmentManager.getBackStackEntryCount() > 1)
            index = fragmentManager.getBackStackEntryCount() - 2;
        else {
            // get last item
            index = fragmentManager.getBackStackEntryCount() - 1;
            if (isFromBackPressed) {
                return;
            }
        }

        if (index >= 0) {

            String tag = fragmentManager.getBackStackEntryAt(index).getName();

            // An unknown name falls back to the devices item. The position follows the item, so
            // onSaveInstanceState keeps the fragment that back returned to.
            int item = R.id.nav_drawer_devices;
            visibleFragmentPosition = FRAGMENT_DEVICES;

            if (DevicesFragment.class.getName().equals(tag)) {
                item = R.id.nav_drawer_devices;
            } else if (MultiChannelFragment.class.getName().equals(tag)) {
                item = R.id.nav_drawer_channels;
                visibleFragmentPosition = FRAGMENT_MULTI_CHANNEL;
            } else if (LiveChartFragment.class.getName().equals(tag)) {
                item = R.id.nav_drawer_live_chart;
                visibleFragmentPosition = FRAGMENT_LIVE_GRAPH;
            } else if (SettingsFragment.class.getName().equals(tag)) {
                item = R.id.nav_drawer_settings;
                visibleFragmentPosition = FRAGMENT_SETTINGS;
            } else if (HelpFragment.class.getName().equals(tag)) {
                item = R.id.nav_drawer_help;
                visibleFragmentPosition = FRAGMENT_HELP;
            }

            navigation.setCheckedItem(item);
        }
    }

    /**
     * A saved state wins and the intent is read only when there is none; -1 marks a missing value.
     * No saved state and an intent without the extra give FRAGMENT_DEVICES (0); a saved state
     * without the extra also gives 0 without looking at the intent.
     */
    private int setInitialFragment(Bundle savedInstanceState) {
        int result = -1;

        if (savedInstanceState != null) {
            result = savedInstanceState.getInt(Constants.EXTRA_FRAGMENT_POSITION, -1);
            if (result != -1) {
                return result;
            }
        } else if (getIntent() != null) {
            result = getIntent().getIntExtra(Constants.EXTRA_FRAGMENT_POSITION, -1);
            if (result != -1) {
                return result;
            }
        }

        return FRAGMENT_DEVICES;
    }


    /**
     * Checks the drawer item, creates the fragment once and reuses it, then replaces the content
     * with it. Every call adds a back stack entry, even for the section already shown.
     */
    private void showFragment(int position) {
        Fragment fragment = null;

        switch (position) {
            case FRAGMENT_DEVICES:
                navigation.setCheckedItem(R.id.nav_drawer_devices);
                if (devicesFragment == null) {
                    devicesFragment = new DevicesFragment();
                }
                fragment = devicesFragment;
                break;
            case FRAGMENT_MULTI_CHANNEL:

                navigation.setCheckedItem(R.id.nav_drawer_channels);

                if (multiChannelFragment == null) {
                    multiChannelFragment = new MultiChannelFragment();
                }
                fragment = multiChannelFragment;
                break;
            case FRAGMENT_LIVE_GRAPH:

                navigation.setCheckedItem(R.id.nav_drawer_live_chart);

                if (liveChartFragment == null) {
                    liveChartFragment = new LiveChartFragment();
                }

                fragment = liveChartFragment;
                break;
            case FRAGMENT_SETTINGS:

                navigation.setCheckedItem(R.id.nav_drawer_settings);

                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment();
                }

                fragment = settingsFragment;
                break;
            case FRAGMENT_HELP:

                navigation.setCheckedItem(R.id.nav_drawer_help);

                if (helpFragment == null) {
                    helpFragment = new HelpFragment();
                }

                fragment = helpFragment;
                break;
            default:
                break;
        }

        if (fragment != null) {
            replaceFragment(fragment);
        }
        visibleFragmentPosition = position;
    }

    /**
     * The entry name is the class name that checkForCheckedItem compares against; the four
     * animations cover entering and exiting, then the reverse pair used when the entry is popped.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_enter, R.anim.slide_exit, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        ft.replace(R.id.main_content_frame, fragment);
        ft.addToBackStack(fragment.getClass().getName());
        // commit is scheduled rather than run at once, so a back stack count read right after this
        // call may not include the new entry yet.
        ft.commit();
    }

    /**
     * Shows the onboarding pages on the first start only.
     */
    private void checkForOnboardingScreen() {
        SharedPreferences prefs = GartetixApp.getInstance().getPreferences();
        if (!prefs.getBoolean("KEY_ONBOARDING_SHOWN", false)) {
            // The flag is stored before the screen starts, so it is not shown again even if the
            // user leaves it early.
            prefs.edit().putBoolean("KEY_ONBOARDING_SHOWN", true).apply();
            startActivity(new Intent(this, OnboardingActivity.class));
        }
    }

    /**
     * When the auto-enable preference is on, Bluetooth is switched on directly through the
     * adapter, without a user prompt, on every creation of this activity.
     */
    private void checkForBtAutoEnable() {
        SharedPreferences prefs = GartetixApp.getInstance().getPreferences();
        boolean autoEnableBluetooth = prefs.getBoolean("pref_key_bt_auto_enable", false);
        if (autoEnableBluetooth) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.enable();
        }
    }

    /**
     * Covers a search already running when the activity is created, whose
     * DiscoveryStateChangedEvent came earlier; the indefinite snackbar offers the same abort as
     * the discovery event handler.
     */
    private void checkForDiscoveryStatus() {
        if (GartetixApp.getInstance().getDeviceManager().isDiscovering()) {
            Snackbar
                    .make(rootView, R.string.snackbar_discovery_start, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ContextCompat.getColor(this, R.color.snackbarActionColor))
                    .setAction(R.string.snackbar_abort, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GartetixApp.getInstance().getDeviceManager().cancelDiscovery();
                        }
                    })
                    .show();
        }
    }

    //region Event Bus

    @SuppressWarnings("unused")
    public void onEvent(Events.DeviceFoundEvent event) {

        // The device goes to the paired or the new list by the event's flag. Each row index the
        // helper reports is posted as an Added DataChangedEvent so lists can insert just those
        // rows; a null or empty result posts nothing.
        AvailableDevice ad = new AvailableDevice(event.getDeviceName(), event.getDeviceAddress(), event.isAlreadyPaired());

        List<Integer> affectedRows;

        if (event.isAlreadyPaired()) {
            affectedRows = GartetixApp.getInstance().getViewManager().getDeviceListHelper().addDevice(ad, DeviceListHelper.DeviceType.Paired);
        } else {
            affectedRows = GartetixApp.getInstance().getViewManager().getDeviceListHelper().addDevice(ad, DeviceListHelper.DeviceType.New);
        }

        if (affectedRows != null && affectedRows.size() > 0) {
            for (Integer pos : affectedRows) {
                EventBus.getDefault().post(new Events.DataChangedEvent(pos, Events.DataChangedEvent.Action.Added));
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(Events.DiscoveryStateChangedEvent event) {
        // A start shows an indefinite snackbar with abort; an end replaces it with a long one
        // whose retry goes through startDiscovery, so connecting state, permission and Bluetooth
        // are checked again.
        if (event.isDiscovering) {
            Snackbar
                    .make(rootView, R.string.snackbar_discovery_start, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ContextCompat.getColor(this, R.color.snackbarActionColor))
                    .setAction(R.string.snackbar_abort, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GartetixApp.getInstance().getDeviceManager().cancelDiscovery();
                        }
                    })
                    .show();
        } else {
            Snackbar
                    .make(rootView, R.string.snackbar_discovery_finish, Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(this, R.color.snackbarActionColor))
                    .setAction(R.string.snackbar_try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startDiscovery();
                        }
                    })
                    .show();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final Events.DeviceConnectionEvent event) {

        // On a new connection the device leaves the paired list, the connected list is rebuilt and
        // each row removed from the paired list is posted as Removed.
        if (event.Action == Events.DeviceConnectionEvent.Actions.Added) {
            List<Integer> affectedRows = GartetixApp
                    .getInstance()
                    .getViewManager()
                    .getDeviceListHelper()
                    .removeDevice(event.Address, DeviceListHelper.DeviceType.Paired);
            GartetixApp.getInstance().getViewManager().getDeviceListHelper().updateConnectedDevices();

            if (affectedRows != null) {
                for (Integer pos : affectedRows) {
                    EventBus.getDefault().post(new Events.DataChangedEvent(pos, Events.DataChangedEvent.Action.Removed));
                }
            }

            Snackbar
                    .make(rootView, R.string.snackbar_connection_success, Snackbar.LENGTH_SHORT)
                    .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int dismissEvent) {
                            // After a timeout or a swipe, the "fetching device info" snackbar
                            // stays up until a later snackbar replaces it, such as the one on
                            // FetchingMetaDataFinished.
                            if (dismissEvent == DISMISS_EVENT_TIMEOUT || dismissEvent == DISMISS_EVENT_SWIPE) {
                                Snackbar.make(rootView, R.string.snackbar_fetching_device_info, Snackbar.LENGTH_INDEFINITE).show();
                            }
                            super.onDismissed(snackbar, dismissEvent);
                        }
                    }).show();
        } else if (event.Action == Events.DeviceConnectionEvent.Actions.Removed) {

            // A removal rebuilds only the connected list and posts one AllChanged, since no single
            // row is known here.
            GartetixApp
                    .getInstance()
                    .getViewManager()
                    .getDeviceListHelper()
                    .updateConnectedDevices();
            EventBus.getDefault().post(new Events.DataChangedEvent(0, Events.DataChangedEvent.Action.AllChanged));

            Snackbar
                    .make(rootView, R.string.snackbar_connection_removed, Snackbar.LENGTH_SHORT)
                    .show();
        }

        // Separate from the chain above; an event's action matches at most one of the three
        // branches.
        if (event.Action == Events.DeviceConnectionEvent.Actions.ConnectionFailed) {
            GartetixApp.getInstance().getLogger().writeData("Connection Failed for " + event.Address);

            // The connecting mark is cleared before the snackbar so the list no longer shows this
            // device as in progress.
            setIsDeviceConnecting(false, event.Address);

            Snackbar
                    .make(rootView, R.string.snackbar_connection_failed, Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(this, R.color.snackbarActionColor))
                    .setAction(R.string.snackbar_try_again, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            // The retry connects at once when Bluetooth is on; otherwise a dialog
                            // asks first, and its yes button enables the adapter, connects and
                            // marks the device. The event is final so these listeners can read its
                            // address.
                            if (mBluetoothAdapter.isEnabled()) {
                                GartetixApp.getInstance().getDeviceManager().connectDevice(event.Address);
                                setIsDeviceConnecting(true, event.Address);
                            } else {
                                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                        mBluetoothAdapter.enable();
                                        GartetixApp.getInstance().getDeviceManager().connectDevice(event.Address);
                                        setIsDeviceConnecting(true, event.Address);
                                    }
                                };

                                DialogHelper.ShowAlertDialog(BaseActivity.getContext(), false,
                                        R.string.dialog_bluetooth_title,
                                        R.string.dialog_bluetooth_message,
                                        R.string.dialog_yes,
                                        R.string.dialog_no,
                                        positiveListener, null
                                ).show();

                            }
                        }
                    })
                    .show();

        }
    }

    @SuppressWarnings("unused")
    public void onEvent(Events.BluetoothTurnedOff event) {
        // Lists are cleared and a running search cancelled only when the event reports Bluetooth
        // off; the fragment calls below run for either state.
        if (event.turnedOff) {
            GartetixApp.getInstance().getViewManager().getDeviceListHelper().clearPairedAndNewDevices(true);
            GartetixApp.getInstance().getViewManager().getDeviceListHelper().clearConnectedDevices();

            EventBus.getDefault().post(new Events.DataChangedEvent(0, Events.DataChangedEvent.Action.AllChanged));

            if (GartetixApp.getInstance().getDeviceManager().isDiscovering()) {
                GartetixApp.getInstance().getDeviceManager().cancelDiscovery();
            }
        }

        // Fragments are told only if showFragment has created them.
        if (devicesFragment != null) {
            devicesFragment.closePopupMenu();
            devicesFragment.bluetoothStateChanged();
        }

        if (liveChartFragment != null) {
            liveChartFragment.deviceDisconnected();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Events.IsConnecting event) {
        // Forwards a connecting state posted elsewhere to the same path the retry action uses.
        setIsDeviceConnecting(event.isConnecting, event.deviceAdress);
    }

    @SuppressWarnings("unused")
    public void onEvent(Events.LanguageChangedEvent event) {
        // Posted by onConfigChanged when the system locale changes; this records the change only
        // as a preference flag.
        GartetixApp.getInstance().getPreferences().edit().putBoolean(Constants.KEY_LANGUAGE_CHANGED, true).apply();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Events.FetchingMetaDataFinished event) {
        Snackbar
                .make(rootView, R.string.snackbar_fetching_device_info_finished, Snackbar.LENGTH_LONG)
                .show();

        // Once device info has been fetched, the connected device is written to the support log.
        SupportLogger.logConnectedDevice(event.Address);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Events.MetaDataChangedEvent event) {
        // Metadata can change any connected row, so the connected list is rebuilt and one
        // AllChanged is posted.
        GartetixApp.getInstance().getViewManager().getDeviceListHelper().updateConnectedDevices();
        EventBus.getDefault().post(new Events.DataChangedEvent(0, Events.DataChangedEvent.Action.AllChanged));
    }

    //endregion

    //region Permission Result
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // coarse location request
            case Constants.REQUEST_PERMISSION_ACCESS_COARSE_LOCATION: {
                // The permission is re-read from the system instead of from grantResults. This is
                // the code used by startDiscovery.
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    GartetixApp.getInstance().getLogger().writeData("Request Coarse Location denied");
                } else {
                    Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
                    // The search that asked for it ran without it: it starts again now.
                    startDiscovery();
                }

                break;
            }
            // external storage write request
            case Constants.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // This is the code used in onCreate.
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    GartetixApp.getInstance().getLogger().writeData("Request external storage write denied");
                } else {
                    Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
                }

                break;
            }
            default:
                break;
        }
    }
    //endregion

    //region Activity Result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Bluetooth enable requests; the one "and search" is issued before a discovery start
        if (requestCode == Constants.REQUEST_ENABLE_BLUETOOTH || requestCode == Constants.REQUEST_ENABLE_BLUETOOTH_AND_SEARCH) {
            // Result codes other than OK and CANCELED are ignored.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Only the request sent before a discovery start resumes discovery on
                    // success.
                    if (requestCode == Constants.REQUEST_ENABLE_BLUETOOTH_AND_SEARCH) {
                        discoveryStart();
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // A cancelled request shows a notice and is logged, for both request codes.
                    DialogHelper.ShowAlertDialog(
                            this,
                            true,
                            R.string.dialog_attention_title,
                            R.string.dialog_bluetooth_could_not_activate,
                            R.string.dialog_ok,
                            null
                    ).show();
                    GartetixApp.getInstance().getLogger().writeData("Bluetooth not enabled or not supported");
                    break;
            }
        }
    }
    //endregion

    public void setIsDeviceConnecting(boolean isConnecting, String deviceAddress) {
        // Marks the device in the list helper and refreshes the whole list; position 0 goes with
        // AllChanged, as in every such post here.
        GartetixApp.getInstance().getViewManager().getDeviceListHelper().setIsDeviceConnecting(deviceAddress, isConnecting);
        EventBus.getDefault().post(new Events.DataChangedEvent(0, Events.DataChangedEvent.Action.AllChanged));
    }

    private void clearList() {
        // Called at the start of startDiscovery, so each search begins with the paired and new
        // entries cleared.
        GartetixApp.getInstance().getViewManager().getDeviceListHelper().clearPairedAndNewDevices();
        EventBus.getDefault().post(new Events.DataChangedEvent(0, Events.DataChangedEvent.Action.AllChanged));
    }

    /**
     * Does nothing while the device manager reports a connection in progress. Otherwise it clears
     * the list and takes one of three paths: without coarse location it requests it and starts a
     * search; with Bluetooth on it restarts the search; with Bluetooth off it asks through a
     * dialog.
     */
    public void startDiscovery() {
        if (!GartetixApp.getInstance().getDeviceManager().isConnecting()) {
            clearList();

            int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean hasPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        Constants.REQUEST_PERMISSION_ACCESS_COARSE_LOCATION);

                if (GartetixApp.getInstance().getDeviceManager().isDiscovering()) {
                    GartetixApp.getInstance().getDeviceManager().cancelDiscovery();
                }

                GartetixApp.getInstance().getDeviceManager().startDiscovery();
            } else if (GartetixApp.getInstance().getDeviceManager().isBluetoothEnabled()) {
                // A running search is stopped first so it begins again from the cleared list.
                if (GartetixApp.getInstance().getDeviceManager().isDiscovering()) {
                    GartetixApp.getInstance().getDeviceManager().cancelDiscovery();
                }
                GartetixApp.getInstance().getDeviceManager().startDiscovery();
            } else {
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ask the user to enable Bluetooth
                        Intent intentBtEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // This code makes onActivityResult call discoveryStart once the user
                        // enables Bluetooth.
                        startActivityForResult(intentBtEnabled, Constants.REQUEST_ENABLE_BLUETOOTH_AND_SEARCH);

                        GartetixApp.getInstance().getDeviceManager().startDiscovery();
                    }
                };

                // Declining passes no listener here.
                DialogHelper.ShowAlertDialog(mContext, false,
                        R.string.dialog_bluetooth_title,
                        R.string.dialog_bluetooth_message,
                        R.string.dialog_yes,
                        R.string.dialog_no,
                        positiveListener, null
                ).show();
            }
        }
    }

    @Override
    public void discoveryStart() {
        // onActivityResult also calls this once Bluetooth is enabled for a search.
        startDiscovery();
    }

    //region config changes receiver
    private void registerBroadcastReceiverForConfigChanges() {
        // An existing receiver is removed first: this runs in both onCreate and onResume, and
        // replacing the field alone would leave the old receiver registered.
        if (configChangeReceiver != null) {
            unregisterReceiver(configChangeReceiver);
            configChangeReceiver = null;
        }

        // Locale Filter
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);

        configChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConfigChanged(intent);
            }
        };

        registerReceiver(configChangeReceiver, localeFilter);
    }

    private void onConfigChanged(Intent intent) {

        // Only the locale action is registered, so the check passes for each delivered intent; the
        // posted event reaches the LanguageChangedEvent handler above.
        if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            EventBus.getDefault().post(new Events.LanguageChangedEvent());
        }
    }
    //endregion
}
