package de.gartetix.vaccc.core.protocol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GartetixProtocolBentoboxTest {

    /**
     * Every set request as a 24-byte frame: 0xA5, header 0x50, command and subcommand in bytes 4
     * and 5, the payload, and the CRC-16/MODBUS of bytes 0..21 in bytes 22 (low) and 23 (high).
     * The expected frames were worked out by hand, apart from the app.
     */
    @Test
    public void setRequestsAreLaidOutWithTheirCrc() {
        GartetixProtocolBentobox protocol = new GartetixProtocolBentobox(null);
        Object[][] frames = {
                {protocol.setChannelEnableStatus(2, true), "A5500000501102000000000000000000000000000000F436"},
                {protocol.setChannelEnableStatus(2, false), "A550000050120200000000000000000000000000000004C6"},
                // alias in bytes 6..20 (at most 15 bytes), channel in byte 21
                {protocol.setChannelAlias("Backing line", 1), "A550000050814261636B696E67206C696E6500000001F766"},
                {protocol.setChannelAlias("ABCDEFGHIJKLMNOP", 3), "A550000050814142434445464748494A4B4C4D4E4F03083A"},
                {protocol.setChannelNameCode(2, 4), "A5500000512102040000000000000000000000000000B5C6"},
                {protocol.setForceIoniStart(3), "A5500000520503000000000000000000000000000000DB1A"},
                {protocol.setForceIoniStop(3), "A55000005206030000000000000000000000000000002BEA"},
                {protocol.setForceOnHotCathode(3), "A5500000520003000000000000000000000000000000C84B"},
                {protocol.setForceOffHotCathode(3), "A550000052010300000000000000000000000000000099DB"},
                {protocol.setAdjustPiraniAtmOrVac(3), "A5500000521003000000000000000000000000000000C58E"},
                {protocol.setDegasStart(3), "A55000005221030000000000000000000000000000008011"},
                {protocol.setDegasStop(3), "A550000052220300000000000000000000000000000070E1"},
                // mode in bytes 6 and 7, low byte first, channel in byte 8
                {protocol.setFilament(3, 0x0102), "A55000005231020103000000000000000000000000008E47"},
                // little-endian floats in bytes 6..9 (and 10..13), then channel or number
                {protocol.setSensitivityFilament(3, true, 25f), "A550000052410000C841030000000000000000000000D9B3"},
                {protocol.setSensitivityFilament(3, false, 5.5f), "A550000052430000B040030000000000000000000000022A"},
                {protocol.setPiraniColdResistance(3, 16f), "A55000005251000080410300000000000000000000009C3E"},
                {protocol.setStatusLedSettings(1e-3f, 0.5f, 2, 1), "A550000080016F12833A0000003F0201000000000000E0EB"},
                {protocol.setSetpointsThresholdMbar((byte) 2, 1e-3f, 0.5f), "A550000021106F12833A0000003F0200000000000000DFA0"},
                // the low four bytes of the time, little-endian
                {protocol.setRtcY2K(0x12345678L), "A5500000811178563412000000000000000000000000E468"},
                {protocol.setRtcUnix(1700000000L), "A5500000811300F153650000000000000000000000005280"},
        };
        for (Object[] frame : frames) {
            assertEquals(frame[1], hex((byte[]) frame[0]));
        }
    }

    private static String hex(byte[] frame) {
        StringBuilder hex = new StringBuilder();
        for (byte b : frame) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
