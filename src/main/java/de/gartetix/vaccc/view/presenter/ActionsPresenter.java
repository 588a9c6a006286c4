/*
 * Builds and drives the action panel for one channel of a device on the single-channel screen. On
 * construction it looks up the channel's item and inflates either the active-sensor or the
 * hot-cathode button layout into the given container. It then fills those buttons from the item
 * and registers itself as their click listener. Clicks either send a command straight to the
 * device controller or open a dialog whose input is checked before it is sent, and most actions
 * are also written to the app logger. checkButtonText re-reads the model and restores labels,
 * enabled states and the on/off button background after such changes.
 */
package de.gartetix.vaccc.view.presenter;

import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.common.helper.DialogHelper;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.BentoboxController;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.domain.ActiveSensor;
import de.gartetix.vaccc.core.model.domain.ChannelItem;
import de.gartetix.vaccc.core.model.domain.HotCathodeSensor;
import de.gartetix.vaccc.view.activity.SingleChannelActivity;
import de.gartetix.vaccc.view.fragment.SingleChannelFragment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * One instance serves one channel; only the button fields of the layout chosen in setUp are
 * assigned, and the mode field records which set that is.
 */
public class ActionsPresenter implements View.OnClickListener {
    private static final String TAG = ActionsPresenter.class.getSimpleName();

    private IDevice device;
    private ChannelItem channelItem;
    private Button actionActiveOnOff;
    private Button actionDegas;
    private Button actionPiraniAdjust;
    private Button actionForceIoni;
    private Button actionFilamentMode;
    private Button actionF1Sensitivity;
    private Button actionF2Sensitivity;
    private Button actionActiveAlias;
    private Button actionHotcAlias;
    private Button actionHotcOnOff;
    private Button actionSensorName;
    private Button actionPiraniColdResistance;

    private SingleChannelActivity activity;
    private SingleChannelFragment fragment;
    private FrameLayout containerView;
    /**
     * Read once per presenter; maps sensor name codes to display names for the active-sensor name
     * button and its choice dialog.
     */
    private final Map<Integer, String> sensorNamesMap = ActiveSensor.getSensorNames();
    /**
     * Filament mode labels, filled only by the hot-cathode setup and reused by checkButtonText to
     * turn the controller's filament index into button text.
     */
    private CharSequence[] choices;
    /**
     * Kept as a field so setErrorColor can reach the layout of the alias dialog most recently
     * opened.
     */
    private TextInputLayout aliasInputLayout;

    /**
     * Used both as the key for device.getChannels().get and as the channel argument of every
     * controller command sent from here.
     */
    private int channel;
    /**
     * Set by whichever prepare method ran and read by setChannelAliasUI and checkButtonText; it
     * stays null if the item is neither sensor type.
     */
    private Mode mode;

    /**
     * The fragment must already be attached, because its activity is read and cast to
     * SingleChannelActivity here. setUp then inflates at once, so the container already holds the
     * buttons when the constructor returns.
     */
    public ActionsPresenter(IDevice device, int channel, FrameLayout containerView, SingleChannelFragment fragment) {
        this.device = device;
        this.channel = channel;
        this.containerView = containerView;
        this.activity = (SingleChannelActivity) fragment.getActivity();
        this.fragment = fragment;
        setUp();
    }

    /**
     * The two type checks are independent, so the item's runtime type alone decides which layout
     * is inflated; for any other item type nothing is added and no button field is set.
     */
    private void setUp() {
        channelItem = device.getChannels().get(channel);
        if (channelItem instanceof ActiveSensor) {
            prepareActionsForActiveSensor();
        }
        if (channelItem instanceof HotCathodeSensor) {
            prepareActionsForHotCathodeSensor();
        }
    }

    /**
     * Inflated without a parent and then added to the container. All three buttons share this
     * presenter as listener, so onClick tells them apart by view ID.
     */
    private void prepareActionsForActiveSensor() {
        mode = Mode.Active;
        View activeSensorLayout = activity.getLayoutInflater().inflate(R.layout.layout_actions_active, null);
        containerView.addView(activeSensorLayout);

        actionActiveOnOff = (Button) activeSensorLayout.findViewById(R.id.actions_active_on_off);
        actionSensorName = (Button) activeSensorLayout.findViewById(R.id.action_active_sensor_name);
        actionActiveAlias = (Button) activeSensorLayout.findViewById(R.id.action_active_alias);

        actionActiveOnOff.setOnClickListener(this);
        actionSensorName.setOnClickListener(this);
        actionActiveAlias.setOnClickListener(this);

        // Runs last because it writes into every button reference assigned above.
        setInitialDataForActiveSensorActions();
    }

