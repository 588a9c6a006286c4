/*
 * Controls one vacuum-gauge box over an IConnection and keeps its Bentobox model up to date.
 * Request methods build frames with GartetixProtocolBentobox and write them to the connection.
 * Incoming bytes go from onNewData into the parser, which reports results through the two
 * onProtocolParseSuccess overloads. Those handlers store values in the model, post EventBus
 * events, and often send follow-up requests: the channel count leads to a channel type request per
 * channel, and the type reply leads to type-specific detail queries. The fetchingMetadata flag is
 * set by the constructor and changed through setFetchingMetadata, and it decides how power status
 * replies are handled.
 */
package de.gartetix.vaccc.core.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.connection.DeviceDataCallback;
import de.gartetix.vaccc.core.connection.IConnection;
import de.gartetix.vaccc.core.model.domain.ActiveSensor;
import de.gartetix.vaccc.core.model.domain.AvailableCardsResult;
import de.gartetix.vaccc.core.model.domain.BentoBoxCard;
import de.gartetix.vaccc.core.model.domain.Bentobox;
import de.gartetix.vaccc.core.model.domain.ChannelItem;
import de.gartetix.vaccc.core.model.domain.ChannelPositionResult;
import de.gartetix.vaccc.core.model.domain.HotCathodeSensor;
import de.gartetix.vaccc.core.model.domain.PressureSummaryResult;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.core.protocol.ProtocolParseCallback;
import de.gartetix.vaccc.core.protocol.GartetixProtocolBentobox;
import de.gartetix.vaccc.view.activity.BaseActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the device facade, the parser callback (ProtocolParseCallback) and the connection's data
 * sink (DeviceDataCallback), so one instance owns both directions of traffic for one box.
 */
public class BentoboxController implements IDevice, ProtocolParseCallback, DeviceDataCallback {
    private final String TAG = BentoboxController.class.getSimpleName();

    /**
     * Local model of the box; its channel map is keyed by channel number starting at 1, matching
     * the request loops and the rapport mapping below.
     */
    private Bentobox bentobox;
    private IConnection connection;
    /**
     * Built with this controller as its callback, so every parsed frame comes back into
     * onProtocolParseSuccess or onProtocolParseError.
     */
    private GartetixProtocolBentobox protocol;

    /**
     * While true, a power status change does not raise the toggle dialog, and a power-off reply
     * disconnects the device instead.
     */
    private boolean fetchingMetadata;

    public BentoboxController(IConnection connection, String macAddress){
        this.fetchingMetadata = false;
        this.bentobox = new Bentobox(macAddress);
        this.connection = connection;
        // The protocol must exist before getBasicMetaInfo runs, because every request frame is
        // built by it.
        this.protocol = new GartetixProtocolBentobox(this);
        // load basic metadata / properties of bentobox
        fetchingMetadata = true;
        // The flag is set before any query goes out, so a power reply that arrives during startup
        // is handled as a connect-time reply.
        getBasicMetaInfo();
    }

    @Override
    public boolean isFetchingMetadata() {
        return fetchingMetadata;
    }

    @Override
    public void setFetchingMetadata(boolean fetchingMetadata) {
        this.fetchingMetadata = fetchingMetadata;
    }

