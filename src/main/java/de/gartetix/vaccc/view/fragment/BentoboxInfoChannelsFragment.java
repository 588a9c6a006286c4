/*
 * Lists the channels of one connected Bentobox, identified by the address in the fragment
 * arguments. getData copies the values of the device's channel map into a list shared with the
 * adapter, sorts it and notifies the adapter. It runs on view creation, on every resume and on
 * each metadata change event received while the fragment is resumed.
 */
package de.gartetix.vaccc.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.common.generic.GenericSorter;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.domain.ChannelItem;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.view.adapter.BentoboxChannelListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BentoboxInfoChannelsFragment extends Fragment {

    private String address;

    private List<ChannelItem> channelList;
    private BentoboxChannelListAdapter channelsListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bentobox_info_channels, container, false);

        // checks if a device address is given via intent, else closes the activity
        Bundle args = getArguments();
        // A missing address asks the activity to finish, but finish does not end this method, so
        // the view is still built.
        if (args != null && args.getString(Constants.EXTRA_DEVICE_ADDRESS, null) != null) {
            address = args.getString(Constants.EXTRA_DEVICE_ADDRESS);
        } else {
            getActivity().finish();
        }

        // view initialization
        ListView lvChannels = (ListView) rootView.findViewById(R.id.bentobox_info_channels_list);

        // device data initialization
        // Channel params adapter
        channelList = new ArrayList<>();
        // The adapter gets the same list instance that getData clears and refills, so only a
        // notify is needed after each reload.
        channelsListAdapter = new BentoboxChannelListAdapter(getActivity(), channelList);
        lvChannels.setAdapter(channelsListAdapter);

        // get data
        getData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause, matching the unregister call
        // below.
        EventBus.getDefault().register(this);

        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void getData() {
        IDevice device = GartetixApp.getInstance().getDeviceManager().getDevice(address);

        // get data channel data from actual connected device
        channelList.clear();
        try {
            // A null device makes this call throw; the catch prints the trace and finishes the
            // activity, leaving the list empty.
            for (ChannelItem channelItem : device.getChannels().values()) {
                channelList.add(channelItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().finish();
        }
        // Sorting and notifying still run after a failure, on whatever entries were added before
        // it.
        Collections.sort(channelList, new GenericSorter());
        channelsListAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list on the main thread whenever device metadata changes.
     */
    public void onEventMainThread(Events.MetaDataChangedEvent event) {
        getData();
    }
}