    /**
     * Same pattern as the active-sensor setup but with nine buttons; the initial data call at the
     * end needs all of them assigned first.
     */
    private void prepareActionsForHotCathodeSensor() {
        mode = Mode.HotC;
        View hotcSensorLayout = activity.getLayoutInflater().inflate(R.layout.layout_actions_hot_cathode, null);
        containerView.addView(hotcSensorLayout);

        actionHotcOnOff = (Button) hotcSensorLayout.findViewById(R.id.actions_hotc_on_off);
        actionDegas = (Button) hotcSensorLayout.findViewById(R.id.actions_hotc_degas);
        actionPiraniAdjust = (Button) hotcSensorLayout.findViewById(R.id.actions_hotc_pirani_adjust);
        actionForceIoni = (Button) hotcSensorLayout.findViewById(R.id.actions_hotc_force_ioni);
        actionFilamentMode = (Button) hotcSensorLayout.findViewById(R.id.actions_hotc_filament_mode);
        actionF1Sensitivity = (Button) hotcSensorLayout.findViewById(R.id.actions_hotc_f1_sensitivity);
        actionF2Sensitivity = (Button) hotcSensorLayout.findViewById(R.id.actions_hotc_f2_sensitivity);
        actionHotcAlias = (Button) hotcSensorLayout.findViewById(R.id.actions_hotc_alias);
        actionPiraniColdResistance = (Button) hotcSensorLayout.findViewById(R.id.action_hotc_pirani_coldresistance);

        actionHotcOnOff.setOnClickListener(this);
        actionDegas.setOnClickListener(this);
        actionPiraniAdjust.setOnClickListener(this);
        actionForceIoni.setOnClickListener(this);
        actionFilamentMode.setOnClickListener(this);
        actionF1Sensitivity.setOnClickListener(this);
        actionF2Sensitivity.setOnClickListener(this);
        actionHotcAlias.setOnClickListener(this);
        actionPiraniColdResistance.setOnClickListener(this);

        setInitialDataForHotcSensorActions();
    }

    private void setInitialDataForActiveSensorActions() {
        // Label shows the current enable status; the dependent buttons are then enabled or greyed
        // to match it.
        actionActiveOnOff.setText(channelItem.isEnableStatus() ? activity.getString(R.string.action_on) : activity.getString(R.string.action_off));
        int currentSensorNameKey = ((ActiveSensor) channelItem).getNameCode();
        // The item's name code is the map key; a code missing from the map gives a null label.
        actionSensorName.setText(sensorNamesMap.get(currentSensorNameKey));
        // An empty alias is shown as "-" so the button never appears blank.
        actionActiveAlias.setText(channelItem.getAlias().isEmpty() ? "-" : channelItem.getAlias());
        setStatusActive(channelItem.isEnableStatus());
    }

