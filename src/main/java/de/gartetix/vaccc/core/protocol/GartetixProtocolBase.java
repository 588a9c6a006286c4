/*
 * Builds and parses fixed 24-byte command frames. Each request builder fills a fresh frame in this
 * order: a start byte, a header from makeHeader, a two-byte command id at bytes 4 and 5, optional
 * payload from byte 6, and finally a CRC over bytes 0 to 21, written into bytes 22 and 23 by
 * makeCRC. The last built frame stays in dataFrame, which validate passes to the callback when a
 * reply fails its checks. analyse validates a reply through verify, decodes the command id, and
 * reports the payload through ProtocolParseCallback.
 */
package de.gartetix.vaccc.core.protocol;

import de.gartetix.vaccc.core.GartetixApp;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class GartetixProtocolBase {

    //-------------------------------------------------------------------------------------------------

    /**
     * Frame, error was valid
     */
    public static final int FRAME_VALID = 0x0000;
    /**
     * Frame, error on frame
     */
    public static final int ERROR_CRC = 0x0001;
    /**
     * Frame, error was NAK
     */
    public static final int ERROR_NAK = 0x0002;
    /**
     * Frame contains software version
     */
    public static final int FRAME_SOFTWARE_VERSION = 0x0101;
    /**
     * Frame contains device name
     */
    public static final int FRAME_NAME = 0x0100;
    /**
     * Frame contains error message
     */
    public static final int FRAME_ERROR_MESSAGE = 0x0120;
    //-------------------------------------------------------------------------------------------------
    /**
     * Frame contains serial number
     */
    public static final int FRAME_SERIAL_NUMBER = 0x0102;
    /**
     * Frame contains device class
     */
    public static final int FRAME_CLASS = 0x0110;
    private final String TAG = GartetixProtocolBase.class.getSimpleName();

    /**
     * All three flags are true; the builders pass !HAS_ADR, so the address bit stays clear in
     * every frame built here.
     */
    protected final boolean HAS_ADR = true;
    protected final boolean CMD_FRAME = true;
    protected final boolean REQUEST_ANS = true;
    /**
     * The most recently built request frame. Every builder replaces it, so building another frame
     * before a reply is validated changes what validate reports on a CRC error.
     */
    protected byte[] dataFrame = null;
    protected ProtocolParseCallback callback = null;

    public GartetixProtocolBase(ProtocolParseCallback callback) {
        this.callback = callback;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * Builds a message frame to read the last error msg
     *
     * @param errorCodeLSB arror code LSB
     * @param errorCodeMSB error code MSB
     * @return valid message frame to read the last error msg
     */
    public byte[] getError(byte errorCodeLSB, byte errorCodeMSB) {
        // The command bytes 0x01, 0x20 match FRAME_ERROR_MESSAGE, and the two error-code bytes go
        // into bytes 6 and 7 in the order given.
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        // makeHeader(false, true, true) yields 0x40 | 0x10 = 0x50.
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = 0x01;
        dataFrame[5] = 0x20;
        dataFrame[6] = errorCodeLSB;
        dataFrame[7] = errorCodeMSB;
        makeCRC(dataFrame);
        return dataFrame;
    } //-------------------------------------------------------------------------------------------------

    /**
     * read the device name
     *
     * @return name of the device
     */
    public byte[] getName() {
        // The name, version, serial number and class requests differ only in byte 5, which matches
        // the low byte of the corresponding FRAME_ constant.
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = 0x01;
        dataFrame[5] = 0x00;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * read the devices software version
     *
     * @return message frame with the version of the device
     */
    public byte[] getSoftwareVersion() {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = 0x01;
        dataFrame[5] = 0x01;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * read the Serial number of the device
     *
     * @return message frame with serial number
     */
    public byte[] getSerialNumber() {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = 0x01;
        dataFrame[5] = 0x02;
        makeCRC(dataFrame);
        return dataFrame;
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * read the class of the device
     *
     * @return message frame to read the class
     */
    public byte[] getDeviceClass() {
        dataFrame = new byte[24];
        dataFrame[0] = (byte) 0xA5;
        dataFrame[1] = makeHeader(!HAS_ADR, CMD_FRAME, REQUEST_ANS);
        dataFrame[4] = 0x01;
        dataFrame[5] = 0x10;
        makeCRC(dataFrame);
        return dataFrame;
    }

    /**
     * validates the parameter answer
     * if ok, the procedure returns true
     * if not return false
     *
     * @param answer frame received from the device
     * @return true if the frame is valid, false if not
     */
    protected boolean validate(byte[] answer) {
        int state = verify(answer);
        if (state != FRAME_VALID) {
            // Logs the state and the reply's command bytes 4 and 5 as two-digit hex.
            GartetixApp.getInstance().getLogger().writeData("ERROR - TYP: " + state + "; On Frame: Cmd:" + String.format
                    ("%02X ", answer[4]) + "; SubCmd: " + String.format("%02X ", answer[5]));
            // On a NAK, bytes 6 and 7 of the reply become a getError frame, which also replaces
            // dataFrame; any other failure reports the frame built before this reply arrived.
            if (state == ERROR_NAK) {
                callback.onProtocolParseError(state, getError(answer[6], answer[7]));
            } else
                callback.onProtocolParseError(state, dataFrame);
            return false;
        } else
            return true;
    }

    /**
     * Analyse a received package from the device
     *
     * @param answer Received byte[] package
     */
    public void analyse(byte[] answer) {
        if (!validate(answer))
            return;

        byte[] frameSegment;
        // Byte 4 is the high byte and byte 5 the low, so 0x01, 0x02 gives 0x0102, which is
        // FRAME_SERIAL_NUMBER; masking with 0xFF stops sign extension for bytes such as 0xF1.
        switch ((0xFF & answer[4]) << 8 | (0xFF & answer[5])) {
            case FRAME_NAME:
                // Text payloads take the 16 bytes 6 to 21; trim also strips leading and trailing
                // NUL padding, since it drops every char up to U+0020.
                frameSegment = Arrays.copyOfRange(answer, 6, 22);
                String name = new String(frameSegment, Charset.forName("UTF-8")).trim();
                callback.onProtocolParseSuccess(FRAME_NAME, name);
                break;
            case FRAME_SOFTWARE_VERSION:
                frameSegment = Arrays.copyOfRange(answer, 6, 22);
                String softwareVersion = new String(frameSegment, Charset.forName("UTF-8")).trim();
                callback.onProtocolParseSuccess(FRAME_SOFTWARE_VERSION, softwareVersion);
                break;
            case FRAME_SERIAL_NUMBER:
                frameSegment = Arrays.copyOfRange(answer, 6, 22);
                String serialNumber = new String(frameSegment, Charset.forName("UTF-8")).trim();
                callback.onProtocolParseSuccess(FRAME_SERIAL_NUMBER, serialNumber);
                break;
            case FRAME_CLASS:
                // Little-endian: byte 6 is the low byte and byte 7 the high, so 0x34, 0x12 yields
                // 0x1234.
                int deviceClass = (answer[7] & 0xFF) << 8 | (answer[6] & 0xFF);
                callback.onProtocolParseSuccess(FRAME_CLASS, deviceClass);
                break;
            case FRAME_ERROR_MESSAGE:
                frameSegment = Arrays.copyOfRange(answer, 6, 22);
                String errorMessage = new String(frameSegment, Charset.forName("UTF-8")).trim();
                callback.onProtocolParseSuccess(FRAME_ERROR_MESSAGE, errorMessage);
                break;

            // Unknown command ids are dropped without any callback.
            default:
                break;
        }
    }

    protected byte[] float2ByteArray(float value) {
        // ByteBuffer is big-endian by default, so 1.0f becomes 3F 80 00 00.
        return ByteBuffer.allocate(4).putFloat(value).array();
    }

//-------------------------------------------------------------------------------------------------

    protected byte[] long2ByteArray(long value) {
        // Also big-endian, with the most significant of the eight bytes first.
        return ByteBuffer.allocate(8).putLong(value).array();
    }

//-------------------------------------------------------------------------------------------------

    protected void makeCRC(byte[] crcArray) {

        // Starts from 0xFFFF and covers only bytes 0 to 21, so the checksum never includes itself;
        // the array needs at least 24 bytes.
        char checksumm = (0xffff);

        for (int i = 0; i < 22; i++) {
            checksumm = buildChecksumm(checksumm, crcArray[i]);
        }

        // Subtracting the high byte times 256 leaves the low byte: 0x1234 gives 0x34 here and 0x12
        // in byte 23.
        crcArray[22] = (byte) (checksumm - ((checksumm >> 8) * 256));
        crcArray[23] = (byte) (checksumm >> 8);

        return;
    }

    protected char buildChecksumm(char crc, byte element) {
        // Casting a byte to char sign-extends it, so 0x80 becomes 0xFF80; the mask restores 0x0080
        // before the XOR.
        char le = (char) element;
        le = (char) (le & 0xFF);
        crc ^= le;

        // Reflected CRC-16, one bit at a time: if the low bit is set, shift right and XOR with
        // 0xA001; otherwise just shift.
        for (int i = 0; i < 8; i++) {
            if ((crc & 1) > 0) {
                crc = (char) ((crc >> 1) ^ 0xA001);
            } else {
                crc >>= 1;
            }
        }
        return crc;
    }

    /**
     * Only the address, command and handshake bits can be set here; the ACK_NAK, ACK_INFO and
     * ACTIVE_MODE_E fields always stay 0.
     */
    protected byte makeHeader(boolean ADR_VALID, boolean CMD, boolean ANS) {
        byte VADR = 0;
        byte VALID_CMD = 0;
        byte ACK_NAK = 0;
        byte HANDSHAKE_L = 0;
        byte ACK_INFO = 0;
        byte ACTIVE_MODE_E = 0;
        byte res = 0;

        if (ADR_VALID) {
            VADR = 0x1;
        }
        if (CMD) {
            VALID_CMD = 0x1;
        }
        if (ANS) {
            HANDSHAKE_L = 0x1;
        }

        VADR = (byte) (VADR << 7);
        VALID_CMD = (byte) (VALID_CMD << 6);
        ACK_NAK = (byte) (ACK_NAK << 5);
        HANDSHAKE_L = (byte) (HANDSHAKE_L << 4);
        ACK_INFO = (byte) (ACK_INFO << 2);
        ACTIVE_MODE_E = (byte) (ACTIVE_MODE_E << 0);

        return (byte) (VADR | VALID_CMD | ACK_NAK | HANDSHAKE_L | ACK_INFO | ACTIVE_MODE_E);
    }

    protected int verify(byte[] answer) {
        // The received CRC bytes are saved first because makeCRC overwrites answer[22] and
        // answer[23] with the recomputed value, which the array keeps afterwards.
        byte crcLower = answer[22];
        byte crcHigher = answer[23];
        makeCRC(answer);

        // Reads header bits 4 and 5, where 2 (0x20 set, 0x10 clear) means NAK; the CRC is checked
        // first, so a corrupt frame reports ERROR_CRC even if its NAK bits are set.
        int ACK_Info = (answer[1] & 0x30) >> 4;

        if ((crcLower != answer[22]) || (crcHigher != answer[23])) {
            return ERROR_CRC;
        }
        if (ACK_Info == 0x02) {
            return ERROR_NAK;

        } else {
            return FRAME_VALID;
        }
    }
}
