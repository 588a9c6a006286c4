package de.gartetix.vaccc.core.protocol;

import de.gartetix.vaccc.core.model.domain.Setpoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The Class GartetixProtocolMeasurementDevice.
 */
public class GartetixProtocolMeasurementDevice extends GartetixProtocolBase
{

    /**
     * The Constant FRAME_NUMBER_OF_CHANNELS.
     */
    public static final int FRAME_NUMBER_OF_CHANNELS = 0x2000;

    /**
     * The Constant FRAME_PRESSURE_MBAR.
     */
    public static final int FRAME_PRESSURE_MBAR = 0x2008;

    /**
     * The Constant FRAME_NUMBER_OF_SETPOINTS.
     */
    public static final int FRAME_NUMBER_OF_SETPOINTS = 0x2100;

    /**
     * The Constant FRAME_SETPOINT_THRESHOLDS_MBAR.
     */
    public static final int FRAME_SETPOINT_THRESHOLDS_MBAR = 0x2108;

    private final String TAG = GartetixProtocolMeasurementDevice.class.getSimpleName();

    /**
     * Instantiates a new gartetix protocol measurement device.
     *
     * @param callback
     *            the callback
     */
    public GartetixProtocolMeasurementDevice(final ProtocolParseCallback callback)
    {
        super(callback);
    }

    /**
     * Gets the number of channels.
     *
     * @return the number of channels
     */
    public byte[] getNumberOfChannels()
    {
        // The returned array is also kept in dataFrame and is replaced by the next request built
        // on this instance. Every request is 24 bytes: start byte 0xA5, header at byte 1, index
        // code high byte at 4 and low byte at 5.
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = (byte) 0x20;
        dataFrame[5] = (byte) 0x00;

        // Runs after every payload byte is set, so whatever it derives from the frame sees the
        // finished content.
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * Gets the pressure mbar.
     *
     * @param channelNumber
     *            the channel number
     * @return the pressure mbar
     */
    public byte[] getPressureMbar(final byte channelNumber)
    {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        // Index 0x20 0x08 matches FRAME_PRESSURE_MBAR, the code analyse dispatches the answer on.
        dataFrame[4] = (byte) 0x20;
        dataFrame[5] = (byte) 0x08;
        // Channel number goes into the first payload byte.
        dataFrame[6] = channelNumber;

        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * Gets the number of setpoints.
     *
     * @return the number of setpoints
     */
    public byte[] getNumberOfSetpoints()
    {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        // Index 0x21 0x00 matches FRAME_NUMBER_OF_SETPOINTS.
        dataFrame[4] = (byte) 0x21;
        dataFrame[5] = (byte) 0x00;

        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * Gets the setpoints threshold mbar.
     *
     * @param setpointNumber
     *            the setpoint number
     * @return the setpoints threshold mbar
     */
    public byte[] getSetpointsThresholdMbar(final byte setpointNumber)
    {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = (byte) 0x21;
        dataFrame[5] = (byte) 0x08;
        // Setpoint number goes into the first payload byte, as the channel number does for
        // pressure.
        dataFrame[6] = setpointNumber;

        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * Sets the setpoint threshold mbar.
     *
     * @param setpointNum
     *            the setpoint number
     * @param thresholdLow
     *            the low threshold
     * @param thresholdHigh
     *            the high threshold
     * @return the byte[]
     */
    public byte[] setSetpointsThresholdMbar(final byte setpointNum, final float thresholdLow, final float thresholdHigh)
    {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(false, true, true);
        dataFrame[4] = (byte) 0x21;
        // Index 0x21 0x10 is not one of the codes analyse handles, so its answer goes to the base
        // class.
        dataFrame[5] = (byte) 0x10;

        // The reversed bytes of the low threshold fill bytes 6-9 and the high threshold fills
        // bytes 10-13. These are the slots analyse reads the low and high values from as
        // little-endian floats.
        byte[] temp = float2ByteArray(thresholdLow);
        ArrayUtils.reverse(temp);
        System.arraycopy(temp, 0, dataFrame, 6, 4);

        temp = float2ByteArray(thresholdHigh);
        ArrayUtils.reverse(temp);
        System.arraycopy(temp, 0, dataFrame, 10, 4);

        // Unlike the read requests, the setpoint number follows both values at byte 14 instead of
        // sitting at byte 6.
        dataFrame[14] = setpointNum;

        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * Analyse.
     *
     * @param answerDataFrame
     *            the answer data frame
     */
    @Override
    public void analyse(final byte[] answerDataFrame)
    {
        // Frames that fail validation are dropped with no callback.
        if (validate(answerDataFrame))
        {
            // Masking with 0xFF stops sign extension. Bytes 0x21 and 0x08 give 0x2108, while an
            // unmasked 0x80 would become -128 and spill into the high bits.
            final int indexCode = ((answerDataFrame[4] & 0xFF) << 8) | (answerDataFrame[5] & 0xFF);
            final byte[] temp = new byte[4];
            switch (indexCode)
            {
            case FRAME_NUMBER_OF_CHANNELS:
                callback.onProtocolParseSuccess(FRAME_NUMBER_OF_CHANNELS, answerDataFrame[6]);
                break;
            case FRAME_PRESSURE_MBAR:
                // 0-1-2-3 - value 4-5 - channel number
                System.arraycopy(answerDataFrame, 6, temp, 0, 4);
                final float pressureValue = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                final int channelNum = ((answerDataFrame[11] & 0xFF) << 8) | (answerDataFrame[10] & 0xFF);
                callback.onProtocolParseSuccess(FRAME_PRESSURE_MBAR, pressureValue, channelNum);
                break;
            case FRAME_NUMBER_OF_SETPOINTS:
                callback.onProtocolParseSuccess(FRAME_NUMBER_OF_SETPOINTS, answerDataFrame[6]);
                break;
            case FRAME_SETPOINT_THRESHOLDS_MBAR:
                System.arraycopy(answerDataFrame, 6, temp, 0, 4);
                final float valueLow = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                // temp is reused: valueLow has already been decoded, and all four bytes are
                // overwritten here.
                System.arraycopy(answerDataFrame, 10, temp, 0, 4);
                final float valueHigh = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                callback.onProtocolParseSuccess(FRAME_SETPOINT_THRESHOLDS_MBAR, new Setpoint(valueLow, valueHigh));
                break;
            default:
                // Index codes not handled here go to the base protocol.
                super.analyse(answerDataFrame);
            }

        }
    }

}