    private void setInitialDataForHotcSensorActions() {
        actionHotcOnOff.setText(channelItem.isEnableStatus() ? activity.getString(R.string.action_on) : activity.getString(R.string.action_off));
        setStatusHotc(channelItem.isEnableStatus());

        // Stored in the field so checkButtonText can reuse the same labels later.
        choices = HotCathodeSensor.getFilamentModes();
        final int currentChoice = ((HotCathodeSensor) channelItem).getFilamentSelected();
        // getFilamentSelected is used directly as a position in the modes array, so it has to fall
        // inside it.
        actionFilamentMode.setText(choices[currentChoice]);
        // The label names the action a click would request: stop while degas runs, start
        // otherwise.
        actionDegas.setText(((HotCathodeSensor) channelItem).getDegasStatus() ? activity.getString(R.string.action_stop) : activity.getString(R.string.action_start));
        // Degas and Pirani adjust exclude each other by gauge mode: in PIRANI mode only adjust is
        // enabled, in any other mode only degas.
        actionDegas.setEnabled(((HotCathodeSensor) channelItem).getGaugeMode() != HotCathodeSensor.GaugeMode.PIRANI);
        actionPiraniAdjust.setEnabled(((HotCathodeSensor) channelItem).getGaugeMode() == HotCathodeSensor.GaugeMode.PIRANI);
        actionForceIoni.setText(((HotCathodeSensor) channelItem).isForceIoniActive() ? activity.getString(R.string.action_stop) : activity.getString(R.string.action_start));
        actionHotcAlias.setText(channelItem.getAlias().isEmpty() ? "-" : channelItem.getAlias());
        // Numeric settings are shown with String.valueOf, so the button text is the model value as
        // Java prints it.
        actionF1Sensitivity.setText(String.valueOf(((HotCathodeSensor) channelItem).getSensitivityFilament1()));
        actionF2Sensitivity.setText(String.valueOf(((HotCathodeSensor) channelItem).getSensitivityFilament2()));
        actionPiraniColdResistance.setText(String.valueOf(((HotCathodeSensor) channelItem).getPiraniColdResistance()));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Every button of both layouts routes here; the view ID picks the action, and IDs from the
        // layout that wasn't inflated never arrive.
        switch (viewId) {
            case R.id.actions_active_on_off:
                // Sends the inverse of the model's status, then disables this button and the
                // dependent buttons and greys its background. Only checkButtonText re-enables it
                // and restores its drawable. Example: status on → false is sent, button greyed,
                // name and alias buttons disabled.
                boolean state = channelItem.isEnableStatus();
                ((BentoboxController) device).setChannelEnableStatus(channel, !state);
                actionActiveOnOff.setEnabled(false);
                setStatusActive(false);
                actionActiveOnOff.setBackgroundColor(ContextCompat.getColor(activity, R.color.actions_button_bg_disabled));
                /*logging*/
                GartetixApp.getInstance().getLogger().writeData("MAC-Adresse: " + channelItem.getOwner().getMacAddress()
                        + " Sensor: " + channelItem.getTitle() + " - State changed to " + (!state ? "on" : "off"));
                break;
            case R.id.actions_hotc_on_off:
                // Same toggle as the active-sensor case; setStatusHotc(false) disables the
                // settings buttons while degas and Pirani adjust keep following the gauge mode.
                final boolean stateHotc = channelItem.isEnableStatus();
                ((BentoboxController) device).setChannelEnableStatus(channel, !stateHotc);
                setStatusHotc(false);
                actionHotcOnOff.setEnabled(false);
                actionHotcOnOff.setBackgroundColor(ContextCompat.getColor(activity, R.color.actions_button_bg_disabled));
                /*logging*/
                GartetixApp.getInstance().getLogger().writeData("MAC-Adresse: " + channelItem.getOwner().getMacAddress()
                        + " Sensor: " + channelItem.getTitle() + " - State changed to " + (!stateHotc ? "on" : "off"));
                break;
            // Opens a single-choice list; the pick is sent from inside the dialog.
            case R.id.action_active_sensor_name:
                showSensorNamesDialog();
                break;
            // Toggles degas by sending the inverse of the model's degas status; the button label
            // isn't changed here and is refreshed by checkButtonText.
            case R.id.actions_hotc_degas:
                ((BentoboxController) device).setDegasStatus(channel, !((HotCathodeSensor) channelItem).getDegasStatus());
                /*logging*/
                GartetixApp.getInstance().getLogger().writeData("MAC-Adresse: " + channelItem.getOwner().getMacAddress()
                        + " Sensor: " + channelItem.getTitle() + " - Degas started");
                break;
            // A plain request for this channel with no toggle and no label change.
            case R.id.actions_hotc_pirani_adjust:
                ((BentoboxController) device).setAdjustPiraniAtmOrVac(channel);
                /*logging*/
                GartetixApp.getInstance().getLogger().writeData("MAC-Adresse: " + channelItem.getOwner().getMacAddress()
                        + " Sensor: " + channelItem.getTitle() + " - Auto Adjust Pirani");
                break;
            case R.id.actions_hotc_force_ioni:
                // Toggle like degas; the value written to the log is read from the model after the
                // command call.
                boolean isForced = ((HotCathodeSensor) channelItem).isForceIoniActive();
                ((BentoboxController) device).setForceIoni(channel, !isForced);
                /*logging*/
                GartetixApp.getInstance().getLogger().writeData("MAC-Adresse: " + channelItem.getOwner().getMacAddress()
                        + " Sensor: " + channelItem.getTitle() + " - Force Ioni: " + ((HotCathodeSensor) channelItem).isForceIoniActive());
                break;
            // Both layouts share one alias dialog; setChannelAliasUI uses mode to pick which
            // button to relabel.
            case R.id.action_active_alias:
            case R.id.actions_hotc_alias:
                showAliasDialog();
                break;
            case R.id.actions_hotc_filament_mode:
                showFilamentModeDialog();
                break;
            // The number 1 or 2 picks the filament and flows through the dialog title into
            // setSensitivityButtonText.
            case R.id.actions_hotc_f1_sensitivity:
                showFilamentSensitivityDialog(1);
                break;
            case R.id.actions_hotc_f2_sensitivity:
                showFilamentSensitivityDialog(2);
                break;
            // Opens the range-checked input dialog for the Pirani cold resistance.
            case R.id.action_hotc_pirani_coldresistance:
                showPiraniColdResistanceDialog();
                break;
        }
    }