    // Request commands for bentobox
    public void setChannelEnableStatus(int channel, boolean status){
        connection.write(protocol.setChannelEnableStatus(channel,status));
    }
    public void requestPressureMbar(){
        // Sends three summary requests; each reply is handled by the shared summary case, which
        // stores the pressure of every channel listed in that reply.
        connection.unsafeWrite(protocol.getSummary(1));
        connection.unsafeWrite(protocol.getSummary(2));
        connection.unsafeWrite(protocol.getSummary(3));
    }
    public void requestPressureMbar(int channel){
        // The channel is narrowed to a byte for the frame; the reply comes back as
        // FRAME_PRESSURE_MBAR with the channel as its reference number.
        connection.unsafeWrite(protocol.getPressureMbar((byte) channel));
    }
    public void requestRapports(){
        // The reply is a FRAME_RAPPORT_SUMMARY whose array is split into per-channel and
        // device-wide indicators in onProtocolParseSuccess.
        connection.unsafeWrite(protocol.getRapports(),false);
    }
    public void requestChannelAlias(int channelNr){
        connection.write(protocol.getChannelAlias(channelNr));
    }
    public void setChannelAlias(String alias, int channelNr){
        connection.write(protocol.setChannelAlias(alias,channelNr));
    }
    public void requestChannelNameCode(int channel){
        connection.write(protocol.getChannelNameCode(channel));
    }
    public void setChannelNameCode(int channel, int nameCode){
        connection.write(protocol.setChannelNameCode(channel, nameCode));
    }
    public void setAdjustPiraniAtmOrVac(int channel){
        connection.write(protocol.setAdjustPiraniAtmOrVac(channel));
    }
    public void requestDegasStatus(int channel){
        connection.write(protocol.getDegasStatus(channel));
    }
    public void setDegasStatus(int channel, boolean degasStart){
        // The protocol has separate start and stop frames, so the boolean only chooses which one
        // to send.
        if(degasStart)
            connection.write(protocol.setDegasStart(channel));
        else
            connection.write(protocol.setDegasStop(channel));
    }
    public void requestFilamentSelected(int channel){
        connection.write(protocol.getFilamentSelected(channel));
    }
    public void setFilament(int channel, int mode){
        connection.write(protocol.setFilament(channel, mode));
    }
    public void requestSensitivity(int channel, boolean filament1){
        connection.write(protocol.getSensitivityFilament(channel,filament1));
    }
    public void setSensitivityFilament(int channel, boolean filament1, float sensitivity){
        connection.write(protocol.setSensitivityFilament(channel,filament1,sensitivity));
    }
    public void getPiraniColdResistance(int channel){
        connection.write(protocol.getPiraniColdResistance(channel));
    }
    public void setPiraniColdResistance(int channel, float resistance){
        connection.write(protocol.setPiraniColdResistance(channel,resistance));
    }
    public void setForceIoni(int channel, boolean on){
        // Like degas, force ionisation has separate start and stop frames; the state is confirmed
        // by the FRAME_FORCE_IONI_START or STOP reply.
        if(on)
            connection.write(protocol.setForceIoniStart(channel));
        else
            connection.write(protocol.setForceIoniStop(channel));
    }
    public void requestLedSettings(int configNumber){
        connection.write(protocol.getStatusLedSettings(configNumber));
    }
    public void setLedSettings(int channel, int configNumber,float lowerValue, float higherValue){
        // The protocol method takes the two limits first and then channel and config number, so
        // this call reorders the arguments.
        connection.write(protocol.setStatusLedSettings(lowerValue,higherValue,channel, configNumber));
    }
    public void setTimeUnixSeconds(long timeUnix){
        connection.write(protocol.setRtcUnix(timeUnix));
    }
    public void getTimeUnix(){
        connection.write(protocol.getRtcUnix());
    }
    public void setTimeY2K(long timeY2K){
        connection.write(protocol.setRtcY2K(timeY2K));
    }
    public void getTimeY2K(){
        connection.write(protocol.getRtcY2K());
    }


