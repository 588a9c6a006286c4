/*
 * Builds 24-byte request frames for a measurement device and decodes the device's replies. Each
 * builder that accepts its arguments allocates a new array into the inherited dataFrame field. It
 * writes 0xA5 at byte 0, a makeHeader result at byte 1, a two-byte frame id at bytes 4 and 5, and
 * a payload from byte 6 on, then calls makeCRC and returns that same array. analyse checks a reply
 * with validate, rebuilds the id from bytes 4 and 5, decodes the payload for that id and reports
 * it through callback; any id without a case here goes to the parent's analyse. Many set replies
 * are reported under the id of the matching get, so a listener sees one id for both.
 */
package de.gartetix.vaccc.core.protocol;

import de.gartetix.vaccc.core.model.domain.AvailableCardsResult;
import de.gartetix.vaccc.core.model.domain.ChannelPositionResult;
import de.gartetix.vaccc.core.model.domain.PressureSummaryResult;
import de.gartetix.vaccc.core.model.domain.StatusLedResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class GartetixProtocolBentobox extends GartetixProtocolMeasurementDevice {
    private final String TAG = GartetixProtocolBentobox.class.getSimpleName();

    /**
     * Frame ids are 16-bit: the high byte travels in byte 4 and the low byte in byte 5, so 0x4001
     * is sent as 0x40 then 0x01. The builders write these bytes as literals rather than from the
     * constants, so a changed id must be changed in both places.
     */
    public static final int FRAME_SUMMARY_C_1_TO_3 = 0x4000;
    public static final int FRAME_SUMMARY_C_4_TO_6 = 0x4001;
    public static final int FRAME_SUMMARY_C_7_TO_9 = 0x4002;
    public static final int FRAME_AVAILABLE_CARDS = 0x4100;
    public static final int FRAME_CARD_NAME_1 = 0x4101;
    public static final int FRAME_CARD_NAME_2 = 0x4102;
    public static final int FRAME_CARD_NAME_3 = 0x4103;
    public static final int FRAME_CARD_1_SOFTWARE_VERSION = 0x4111;
    public static final int FRAME_CARD_2_SOFTWARE_VERSION = 0x4112;
    public static final int FRAME_CARD_3_SOFTWARE_VERSION = 0x4113;
    public static final int FRAME_CHANNEL_TYP = 0x5000;
    public static final int FRAME_CHANNEL_POSITION = 0x5001;
    public static final int FRAME_RAPPORT_SUMMARY = 0x4010;
    public static final int FRAME_POWER_STATUS_MODULCARDS = 0x41A4;
    public static final int FRAME_BLUETOOTHMAC = 0x41A5;
    public static final int FRAME_CHANNEL_ENABLE_STATUS = 0x5010;
    public static final int FRAME_SET_CHANNEL_ENABLE = 0x5011;
    public static final int FRAME_SET_CHANNEL_DISABLE = 0x5012;
    public static final int FRAME_GET_CHANNEL_ALIAS = 0x5080;
    public static final int FRAME_SET_CHANNEL_ALIAS = 0x5081;
    public static final int FRAME_NUMBER_OF_SENSOR_TYPES = 0x5100;
    public static final int FRAME_SENSOR_TYP = 0x5101;
    public static final int FRAME_FORCE_IONI_START = 0x5205;
    public static final int FRAME_FORCE_IONI_STOP = 0x5206;
    public static final int FRAME_CHANNEL_NAME_CODE = 0x5120;
    /**
     * The private ids are instance fields, but because they are final with literal initializers
     * they are constant variables, which lets the switch in analyse use them as case labels; they
     * must stay final and constant-initialized for the switch to compile.
     */
    private final int FRAME_SET_CHANNEL_NAME_CODE = 0x5121;
    private final int FRAME_SET_FILAMENT_SELECTED = 0x5231;
    public static final int FRAME_FILAMENT_SELECTED = 0x5230;
    private final int FRAME_SET_SENSITIVITY_FILAMENT_1 = 0x5241;
    private final int FRAME_SET_SENSITIVITY_FILAMENT_2 = 0x5243;
    public static final int FRAME_SENSITIVITY_FILAMENT_1 = 0x5240;
    public static final int FRAME_SENSITIVITY_FILAMENT_2 = 0x5242;
    public static final int FRAME_GAUGE_MODE = 0x5204;
    public static final int FRAME_ADJUST_PIRANI_ATM_OR_VAC = 0x5210;
    public static final int FRAME_DEGAS_STATUS = 0x5220;
    private final int FRAME_DEGAS_START = 0x5221;
    private final int FRAME_DEGAS_STOP = 0x5222;
    public static final int FRAME_PIRANI_COLDRESISTANCE = 0x5250;
    private final int FRAME_SET_PIRANI_COLDRESISTANCE = 0x5251;
    public static final int FRAME_STATUS_LED_SETTINGS = 0x8000;
    private final int FRAME_SET_STATUS_LED_SETTINGS = 0x8001;
    public static final int FRAME_RTC_Y2K = 0x8110;
    private final int FRAME_SET_RTC_Y2K = 0x8111;
    public static final int FRAME_RTC_UNIX = 0x8112;
    private final int FRAME_SET_RTC_UNIX = 0x8113;

    /**
     * Passes callback to the parent constructor; analyse later calls
     * callback.onProtocolParseSuccess for each decoded reply.
     */
    public GartetixProtocolBentobox(ProtocolParseCallback callback) {
        super(callback);

    }


    /**
     * Card numbers 1 to 3 map to ids 0x4000 to 0x4002, so cardNr 2 writes 0x40 then 0x01, the id
     * FRAME_SUMMARY_C_4_TO_6. Any other number returns null without touching dataFrame.
     */
    public byte[] getSummary(int cardNr) {
        if (cardNr > 0 && cardNr <= 3) {
            // A fresh array on every call means an array returned earlier keeps its bytes when the
            // next builder runs, even though the dataFrame field then points at the new one. Bytes
            // 2, 3 and every unused payload byte stay zero.
            dataFrame = new byte[24];
            dataFrame[0] = (byte) 0xA5;
            dataFrame[1] = makeHeader(false,true,true);
            dataFrame[4] = 0x40;
            dataFrame[5] = (byte) (cardNr - 1);
            // makeCRC is called only after every payload byte is in place, as in all builders
            // here; any payload write added to a builder belongs before this call.
            makeCRC(dataFrame);
            return dataFrame;
        } else {
            return null;
        }
    }
    /**
     * The reply to id 0x4100 is decoded in analyse into three flags, one per card slot.
     */
    public byte[] getAvailableCards() {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false,true,true);
        dataFrame[4] = 0x41;
        dataFrame[5] = (byte) 0x00;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * Uses cardNr itself as the low id byte, so cards 1 to 3 give 0x4101 to 0x4103. A value of 0
     * is rejected because 0x4100 is the available-cards request.
     */
    public byte[] getCardName(int cardNr) {
        if (cardNr > 0 && cardNr <= 3) {
            dataFrame = new byte[24];
            dataFrame[0] = (byte) 0xA5;
            dataFrame[1] = makeHeader(false,true,true);
            dataFrame[4] = 0x41;
            dataFrame[5] = (byte) (cardNr);
            makeCRC(dataFrame);
            return dataFrame;
        } else {
            return null;
        }
    }
    /**
     * Adds 0x10 to the card number, so card 3 gives low byte 0x13 and id 0x4113; numbers outside 1
     * to 3 return null.
     */
    public byte[] getCardSoftwareVersion(int cardNr) {
        if (cardNr > 0 && cardNr <= 3){
            dataFrame = new byte[24];
            dataFrame[0] = (byte) 0xA5;
            dataFrame[1] = makeHeader(false, true, true);
            dataFrame[4] = 0x41;
            dataFrame[5] = (byte) ((cardNr) + 0x10);
            makeCRC(dataFrame);
            return dataFrame;
        } else {
            return null;
        }
    }

    /**
     * Channel requests carry the channel number in byte 6. The cast keeps only its low eight bits,
     * so 257 is sent as 1.
     */
    public byte[] getChannelTyp(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x50;
        dataFrame[5] = (byte) 0x00;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    public byte[] getChannelPosition(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x50;
        dataFrame[5] = (byte) 0x01;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * The reply is decoded as a 16-bit value in bytes 6 and 7, where any non-zero value means
     * enabled, with the channel taken from byte 8.
     */
    public byte[] getChannelEnableStatus(int channelNr){
            dataFrame = new byte[24];
            dataFrame[0] = (byte) 0xA5;
            dataFrame[1] = makeHeader(false, true, true);
            dataFrame[4] = 0x50;
            dataFrame[5] = (byte) 0x10;
            dataFrame[6] = (byte) channelNr;
            makeCRC(dataFrame);
            return dataFrame;
    }
    /**
     * One builder covers both directions: enable sends low byte 0x11 (FRAME_SET_CHANNEL_ENABLE)
     * and disable sends 0x12 (FRAME_SET_CHANNEL_DISABLE), each with the channel in byte 6.
     */
    public byte[] setChannelEnableStatus(int channelNr, boolean enable){
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x50;
        dataFrame[5] = (byte) (enable?0x11:0x12);
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * analyse reads ten signed values from the reply to id 0x4010.
     */
    public byte[] getRapports() {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x40;
        dataFrame[5] = (byte) 0x10;
        makeCRC(dataFrame);
        return dataFrame;
    }

    public byte[] getPowerStatus() {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x41;
        dataFrame[5] = (byte) 0xA4;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * analyse decodes the reply's bytes 6 to 21 as UTF-8 text and trims it.
     */
    public byte[] getBluetoothMac() {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x41;
        dataFrame[5] = (byte) 0xA5;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * In the reply, the alias text is read from bytes 6 to 21, and the channel is read from byte
     * 21.
     */
    public byte[] getChannelAlias(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x50;
        dataFrame[5] = (byte) 0x80;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * Writes at most the first 15 UTF-8 bytes of alias into bytes 6 to 20. The limit counts bytes,
     * not characters, so a character such as 'ä' uses two of the fifteen. A shorter alias leaves
     * the remaining bytes zero, and trim strips them when a reply is decoded. A null alias throws
     * from getBytes.
     */
    public byte[] setChannelAlias(String alias, int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x50;
        dataFrame[5] = (byte) 0x81;
        byte[] temp = alias.getBytes(Charset.forName("UTF-8"));
        // the alias occupies bytes 6..20, byte 21 holds the channel
        for (int i = 0; i < temp.length && i < 15; i++) dataFrame[6 + i] = temp[i];
        // The channel sits after the alias field in byte 21, unlike most channel requests, which
        // use byte 6.
        dataFrame[21] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * The reply count is passed on as the raw signed byte from byte 6.
     */
    public byte[] getNumberOfSensorTypes() {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x51;
        dataFrame[5] = (byte) 0x00;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * The sensor number in byte 6 selects an entry. The reply is decoded as a trimmed name from
     * bytes 6 to 21, with byte 21 passed along.
     */
    public byte[] getSensorTyp(int sensorNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x51;
        dataFrame[5] = (byte) 0x01;
        dataFrame[6] = (byte) sensorNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * The replies to ids 0x5205 and 0x5206 report byte 6 of the answer unchanged.
     */
    public byte[] setForceIoniStart(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x05;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    public byte[] setForceIoniStop(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x06;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * The reply is decoded with the code in byte 7 and the channel in byte 6.
     */
    public byte[] getChannelNameCode(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x51;
        dataFrame[5] = (byte) 0x20;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * The channel goes to byte 6 and the code to byte 7, the same layout analyse reads back. Codes
     * above 255 keep only their low byte.
     */
    public byte[] setChannelNameCode(int channelNr, int channelNameCode) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x51;
        dataFrame[5] = (byte) 0x21;
        dataFrame[6] = (byte) channelNr;
        dataFrame[7] = (byte) channelNameCode;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * Ids 0x5200 and 0x5201 have no case in analyse, so their replies are handled by the parent's
     * analyse.
     */
    public byte[] setForceOnHotCathode(int channelNr){
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x00;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    public byte[] setForceOffHotCathode(int channelNr){
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x01;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * The reply is decoded as a 16-bit little-endian mode in bytes 6 and 7, with the channel in
     * byte 8.
     */
    public byte[] getGaugeMode(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x04;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * The reply to id 0x5210 reports byte 6 of the answer.
     */
    public byte[] setAdjustPiraniAtmOrVac(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x10;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * A status reply counts as active only when bytes 6 and 7 read exactly 1.
     */
    public byte[] getDegasStatus(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x20;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * Start and stop replies are both reported as FRAME_DEGAS_STATUS, carrying true or false.
     */
    public byte[] setDegasStart(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x21;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    public byte[] setDegasStop(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x22;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    public byte[] getFilamentSelected(int channelNr){
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x30;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * mode goes out as 16 bits, low byte first: mode 0x0102 becomes byte 6 = 0x02 and byte 7 =
     * 0x01, and bits above 16 are dropped. Because the value takes two bytes, the channel moves to
     * byte 8, which is where analyse reads it.
     */
    public byte[] setFilament(int channelNr, int mode) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x31;
        dataFrame[6] = (byte) mode;
        dataFrame[7] = (byte) (mode >> 8);
        dataFrame[8] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * filament1 selects low byte 0x40, otherwise 0x42; the reply is reported under the matching
     * FRAME_SENSITIVITY_FILAMENT id.
     */
    public byte[] getSensitivityFilament(int channelNr, boolean filament1){
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) (filament1?0x40:0x42);
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    public byte[] setSensitivityFilament(int channelNr, boolean filament1, float sensitivity){
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false,true,true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) (filament1?0x41:0x43);

        // The bytes from float2ByteArray are reversed, and then the first four go to bytes 6 to 9,
        // the same positions analyse decodes as a little-endian float. The channel therefore moves
        // to byte 10.
        byte[] temp = float2ByteArray(sensitivity);
        ArrayUtils.reverse(temp);
        System.arraycopy(temp, 0, dataFrame, 6, 4);

        dataFrame[10] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    public byte[] getPiraniColdResistance(int channelNr){
        dataFrame = new byte[24];
        dataFrame[0]=(byte) 0xA5;
        dataFrame[1] = makeHeader(false,true,true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x50;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * Uses the same layout as setSensitivityFilament: the float in bytes 6 to 9 and the channel in
     * byte 10, under id 0x5251.
     */
    public byte[] setPiraniColdResistance(int channelNr, float resistance){
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false,true,true);
        dataFrame[4] = 0x52;
        dataFrame[5] = (byte) 0x51;

        byte[] temp = float2ByteArray(resistance);
        ArrayUtils.reverse(temp);
        System.arraycopy(temp, 0, dataFrame, 6, 4);

        dataFrame[10] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * configNr in byte 6 selects which LED setting is read back.
     */
    public byte[] getStatusLedSettings(int configNr){
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false,true,true);
        dataFrame[4] = (byte) 0x80;
        dataFrame[5] = (byte) 0x00;
        dataFrame[6] = (byte) configNr;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * The lower limit goes in bytes 6 to 9 and the upper limit in bytes 10 to 13, each reversed
     * from float2ByteArray. The channel follows in byte 14 and configNr in byte 15, the layout
     * analyse decodes into a StatusLedResult.
     */
    public byte[] setStatusLedSettings(float lowerLimit, float upperLimit, int channelNr, int configNr){
        dataFrame = new byte[24];

        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false,true,true);
        dataFrame[4] = (byte) 0x80;
        dataFrame[5] = (byte) 0x01;

        byte[] temp = float2ByteArray(lowerLimit);
        ArrayUtils.reverse(temp);
        System.arraycopy(temp, 0, dataFrame, 6, 4);

        temp = float2ByteArray(upperLimit);
        ArrayUtils.reverse(temp);
        System.arraycopy(temp, 0, dataFrame, 10, 4);

        dataFrame[14] = (byte) channelNr;
        dataFrame[15] = (byte) configNr;

        makeCRC(dataFrame);
        return dataFrame;
    }
    public byte[] getRtcY2K(){
        dataFrame=new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false,true,true);
        dataFrame[4] = (byte) 0x81;
        dataFrame[5] = (byte) 0x10;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * Only the first four bytes of the reversed long2ByteArray result are copied, into bytes 6 to
     * 9; the rest of that array is not sent.
     */
    public byte[] setRtcY2K(long timestamp_y2k) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false,true,true);
        dataFrame[4] = (byte) 0x81;
        dataFrame[5] = (byte) 0x11;

        byte[] temp = long2ByteArray(timestamp_y2k);
        ArrayUtils.reverse(temp);
        System.arraycopy(temp, 0, dataFrame, 6, 4);

        makeCRC(dataFrame);
        return dataFrame;
    }
    public byte[] getRtcUnix(){
        dataFrame=new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false,true,true);
        dataFrame[4] = (byte) 0x81;
        dataFrame[5] = (byte) 0x12;
        makeCRC(dataFrame);
        return dataFrame;
    }
    /**
     * Uses the same layout as setRtcY2K, with low id byte 0x13.
     */
    public byte[] setRtcUnix(long timestamp_unix) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false,true,true);
        dataFrame[4] = (byte) 0x81;
        dataFrame[5] = (byte) 0x13;
        byte[] temp = long2ByteArray(timestamp_unix);
        ArrayUtils.reverse(temp);
        System.arraycopy(temp, 0, dataFrame, 6, 4);
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * Decodes only answers that validate accepts; a rejected answer produces no callback at all.
     * Channel-related cases pass the channel byte as an extra argument after the decoded value.
     */
    @Override
    public void analyse(byte[] answer) {
        if(validate(answer)) {
            // buffer holds one four-byte float at a time and is refilled by cases that read two
            // floats; longBuffer is used only by the clock cases.
            byte[] buffer = new byte[4];
            byte[] longBuffer = new byte[8];
          // bytes 4 and 5 form the frame id
          switch (((answer[4]&0xFF)<<8)|(answer[5]&0xFF)){

              // The switch key masks each id byte with 0xFF, so a byte of 0x80 or above, such as
              // 0x81 in 0x8110, is not sign-extended into a negative key.
              case FRAME_SUMMARY_C_1_TO_3:
              case FRAME_SUMMARY_C_4_TO_6:
              case FRAME_SUMMARY_C_7_TO_9:
                 float pChannelA,pChannelB,pChannelC;
                  int rapportChannelA,rapportChannelB, rapportChannelC,rapportBentobox,summaryType;

                  System.arraycopy(answer,6,buffer,0,4);
                  pChannelA = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();

                  System.arraycopy(answer,10,buffer,0,4);
                  pChannelB = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();

                  System.arraycopy(answer,14,buffer,0,4);
                  pChannelC = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();

                  // A byte widens with its sign, so each rapport value ranges from -128 to 127.
                  rapportChannelA  = answer[18];
                  rapportChannelB = answer[19];
                  rapportChannelC = answer[20];

                  rapportBentobox = answer[21];

                  // summaryType is the low id byte, so it is 0, 1 or 2 for ids 0x4000 to 0x4002.
                  summaryType = answer[5];
                  // The reported id is rebuilt without masking. It still equals the switch key
                  // here because 0x40 and 0x00 to 0x02 are all below 0x80.
                  callback.onProtocolParseSuccess(((answer[4])<<8)|answer[5],new PressureSummaryResult(summaryType,pChannelA,pChannelB,pChannelC,rapportChannelA,rapportChannelB,rapportChannelC,rapportBentobox));
                  break;

              case FRAME_RAPPORT_SUMMARY:
                  // Rapport bytes 6 to 15 are each widened with their sign, as in the summary
                  // case, so a byte of 0xFF reads as -1.
                  int[] rapports = new int[10];

                  for (int i = 0; i < 10; i++) {
                      rapports[i] = answer[i + 6];
                  }
                  callback.onProtocolParseSuccess(FRAME_RAPPORT_SUMMARY, rapports);

                  break;
              case FRAME_AVAILABLE_CARDS:

                  // A slot counts as filled when its byte holds any non-zero value.
                  callback.onProtocolParseSuccess(FRAME_AVAILABLE_CARDS,
                                                             new AvailableCardsResult(answer[6] != 0,
                                                                                               answer[7] != 0,
                                                                                               answer[8] != 0));
                  break;
              case FRAME_CARD_NAME_1:
              case FRAME_CARD_NAME_2:
              case FRAME_CARD_NAME_3:


                  // The end index of copyOfRange is exclusive, so bytes 6 to 21 (sixteen bytes)
                  // are decoded. trim removes leading and trailing characters up to U+0020, which
                  // includes zero padding.
                  byte[] frameSegment = Arrays.copyOfRange(answer, 6, 22);
                  String cardname = new String(frameSegment, Charset.forName("UTF-8")).trim();

                 // As in the summary case, the unmasked id matches because 0x41 and 0x01 to 0x03
                 // are below 0x80.
                 callback.onProtocolParseSuccess(((answer[4]) << 8) | answer[5], cardname);
                 break;

              case FRAME_CARD_1_SOFTWARE_VERSION:
              case FRAME_CARD_2_SOFTWARE_VERSION:
              case FRAME_CARD_3_SOFTWARE_VERSION:
                  byte[] frameSegment3 = Arrays.copyOfRange(answer, 6, 22);
                  String cardSoftwareVersion = new String(frameSegment3, Charset.forName("UTF-8")).trim();
                  callback.onProtocolParseSuccess(((answer[4]) << 8) | answer[5], cardSoftwareVersion);
                  break;
              case FRAME_CHANNEL_TYP:
                  // The type is 16-bit little-endian, with byte 6 low and byte 7 high: 0x03, 0x01
                  // gives 0x0103 = 259. The channel comes from byte 8.
                  int channelTyp = (answer[7] & 0xFF) << 8 | (answer[6] & 0xFF);
                  callback.onProtocolParseSuccess(FRAME_CHANNEL_TYP,
                          channelTyp, answer[8]);
                  break;
              case FRAME_CHANNEL_POSITION:
                  // Both slots are signed bytes, so values above 127 arrive negative.
                  int cardslot = answer[6];
                  int sensorslot = answer[7];
                  callback.onProtocolParseSuccess(FRAME_CHANNEL_POSITION,
                          new ChannelPositionResult(cardslot, sensorslot), answer[8]);
                  break;
              case FRAME_POWER_STATUS_MODULCARDS:
                  boolean powerStatus =(answer[6] != 0);
                  callback.onProtocolParseSuccess(FRAME_POWER_STATUS_MODULCARDS,
                                                             powerStatus);
                  break;
              case FRAME_BLUETOOTHMAC:
                  byte[] frameSegmentA = Arrays.copyOfRange(answer, 6, 22);
                  String bluetoothmac = new String(frameSegmentA, Charset.forName("UTF-8")).trim();
                  callback.onProtocolParseSuccess(FRAME_BLUETOOTHMAC, bluetoothmac);
                  break;
              case FRAME_CHANNEL_ENABLE_STATUS:
                  int enableStatus = (answer[7] & 0xFF) << 8 | (answer[6] & 0xFF);
                  callback.onProtocolParseSuccess(FRAME_CHANNEL_ENABLE_STATUS, enableStatus != 0, answer[8]);
                  break;
              case FRAME_SET_CHANNEL_ENABLE:
                  // Enable and disable replies pass byte 6 widened to int, while several cases
                  // below pass the raw byte, so listeners receive different types for different
                  // ids.
                  callback.onProtocolParseSuccess(FRAME_SET_CHANNEL_ENABLE, (int) answer[6]);
                  break;
              case FRAME_SET_CHANNEL_DISABLE:
                  callback.onProtocolParseSuccess(FRAME_SET_CHANNEL_DISABLE, (int) answer[6]);
                  break;
              case FRAME_GET_CHANNEL_ALIAS:
                  byte[] frameSegment2 = Arrays.copyOfRange(answer, 6, 22);
                  String getAlias = new String(frameSegment2, Charset.forName("UTF-8")).trim();
                  // An alias that trims to empty produces no callback, so a listener waiting for
                  // this id hears nothing for an unset alias.
                  if(!getAlias.isEmpty())
                  callback.onProtocolParseSuccess(FRAME_GET_CHANNEL_ALIAS, getAlias, answer[21]);

                  break;
              case FRAME_SET_CHANNEL_ALIAS:
                  byte[] frameSegment1 = Arrays.copyOfRange(answer, 6, 22);
                  String setAlias = new String(frameSegment1, Charset.forName("UTF-8")).trim();
                  // Unlike the get case, an empty alias is still reported here.
                  callback.onProtocolParseSuccess(FRAME_SET_CHANNEL_ALIAS, setAlias, answer[21]);
                  break;
              case FRAME_NUMBER_OF_SENSOR_TYPES:
                  callback.onProtocolParseSuccess(FRAME_NUMBER_OF_SENSOR_TYPES, answer[6]);
                  break;
              case FRAME_SENSOR_TYP:
                  byte[] frameSegment4 = Arrays.copyOfRange(answer, 6, 22);
                  String sensorName = new String(frameSegment4, Charset.forName("UTF-8")).trim();
                  callback.onProtocolParseSuccess(FRAME_SENSOR_TYP, sensorName, answer[21]);
                  break;
              case FRAME_FORCE_IONI_START:
                  callback.onProtocolParseSuccess(FRAME_FORCE_IONI_START, answer[6]);
                  break;
              case FRAME_FORCE_IONI_STOP:
                  callback.onProtocolParseSuccess(FRAME_FORCE_IONI_STOP, answer[6]);
                  break;
              // Both ids report as FRAME_CHANNEL_NAME_CODE, with the code from byte 7 and the
              // channel from byte 6, the reverse of the value-then-channel order used elsewhere.
              case FRAME_SET_CHANNEL_NAME_CODE:
              case FRAME_CHANNEL_NAME_CODE:
                  int channelNameCode = answer[7];
                  callback.onProtocolParseSuccess(FRAME_CHANNEL_NAME_CODE, channelNameCode,answer[6]);
                  break;
              case FRAME_PIRANI_COLDRESISTANCE:
              // Get and set replies share one layout and report as FRAME_PIRANI_COLDRESISTANCE: a
              // little-endian float in bytes 6 to 9 and the channel in byte 10.
              case FRAME_SET_PIRANI_COLDRESISTANCE:
                  System.arraycopy(answer, 6, buffer, 0, 4);
                  float resistance = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                  callback.onProtocolParseSuccess(FRAME_PIRANI_COLDRESISTANCE,resistance,answer[10]);
                  break;
              case FRAME_SET_FILAMENT_SELECTED:
              case FRAME_FILAMENT_SELECTED:
                  // Set and get replies both report as FRAME_FILAMENT_SELECTED, with a 16-bit
                  // little-endian value in bytes 6 and 7 and the channel in byte 8.
                  int selectedFilament = (answer[7] & 0xFF) << 8 | (answer[6] & 0xFF);
                  callback.onProtocolParseSuccess(FRAME_FILAMENT_SELECTED, selectedFilament,answer[8]);
                  break;
              case FRAME_GAUGE_MODE:
                  int gaugeMode = (answer[7] & 0xFF) << 8 | (answer[6] & 0xFF);
                  callback.onProtocolParseSuccess(FRAME_GAUGE_MODE, gaugeMode,answer[8]);
                  break;
              case FRAME_ADJUST_PIRANI_ATM_OR_VAC:
                  callback.onProtocolParseSuccess(FRAME_ADJUST_PIRANI_ATM_OR_VAC, answer[6]);
                  break;
              case FRAME_DEGAS_STATUS:
                  int degasStatus = (answer[7] & 0xFF) << 8 | (answer[6] & 0xFF);
                  // Only a value of exactly 1 maps to true; 0, 2 or any other value maps to false.
                  callback.onProtocolParseSuccess(FRAME_DEGAS_STATUS, degasStatus==1,answer[8]);
                  break;
              // Start and stop replies carry no status value. They report as FRAME_DEGAS_STATUS
              // with a fixed false or true, and the channel comes from byte 6 rather than byte 8.
              case FRAME_DEGAS_STOP:
                  callback.onProtocolParseSuccess(FRAME_DEGAS_STATUS,false,answer[6]);
                  break;
              case FRAME_DEGAS_START:
                  callback.onProtocolParseSuccess(FRAME_DEGAS_STATUS, true,answer[6]);
                  break;
              // For each filament, get and set replies report under the get id, with a
              // little-endian float in bytes 6 to 9 and the channel in byte 10.
              case FRAME_SENSITIVITY_FILAMENT_1:
              case FRAME_SET_SENSITIVITY_FILAMENT_1:
                  System.arraycopy(answer, 6, buffer, 0, 4);
                  float sensitivityFilament1 = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                  callback.onProtocolParseSuccess(FRAME_SENSITIVITY_FILAMENT_1,sensitivityFilament1,answer[10]);
                  break;
              case FRAME_SENSITIVITY_FILAMENT_2:
              case FRAME_SET_SENSITIVITY_FILAMENT_2:
                  System.arraycopy(answer, 6, buffer, 0, 4);
                  float sensitivityFilament2 = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                  callback.onProtocolParseSuccess(FRAME_SENSITIVITY_FILAMENT_2, sensitivityFilament2,answer[10]);
                  break;
              case FRAME_STATUS_LED_SETTINGS:
              case FRAME_SET_STATUS_LED_SETTINGS:
                  // buffer is refilled before the second read, so the lower limit comes from bytes
                  // 6 to 9 and the upper limit from bytes 10 to 13. Bytes 14 and 15 pass through
                  // as channel and config number, matching setStatusLedSettings.
                  System.arraycopy(answer, 6, buffer, 0, 4);
                  float lowerLimit = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                  System.arraycopy(answer, 10, buffer, 0, 4);
                  float upperLimit = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();

                  callback.onProtocolParseSuccess(FRAME_STATUS_LED_SETTINGS, new StatusLedResult(lowerLimit, upperLimit,answer[14],answer[15]));
                  break;
              case FRAME_RTC_Y2K:
              case FRAME_SET_RTC_Y2K:
                  // Eight bytes are copied, but getInt reads only the first four, little-endian,
                  // and the signed int widens to long: bytes 00 00 00 80 give -2147483648.
                  System.arraycopy(answer, 6, longBuffer, 0, 8);
                  long time_y2k =0;
                  // If the read throws, the stack trace is printed and the callback still fires
                  // with 0.
                  try {
                      time_y2k = ByteBuffer.wrap(longBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
                  } catch (Exception e){
                      e.printStackTrace();
                  }
                  callback.onProtocolParseSuccess(FRAME_RTC_Y2K, time_y2k);
                  break;
              case FRAME_RTC_UNIX:
              case FRAME_SET_RTC_UNIX:
                  // Only four bytes are copied here; the other four bytes of longBuffer stay zero,
                  // and getInt does not read them either.
                  System.arraycopy(answer, 6, longBuffer, 0, 4);
                  long time =0;
                  try {
                      time = ByteBuffer.wrap(longBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
                  } catch (Exception e){e.printStackTrace();}
                  callback.onProtocolParseSuccess(FRAME_RTC_UNIX, time);
                  break;
              default:
                  // Any id without a case here, such as the replies to 0x5200 and 0x5201, is
                  // passed to the parent's analyse.
                  super.analyse(answer);
          }

               }
    }
}