    /**
     * Enables or disables the name and alias buttons together and switches their text colour
     * between the accent and the disabled grey; the on/off button itself is not touched here.
     */
    private void setStatusActive(boolean stateActive) {
        actionSensorName.setEnabled(stateActive);
        actionActiveAlias.setEnabled(stateActive);
        actionSensorName.setTextColor(ContextCompat.getColor(activity, stateActive ? R.color.accentColor : R.color.actions_button_bg_disabled));
        actionActiveAlias.setTextColor(ContextCompat.getColor(activity, !stateActive ? R.color.actions_button_bg_disabled : R.color.accentColor));
    }

    /**
     * Only the settings buttons follow stateHotc; degas and Pirani adjust depend on gauge mode
     * alone, and the cold-resistance button is not changed here.
     */
    private void setStatusHotc(boolean stateHotc) {
        actionDegas.setEnabled(((HotCathodeSensor) channelItem).getGaugeMode() != HotCathodeSensor.GaugeMode.PIRANI);
        actionPiraniAdjust.setEnabled(((HotCathodeSensor) channelItem).getGaugeMode() == HotCathodeSensor.GaugeMode.PIRANI);
        actionForceIoni.setEnabled(stateHotc);
        actionFilamentMode.setEnabled(stateHotc);
        actionF1Sensitivity.setEnabled(stateHotc);
        actionF2Sensitivity.setEnabled(stateHotc);
        actionHotcAlias.setEnabled(stateHotc);
        actionFilamentMode.setTextColor(ContextCompat.getColor(activity, stateHotc ? R.color.accentColor : R.color.actions_button_bg_disabled));
        actionF1Sensitivity.setTextColor(ContextCompat.getColor(activity, stateHotc ? R.color.accentColor : R.color.actions_button_bg_disabled));
        actionF2Sensitivity.setTextColor(ContextCompat.getColor(activity, stateHotc ? R.color.accentColor : R.color.actions_button_bg_disabled));
        actionHotcAlias.setTextColor(ContextCompat.getColor(activity, !stateHotc ? R.color.actions_button_bg_disabled : R.color.accentColor));
    }

    //Dialogs

