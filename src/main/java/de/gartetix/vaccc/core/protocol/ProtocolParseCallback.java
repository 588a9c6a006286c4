package de.gartetix.vaccc.core.protocol;

/**
 * The type of DataObject depends on the frame: Byte, Integer, Float, Boolean, String, int[] or a
 * result object. Receivers must cast to match.
 */
public interface ProtocolParseCallback {

    /**
     * Called after a successful parsed protocol frame
     *
     * @param frameType  Frame ID
     * @param DataObject Object, with type, depending on the frame id, of parsed
     *                   values in this frame
     */
    public void onProtocolParseSuccess(int frameType, Object DataObject);

    /**
     * Called after a successful parsed protocol frame
     *
     * @param frameType  Frame ID
     * @param DataObject Object, with type, depending on the frame id, of parsed
     *                   values in this frame
     */
    public void onProtocolParseSuccess(int frameType, Object DataObject, int channel);

    /**
     * called after a unsuccessful parsed frame
     *
     * @param errorState  validation state (ERROR_CRC or ERROR_NAK)
     * @param frameToSend Frame data
     */
    public void onProtocolParseError(int errorState, byte[] frameToSend);
}
