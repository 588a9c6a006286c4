/*
 * Binds the four views of an available-device list row into the fields of an
 * AvailableDeviceViewHolder and clears them again on unbind. ButterKnife.bind in the holder's
 * constructor locates and runs this binder.
 */
package de.gartetix.vaccc.view.adapter.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import de.gartetix.vaccc.R;

/**
 * ViewBinder which injects annotated fields/view wildcards from ButterKnife
 * @param <T>
 */
public class AvailableDeviceViewHolder$$ViewBinder<T extends AvailableDeviceViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is looked up by id with findRequiredView, which throws an exception naming the
     * field if the layout lacks that id. castView then casts the view to the field's declared
     * type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.device_list_icon, "field 'image'");
        target.image = finder.castView(view, R.id.device_list_icon, "field 'image'");
        view = finder.findRequiredView(source, R.id.device_list_connect_progress, "field 'progress'");
        target.progress = finder.castView(view, R.id.device_list_connect_progress, "field 'progress'");
        view = finder.findRequiredView(source, R.id.device_list_item_name, "field 'name'");
        target.name = finder.castView(view, R.id.device_list_item_name, "field 'name'");
        view = finder.findRequiredView(source, R.id.device_list_item_address, "field 'address'");
        target.address = finder.castView(view, R.id.device_list_item_address, "field 'address'");
    }

    @Override public void unbind(T target) {
        target.image = null;
        target.progress = null;
        target.name = null;
        target.address = null;
    }
}
