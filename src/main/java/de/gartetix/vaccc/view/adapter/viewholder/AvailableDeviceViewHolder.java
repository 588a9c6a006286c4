/*
 * RecyclerView row holder for a device that has been found but is not yet connected; getters
 * expose its icon, connect progress wheel, name and address views so an adapter can fill them.
 */
package de.gartetix.vaccc.view.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

import de.gartetix.vaccc.R;

public class AvailableDeviceViewHolder extends RecyclerView.ViewHolder {

    /**
     * These fields stay package-private because the generated binder in this package assigns them
     * directly.
     */
    @Bind(R.id.device_list_icon)
    ImageView image;

    @Bind(R.id.device_list_connect_progress)
    ProgressWheel progress;

    @Bind(R.id.device_list_item_name)
    TextView name;

    @Bind(R.id.device_list_item_address)
    TextView address;

    private final View item;

    public AvailableDeviceViewHolder(View itemView) {
        super(itemView);
        item = itemView;
        // Runs once per holder, so recycled rows keep reusing these view references.
        ButterKnife.bind(this, itemView);
    }

    public ProgressWheel getProgressWheel() {
        return progress;
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getName() {
        return name;
    }

    public TextView getAddress() {
        return address;
    }

    public View getItem() {
        return item;
    }

}
