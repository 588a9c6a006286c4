package de.gartetix.vaccc.core.protocol;

import de.gartetix.vaccc.core.model.domain.MeasuredValuesSummaryResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang3.ArrayUtils;

/**
 * GartetixProtocol subclass to build and parse the bluebox specific frames.
 */
@SuppressWarnings("unused")
public class GartetixProtocolBluebox extends GartetixProtocolBase {

    /**
     * Frame number of channels
     */
    public static final int FRAME_NUMBER_OF_CHANNELS = 0xF100;
    /**
     * Frame type of channel
     */
    public static final int FRAME_CHANNEL_TYP = 0xF101;
    /**
     * number of pumps / number of channels
     */
    public static final int FRAME_RAPPORT_SUMMARY = 0xF110;
    //-------------------------------------------------------------------------------------------------
    /**
     * Frame with number of pump types
     */
    public static final int FRAME_NUMBER_OF_PUMP_TYPES = 0xF200;
    /**
     * name of the pump type
     */
    public static final int FRAME_PUMP_TYP_NAMES = 0xF201;

    /**
     * Answer to getPumpTyp. Byte 6 and byte 7 are passed on unchanged.
     */
    public static final int FRAME_PUMP_TYP_CONFIGURED = 0xF202;
    /**
     * 3 Values of the selected Channel
     */
    public static final int FRAME_MEASURED_VALUES_SUMMARY = 0xF210;
    /**
     * nominal voltage of the selected channel
     */
    public static final int FRAME_NOMINAL_VOLTAGE = 0xF211;
    /**
     * True, if the igp of the selected channel is on
     */
    public static final int FRAME_IGP_STATUS = 0xF220;
    /**
     * Bluebox commands start with byte 0xF1 or 0xF2. All other frame types fall back to the base
     * parser.
     */
    private final String TAG = GartetixProtocolBluebox.class.getSimpleName();

