/*
 * RecyclerView row holder for a connected device. ButterKnife fills its icon, name, serial number
 * and overflow button fields from the row layout, and getters hand these views to the adapter.
 */
package de.gartetix.vaccc.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.gartetix.vaccc.R;

public class ConnectedDeviceViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.connected_device_icon)
    ImageView icon;

    @Bind(R.id.connected_device_name)
    TextView name;

    /**
     * Package-private like the other bound fields so the generated binder can assign it.
     */
    @Bind(R.id.connected_device_serial_number)
    TextView sn;

    @Bind(R.id.connected_device_overflow)
    ImageView overflow;

    private final View item;

    public ConnectedDeviceViewHolder(View itemView) {
        super(itemView);
        item = itemView;
        // Binding happens once per holder, and recycled rows reuse these references.
        ButterKnife.bind(this, itemView);
    }

    public View getItem() {
        return item;
    }

    public ImageView getOverflow() {
        return overflow;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getName() {
        return name;
    }

    public TextView getSn() {
        return sn;
    }
}
