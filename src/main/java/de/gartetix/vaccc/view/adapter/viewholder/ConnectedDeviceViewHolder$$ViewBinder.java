/*
 * Binds the icon, name, serial number and overflow-menu views of a connected-device row into a
 * ConnectedDeviceViewHolder and nulls them on unbind.
 */
package de.gartetix.vaccc.view.adapter.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import de.gartetix.vaccc.R;

/**
 * ViewBinder which injects annotated fields/view wildcards from ButterKnife
 * @param <T>
 */
public class ConnectedDeviceViewHolder$$ViewBinder<T extends ConnectedDeviceViewHolder> implements ButterKnife.ViewBinder<T> {

    /**
     * Every lookup uses findRequiredView, so a layout missing any of these ids fails the bind with
     * an exception that names the field; castView then converts the view to the field's type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.connected_device_icon, "field 'icon'");
        target.icon = finder.castView(view, R.id.connected_device_icon, "field 'icon'");
        view = finder.findRequiredView(source, R.id.connected_device_name, "field 'name'");
        target.name = finder.castView(view, R.id.connected_device_name, "field 'name'");
        view = finder.findRequiredView(source, R.id.connected_device_serial_number, "field 'sn'");
        target.sn = finder.castView(view, R.id.connected_device_serial_number, "field 'sn'");
        view = finder.findRequiredView(source, R.id.connected_device_overflow, "field 'overflow'");
        target.overflow = finder.castView(view, R.id.connected_device_overflow, "field 'overflow'");
    }

    /**
     * Clearing the fields drops the holder's references to the row views.
     */
    @Override public void unbind(T target) {
        target.icon = null;
        target.name = null;
        target.sn = null;
        target.overflow = null;
    }
}
