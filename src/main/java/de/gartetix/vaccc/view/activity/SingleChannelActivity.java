/*
 * Shows one swipeable page per channel of a connected device and opens on the channel index passed
 * in the launching intent. The device is looked up by address in the app's device manager. The
 * pager is built in onStart and rebuilt when metadata fetching finishes, keeping the current page.
 * Between onResume and onPause the activity listens on the EventBus and for dialog broadcasts, and
 * it closes itself when the device is removed, its connection fails, or Bluetooth is turned off.
 * Pages that implement FragmentUpdateInterface are told when they become the visible page.
 */
package de.gartetix.vaccc.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.common.generic.GenericSorter;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.logging.SupportLogger;
import de.gartetix.vaccc.core.model.domain.ChannelItem;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.databinding.ActivitySingleChannelBinding;
import de.gartetix.vaccc.view.DialogBroadcastReceiver;
import de.gartetix.vaccc.view.fragment.SingleChannelFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleChannelActivity extends BaseActivity
{
	/**
	 * The page listener casts each registered page to this type, so every fragment put into the
	 * pager must implement it.
	 */
	public interface FragmentUpdateInterface
	{
		void fragmentBecameVisible();
	}

	/**
	 * Channel index, not pager position, of the channel the user tapped; it picks the starting
	 * page only when setupViewPager gets -1.
	 */
	private int clickedChannel;
	private IDevice device;
	private String deviceAddress;
	private ActivitySingleChannelBinding binding;
	private ViewPager viewPager;
	private DialogBroadcastReceiver dialogBroadcastReceiver;
	private IntentFilter dialogActionFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_single_channel);
		// getExtras() must not be null, so the launching intent has to carry extras; both list
		// adapters in this code put the device address and channel index.
		deviceAddress = getIntent().getExtras().getString(Constants.EXTRA_DEVICE_ADDRESS);
		clickedChannel = getIntent().getExtras().getInt(Constants.EXTRA_CHANNEL_INDEX);
		// Null when the manager no longer knows this address, for example after a disconnect.
		device = GartetixApp.getInstance().getDeviceManager().getDevice(deviceAddress);
		if (device == null)
		{
			//device was disconnected
			finish();
		}

		// Built once here and reused for each receiver registration in onResume.
		dialogActionFilter = new IntentFilter();
		dialogActionFilter.addAction(Constants.ACTION_MESSAGE_DIALOG);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// -1 tells setupViewPager to open on the clicked channel rather than a saved position.
		setupViewPager(-1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		// The USB address skips both Bluetooth checks, so a USB device stays open while Bluetooth
		// is off.
		if (!deviceAddress.equals(Constants.USB_ADDRESS))
		{
			if (!ba.isEnabled())
			{
				finish();
			}
			else if (ba.getRemoteDevice(deviceAddress) == null)
			{
				finish();
			}
		}

		// This indefinite snackbar stays until another replaces it, such as the one shown when
		// fetching finishes.
		checkIfAppIsFetchingMetaData();

		// Registration here is paired with unregistration in onPause, so events and broadcasts
		// only arrive while the activity is resumed.
		EventBus.getDefault().register(this);
		dialogBroadcastReceiver = new DialogBroadcastReceiver(this);
		registerReceiver(dialogBroadcastReceiver, dialogActionFilter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		EventBus.getDefault().unregister(this);
		//Only unregister the receiver when it is still registered.
		if (dialogBroadcastReceiver != null)
		{
			unregisterReceiver(dialogBroadcastReceiver);
			// Clearing the field marks the receiver as unregistered, so a second onPause without a
			// resume does not unregister it twice.
			dialogBroadcastReceiver = null;
		}
	}

	/**
	 * EventBus delivers plain onEvent methods on the posting thread, so this handler only calls
	 * finish() and touches no views; events for other addresses are only logged.
	 */
	public void onEvent(Events.DeviceConnectionEvent event)
	{
		if (event.Action == Events.DeviceConnectionEvent.Actions.Removed && event.Address.equals(device.getMacAddress()))
		{
			finish();
		}
		else if (event.Action == Events.DeviceConnectionEvent.Actions.ConnectionFailed && event.Address.equals(device.getMacAddress()))
		{
			finish();
		}

		Log.d(SingleChannelActivity.class.getSimpleName(), "DeviceConnectionEvent");
	}

	public void onEvent(Events.BluetoothTurnedOff event)
	{
		if (event.turnedOff)
		{
			finish();
		}
	}


	/**
	 * Runs on the main thread because it shows a snackbar and rebuilds the pager; passing the
	 * current item keeps the user on the page they were viewing.
	 */
	public void onEventMainThread(Events.FetchingMetaDataFinished event)
	{
		Snackbar.make(binding.getRoot(), R.string.snackbar_fetching_device_info_finished, Snackbar.LENGTH_LONG).show();
		SupportLogger.logConnectedDevice(event.Address);
		int currentFrag = binding.singleChannelViewPager.getCurrentItem();
		setupViewPager(currentFrag);
	}

	/**
	 * startPage is a pager position, or -1 to open on the page whose channel index equals
	 * clickedChannel.
	 */
	private void setupViewPager( int startPage )
	{
		//Convert the channels into an Fragment[]
		Fragment[] fragments = new Fragment[device.getChannels().size()];
		List<ChannelItem> channelList = new ArrayList<>();
		try
		{
			for (ChannelItem channelItem : device.getChannels().values())
			{
				channelList.add(channelItem);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			finish();
		}
		// Sort the channelList
		Collections.sort(channelList, new GenericSorter());

		// Default start page if no channel matches clickedChannel; for sorted channel indices 1,
		// 3, 4 and clickedChannel 3, the pager opens at position 1.
		ChannelItem clickedChannelItem = channelList.get(0);
		int channelCounter = 0;
		for (final ChannelItem item : channelList)
		{
			Bundle b = new Bundle();
			b.putString(Constants.EXTRA_DEVICE_ADDRESS, deviceAddress);
			// Each page receives its channel index rather than its position, so a page finds its
			// channel whatever the sort order.
			b.putInt(Constants.EXTRA_CHANNEL_INDEX, item.getChannelIndex());
			Fragment f = new SingleChannelFragment();
			f.setArguments(b);
			fragments[channelCounter] = f;
			channelCounter++;

			if (item.getChannelIndex() == clickedChannel)
			{
				clickedChannelItem = item;
			}
		}

		viewPager = binding.singleChannelViewPager;
		// A new adapter on every build drops the registered-fragment map of the previous one.
		viewPager.setAdapter(new SingleChannelFragmentAdapter(getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(startPage == -1 ? channelList.indexOf(clickedChannelItem) : startPage);
		// The pages are rebuilt on every start and fetch, so the listener of the last build goes.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// An offset of 0 means the page at position is fully shown; this can run as well
				// as onPageSelected, so a page may get fragmentBecameVisible more than once.
				if (positionOffset == 0f)
				{
					SingleChannelFragmentAdapter adapter = (SingleChannelFragmentAdapter) viewPager.getAdapter();
					FragmentUpdateInterface fragmentUpdateInterface = (FragmentUpdateInterface) adapter.getRegisteredFragment(position);

					// Null when the page at this position has not been instantiated yet.
					if (fragmentUpdateInterface != null)
					{
						fragmentUpdateInterface.fragmentBecameVisible();
					}
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				SingleChannelFragmentAdapter adapter = (SingleChannelFragmentAdapter) viewPager.getAdapter();
				FragmentUpdateInterface fragmentUpdateInterface = (FragmentUpdateInterface) adapter.getRegisteredFragment(position);

				if (fragmentUpdateInterface != null)
				{
					fragmentUpdateInterface.fragmentBecameVisible();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
		// A limit equal to the page count keeps every page alive, so getRegisteredFragment can
		// return each one once it has been created.
		viewPager.setOffscreenPageLimit(fragments.length);
	}


	private void checkIfAppIsFetchingMetaData()
	{
		// Looks the device up again instead of using the field, so a device removed since onCreate
		// shows no snackbar.
		if (GartetixApp.getInstance().getDeviceManager().getDevice(deviceAddress) != null && GartetixApp.getInstance().getDeviceManager().getDevice(deviceAddress).isFetchingMetadata())
		{
			Snackbar.make(binding.getRoot(), R.string.snackbar_fetching_device_info, Snackbar.LENGTH_INDEFINITE).show();
		}
	}


	/**
	 * This class handles different {@link Fragment}s in the {@link #viewPager}.
	 */
	class SingleChannelFragmentAdapter extends FragmentStatePagerAdapter
	{
		private Fragment[] fragments;
		/**
		 * Maps position to the fragment actually returned by instantiateItem, which can be a
		 * restored instance rather than the one in fragments; entries are never removed while this
		 * adapter lives.
		 */
		private SparseArray<Fragment> registeredFragments = new SparseArray<>();
		private FragmentManager fm;

		public SingleChannelFragmentAdapter(FragmentManager fm, Fragment[] fragments)
		{
			super(fm);
			this.fragments = fragments;
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns a fragment it already holds for this position, or calls
			// getItem for a new one.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, f);
			return f;
		}

		@Override
		public int getCount()
		{
			return fragments.length;
		}

		public Fragment getRegisteredFragment(int position)
		{
			return registeredFragments.get(position);
		}
	}
}
