/*
 * Lists the cards of one Bentobox, showing each card's position, name and software version.
 * getData copies the cards from the BentoboxController found by the address argument into a list
 * that the inner BaseAdapter reads directly, then notifies the adapter. Data is fetched at view
 * creation and on each metadata change event while the fragment is resumed; onResume only redraws
 * the current list.
 */
package de.gartetix.vaccc.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.BentoboxController;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.domain.BentoBoxCard;
import de.gartetix.vaccc.core.model.event.Events;

import java.util.ArrayList;
import java.util.List;

public class BentoboxInfoModulesFragment extends Fragment {

    private String address;
    private List<BentoBoxCard> modulesList;
    private BentoboxModulesListAdapter modulesListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bentobox_info_modules, container, false);

        // checks if a device address is given via intent, else closes the activity
        Bundle args = getArguments();
        // Without an address the activity is asked to finish, but this method still continues.
        if (args != null && args.getString(Constants.EXTRA_DEVICE_ADDRESS, null) != null) {
            address = args.getString(Constants.EXTRA_DEVICE_ADDRESS);
        } else {
            getActivity().finish();
        }

        // view initialization
        ListView lvModules = (ListView) rootView.findViewById(R.id.bentobox_info_modules_list);

        // device data initialization
        // module list adapter
        modulesList = new ArrayList<>();
        // The adapter and getData share this one list instance, so a refill needs only a notify.
        modulesListAdapter = new BentoboxModulesListAdapter(getActivity(), modulesList);
        lvModules.setAdapter(modulesListAdapter);

        // get data
        getData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // Unlike the channel list, this does not refetch: changes made while paused reach the list
        // only through a later metadata event.
        modulesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void getData() {
        IDevice device = GartetixApp.getInstance().getDeviceManager().getDevice(address);

        // get module data from actual connected device
        modulesList.clear();
        // A device missing from the manager finishes the activity and leaves the list empty.
        if (device == null) {
            getActivity().finish();
        }
        if (null != device) {
            // getCards belongs to BentoboxController, hence the cast.
            for (BentoBoxCard module : ((BentoboxController) device).getCards()) {
                modulesList.add(module);
            }
        }
        modulesListAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Events.MetaDataChangedEvent event) {
        getData();
    }

    /**
     * Inner adapter that reads the fragment's list by reference; item ids are simply the
     * positions.
     */
    public class BentoboxModulesListAdapter extends BaseAdapter {

        private Context context;
        private List<BentoBoxCard> data;

        public BentoboxModulesListAdapter(Context context, List<BentoBoxCard> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is and only its texts are overwritten; inflation
            // happens only when the ListView has no row to give.
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.layout_module_info_list_item, null);
            }
            BentoBoxCard item = data.get(position);
            // A null entry skips the text update, leaving whatever the view showed before.
            if (item != null) {
                // get views
                TextView cardPosition = (TextView) v.findViewById(R.id.module_card_position);
                TextView cardName = (TextView) v.findViewById(R.id.module_card_name);
                TextView cardSv = (TextView) v.findViewById(R.id.module_card_sv);

                // set data
                cardPosition.setText(String.valueOf(item.getCardPosition()));
                cardName.setText(item.getCardName());
                cardSv.setText(item.getCardSoftwareVersion());
            }
            return v;
        }
    }
}
