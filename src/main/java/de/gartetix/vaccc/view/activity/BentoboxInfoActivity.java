/*
 * Shows tabbed information pages for one device, identified by an address passed in the launching
 * intent. onCreate reads that address and builds the pager. onResume registers a dialog receiver
 * and the event bus, then closes the screen when Bluetooth is off for a non-USB address; onPause
 * undoes both registrations. Bus events close the screen when its device is removed, fails to
 * connect or Bluetooth turns off, and a progress wheel in the action bar tracks metadata fetching.
 */
package de.gartetix.vaccc.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.logging.SupportLogger;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.databinding.ActivityBentoboxInfoBinding;
import de.gartetix.vaccc.view.DialogBroadcastReceiver;
import de.gartetix.vaccc.view.adapter.BentoboxInfoFragmentPagerAdapter;

public class BentoboxInfoActivity extends BaseActivity {
    /**
     * Stays null when the launching intent lacks the address extra; onCreate then finishes the
     * screen.
     */
    private String address = null;

    private IntentFilter dialogActionFilter;
    private DialogBroadcastReceiver dialogBroadcastReceiver;
    private ProgressWheel progressWheel;

    private ActivityBentoboxInfoBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bentobox_info);

        // Built once here, while the receiver is created anew on each onResume, so the same filter
        // serves every resume cycle.
        dialogActionFilter = new IntentFilter();
        dialogActionFilter.addAction(Constants.ACTION_MESSAGE_DIALOG);

        Bundle bundle = getIntent().getExtras();
        // Needs both a bundle and a non-null address string under the address key.
        if (bundle != null && bundle.getString(Constants.EXTRA_DEVICE_ADDRESS, null) != null) {
            address = bundle.getString(Constants.EXTRA_DEVICE_ADDRESS);
        } else {
            finish();
        }

        setSupportActionBar(binding.toolbarMain);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }

        // The adapter gets the address so each page shows data for the same device.
        BentoboxInfoFragmentPagerAdapter adapter = new BentoboxInfoFragmentPagerAdapter(this.getSupportFragmentManager(),this, address);
        binding.bentoboxInfoViewpager.setAdapter(adapter);
        binding.bentoboxInfoSlidingTabs.setupWithViewPager(binding.bentoboxInfoViewpager);
        //start always from the first page
        binding.bentoboxInfoViewpager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bentobox_info, menu);

        MenuItem item = menu.findItem(R.id.menu_device_info_fetching_metadata);
        View actionView = item.getActionView();
        // Kept so the resume and event handlers can show or hide the wheel; it stays null until
        // the menu has been created.
        progressWheel = (ProgressWheel)actionView.findViewById(R.id.menu_metadata_progress);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver on each resume pairs with unregistering and clearing it in onPause, so
        // none stays registered while paused.
        dialogBroadcastReceiver = new DialogBroadcastReceiver(this);
        registerReceiver(dialogBroadcastReceiver, dialogActionFilter);

        EventBus.getDefault().register(this);

        // Runs after registration so the wheel shows if a fetch is already under way; before the
        // menu exists the check does nothing.
        checkIfAppIsFetchingMetaData();

        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        // A USB address skips the Bluetooth checks entirely.
        if (!address.equals(Constants.USB_ADDRESS)) {
            if (!ba.isEnabled()) {
                finish();
            } else {

                BluetoothDevice remoteDevice = ba.getRemoteDevice(address);

                if (remoteDevice == null) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Mirrors the registration in onResume so bus events stop reaching a paused screen.
        EventBus.getDefault().unregister(this);
        if (dialogBroadcastReceiver != null) {
            unregisterReceiver(dialogBroadcastReceiver);
            dialogBroadcastReceiver = null;
        }
        super.onPause();
    }

    public void onEvent(Events.DeviceConnectionEvent deviceConnectionEvent)
    {
        // Only events for this screen's address close it; removal and a failed connection both end
        // the screen.
        if (deviceConnectionEvent.Action == Events.DeviceConnectionEvent.Actions.Removed && deviceConnectionEvent.Address.equals(address)) {
            finish();
        } else if (deviceConnectionEvent.Action == Events.DeviceConnectionEvent.Actions.ConnectionFailed && deviceConnectionEvent.Address.equals(address)) {
            finish();
        }
    }

    public void onEvent(Events.BluetoothTurnedOff bluetoothEvent)
    {
        // The event carries a flag, so only a true value closes the screen.
        if (bluetoothEvent.turnedOff) {
            finish();
        }
    }

    /**
     * Checks if we are fetching metadata and displays the progress bar.
     */
    private void checkIfAppIsFetchingMetaData() {
        // Shows the wheel only when the device manager knows this address, that device reports a
        // fetch in progress, and the wheel exists.
        if(GartetixApp.getInstance().getDeviceManager().getDevice(address) != null && GartetixApp.getInstance().getDeviceManager().getDevice(address).isFetchingMetadata() && progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread because it changes a view. Only this screen's device hides the
     * wheel, and only once the menu has created it.
     */
    public void onEventMainThread(Events.FetchingMetaDataFinished event) {
        if (progressWheel != null && event.Address.equals(address)) {
            progressWheel.setVisibility(View.GONE);
        }
        // Logging runs for every finished event, whatever its address and whether the wheel
        // exists.
        SupportLogger.logConnectedDevice(event.Address);
    }
}
