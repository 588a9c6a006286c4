/*
 * Drives one device over an IConnection: it builds request frames with the protocol object, writes
 * them, and receives the parsed replies back through its own callbacks. Creating the controller
 * sends the metadata queries at once. The channel-count reply triggers one channel-type query per
 * channel, and a type-0 reply creates an IgpChannel and queries that channel's pump, nominal
 * voltage and status. Raw bytes enter through onNewData, go to protocol.analyse, and return as
 * onProtocolParseSuccess calls, with or without a channel number. Replies update the shared
 * Bluebox model, and measured values are also posted on the default EventBus.
 */
package de.gartetix.vaccc.core.controller;

import android.util.Log;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.core.connection.DeviceDataCallback;
import de.gartetix.vaccc.core.connection.IConnection;
import de.gartetix.vaccc.core.model.domain.Bluebox;
import de.gartetix.vaccc.core.model.domain.ChannelItem;
import de.gartetix.vaccc.core.model.domain.IgpChannel;
import de.gartetix.vaccc.core.model.domain.MeasuredValuesSummaryResult;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.core.protocol.ProtocolParseCallback;
import de.gartetix.vaccc.core.protocol.GartetixProtocolBluebox;

import java.util.HashMap;

public class BlueboxController implements IDevice, ProtocolParseCallback, DeviceDataCallback {

    private final String TAG = BlueboxController.class.getSimpleName();

    private IConnection connection;
    private Bluebox bluebox;
    private GartetixProtocolBluebox protocol;
    /**
     * Set to true by the constructor; nothing in this class clears it, so it changes only through
     * setFetchingMetadata.
     */
    private boolean fetchingMetadata = false;


