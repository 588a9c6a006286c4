/*
 * Shows a mixed list of spacers, category headers, available devices and connected devices in a
 * RecyclerView. getItemViewType maps each entry's class to a view-type constant,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder and
 * attaches listeners. A tap on an available-device row starts a connection through the owner's
 * callback, asking to enable Bluetooth first when it is off. A connected-device row opens an info
 * screen for Bentobox controllers and has an overflow popup. One popup reference is shared across
 * rows so the owner can close it through closePopupMenu.
 */
package de.gartetix.vaccc.view.adapter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.common.helper.DialogHelper;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.BentoboxController;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.core.model.view.AvailableDevice;
import de.gartetix.vaccc.core.model.view.CategoryItem;
import de.gartetix.vaccc.core.model.view.ConnectedDevice;
import de.gartetix.vaccc.core.model.view.ListEntry;
import de.gartetix.vaccc.core.model.view.Spacer;
import de.gartetix.vaccc.view.activity.BentoboxInfoActivity;
import de.gartetix.vaccc.view.adapter.viewholder.AvailableDeviceViewHolder;
import de.gartetix.vaccc.view.adapter.viewholder.CategoryViewHolder;
import de.gartetix.vaccc.view.adapter.viewholder.ConnectedDeviceViewHolder;
import de.gartetix.vaccc.view.adapter.viewholder.SpacerViewHolder;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored by reference, so changes made to it show up here once the caller
     * notifies the adapter.
     */
    private List<ListEntry> data;

    private Context mContext;

    /**
     * Holds the popup of the most recently bound connected row, or of the row whose overflow was
     * last tapped; closePopupMenu can dismiss only this one.
     */
    private PopupMenu popupMenu;

    private OnDeviceItemClick mCallback;
    private LayoutInflater inflater;

    /**
     * Callback for clicks on available devices
     */
    public interface OnDeviceItemClick {

        /**
         * Signal onDeviceItemClick event to the callback owner
         *
         * @param device The clicked item
         */
        void onDeviceItemClick(AvailableDevice device);
    }

    /**
     * The inflater is created once from the given context and reused by onCreateViewHolder for
     * every row type.
     */
    public DeviceListAdapter(Context context, List<ListEntry> data, OnDeviceItemClick callback) {
        super();
        this.data = data;
        this.mContext = context;
        this.mCallback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;
        RecyclerView.ViewHolder holder;

        // These types must match getItemViewType. Any other value throws.
        switch (viewType) {

            case Constants.VIEW_TYPE.SPACER:
                itemLayoutView = inflater.inflate(R.layout.layout_device_list_spacer, parent, false);
                holder = new SpacerViewHolder(itemLayoutView);
                break;

            case Constants.VIEW_TYPE.DEVICE_AVAILABLE:
                itemLayoutView = inflater.inflate(R.layout.layout_device_list_available, parent, false);
                holder = new AvailableDeviceViewHolder(itemLayoutView);
                break;

            case Constants.VIEW_TYPE.DEVICE_CONNECTED:
                itemLayoutView = inflater.inflate(R.layout.layout_device_list_connected, parent, false);
                holder = new ConnectedDeviceViewHolder(itemLayoutView);
                break;

            case Constants.VIEW_TYPE.CATEGORY_ITEM:
                itemLayoutView = inflater.inflate(R.layout.layout_device_list_category, parent, false);
                holder = new CategoryViewHolder(itemLayoutView);
                break;

            default:
                throw new IllegalArgumentException("Unsupported ViewType");
        }

        return holder;
    }

    /**
     * Branches on the holder class chosen in onCreateViewHolder, so the entry at this position is
     * cast to the model class that getItemViewType matched; spacer rows have no branch and keep
     * their inflated layout unchanged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof AvailableDeviceViewHolder) {

            final AvailableDevice item = ((AvailableDevice) data.get(position));
            final AvailableDeviceViewHolder viewHolder = ((AvailableDeviceViewHolder) holder);

            // Set name to View
            viewHolder.getName().setText(item.getName());
            viewHolder.getAddress().setText(item.getAddress());

            // The click handler reads the entry back from this tag instead of using the bind-time
            // variable.
            viewHolder.getItem().setTag(item);

            // INVISIBLE keeps the wheel's space in the layout, so the row does not shift when
            // progress stops.
            if (item.isProgress()) {
                viewHolder.getProgressWheel().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getProgressWheel().setVisibility(View.INVISIBLE);
            }

            viewHolder.getItem().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    final AvailableDevice ad = (AvailableDevice) v.getTag();

                    // With Bluetooth on, a tap on a row whose connection is already in progress is
                    // ignored, so repeated taps do not start another connection.
                    if (mBluetoothAdapter.isEnabled()) {
                        if (!ad.isProgress()) {
                            connectDevice(ad, viewHolder);
                        }
                    } else {

                        // With Bluetooth off the user is asked first; the listener given here
                        // enables the adapter and connects without checking the progress flag.
                        DialogHelper.ShowAlertDialog(mContext, false, R.string.dialog_bluetooth_title, R.string.dialog_bluetooth_message, R.string.dialog_yes, R.string.dialog_no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mBluetoothAdapter.enable();
                                connectDevice(ad, viewHolder);
                            }
                        }, null).show();
                    }
                }
            });

            viewHolder.getImage().setColorFilter(ContextCompat.getColor(mContext, R.color.accentColor));
        }

        if (holder instanceof ConnectedDeviceViewHolder) {

            final ConnectedDevice item = ((ConnectedDevice) data.get(position));
            final ConnectedDeviceViewHolder viewHolder = ((ConnectedDeviceViewHolder) holder);

            viewHolder.getName().setText(item.getDeviceName());
            viewHolder.getSn().setText(item.getSerialNumber());

            viewHolder.getIcon().setImageResource(item.getIcon());
            viewHolder.getIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.accentColor));

            // The tag carries the bound entry to the click handler and to the popup menu.
            viewHolder.getItem().setTag(item);
            viewHolder.getItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectedDevice d = (ConnectedDevice) v.getTag();

                    // Only a device that the device manager returns as a BentoboxController opens
                    // the info screen, keyed by MAC address; a tap on any other connected device
                    // does nothing.
                    IDevice dd = GartetixApp.getInstance().getDeviceManager().getDevice(d.getMacAddress());
                    if (dd instanceof BentoboxController) {
                        Intent startBentoboxInfoActivity = new Intent(mContext, BentoboxInfoActivity.class);
                        startBentoboxInfoActivity.putExtra(Constants.EXTRA_DEVICE_ADDRESS, d.getMacAddress());
                        mContext.startActivity(startBentoboxInfoActivity);
                    }
                }
            });

            // A new popup is built on every bind and also written to the shared field, so the
            // field ends up pointing at the menu of the last bound row.
            popupMenu = new PopupMenu(mContext, viewHolder.getOverflow());
            // keep this row's menu so its overflow button shows its own popup
            final PopupMenu itemPopupMenu = popupMenu;
            popupMenu.getMenuInflater().inflate(R.menu.menu_connected_device_popup, popupMenu.getMenu());

            // The USB entry hides the disconnect action.
            if (item.getMacAddress().equals(Constants.USB_ADDRESS)) {
                popupMenu.getMenu().findItem(R.id.menu_action_disconnect).setVisible(false);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_action_show_details:
                            // The MAC address is read from the row's current tag, not from the
                            // item captured at bind time.
                            String mac = ((ConnectedDevice) viewHolder.getItem().getTag()).getMacAddress();
                            IDevice d = GartetixApp.getInstance().getDeviceManager().getDevice(mac);
                            if (d instanceof BentoboxController) {
                                Intent startBentoboxInfoActivity = new Intent(mContext, BentoboxInfoActivity.class);
                                startBentoboxInfoActivity.putExtra(Constants.EXTRA_DEVICE_ADDRESS, mac);
                                mContext.startActivity(startBentoboxInfoActivity);
                            }
                            return true;

                        case R.id.menu_action_disconnect:
                            GartetixApp.getInstance().getDeviceManager().disconnectDevice(((ConnectedDevice) viewHolder.getItem().getTag()).getMacAddress());
                            return true;
                    }
                    // Returning false leaves any other menu id unhandled.
                    return false;
                }
            });

            viewHolder.getOverflow().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pointing the shared field at this row's menu before showing it lets
                    // closePopupMenu dismiss the popup that is actually open.
                    popupMenu = itemPopupMenu;
                    popupMenu.show();
                }
            });
        }

        if (holder instanceof CategoryViewHolder) {
            final CategoryItem item = ((CategoryItem) data.get(position));

            final CategoryViewHolder categoryViewHolder = ((CategoryViewHolder) holder);
            categoryViewHolder.getTitle().setText(item.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Checks the entry's class in this order. Any other class throws with its position and simple
     * name in the message, for example data[3] Class:Foo.
     */
    @Override
    public int getItemViewType(int position) {
        if (data.get(position) instanceof Spacer) // SPACER
            return Constants.VIEW_TYPE.SPACER;
        else if (data.get(position) instanceof AvailableDevice) // AvailableDevice
            return Constants.VIEW_TYPE.DEVICE_AVAILABLE;
        else if (data.get(position) instanceof ConnectedDevice) // ConnectedDevice
            return Constants.VIEW_TYPE.DEVICE_CONNECTED;
        else if (data.get(position) instanceof CategoryItem) // CategoryItem
            return Constants.VIEW_TYPE.CATEGORY_ITEM;
        else
            throw new IllegalArgumentException("Unsupported ViewType: data[" + position + "] Class:" + data.get(position).getClass().getSimpleName());
    }

    public void closePopupMenu() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Connect via the callback registered by the calling activity
     *
     * @param ad The selected item
     */
    public void connectDevice(AvailableDevice ad, AvailableDeviceViewHolder viewHolder) {
        // The owner's callback runs on every tap, bonded or not. Only a bonded device is then
        // announced as connecting on the default EventBus with its address and marked as in
        // progress.
        mCallback.onDeviceItemClick(ad);

        if (ad.isBonded()) {
            EventBus.getDefault().post(new Events.IsConnecting(true, ad.getAddress()));

            ad.setProgress(true);

            // Set directly on the holder so the wheel appears without waiting for a rebind;
            // progress was just set to true, so this always makes it visible.
            viewHolder.getProgressWheel().setVisibility(ad.isProgress() ? View.VISIBLE : View.GONE);
        }
    }
}