    private void showAliasDialog() {
        // Replaced each time the dialog opens, so setErrorColor acts on the newest alias layout.
        aliasInputLayout = new TextInputLayout(activity);
        final TextInputEditText input = new TextInputEditText(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(params);
        // Prefilled before the text watcher is added, so the existing alias isn't checked until
        // the user edits it.
        input.setText(channelItem.getAlias());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        aliasInputLayout.addView(input);
        aliasInputLayout.setErrorEnabled(true);
        aliasInputLayout.setHint(GartetixApp.getInstance().getBaseContext().getResources().getString(R.string.action_channel_alias));
        aliasInputLayout.setCounterEnabled(true);
        // The counter shows 14 as the limit but doesn't stop typing; the text watcher below is
        // what disables OK past 14 characters.
        aliasInputLayout.setCounterMaxLength(14);
        // The error line doubles as a standing hint: greyed and showing the empty-resets message
        // until the length limit is passed.
        setErrorColor(false);
        aliasInputLayout.setError(activity.getResources().getString(R.string.dialog_alias_hint_empty_reset));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(activity.getString(R.string.dialog_actions_sensor_alias));
        // The four numbers are the left, top, right and bottom spacing around the input view, in
        // pixels.
        builder.setView(aliasInputLayout, 56, 28, 56, 84);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // Trimmed so outer spaces are neither stored nor counted; an empty result clears
                // the alias and resets the labels as setChannelAliasUI handles it.
                String val = input.getText().toString().trim();
                setChannelAliasUI(val);
                /*logging*/
                GartetixApp.getInstance().getLogger().writeData("MAC-Adresse: " + channelItem.getOwner().getMacAddress()
                        + " Sensor: " + channelItem.getTitle() + "set to " + val);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Created before the watcher is attached so the watcher can reach its positive button;
        // edits only happen after show, when that button exists.
        final AlertDialog aliasDialog = builder.create();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a fifteenth character turns the error line to the error colour with the
                // cap message and disables OK; deleting back to 14 restores the grey hint and
                // re-enables OK.
                if (input.getText().toString().length() > 14) {
                    setErrorColor(true);
                    aliasInputLayout.setError(activity.getString(R.string.dialog_alias_reached_char_cap));
                    if (aliasDialog != null) {
                        aliasDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                } else {
                    setErrorColor(false);
                    aliasInputLayout.setError(activity.getString(R.string.dialog_alias_hint_empty_reset));
                    if (aliasDialog != null) {
                        aliasDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            }
        });
        aliasDialog.show();
    }

    /**
     * Recolours the alias dialog's error line through reflection on TextInputLayout's error view
     * and TextView's current text colour field: channelStatusDisabled for a real error, the
     * disabled grey for the hint. If either field is missing or access fails, the stack trace is
     * printed and the colour stays as it was. aliasInputLayout must be assigned first.
     */
    private void setErrorColor(boolean isError) {
        try {
            Field mErrorView = TextInputLayout.class.getDeclaredField("mErrorView");
            mErrorView.setAccessible(true);
            Field curErrorTextColor = TextView.class.getDeclaredField("mCurTextColor");
            curErrorTextColor.setAccessible(true);
            curErrorTextColor.set(mErrorView.get(aliasInputLayout), ContextCompat.getColor(activity, isError ? R.color.channelStatusDisabled : R.color.actions_button_bg_disabled));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSensorNamesDialog() {
        // Items are the map's values in its iteration order, and the item's name code is used as
        // the preselected position.
        final CharSequence[] choices = sensorNamesMap.values().toArray(new CharSequence[0]);
        final int currentChoice = ((ActiveSensor) channelItem).getNameCode();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.dialog_actions_sensor_names_title);
        builder.setSingleChoiceItems(choices, currentChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((BentoboxController) device).setChannelNameCode(channel, which);
                actionSensorName.setText(sensorNamesMap.get(which));
                /*logging*/
                GartetixApp.getInstance().getLogger().writeData("MAC-Adresse: " + channelItem.getOwner().getMacAddress()
                        + " Sensor: " + channelItem.getTitle() + " - Channel Name changed to " + sensorNamesMap.get(which));
                dialog.dismiss();
            }
        });
        AlertDialog sensorNamesDialog = builder.create();
        sensorNamesDialog.show();
    }

