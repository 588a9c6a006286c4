/*
 * Generated ButterKnife binder for BentoboxInfoGeneralFragment: bind fills the fragment's ten view
 * fields from its inflated layout, and unbind nulls them. The fragment calls ButterKnife.bind
 * right after inflating, before it sets listeners or shows any device data, so every field is set
 * by then.
 */
package de.gartetix.vaccc.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import de.gartetix.vaccc.R;

/**
 * ViewBinder which injects annotated fields/view wildcards from ButterKnife
 * @param <T>
 */
public class BentoboxInfoGeneralFragment$$ViewBinder<T extends BentoboxInfoGeneralFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * Each id is required, so a layout without it makes findRequiredView throw with the quoted
     * field name in the message. castView then casts to the field's type, so btnRtcReset and
     * btnDisconnect must be Buttons and btMacContainer must be a LinearLayout in the layout.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.bentobox_info_general_name, "field 'tvDeviceName'");
        target.tvDeviceName = finder.castView(view, R.id.bentobox_info_general_name, "field 'tvDeviceName'");
        view = finder.findRequiredView(source, R.id.bentobox_info_general_sn, "field 'tvDeviceSn'");
        target.tvDeviceSn = finder.castView(view, R.id.bentobox_info_general_sn, "field 'tvDeviceSn'");
        view = finder.findRequiredView(source, R.id.bentobox_info_general_sv, "field 'tvDeviceSv'");
        target.tvDeviceSv = finder.castView(view, R.id.bentobox_info_general_sv, "field 'tvDeviceSv'");
        view = finder.findRequiredView(source, R.id.bentobox_info_general_bt_mac, "field 'tvBtMac'");
        target.tvBtMac = finder.castView(view, R.id.bentobox_info_general_bt_mac, "field 'tvBtMac'");
        view = finder.findRequiredView(source, R.id.bentobox_info_general_power_status, "field 'tvPowerStatus'");
        target.tvPowerStatus = finder.castView(view, R.id.bentobox_info_general_power_status, "field 'tvPowerStatus'");
        // This subtitle under the clock action shows when the device time was last set.
        view = finder.findRequiredView(source, R.id.bentobox_info_general_action_time_subtitle, "field 'tvTimeSubtitle'");
        target.tvTimeSubtitle = finder.castView(view, R.id.bentobox_info_general_action_time_subtitle, "field 'tvTimeSubtitle'");
        view = finder.findRequiredView(source, R.id.bentobox_info_general_rtc_button, "field 'btnRtcReset'");
        target.btnRtcReset = finder.castView(view, R.id.bentobox_info_general_rtc_button, "field 'btnRtcReset'");
        view = finder.findRequiredView(source, R.id.bentobox_info_general_disconnect_button, "field 'btnDisconnect'");
        target.btnDisconnect = finder.castView(view, R.id.bentobox_info_general_disconnect_button, "field 'btnDisconnect'");
        // The disconnect label is a separate TextView, which is hidden together with the button
        // and the MAC container for USB devices.
        view = finder.findRequiredView(source, R.id.bentobox_info_general_disconnect_title, "field 'btnDisconnectLabel'");
        target.btnDisconnectLabel = finder.castView(view, R.id.bentobox_info_general_disconnect_title, "field 'btnDisconnectLabel'");
        view = finder.findRequiredView(source, R.id.btMacContainer, "field 'btMacContainer'");
        target.btMacContainer = finder.castView(view, R.id.btMacContainer, "field 'btMacContainer'");
    }

    /**
     * After unbind the fragment's view fields are null, so nothing may touch them until the next
     * bind.
     */
    @Override public void unbind(T target) {
        target.tvDeviceName = null;
        target.tvDeviceSn = null;
        target.tvDeviceSv = null;
        target.tvBtMac = null;
        target.tvPowerStatus = null;
        target.tvTimeSubtitle = null;
        target.btnRtcReset = null;
        target.btnDisconnect = null;
        target.btnDisconnectLabel = null;
        target.btMacContainer = null;
    }
}