    // get Meta Data from class bentobox
    @Override
    public String getMacAddress(){
        return bentobox.getMacAddress();
    }
    public String getMacAddressFromDevice(){
        return bentobox.getBluetoothMac();
    }
    @Override
    public String getDeviceName() {
        return bentobox.getDeviceName();
    }
    @Override
    public String getSoftwareVersion() {
        return bentobox.getSoftwareVersion();
    }
    @Override
    public String getSerialNumber() {
        return bentobox.getSerialNumber();
    }
    @Override
    public int getDeviceClass() {
        return bentobox.getDeviceClass();
    }
    public int getFilamentMode(int channelNr) {
        // The caller must pass a channel that exists and holds a HotCathodeSensor; otherwise the
        // lookup returns null or the cast fails, and an exception is thrown.
        return ((HotCathodeSensor) bentobox.getChannels().get(channelNr)).getFilamentSelected();
    }
    public int getNumberOfChannels(){
        return bentobox.getNumberOfChannels();
    }
    public int getNumberOfSetpoints(){
        return  bentobox.getNumberOfSetpoints();
    }
    public String getChannelAlias(int channelNr){
        return bentobox.getChannels().get(channelNr).getAlias();
    }
    public boolean isPowerOn(){
        return bentobox.isPowerOn();
    }
    public long getRtcUnix(){
        return bentobox.getTime();
    }
    public long getRtcY2K(){
        return bentobox.getTimeY2K();
    }
    @Override
    public HashMap<Integer, ChannelItem> getChannels() {
        return bentobox.getChannels();
    }
    public List<BentoBoxCard> getCards(){
        return bentobox.getCards();
    }
    public boolean isForceIoniActive(int channelNr) {
        // Has the same precondition as getFilamentMode: the channel must exist and hold a
        // hot-cathode sensor.
        return ((HotCathodeSensor) bentobox.getChannels().get(channelNr)).isForceIoniActive();
    }