    private void showFilamentModeDialog() {

        // Fresh copy of the filament labels; the picked position is sent to the controller as the
        // filament index, and the button shows the label at that same position.
        final CharSequence[] choices = HotCathodeSensor.getFilamentModes();
        final int currentChoice = ((HotCathodeSensor) channelItem).getFilamentSelected();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.dialog_actions_filament_mode_title);
        builder.setSingleChoiceItems(choices, currentChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((BentoboxController) device).setFilament(channel, which);
                actionFilamentMode.setText(choices[which]);
                /*logging*/
                GartetixApp.getInstance().getLogger().writeData("MAC-Adresse: " + channelItem.getOwner().getMacAddress()
                        + " Sensor: " + channelItem.getTitle() + " - Filament Mode changed to " + String.valueOf(choices[which]));
                dialog.dismiss();
            }
        });
        AlertDialog filamentModeDialog = builder.create();
        filamentModeDialog.show();
    }

    private void showFilamentSensitivityDialog(final int which) {
        final TextInputLayout inputLayout = new TextInputLayout(activity);
        final TextInputEditText input = new TextInputEditText(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(params);
        // The hint is formatted from the min and max constants so it matches the validation bounds
        // below.
        input.setHint(activity.getResources().getString(R.string.filament_sensitivity_range, Constants.FILAMENT_SENSITIVITY_MIN, Constants.FILAMENT_SENSITIVITY_MAX));
        // Asks for a phone-style keypad without changing the input filtering; text that doesn't
        // parse is caught by the validation below.
        input.setRawInputType(InputType.TYPE_CLASS_PHONE);

        inputLayout.addView(input);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        // which fills the title's format argument, naming filament 1 or 2.
        builder.setTitle(activity.getResources().getString(R.string.dialog_actions_filament_sensitivity_title, which));
        builder.setView(inputLayout, 56, 28, 56, 84);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                final String val = input.getText().toString().trim();
                // OK re-checks the trimmed text, then asks for confirmation; only Yes applies it
                // through setSensitivityButtonText, No just closes, and an invalid value shows a
                // toast instead.
                if (isSensitivityValid(val)) {
                    DialogHelper.ShowAlertDialog(activity, false, R.string.dialog_attention_title, R.string.dialog_set_filament_sensitivity,
                            R.string.dialog_yes, R.string.dialog_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int pos) {
                                    setSensitivityButtonText(which, val);

                                    /*logging*/
                                    GartetixApp.getInstance().getLogger().writeData("MAC-Adresse: " + channelItem.getOwner().getMacAddress()
                                            + " Sensor: " + channelItem.getTitle() + " - Sensitivity Filament " + which + " set to " + val);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int pos) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    Toast.makeText(activity, R.string.sensitivity_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Built before the watcher so the watcher can switch its positive button on and off.
        final AlertDialog filamentSensitivityDialog = builder.create();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty error text means valid and enables OK. Examples: "abc" or an empty
                // field throw NumberFormatException and show the between message; a value above
                // max shows too large, one below min too low.
                String errorText = "";
                try {
                    float value = Float.valueOf(input.getText().toString().trim());
                    if (value > Constants.FILAMENT_SENSITIVITY_MAX)
                        errorText = activity.getString(R.string.dialog_enter_value_too_large);
                    else if (value < Constants.FILAMENT_SENSITIVITY_MIN)
                        errorText = activity.getString(R.string.dialog_enter_value_too_low);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    errorText = String.format(activity.getString(R.string.dialog_enter_value_between), Constants.FILAMENT_SENSITIVITY_MIN, Constants.FILAMENT_SENSITIVITY_MAX);
                }
                inputLayout.setError(errorText);
                filamentSensitivityDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(errorText.isEmpty());
            }

            // Repeats the same check after the edit is applied, so both callbacks leave the same
            // error text and button state.
            @Override
            public void afterTextChanged(Editable s) {
                String errorText = "";
                try {
                    float value = Float.valueOf(input.getText().toString().trim());
                    if (value > Constants.FILAMENT_SENSITIVITY_MAX)
                        errorText = activity.getString(R.string.dialog_enter_value_too_large);
                    else if (value < Constants.FILAMENT_SENSITIVITY_MIN)
                        errorText = activity.getString(R.string.dialog_enter_value_too_low);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    errorText = String.format(activity.getString(R.string.dialog_enter_value_between), Constants.FILAMENT_SENSITIVITY_MIN, Constants.FILAMENT_SENSITIVITY_MAX);
                }
                inputLayout.setError(errorText);
                filamentSensitivityDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(errorText.isEmpty());
            }
        });
        filamentSensitivityDialog.show();
    }

    /**
     * 1 updates filament 1 (flag true) and 2 updates filament 2 (flag false); any other number
     * does nothing. The label changes before the command is sent.
     */
    private void setSensitivityButtonText(int which, String val) {
        if (which == 1) {
            actionF1Sensitivity.setText(val);
            ((BentoboxController) device).setSensitivityFilament(channel, true, Float.valueOf(val));
        }
        if (which == 2) {
            actionF2Sensitivity.setText(val);
            ((BentoboxController) device).setSensitivityFilament(channel, false, Float.valueOf(val));
        }
    }

    /**
     * Same structure as the sensitivity dialog but with the Pirani resistance bounds; on Yes the
     * label changes only after the command is sent and logged.
     */
    private void showPiraniColdResistanceDialog() {
        final TextInputLayout inputLayout = new TextInputLayout(activity);
        final TextInputEditText input = new TextInputEditText(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(params);
        input.setHint(activity.getResources().getString(R.string.pirani_resistance_range, Constants.PIRANI_RESISTANCE_MIN, Constants.PIRANI_RESISTANCE_MAX));
        input.setRawInputType(InputType.TYPE_CLASS_PHONE);
        inputLayout.addView(input);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.dialog_actions_pirani_coldresistance_title);
        builder.setView(inputLayout, 56, 28, 56, 84);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // Not trimmed here, but Float.parseFloat and Float.valueOf ignore leading and
                // trailing whitespace, so " 5 " is accepted like "5".
                final String val = input.getText().toString();
                if (isResistanceValid(val)) {
                    DialogHelper.ShowAlertDialog(activity, false, R.string.dialog_attention_title, R.string.dialog_set_filament_sensitivity,
                            R.string.dialog_yes, R.string.dialog_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((BentoboxController) device).setPiraniColdResistance(channel, Float.valueOf(val));
                                    /*logging*/
                                    GartetixApp.getInstance().getLogger().writeData("MAC-Adresse: " + channelItem.getOwner().getMacAddress()
                                            + " Sensor: " + channelItem.getTitle() + " - Pirani Cold Resistance set to " + val);
                                    actionPiraniColdResistance.setText(val);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    Toast.makeText(activity, R.string.sensitivity_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog piraniColdResistanceDialog = builder.create();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Mirrors the sensitivity watcher with the Pirani bounds: unparsable or empty text
            // gives the between message, out-of-range gives too large or too low, and OK is
            // enabled only on an empty error.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String errorText = "";
                try {
                    float value = Float.valueOf(input.getText().toString().trim());
                    if (value > Constants.PIRANI_RESISTANCE_MAX)
                        errorText = activity.getString(R.string.dialog_enter_value_too_large);
                    else if (value < Constants.PIRANI_RESISTANCE_MIN)
                        errorText = activity.getString(R.string.dialog_enter_value_too_low);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    errorText = String.format(activity.getString(R.string.dialog_enter_value_between), Constants.PIRANI_RESISTANCE_MIN, Constants.PIRANI_RESISTANCE_MAX);
                }
                inputLayout.setError(errorText);
                piraniColdResistanceDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(errorText.isEmpty());
            }

            // Same check as onTextChanged, repeated after the edit so both callbacks agree.
            @Override
            public void afterTextChanged(Editable s) {
                String errorText = "";
                try {
                    float value = Float.valueOf(input.getText().toString().trim());
                    if (value > Constants.PIRANI_RESISTANCE_MAX)
                        errorText = activity.getString(R.string.dialog_enter_value_too_large);
                    else if (value < Constants.PIRANI_RESISTANCE_MIN)
                        errorText = activity.getString(R.string.dialog_enter_value_too_low);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    errorText = String.format(activity.getString(R.string.dialog_enter_value_between), Constants.PIRANI_RESISTANCE_MIN, Constants.PIRANI_RESISTANCE_MAX);
                }
                inputLayout.setError(errorText);
                piraniColdResistanceDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(errorText.isEmpty());
            }
        });
        piraniColdResistanceDialog.show();
    }

    /**
     * Relabels the button for the current mode, sends the alias with the item's own channel index,
     * then updates the toolbar. Example: an empty alias on channel 3 shows "-", sets the title to
     * the device name (or " " when that is null) and the subtitle to the channel label plus " 3";
     * "Pump" sets the title to "Pump" and clears the subtitle.
     */
    private void setChannelAliasUI(String val) {
        if (mode == Mode.Active) {
            actionActiveAlias.setText(val.isEmpty() ? "-" : val);
        } else {
            actionHotcAlias.setText(val.isEmpty() ? "-" : val);
        }
        ((BentoboxController) device).setChannelAlias(val, channelItem.getChannelIndex());
        // The toolbar may be absent; then only a debug line is logged and the toolbar is left
        // unchanged.
        if (fragment.getToolbar() != null) {
            fragment.getToolbar().setTitle(val.isEmpty() ? device.getDeviceName() != null ? device.getDeviceName() : " " : val);
            fragment.getToolbar().setSubtitle(val.isEmpty() ? activity.getString(R.string.menu_opt_channel) + " " + String.valueOf(channel) : "");
        } else {
            Log.d(TAG, "fragment toolbar is null");
        }
    }

    //Validations

    private boolean isResistanceValid(String input) {
        // Both bounds are inclusive; null or unparsable input returns false, and "NaN" parses but
        // fails both comparisons, so it is rejected too.
        try {
            float val = Float.parseFloat(input);
            return val >= Constants.PIRANI_RESISTANCE_MIN && val <= Constants.PIRANI_RESISTANCE_MAX;
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        return false;
    }

    private boolean isSensitivityValid(String input) {
        // Same rules as isResistanceValid with the filament sensitivity bounds; the OK handler
        // relies on it after the watcher has already checked the same range.
        try {
            float val = Float.parseFloat(input);
            return val >= Constants.FILAMENT_SENSITIVITY_MIN && val <= Constants.FILAMENT_SENSITIVITY_MAX;
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        return false;
    }

    // Constants
    private enum Mode {
        /**
         * Active selects the active-sensor buttons and HotC the hot-cathode ones; set by the
         * matching prepare method in setUp.
         */
        Active,
        HotC
    }

    // Update state
    public void checkButtonText() {
        // Resyncs labels and enabled states from the model for the inflated layout; this is the
        // only place that re-enables the on/off button and restores its drawable after a toggle
        // click.
        switch (mode) {
            case Active:
                actionActiveOnOff.setText(channelItem.isEnableStatus() ? activity.getString(R.string.action_on) : activity.getString(R.string.action_off));
                setStatusActive(channelItem.isEnableStatus());
                actionActiveOnOff.setEnabled(true);
                actionSensorName.setText(sensorNamesMap.get(((ActiveSensor) channelItem).getNameCode()));
                actionActiveOnOff.setBackground(ContextCompat.getDrawable(activity, R.drawable.actions_color_button));
                // Same "-" fallback for an empty alias as the initial setup.
                actionActiveAlias.setText(channelItem.getAlias().isEmpty() ? "-" : channelItem.getAlias());
                break;
            case HotC:
                actionHotcOnOff.setText(channelItem.isEnableStatus() ? activity.getString(R.string.action_on) : activity.getString(R.string.action_off));
                setStatusHotc(channelItem.isEnableStatus());
                actionHotcOnOff.setEnabled(true);
                actionHotcOnOff.setBackground(ContextCompat.getDrawable(activity, R.drawable.actions_color_button));
                actionDegas.setText(((HotCathodeSensor) channelItem).getDegasStatus() ? activity.getString(R.string.action_stop) : activity.getString(R.string.action_start));
                // Same gauge-mode rule as setup: degas only outside PIRANI mode, Pirani adjust
                // only inside it.
                actionDegas.setEnabled(((HotCathodeSensor) channelItem).getGaugeMode() != HotCathodeSensor.GaugeMode.PIRANI);
                actionPiraniAdjust.setEnabled(((HotCathodeSensor) channelItem).getGaugeMode() == HotCathodeSensor.GaugeMode.PIRANI);
                actionHotcAlias.setText(channelItem.getAlias().isEmpty() ? "-" : channelItem.getAlias());
                actionForceIoni.setText(((HotCathodeSensor) channelItem).isForceIoniActive() ? activity.getString(R.string.action_stop) : activity.getString(R.string.action_start));
                // The filament label comes from the controller's current filament index, used as a
                // position in the choices filled during hot-cathode setup.
                actionFilamentMode.setText(choices[((BentoboxController) device).getFilamentMode(channel)]);
                // Sensitivities and cold resistance are read again through device.getChannels()
                // instead of the cached channelItem.
                String val1 = String.valueOf(((HotCathodeSensor) device.getChannels().get(channel)).getSensitivityFilament1());
                actionF1Sensitivity.setText(val1);
                String val2 = String.valueOf(((HotCathodeSensor) device.getChannels().get(channel)).getSensitivityFilament2());
                actionF2Sensitivity.setText(val2);
                String piraniColdResistance = String.valueOf(((HotCathodeSensor) device.getChannels().get(channel)).getPiraniColdResistance());
                actionPiraniColdResistance.setText(piraniColdResistance);
                break;
        }
    }
}
