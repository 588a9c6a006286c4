/*
 * Feeds GartetixProtocolBase frames that come from BentoboxStandIn or are built by hand, and
 * records what its callback reports. Success results go into one list as frame type then object.
 * Errors go into the same list as error state then the frame to send. Each test reads the results
 * by position. The success variant that takes a reference number records nothing.
 */
package de.gartetix.vaccc.core.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.gartetix.vaccc.stub.BentoboxStandIn;

@RunWith(RobolectricTestRunner.class)
public class GartetixProtocolBaseTest {

    private final List<Object> parsed = new ArrayList<>();
    private final GartetixProtocolBase protocol = new GartetixProtocolBase(new ProtocolParseCallback() {
        @Override
        public void onProtocolParseSuccess(int frameType, Object object) {
            parsed.add(frameType);
            parsed.add(object);
        }

        @Override
        public void onProtocolParseSuccess(int frameType, Object object, int referenceNumber) {
        }

        @Override
        public void onProtocolParseError(int errorState, byte[] frameToSend) {
            parsed.add(errorState);
            parsed.add(frameToSend);
        }
    });
    private final BentoboxStandIn bentobox = new BentoboxStandIn();

    @Test
    public void validReplyIsParsedAndAGarbledOneAsksToSendTheRequestAgain() {
        byte[] request = protocol.getName();
        byte[] reply = bentobox.answer(request);
        // Passes a copy so that the original reply stays intact for the corruption below.
        protocol.analyse(reply.clone());
        assertEquals(GartetixProtocolBase.FRAME_NAME, parsed.get(0));
        assertEquals("Bentobox", parsed.get(1));

        // Flipping the low bit of byte 8 breaks the CRC. The protocol must then report ERROR_CRC
        // together with the original request to send again.
        reply[8] ^= 0x01;
        protocol.analyse(reply);
        assertEquals(GartetixProtocolBase.ERROR_CRC, parsed.get(2));
        assertArrayEquals(request, (byte[]) parsed.get(3));
    }

    @Test
    public void deviceClassIsReadUnsignedLowByteFirst() {
        byte[] reply = protocol.getDeviceClass();
        // 0x81 in the low byte 6 would read as -127 if taken signed. The expected 0x81 also relies
        // on the high byte 7 staying zero as built.
        reply[6] = (byte) 0x81;
        // Recomputes the CRC after the edit so that the frame passes the check.
        protocol.makeCRC(reply);
        protocol.analyse(reply);
        assertEquals(GartetixProtocolBase.FRAME_CLASS, parsed.get(0));
        assertEquals(0x81, parsed.get(1));
    }

    @Test
    public void nakAsksForTheErrorMessageOfItsCode() {
        byte[] request = protocol.getSerialNumber();
        // A broken CRC in the request makes BentoboxStandIn answer with a NAK that carries an
        // error code in bytes 6 and 7.
        request[22] ^= 0x01;
        byte[] nak = bentobox.answer(request);
        protocol.analyse(nak);
        assertEquals(GartetixProtocolBase.ERROR_NAK, parsed.get(0));
        byte[] errorRequest = (byte[]) parsed.get(1);
        // The NAK must turn into the error-message request for its code: command 0x01, subcommand
        // 0x20, and the code's first byte in byte 6.
        assertArrayEquals(protocol.getError(nak[6], nak[7]), errorRequest);
        assertEquals(0x01, errorRequest[4]);
        assertEquals(0x20, errorRequest[5]);
        assertEquals(nak[6], errorRequest[6]);
    }
}
