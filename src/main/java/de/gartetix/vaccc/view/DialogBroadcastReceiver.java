/*
 * Turns dialog broadcasts into alert dialogs shown on the activity context given at construction,
 * not on the context passed with each broadcast. The action is checked first, then an integer type
 * extra picks the message; unknown types, including the default 0 when the extra is absent, show
 * nothing.
 */
package de.gartetix.vaccc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.common.helper.DialogHelper;
import de.gartetix.vaccc.core.Constants;

public class DialogBroadcastReceiver extends BroadcastReceiver {

    /**
     * Held so dialogs attach to the activity's window; the context handed to onReceive is not used
     * to show them.
     */
    private Context activityContext;

    public DialogBroadcastReceiver(Context _activityContext)
    {
        activityContext = _activityContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(Constants.ACTION_MESSAGE_DIALOG)) {
            int dialogType = intent.getIntExtra(Constants.EXTRA_MESSAGE_DIALOG_TYPE, 0);
            switch (dialogType) {
                // auto disconnect while connecting
                case Constants.DIALOG_TYPE.BENTOBOX_POWER_OFF_WHILE_CONNECTING:
                {
                    DialogHelper.ShowAlertDialog(activityContext, true,
                            activityContext.getString(R.string.information),
                            activityContext.getString(R.string.bentobox_auto_disconnect_while_connecting),
                            activityContext.getString(R.string.ok),
                            null).show();
                }
                break;
                // power button state
                case Constants.DIALOG_TYPE.BENTOBOX_POWER_TOGGLE: {
                    // Without the state extra no dialog appears, since its false default would
                    // otherwise show the turned-off text.
                    if (intent.hasExtra(Constants.EXTRA_MESSAGE_DIALOG_PWR_STATE)) {
                        boolean pwrState = intent.getBooleanExtra(Constants.EXTRA_MESSAGE_DIALOG_PWR_STATE, false);
                        // A true pwrState picks the turned-on string, false the turned-off one.
                        DialogHelper.ShowAlertDialog(activityContext, true,
                                activityContext.getString(R.string.information),
                                pwrState ? activityContext.getString(R.string.power_button_turned_on) : activityContext.getString(R.string.power_button_turned_off),
                                activityContext.getString(R.string.ok), null).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