    public BlueboxController(IConnection connection, String macAddress) {
        this.bluebox = new Bluebox(macAddress);
        this.connection = connection;
        // The protocol gets this controller as its callback, so parse results come back into
        // onProtocolParseSuccess and onProtocolParseError.
        protocol = new GartetixProtocolBluebox(this);
        fetchingMetadata = true;
        // The metadata queries are written during construction, so the connection is used before
        // the constructor returns.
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

    /**
     * Indices run from 1 to the channel count, as the channels are created. An index that is not a
     * key in the channel map, or that holds no IgpChannel, sends nothing.
     */
    public void requestValues() {
        for (int i = 1; i <= bluebox.getNumberOfChannels(); i++) {
            requestValues(i);
        }
    }

    public void requestValues(int channel) {
        if (bluebox.getChannels().containsKey(channel)) {
            if (bluebox.getChannels().get(channel) instanceof IgpChannel) {
                // Measured-value and rapport requests go through unsafeWrite, while the
                // configuration requests below use write.
                connection.unsafeWrite(protocol.getMeasuredValuesSummary(channel));
            }
        }
    }

    public void requestRapports() {
        connection.unsafeWrite(protocol.getRapportSummary());
    }

    public void requestSelectedPump(int channelNr) {
        connection.write(protocol.getPumpTyp(channelNr));
    }

    public void setSelectedPump(int channelNr, int pumpNr) {
        connection.write(protocol.setPumpTyp(channelNr, pumpNr));
    }

    public void requestNominalVoltage(int channelNr) {
        connection.write(protocol.getNominalVoltage(channelNr));
    }

    public void setNominalVoltage(int channelNr, float nominalVoltage) {
        connection.write(protocol.setNominalVoltage(channelNr, nominalVoltage));
    }

    public void requestIgpStatus(int channelNr) {
        connection.write(protocol.getIgpStatus(channelNr));
    }

    public void setIgpStatus(int channelNr, boolean enable) {
        connection.write(protocol.setIgpStatus(channelNr, enable));
    }

    /**
     * The casts need an IgpChannel under channelNr. The only caller checks only that the key
     * exists. The event carries the new values together with the MAC address and channel number,
     * so subscribers get them without reading the channel.
     */
    private void setIgpValues(int channelNr, float current, float pressure, float voltage) {
        ((IgpChannel) bluebox.getChannels().get(channelNr)).setCurrent(current);
        ((IgpChannel) bluebox.getChannels().get(channelNr)).setPressure(pressure);
        ((IgpChannel) bluebox.getChannels().get(channelNr)).setVoltage(voltage);
        EventBus.getDefault().post(new Events.NewBlueboxValuesEvent(
                getMacAddress(),
                channelNr,
                current,
                pressure,
                voltage
        ));
    }

    /**
     * Called when the controller is created
     * Ask for basic informations like name, versions, serial number, device class and number of channels
     */
    private void getBasicMetaInfo() {
        // Replies arrive later through onProtocolParseSuccess, and each one fills one Bluebox
        // field. The channel-count reply goes on to query each channel's type.
        connection.write(protocol.getName());
        connection.write(protocol.getSoftwareVersion());
        connection.write(protocol.getSerialNumber());
        connection.write(protocol.getDeviceClass());
        connection.write(protocol.getNumberOfChannels());
    }

    @Override
    public void onNewData(byte[] data) {
        // Results do not come back from this call; they arrive through the onProtocolParse
        // callbacks of this object.
        protocol.analyse(data);
    }

    @Override
    public void onRunError(Exception e) {
        // Connection run errors are only printed; no state here is changed.
        e.printStackTrace();
    }

    @Override
    public String getMacAddress() {
        return bluebox.getMacAddress();
    }

    @Override
    public String getDeviceName() {
        return bluebox.getDeviceName();
    }

    @Override
    public String getSoftwareVersion() {
        return bluebox.getSoftwareVersion();
    }

    @Override
    public String getSerialNumber() {
        return bluebox.getSerialNumber();
    }

    @Override
    public int getDeviceClass() {
        return bluebox.getDeviceClass();
    }

    @Override
    public HashMap<Integer, ChannelItem> getChannels() {
        return null;
    }

    @Override
    public IConnection getConnection() {
        return connection;
    }

    @Override
    public void onProtocolParseSuccess(int responseType, Object response) {
        // Handles replies that carry no channel number. Response types not listed here are
        // ignored.
        switch (responseType) {
            case GartetixProtocolBluebox.FRAME_NAME:
                bluebox.setDeviceName((String) response);
                break;
            case GartetixProtocolBluebox.FRAME_CLASS:
                bluebox.setDeviceClass((Integer) response);
                break;
            case GartetixProtocolBluebox.FRAME_SOFTWARE_VERSION:
                bluebox.setSoftwareVersion((String) response);
                break;
            case GartetixProtocolBluebox.FRAME_SERIAL_NUMBER:
                bluebox.setSerialNumber((String) response);
                break;
            case GartetixProtocolBluebox.FRAME_NUMBER_OF_CHANNELS:
                // The count arrives as a boxed Byte.
                bluebox.setNumberOfChannels((byte) response);
                // Channels are numbered from 1 to the count, the same range requestValues walks.
                // For example, a count of 3 sends getChannelTyp(1), (2) and (3), and a count of 0
                // sends nothing.
                for (int i = 1; i <= (byte) response; i++) {
                    connection.write(protocol.getChannelTyp(i));
                }
                break;
            case GartetixProtocolBluebox.FRAME_RAPPORT_SUMMARY: {
                int[] values = (int[]) response;
                break;
            }
            case GartetixProtocolBluebox.FRAME_NUMBER_OF_PUMP_TYPES:
                // Namen der Pumpentypen anfragen
                for (int i = 0; i < (byte) response; i++) {
                    connection.write(protocol.getPumpTypName(i));
                }
                break;
        }
    }

    @Override
    public void onProtocolParseSuccess(int responseType, Object response, int channelNr) {
        // Handles replies tied to a channel number. The number identifies which model entry to
        // update.
        switch (responseType) {
            case GartetixProtocolBluebox.FRAME_CHANNEL_TYP:
                // Only type code 0 is handled. Any other code throws a RuntimeException out of
                // this callback.
                switch ((int) response) {
                    // IGP-Kanal
                    case 0:
                        if (!bluebox.getChannels().containsKey(channelNr)) {
                            // The channel's label is the device name plus " CH " plus the number.
                            // It uses whatever name the model holds when this reply arrives.
                            bluebox.getChannels().put(channelNr, new IgpChannel(0f, channelNr, bluebox.getDeviceName() + " CH " + channelNr, this));
                            // TODO: WIRD NUR EINMAL GESENDET?
                            if (IgpChannel.getPumpNames().isEmpty()) {
                                // Pump names sit in a map shared by all IgpChannel objects, so the
                                // pump-type count is requested only while that shared map is
                                // empty.
                                connection.write(protocol.getNumberOfPumpTypes(), false);
                            }
                            bluebox.getChannels().get(channelNr).setVisible(true);
                        } else {
                            Log.d(TAG, bluebox.getMacAddress() + " - ERROR! Add IGP Channel --> Channeltyp already exists for Nr: " + channelNr);
                        }
                        // Pumpe, Nennspannung und Status des Kanals anfragen
                        requestSelectedPump(channelNr);
                        // These queries are sent for a repeated type reply too, which refreshes an
                        // existing channel's pump, voltage and status.
                        requestNominalVoltage(channelNr);
                        requestIgpStatus(channelNr);
                        break;
                    case 1:
                        throw new RuntimeException();
                    default:
                        throw new RuntimeException();
                }
                break;
            case GartetixProtocolBluebox.FRAME_MEASURED_VALUES_SUMMARY:
                MeasuredValuesSummaryResult summaryResult = (MeasuredValuesSummaryResult) response;
                if (bluebox.getChannels().containsKey(channelNr)) {
                    // Values for a channel number not yet in the map are dropped.
                    setIgpValues(channelNr, summaryResult.getCurrent(), summaryResult.getPressure(), summaryResult.getVoltage());
                }
                break;
            case GartetixProtocolBluebox.FRAME_PUMP_TYP_CONFIGURED:
                if (bluebox.getChannels().containsKey(channelNr)) {
                    ((IgpChannel) bluebox.getChannels().get(channelNr)).setSelectedPump((byte) response);
                } else {
                    // A reply for a channel that is not yet known asks for its type. That reply
                    // creates the channel, which requests pump, voltage and status again. The
                    // value in this reply is not stored.
                    connection.write(protocol.getChannelTyp(channelNr));
                }
                break;
            case GartetixProtocolBluebox.FRAME_PUMP_TYP_NAMES:
                // For this frame, channelNr carries the pump-type index, used as the key of the
                // shared name map. The first name stored for an index is kept.
                if (!IgpChannel.getPumpNames().containsKey(channelNr) && !IgpChannel.getPumpNames().containsKey(channelNr)) {
                    IgpChannel.getPumpNames().put(channelNr, (String) response);
                }
                break;
            case GartetixProtocolBluebox.FRAME_NOMINAL_VOLTAGE:
                if (bluebox.getChannels().containsKey(channelNr)) {
                    ((IgpChannel) bluebox.getChannels().get(channelNr)).setNominalVoltage((float) response);
                } else {
                    connection.write(protocol.getChannelTyp(channelNr));
                }
                break;
            case GartetixProtocolBluebox.FRAME_IGP_STATUS:
                // The status applies to any channel type.
                if (bluebox.getChannels().containsKey(channelNr)) {
                    // setEnableStatus is called on the ChannelItem without a cast, so it works for
                    // any channel type in the map.
                    bluebox.getChannels().get(channelNr).setEnableStatus((boolean) response);
                } else {
                    connection.write(protocol.getChannelTyp(channelNr));
                }
                break;
        }
    }

    @Override
    public void onProtocolParseError(int errorCode, byte[] recalledFrame) {
        // Only CRC errors are answered, by writing the recalled frame again, once for each error
        // report. Other error codes are ignored.
        if (errorCode == GartetixProtocolBluebox.ERROR_CRC) {
            connection.write(recalledFrame);
        }
    }
}