    // Bentobox Meta Data setter (post EventBus message)
    private void setCardName(String name, int cardNr){
        // Updates every card in the slot; the ListOfCards event is posted even when no card
        // matches.
        for (BentoBoxCard card : bentobox.getCards()) {
            if(card.getCardPosition() == cardNr){
                card.setCardName(name);
            }
        }
        EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ListOfCards,getMacAddress()));
    }

    private void setCardSoftwareVersion(String version, int cardNr){
        // Works like setCardName, matching cards by slot position.
        for (BentoBoxCard card : bentobox.getCards()) {
            if(card.getCardPosition() == cardNr){
                card.setCardSoftwareVersion(version);
            }
        }
        EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ListOfCards,getMacAddress()));
    }

    private void setPressureMbar(int channel, float value){
        // Pressure is stored only for channels already created from a channel type reply, so
        // values for unknown channels are dropped without an event.
        if (bentobox.getChannels().containsKey(channel)){
            bentobox.getChannels().get(channel).setValue(value);
            EventBus.getDefault().post(new Events.NewPressureValueEvent(getMacAddress(),value,channel));
            // log pressure data
            GartetixApp.getInstance().getLogger().onNewPressureData(bentobox);
        }
    }

    private void handleChannelRapport(int rapport, int channel){
        // Rapport bytes may arrive sign-extended; for example -16 & 0xFF gives 240 (0xF0), so the
        // case labels still match.
        rapport = rapport & 0xFF; // make unsigned
        switch (rapport){
            case 0x01: // status changed indicator
                // Re-reads the channel name code. If that channel is unknown, the name code reply
                // handler requests the channel type, and the type reply creates the channel.
                connection.write(protocol.getChannelNameCode(channel),false); // get channel type
                break;
            case 0x11: // gauge-mode changed indicator
                connection.write(protocol.getGaugeMode(channel));
                break;
            case 0x10: // get degas status
                connection.write(protocol.getDegasStatus(channel));
                break;
            // The toast shows the 1-based channel number, and the enable status is re-read so the
            // model follows the sensor power change.
            case 0xF0:
                Context mContext = GartetixApp.getInstance().getApplicationContext();
                Toast.makeText(mContext,
                        String.format(mContext.getResources().getString(R.string.power_sensor_changed_on_channel),channel),
                        Toast.LENGTH_SHORT).show();
                connection.write(protocol.getChannelEnableStatus(channel));
                break;
            default: break;
        }
    }

    private void handleBentoboxRapport(int rapport){
        rapport = rapport & 0xFF; // make unsigned
        switch (rapport){
            // Over-temperature only shows a toast and writes a log line; the model is not changed.
            case 0xF0: // over-temperature auto shutdown
                Toast.makeText(GartetixApp.getInstance().getApplicationContext(), R.string.over_temperature_shutdown, Toast.LENGTH_SHORT).show();
                GartetixApp.getInstance().getLogger().writeData("Error: Überhitzung. Shut down.");
                break;
            case 0xF1: // power status changed indicator
                // Re-reads the power status; the reply goes through the power case, which decides
                // between the toggle dialog and the connect-time disconnect.
                connection.write(protocol.getPowerStatus());
                break;
            default: break;
        }
    }

    /**
     * Sends one name request and one version request per known card. The replies are routed back
     * to the right slot by their frame type.
     */
    private void getCardMetaData(){
        for (BentoBoxCard card : bentobox.getCards()) {
            connection.write(protocol.getCardName(card.getCardPosition()));
            connection.write(protocol.getCardSoftwareVersion(card.getCardPosition()));
        }
    }

    /**
     * Queues all startup queries at once; the replies are handled independently as they arrive.
     * The channel count and card list replies in turn queue the per-channel and per-card requests.
     */
    private void getBasicMetaInfo(){
        connection.write(protocol.getBluetoothMac());
        connection.write(protocol.getPowerStatus()); // make sure power is on
        connection.write(protocol.getName());
        connection.write(protocol.getSoftwareVersion());
        connection.write(protocol.getSerialNumber());
        connection.write(protocol.getDeviceClass());
        connection.write(protocol.getNumberOfChannels());
        connection.write(protocol.getNumberOfSetpoints());
        connection.write(protocol.getAvailableCards());
        connection.write(protocol.getRtcUnix());
        connection.write(protocol.getRtcY2K());
    }

    @Override
    public void onNewData(byte[] data) {
        // The parser reports its results through the callback methods below.
        protocol.analyse(data);
    }

    @Override
    public void onRunError(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onProtocolParseError(int errorState, byte[] frameToSend) {
        // The errorState is not used; the frame supplied by the parser is written back to the
        // connection as it is.
        connection.write(frameToSend);
    }

    @Override
    public void onProtocolParseSuccess(int frameType, Object data) {
        // This is for the basic meta data from Bentobox
        Context mContext = BaseActivity.getContext();
        switch (frameType){
            case GartetixProtocolBentobox.FRAME_BLUETOOTHMAC: // bluetooth mac
                bentobox.setBluetoothMac((String) data);
                break;
            case GartetixProtocolBentobox.FRAME_POWER_STATUS_MODULCARDS: // power status
                // check if the power status has changed from on to off or off to on
                // if true show a message dialog
                boolean wasPowerOn = bentobox.isPowerOn();
                bentobox.setPowerOn((boolean)data);
                // Example: the box was off and the reply is true after metadata loading is done,
                // so a toggle dialog is broadcast with state true. The same state twice, or any
                // reply while fetching, shows nothing.
                if((wasPowerOn != bentobox.isPowerOn()) && !isFetchingMetadata()){
                    Intent intent = new Intent(Constants.ACTION_MESSAGE_DIALOG);
                    intent.putExtra(Constants.EXTRA_MESSAGE_DIALOG_TYPE, Constants.DIALOG_TYPE.BENTOBOX_POWER_TOGGLE);
                    intent.putExtra(Constants.EXTRA_MESSAGE_DIALOG_PWR_STATE, (Boolean)data);
                    GartetixApp.getInstance().getApplicationContext().sendBroadcast(intent);
                }
                EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.Power,getMacAddress()));
                // disconnect if power is off and meta data wasn't loaded before
                if(!bentobox.isPowerOn() && isFetchingMetadata()) {
                    GartetixApp.getInstance().getDeviceManager().disconnectDevice(getMacAddress());
                    Intent intent = new Intent(Constants.ACTION_MESSAGE_DIALOG);
                    intent.putExtra(Constants.EXTRA_MESSAGE_DIALOG_TYPE, Constants.DIALOG_TYPE.BENTOBOX_POWER_OFF_WHILE_CONNECTING);
                    GartetixApp.getInstance().getApplicationContext().sendBroadcast(intent);
                }
                break;
            case GartetixProtocolBentobox.FRAME_NAME: // device name
                bentobox.setDeviceName((String) data);
                EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.Name, getMacAddress()));
                break;
            case GartetixProtocolBentobox.FRAME_SOFTWARE_VERSION: // software version
                bentobox.setSoftwareVersion((String) data);
                EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.SoftwareVersion, getMacAddress()));
                break;
            case GartetixProtocolBentobox.FRAME_SERIAL_NUMBER: // serial number
                bentobox.setSerialNumber((String) data);
                EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.SerialNumber, getMacAddress()));
                break;
            case GartetixProtocolBentobox.FRAME_CLASS: // device class
                bentobox.setDeviceClass((int) data);
                break;
            case GartetixProtocolBentobox.FRAME_NUMBER_OF_CHANNELS: // number of channels
                // The data must be a Byte. Type and alias are requested for channels 1 to n; for
                // example three channels give six requests.
                byte numberOfChannels = (byte) data;
                bentobox.setNumberOfChannels(numberOfChannels);
                for (int i = 1; i <= numberOfChannels; i++) {
                    connection.write(protocol.getChannelTyp(i));
                    requestChannelAlias(i);
                }
                break;
            case GartetixProtocolBentobox.FRAME_NUMBER_OF_SETPOINTS: // number of setpoints
                bentobox.setNumberOfSetpoints(((Byte) data).intValue());
                break;
            case GartetixProtocolBentobox.FRAME_AVAILABLE_CARDS: // available expansion cards
                AvailableCardsResult availableCards = (AvailableCardsResult) data;
                // Slots A, B and C map to card positions 1, 2 and 3. Cards are appended, so each
                // further reply adds its cards again.
                if(availableCards.isCardInSlotA()) {bentobox.getCards().add(new BentoBoxCard(1));}
                if(availableCards.isCardInSlotB()) {bentobox.getCards().add(new BentoBoxCard(2));}
                if(availableCards.isCardInSlotC()) {bentobox.getCards().add(new BentoBoxCard(3));}
                // Runs after the list is filled, so name and version requests go out only for the
                // cards present.
                getCardMetaData();
                break;
            case GartetixProtocolBentobox.FRAME_CARD_NAME_1: // card name, slot A
                setCardName((String) data, 1);
                break;
            case GartetixProtocolBentobox.FRAME_CARD_NAME_2: // card name, slot B
                setCardName((String) data, 2);
                break;
            case GartetixProtocolBentobox.FRAME_CARD_NAME_3: // card name, slot C
                setCardName((String) data, 3);
                break;
            case GartetixProtocolBentobox.FRAME_CARD_1_SOFTWARE_VERSION: // card software version, slot A
                setCardSoftwareVersion((String) data, 1);
                break;
            case GartetixProtocolBentobox.FRAME_CARD_2_SOFTWARE_VERSION: // card software version, slot B
                setCardSoftwareVersion((String) data, 2);
                break;
            case GartetixProtocolBentobox.FRAME_CARD_3_SOFTWARE_VERSION: // card software version, slot C
                setCardSoftwareVersion((String) data, 3);
                break;
            case GartetixProtocolBentobox.FRAME_RTC_UNIX: // rtc unix time
                // Both clock replies post the same Time event; the Unix and Y2K values are stored
                // separately.
                bentobox.setTime((long) data);
                EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.Time, getMacAddress()));
                break;
            case GartetixProtocolBentobox.FRAME_RTC_Y2K: // rtc y2k time
                bentobox.setTimeY2K((long) data);
                EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.Time, getMacAddress()));
                break;
            case GartetixProtocolBentobox.FRAME_SUMMARY_C_1_TO_3: // pressure summaries
            case GartetixProtocolBentobox.FRAME_SUMMARY_C_4_TO_6:
            case GartetixProtocolBentobox.FRAME_SUMMARY_C_7_TO_9:
                PressureSummaryResult summaryResult = (PressureSummaryResult) data;
                // Summary entries are indexed from 1, and each entry carries its own channel
                // number, so one handler serves all three summary frames.
                for (int i = 1; i <= summaryResult.getNumberOfChannelReplies(); i++) { // get pressure from all channels
                    int ch = summaryResult.getChannel(i);
                    float pr = summaryResult.getPressure(i);
                    setPressureMbar(ch, pr);
                }
                break;
            case GartetixProtocolBentobox.FRAME_RAPPORT_SUMMARY: // rapports
                // The array holds ten entries: indexes 0 to 8 are channels 1 to 9, and index 9 is
                // the device rapport. For example, rapports[2] = 0x11 re-reads the gauge mode of
                // channel 3.
                int[] rapports = (int[]) data;
                int bentoboxRapport = rapports[9];
                if(bentoboxRapport != 0)
                    handleBentoboxRapport(bentoboxRapport);
                for (int channel = 0; channel < 9; channel++) {
                    if(rapports[channel] != 0)
                        handleChannelRapport(rapports[channel],channel +1);
                }
                break;
            case GartetixProtocolBentobox.FRAME_SET_CHANNEL_ENABLE: // gauge switched on
                // The data object itself is used as the channel map key. An enable reply marks the
                // channel on, and the disable case below marks it off.
                if (bentobox.getChannels().containsKey(data)){
                    bentobox.getChannels().get(data).setEnableStatus(true);
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ListOfChannels,getMacAddress()));
                }
                break;
            case GartetixProtocolBentobox.FRAME_SET_CHANNEL_DISABLE: // gauge switched off
                if (bentobox.getChannels().containsKey(data)){
                    bentobox.getChannels().get(data).setEnableStatus(false);
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ListOfChannels,getMacAddress()));
                }
                break;
            case GartetixProtocolBentobox.FRAME_NUMBER_OF_SENSOR_TYPES: // number of sensor types
                byte numberOfSensorTyps = (byte) data;
                // The bound is inclusive, so n sensor types lead to n+1 requests, numbered 0 to n.
                // For example, 4 gives requests for types 0 through 4.
                for (int sensNr = 0; sensNr <= numberOfSensorTyps; sensNr++) {
                    connection.write(protocol.getSensorTyp(sensNr));
                }
                break;
            case GartetixProtocolBentobox.FRAME_FORCE_IONI_START: // force ioni on
                // The Byte is widened to an int so the lookup matches the integer channel keys;
                // the channel is assumed to be a hot-cathode sensor.
                int cnrOn = (byte) data;
                if(bentobox.getChannels().containsKey(cnrOn)){
                    ((HotCathodeSensor)bentobox.getChannels().get(cnrOn)).setForceIoniActive(true);
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ForceIoni,getMacAddress()));
                }
                break;
            case GartetixProtocolBentobox.FRAME_FORCE_IONI_STOP: // force ioni off
                int cnrOff = (byte) data;
                if(bentobox.getChannels().containsKey(cnrOff)){
                    ((HotCathodeSensor)bentobox.getChannels().get(cnrOff)).setForceIoniActive(false);
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ForceIoni,getMacAddress()));
                }
                break;
            case GartetixProtocolBentobox.FRAME_ADJUST_PIRANI_ATM_OR_VAC: // pirani adjusted
                // Only shows the channel that was adjusted; no model state changes.
                Toast.makeText(mContext,
                        String.format(mContext.getResources().getString(R.string.adjust_pirani_on_channel),((Byte) data).intValue()),
                        Toast.LENGTH_SHORT).show();
                break;

            case GartetixProtocolBentobox.FRAME_ERROR_MESSAGE: // NAK
                // A NAK is logged to logcat and to the app logger, and no request is repeated.
                Log.d(TAG, bentobox.getMacAddress() + " NAK error message from device: "+ data);
                GartetixApp.getInstance().getLogger().writeData("Error: NAK. Message: "+data);
                break;
            case GartetixProtocolBentobox.FRAME_SETPOINT_THRESHOLDS_MBAR: // repeat request is not supported
                // This frame type ends in an unchecked exception thrown back to the parser.
                throw new RuntimeException();
            default:        break;
        }
    }

    @Override
    public void onProtocolParseSuccess(int frameType, Object data, int referenceNumber) {
        switch(frameType){
            // For referenced frames the reference number is the channel number.
            case GartetixProtocolBentobox.FRAME_PRESSURE_MBAR: // channel pressure
                setPressureMbar(referenceNumber, (float) data);
                break;
            case GartetixProtocolBentobox.FRAME_CHANNEL_TYP: // gauge type
                // Type 1 creates an ActiveSensor and type 2 creates a HotCathodeSensor. If the
                // channel already exists it is kept and only a log line is written.
                switch ((int)data){
                    case 1: // active sensor
                        if (!bentobox.getChannels().containsKey(referenceNumber)){
                            // The default name joins the device name known at this moment with the
                            // channel number, for example "<name> CH 2".
                            bentobox.getChannels().put(referenceNumber,new ActiveSensor(0.0f,referenceNumber,bentobox.getDeviceName()+" CH "+referenceNumber ,this));
                            // only get sensor names once
                            if(ActiveSensor.getSensorNames().isEmpty()){
                                connection.write(protocol.getNumberOfSensorTypes(),false);
                            }
                            requestChannelNameCode(referenceNumber);
                            bentobox.getChannels().get(referenceNumber).setVisible(true);
                        } else {
                            Log.d(TAG,bentobox.getMacAddress() + " - ERROR! Add Active Sensor --> Sensor already exists for Nr: " + referenceNumber);
                        }
                        break;
                    case 2: // hot cathode sensor
                        if (!bentobox.getChannels().containsKey(referenceNumber)){
                            bentobox.getChannels().put(referenceNumber,new HotCathodeSensor(0.0f,referenceNumber,bentobox.getDeviceName()+" CH "+referenceNumber,this));
                            // A hot-cathode channel queries degas status, filament, both filament
                            // sensitivities, pirani cold resistance and gauge mode; each reply
                            // fills one field below.
                            requestDegasStatus(referenceNumber);
                            requestFilamentSelected(referenceNumber);
                            requestSensitivity(referenceNumber, true);
                            requestSensitivity(referenceNumber, false);
                            getPiraniColdResistance(referenceNumber);
                            connection.write(protocol.getGaugeMode(referenceNumber));
                            bentobox.getChannels().get(referenceNumber).setVisible(true);
                        } else {
                            Log.d(TAG,bentobox.getMacAddress() + " - ERROR! Add Hot-Cathode Sensor --> Sensor already exists for Nr: " + referenceNumber);
                        }
                        break;
                    default:
                        Log.d(TAG,bentobox.getMacAddress() + " - ERROR! Unknown sensor typ "+ data + " for sensor Nr: " + referenceNumber);
                        break;
                }
                // Position and enable status are requested for every type reply, including unknown
                // types and channels that already exist.
                connection.write(protocol.getChannelPosition(referenceNumber));
                connection.write(protocol.getChannelEnableStatus(referenceNumber));
                break;
            case GartetixProtocolBentobox.FRAME_CHANNEL_ENABLE_STATUS: // gauge power status
                if(bentobox.getChannels().containsKey(referenceNumber)){
                    bentobox.getChannels().get(referenceNumber).setEnableStatus((boolean)data);
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ListOfChannels,getMacAddress()));
                }
                break;
            case GartetixProtocolBentobox.FRAME_SENSOR_TYP: // sensor type name
                // The first name received for a sensor type number is kept; later replies for that
                // number are ignored.
                if(!ActiveSensor.getSensorNames().containsKey(referenceNumber)){
                    ActiveSensor.getSensorNames().put(referenceNumber,(String)data);
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ListOfChannels,getMacAddress()));
                }
                break;
            case GartetixProtocolBentobox.FRAME_CHANNEL_NAME_CODE: // channel name code
                if(bentobox.getChannels().containsKey(referenceNumber)){
                    ((ActiveSensor)bentobox.getChannels().get(referenceNumber)).setNameCode((int) data);
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.Name,getMacAddress()));
                } else {
                    connection.write(protocol.getChannelTyp(referenceNumber));
                }
                break;
            case GartetixProtocolBentobox.FRAME_GET_CHANNEL_ALIAS: // channel alias
            case GartetixProtocolBentobox.FRAME_SET_CHANNEL_ALIAS:
                if(bentobox.getChannels().containsKey(referenceNumber)){
                    // Both the read reply and the write confirmation store the alias, so a
                    // successful write updates the model without another read.
                    bentobox.getChannels().get(referenceNumber).setAlias(data.toString());
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ChannelAlias,getMacAddress()));
                }
                break;
            case GartetixProtocolBentobox.FRAME_CHANNEL_POSITION: // channel position
                ChannelPositionResult channelPositionResult  = (ChannelPositionResult) data;
                if(bentobox.getChannels().containsKey(referenceNumber)){
                    // Only the card slot is taken from the position result.
                    bentobox.getChannels().get(referenceNumber).setCardIndex(channelPositionResult.getCardslot());
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ListOfChannels,getMacAddress()));
                }
                break;
            case GartetixProtocolBentobox.FRAME_DEGAS_STATUS: // degas status
                if(bentobox.getChannels().containsKey(referenceNumber)){
                    boolean degasStatus = (boolean) data;
                    ((HotCathodeSensor)bentobox.getChannels().get(referenceNumber)).setDegasStatus(degasStatus);
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ListOfChannels,getMacAddress()));
                }
                break;
            case GartetixProtocolBentobox.FRAME_GAUGE_MODE: // gauge mode
                if(bentobox.getChannels().containsKey(referenceNumber)){
                    int gaugeMode = (int)data;
                    ((HotCathodeSensor)bentobox.getChannels().get(referenceNumber)).setGaugeMode(gaugeMode);
                    ((HotCathodeSensor)bentobox.getChannels().get(referenceNumber)).setForceIoniActive(gaugeMode<=0?false:true);
                    EventBus.getDefault().post(new Events.MetaDataChangedEvent(Events.MetaDataChangedEvent.MetaData.ListOfChannels,getMacAddress()));
                }   else {
                    Log.d(TAG,bentobox.getMacAddress() + " - ERROR! Unknown channel in FRAME_GAUGE_MODE callback: "+referenceNumber);
                }
                break;
            case GartetixProtocolBentobox.FRAME_FILAMENT_SELECTED: // selected filament
                // The filament, sensitivity and cold resistance cases update the sensor without
                // posting an event.
                if(bentobox.getChannels().containsKey(referenceNumber)){
                    ((HotCathodeSensor)bentobox.getChannels().get(referenceNumber)).setFilamentSelected((int)data);
                }
                break;
            case GartetixProtocolBentobox.FRAME_SENSITIVITY_FILAMENT_1: // sensitivity filament 1
                if(bentobox.getChannels().containsKey(referenceNumber)){
                    ((HotCathodeSensor)bentobox.getChannels().get(referenceNumber)).setSensitivityFilament1((float)data);
                }
                break;
            case GartetixProtocolBentobox.FRAME_SENSITIVITY_FILAMENT_2: // sensitivity filament 2
                if(bentobox.getChannels().containsKey(referenceNumber)){
                    ((HotCathodeSensor)bentobox.getChannels().get(referenceNumber)).setSensitivityFilament2((float)data);
                }
                break;
            case GartetixProtocolBentobox.FRAME_PIRANI_COLDRESISTANCE: // pirani cold resistance
                if(bentobox.getChannels().containsKey(referenceNumber)){
                    ((HotCathodeSensor)bentobox.getChannels().get(referenceNumber)).setPiraniColdResistance((float)data);
                }
                break;
            default: break;
        }

    }

    @Override
    public IConnection getConnection() {
        // Returns the connection this controller writes to, as passed to the constructor.
        return connection;
    }
}
