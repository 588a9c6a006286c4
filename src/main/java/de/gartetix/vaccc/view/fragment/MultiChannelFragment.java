/*
 * Lists every channel of all connected devices, keeping each device's channels together and
 * sorted, in a recycler view that becomes a two-column grid in landscape. channelItems is created
 * in onCreate and handed to the adapter in onCreateView. After that, fetchAll, removeEfficient and
 * the Bluetooth handler change it only in place, and each change is followed by an adapter
 * notification. Event handlers are registered in onResume and unregistered in onPause, and every
 * resume rebuilds the list.
 */
package de.gartetix.vaccc.view.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.common.generic.GenericSorter;
import de.gartetix.vaccc.common.widget.EmptyRecyclerView;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.domain.ChannelItem;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.core.model.view.Channel;
import de.gartetix.vaccc.core.model.view.ListEntry;
import de.gartetix.vaccc.view.adapter.ChannelListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This fragment displays all channels
 * of the currently connected {@link IDevice}s in the list format
 */
public class MultiChannelFragment extends Fragment {

    private ChannelListAdapter channelListAdapter;
    /**
     * Created in onCreate, before onCreateView passes it to the adapter, and never reassigned, so
     * the fragment and the adapter work on the same list.
     */
    private List<ListEntry> channelItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        channelItems = new ArrayList<>();
    }


    @Override
    public  View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multi_channel, container, false);
        EmptyRecyclerView mRecyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.rv_channels);

        // The recycler view shows this view while the list has no entries.
        mRecyclerView.setEmptyView(rootView.findViewById(R.id.channel_list_empty_view_with_image));
        mRecyclerView.setLayoutManager(getLayoutManagerByOrientation());
        mRecyclerView.setHasFixedSize(true);

        channelListAdapter = new ChannelListAdapter(getActivity(), channelItems);
        mRecyclerView.setAdapter(channelListAdapter);

        return rootView;
    }

    /**
     * Fetches all channels of currently connected devices
     */
    private void fetchAll() {
        // A full rebuild: the list is cleared and refilled in device order, so repeated calls
        // never duplicate entries.
        channelItems.clear();
        for (IDevice device : GartetixApp.getInstance().getDeviceManager().getDevices()) {
            // Get device channels sorted
            List<ChannelItem> tmpList = new ArrayList<>();
            for (ChannelItem item : device.getChannels().values()) {
                tmpList.add(item);
            }
            // GenericSorter sets the order within a device; the devices themselves keep the device
            // manager's order.
            Collections.sort(tmpList, new GenericSorter());

            // Collect sorted channels to populate the channel item list
            for (ChannelItem item : tmpList) {
                // Each ChannelItem is wrapped in a Channel entry; removeEfficient later reaches
                // the owning device through getModelItem.
                Channel channel = new Channel(item);
                channelItems.add(channel);
            }
        }
        channelListAdapter.notifyDataSetChanged();
    }

    /**
     * Remove all channels of the disconnected device
     * @param address The mac address of the disconnected device
     */
    private void removeEfficient(String address) {
        // A null address removes nothing.
        if (address != null) {
            // Remove channels from adapters corresponding device from list
            Iterator<ListEntry> channelItemsIterator = channelItems.iterator();
            while (channelItemsIterator.hasNext()) {
                ListEntry entry = channelItemsIterator.next();
                if (entry instanceof Channel) {
                    // Matches on the owning device's MAC address; every channel of that device is
                    // removed, and the adapter is notified after each removal.
                    if (((Channel) entry).getModelItem().getOwner().getMacAddress().equals(address)) {
                        channelItemsIterator.remove();
                        channelListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private RecyclerView.LayoutManager getLayoutManagerByOrientation() {
        RecyclerView.LayoutManager manager;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            manager = new LinearLayoutManager(getActivity());
        } else {
            // Landscape uses two columns.
            manager = new GridLayoutManager(getActivity(), 2);
            ((GridLayoutManager)manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A category spans both columns
                    switch (channelListAdapter.getItemViewType(position)) {
                        case Constants.VIEW_TYPE.CATEGORY_ITEM:
                            // Category entries span both columns; every other view type takes one
                            // column.
                            return 2;
                    }
                    return 1;
                }
            });
        }

        return manager;
    }

    /**
     * Fetches new data on event
     */
    public void onEventMainThread(Events.NewPressureValueEvent pressureEvent) {
        // Each new pressure value triggers a full rebuild of the list.
        fetchAll();
    }

    /**
     * Removes or adds a device
     */
    public void onEventMainThread(Events.DeviceConnectionEvent deviceEvent) {
        if (deviceEvent.Action == Events.DeviceConnectionEvent.Actions.Added) {
            fetchAll();
            Log.d(MultiChannelFragment.class.getSimpleName(), "DeviceConnectionEvent: Device added");
        } else if (deviceEvent.Action == Events.DeviceConnectionEvent.Actions.Removed) {
            // Only entries of the removed address are dropped; the entries of other devices stay
            // as they are.
            removeEfficient(deviceEvent.Address);
        }
    }

    /**
     * Refresh channel data
     */
    public void onEventMainThread(Events.MetaDataChangedEvent event) {
        fetchAll();
    }

    /**
     * Remove all channels on turn off bluetooth adapter
     */
    public void onEvent(Events.BluetoothTurnedOff event) {
        // The count is taken before clearing so that the removed range covers every former row;
        // for example, 5 entries notify positions 0 to 4.
        int count = channelItems.size();
        channelItems.clear();
        channelListAdapter.notifyItemRangeRemoved(0, count);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Set title
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.nav_channels);
        }
        GartetixApp.getInstance().getTaskManager().setRequestPressure(true,null,0);
        // Rebuilt on every resume, because events posted while the fragment was paused were not
        // received.
        fetchAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