    /**
     * Constructor for the blue box protocol, is used to handle special bluebox frames.
     *
     * @param callback Callback for the protocol parser.
     */
    public GartetixProtocolBluebox(ProtocolParseCallback callback) {
        super(callback);
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * read number of channels
     *
     * @return message frame
     */
    public byte[] getNumberOfChannels() {
        dataFrame = new byte[24];

        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF1;
        dataFrame[5] = 0x00;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * read given channeld type
     *
     * @param channelNr number of the channel
     * @return message frame
     */
    public byte[] getChannelTyp(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF1;
        dataFrame[5] = 0x01;
        // Only the low 8 bits are sent, so channel 256 becomes 0.
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * requests a rapport summary from the device
     *
     * @return message frame
     */
    public byte[] getRapportSummary() {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF1;
        dataFrame[5] = 0x10;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * requests the number of pump types supported by the blue box
     *
     * @return message frame
     */
    public byte[] getNumberOfPumpTypes() {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF2;
        dataFrame[5] = 0x00;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * requests the pump type name for the given pump type index
     *
     * @param pumpNr numberof the pump
     * @return message frame
     */
    public byte[] getPumpTypName(int pumpNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF2;
        dataFrame[5] = 0x01;
        dataFrame[6] = (byte) pumpNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * read channels pump type
     *
     * @param channelNr number of the channel
     * @return message frame
     */
    public byte[] getPumpTyp(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF2;
        dataFrame[5] = 0x02;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * sets the pump type for the given channel
     *
     * @param channelNr number of the channel
     * @param pumpNr    type of the pump
     * @return message frame
     */
    public byte[] setPumpTyp(int channelNr, int pumpNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF2;
        dataFrame[5] = 0x07;
        // The order differs from getPumpTyp: pump goes in byte 6 and channel in byte 7.
        dataFrame[6] = (byte) pumpNr;
        dataFrame[7] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * reads the Measured values summary from a specified channel
     *
     * @param channelNr number of the channel
     * @return message frame
     */
    public byte[] getMeasuredValuesSummary(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF2;
        dataFrame[5] = (byte) 0x10;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * reads the nominal voltage from a specified channel
     *
     * @param channelNr number of channel
     * @return message frame
     */
    public byte[] getNominalVoltage(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF2;
        dataFrame[5] = (byte) 0x11;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * sets the nominal voltage for a specified channel
     *
     * @param channelNr number of channel
     * @return message frame
     */
    public byte[] setNominalVoltage(int channelNr, float nominalVoltage) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF2;
        dataFrame[5] = (byte) 0x12;
        // Big endian bytes are reversed to little endian, matching how analyse reads floats. 1.0f
        // is sent as 00 00 80 3F.
        byte[] temp = float2ByteArray(nominalVoltage);
        ArrayUtils.reverse(temp);
        System.arraycopy(temp, 0, dataFrame, 6, 4);
        // The channel follows the 4 float bytes, the same layout FRAME_NOMINAL_VOLTAGE is parsed
        // with.
        dataFrame[10] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * gets the igp status for a specified channel
     *
     * @param channelNr number of channel
     * @return message frame
     */
    public byte[] getIgpStatus(int channelNr) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF2;
        dataFrame[5] = (byte) 0x20;
        dataFrame[6] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * sets the igp status for a specified channel
     *
     * @param channelNr number of channel
     * @param enable    is the igp on or off
     * @return message frame
     */
    public byte[] setIgpStatus(int channelNr, boolean enable) {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = (byte) 0xF2;
        dataFrame[5] = (byte) 0x21;
        // The same layout as the FRAME_IGP_STATUS answer: state in byte 6, channel in byte 7.
        dataFrame[6] = (byte) (enable ? 0x01 : 0x00);
        dataFrame[7] = (byte) channelNr;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * Analysing the incomming data frame from the serial device. These
     * function parse the frame and call the corresponding callback
     *
     * @param answer data frame, received from the device
     */
    @Override
    public void analyse(byte[] answer) {
        if (!validate(answer))
            return;

        // Reused for each float. Every arraycopy overwrites all 4 bytes before the next read.
        byte[] buffer = new byte[4];
        switch ((0xFF & answer[4]) << 8 | (0xFF & answer[5])) {
            case FRAME_NUMBER_OF_CHANNELS:
                // Passes a boxed Byte, so receivers must cast to Byte, not Integer.
                callback.onProtocolParseSuccess(FRAME_NUMBER_OF_CHANNELS, answer[6]);
                break;

            case FRAME_CHANNEL_TYP:
                callback.onProtocolParseSuccess(FRAME_CHANNEL_TYP, answer[6]);
                break;

            case FRAME_RAPPORT_SUMMARY:
                // Bytes are sign extended, so values of 0x80 and above arrive as negative ints.
                int[] rapports = new int[3];
                for (int i = 0; i < 3; i++)
                    rapports[i] = answer[i + 6];
                callback.onProtocolParseSuccess(FRAME_RAPPORT_SUMMARY, rapports);
                break;

            case FRAME_NUMBER_OF_PUMP_TYPES:
                callback.onProtocolParseSuccess(FRAME_NUMBER_OF_PUMP_TYPES, answer[6]);
                break;

            case FRAME_PUMP_TYP_NAMES:
                String pumpname = "";
                // Byte 6 is the pump index. Name bytes 7 to 21 are taken one char per byte with
                // zero bytes skipped, so only ASCII names come through as sent.
                for (int i = 7; i < 22; i++)
                    if (answer[i] != 0)
                        pumpname += (char) answer[i];
                callback.onProtocolParseSuccess(FRAME_PUMP_TYP_NAMES, pumpname, answer[6]);
                break;

            case FRAME_PUMP_TYP_CONFIGURED:
                callback.onProtocolParseSuccess(FRAME_PUMP_TYP_CONFIGURED, answer[6], answer[7]);
                break;

            case FRAME_MEASURED_VALUES_SUMMARY:
                MeasuredValuesSummaryResult result;
                System.arraycopy(answer, 6, buffer, 0, 4);
                // Current, pressure and voltage are little endian floats at bytes 6, 10 and 14. The
                // channel follows at byte 18.
                float current = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                System.arraycopy(answer, 10, buffer, 0, 4);
                float pressure = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                System.arraycopy(answer, 14, buffer, 0, 4);
                float voltage = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                result = new MeasuredValuesSummaryResult(current, pressure, voltage);
                callback.onProtocolParseSuccess(FRAME_MEASURED_VALUES_SUMMARY, result, answer[18]);
                break;

            case FRAME_NOMINAL_VOLTAGE:
                System.arraycopy(answer, 6, buffer, 0, 4);
                float nominalVoltage = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                // The channel comes from byte 10, after the 4 float bytes.
                callback.onProtocolParseSuccess(FRAME_NOMINAL_VOLTAGE, nominalVoltage, answer[10]);
                break;

            case FRAME_IGP_STATUS:
                // Any nonzero byte counts as on.
                boolean isOn = (answer[6] != 0);
                callback.onProtocolParseSuccess(FRAME_IGP_STATUS, isOn, answer[7]);
                break;

            default:
                // super.analyse validates again. A frame that passed here passes again, since
                // verify only recomputes the same CRC.
                super.analyse(answer);
                break;
        }
    }
}
