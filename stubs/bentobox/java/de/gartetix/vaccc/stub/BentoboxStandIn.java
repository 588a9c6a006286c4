// Stand-in for the Bentobox gauge controller device at the other end of the serial line: a small
// state model that answers the app's 24-byte request frames (core.protocol). Not rebuilt hardware.
package de.gartetix.vaccc.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every request is answered with one 24-byte frame: 0xA5, header 0x50, the request's command and
 * subcommand in bytes 4 and 5, the payload from byte 6 and the CRC-16/MODBUS in bytes 22 (low) and
 * 23 (high). A request with a bad CRC, an unknown command or a bad channel or value gets a NAK
 * (header 0x60, error code in bytes 6 and 7, low byte first); the app then asks for the error
 * message (command 0x01 0x20) with that code.
 */
public class BentoboxStandIn {

    private static final int FRAME = 24;
    private static final int HEADER_ACK = 0x50;
    private static final int HEADER_NAK = 0x60;

    private static final int ERR_CRC = 1;
    private static final int ERR_UNKNOWN_COMMAND = 2;
    private static final int ERR_CHANNEL = 3;
    private static final int ERR_VALUE = 4;

    /** Rapport codes, as BentoboxController.handleChannelRapport / handleBentoboxRapport read them. */
    private static final int RAPPORT_GAUGE_MODE_CHANGED = 0x11;
    private static final int RAPPORT_SENSOR_POWER_CHANGED = 0xF0;
    private static final int RAPPORT_OVER_TEMPERATURE = 0xF0;
    private static final int RAPPORT_POWER_CHANGED = 0xF1;

    private static final long Y2K_EPOCH = 946684800L;

    /** Index 0 is "no sensor"; the count reply names the highest index (the app reads 0..count). */
    private static final String[] SENSOR_TYPES = {"no sensor", "Pirani", "Pirani wide", "Capacitive 1000",
            "Capacitive 10", "Cold cathode"};

    private final String name = "Bentobox";
    private final String serial = "BB-2024-0042";
    private final String softwareVersion = "1.4.2";
    private final String macHex = "001A2B3C4D5E";
    private final String[] cardNames = {"Active 2CH", "Hot cathode", null};
    private final String[] cardVersions = {"2.1.0", "1.3.0", null};
    private final List<Channel> channels = new ArrayList<>();
    /** Slots 0..8 are channels 1..9, slot 9 is the device itself. */
    private final List<ArrayDeque<Integer>> rapports = new ArrayList<>();

    private final long startNanos = System.nanoTime();
    private long clockBaseUnix = 1577836800L; // 2020-01-01 00:00:00 UTC, a clock never set
    private long clockBaseNanos = startNanos;
    private boolean powerOn = true;
    private boolean silent;

    private final ByteArrayOutputStream inBuffer = new ByteArrayOutputStream();
    private final ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();

    private static final class Channel {
        final int type;
        final int cardSlot;
        final int sensorSlot;
        byte[] alias;
        boolean on = true;
        int nameCode;
        int gaugeMode;
        boolean degas;
        int filamentMode;
        float sensitivity1 = 20.0f;
        float sensitivity2 = 18.5f;
        float coldResistance = 12.0f;
        int piraniAdjusts;
        final double logMid;
        final double logAmp;
        final double periodSeconds;

        Channel(int type, int cardSlot, int sensorSlot, String alias, double logMid, double logAmp,
                double periodSeconds) {
            this.type = type;
            this.cardSlot = cardSlot;
            this.sensorSlot = sensorSlot;
            this.alias = alias.getBytes(StandardCharsets.UTF_8);
            this.logMid = logMid;
            this.logAmp = logAmp;
            this.periodSeconds = periodSeconds;
        }
    }

    public BentoboxStandIn() {
        Channel ch1 = new Channel(1, 1, 1, "Backing line", -2.0, 0.7, 60.0);
        ch1.nameCode = 1;
        Channel ch2 = new Channel(1, 1, 2, "", 1.0, 2.0, 120.0);
        ch2.nameCode = 3;
        Channel ch3 = new Channel(2, 2, 1, "Main chamber", -5.5, 0.5, 90.0);
        ch3.gaugeMode = 1;
        ch3.filamentMode = 1;
        channels.add(ch1);
        channels.add(ch2);
        channels.add(ch3);
        for (int i = 0; i < 10; i++) {
            rapports.add(new ArrayDeque<Integer>());
        }
    }

    // ---------------------------------------------------------------- serial line

    /** Answers one 24-byte request; null while silent. */
    public synchronized byte[] answer(byte[] request) {
        if (request == null || request.length != FRAME) {
            throw new IllegalArgumentException("a request frame has 24 bytes");
        }
        if (silent) {
            return null;
        }
        int crc = crc(request);
        if ((request[0] & 0xFF) != 0xA5 || (request[22] & 0xFF) != (crc & 0xFF)
                || (request[23] & 0xFF) != (crc >> 8)) {
            return nak(request, ERR_CRC);
        }
        int command = (request[4] & 0xFF) << 8 | (request[5] & 0xFF);
        int p6 = request[6] & 0xFF;
        byte[] r = reply(request);
        switch (command) {
            case 0x0100: putString(r, name, 16); break;
            case 0x0101: putString(r, softwareVersion, 16); break;
            case 0x0102: putString(r, serial, 16); break;
            case 0x0110: r[6] = 1; break;
            case 0x0120: putString(r, errorMessage(p6 | (request[7] & 0xFF) << 8), 16); break;
            case 0x2000: r[6] = (byte) channels.size(); break;
            case 0x2008: {
                if (channel(p6) == null) return nak(request, ERR_CHANNEL);
                putFloat(r, 6, pressure(p6));
                r[10] = (byte) p6;
                break;
            }
            case 0x2100: r[6] = 0; break;
            case 0x4000:
            case 0x4001:
            case 0x4002: {
                int first = (command - 0x4000) * 3 + 1;
                for (int i = 0; i < 3; i++) {
                    putFloat(r, 6 + 4 * i, pressure(first + i));
                    r[18 + i] = peekRapport(first + i - 1);
                }
                r[21] = peekRapport(9);
                break;
            }
            case 0x4010:
                for (int i = 0; i < 10; i++) {
                    Integer code = rapports.get(i).poll();
                    r[6 + i] = (byte) (code == null ? 0 : code);
                }
                break;
            case 0x4100:
                for (int i = 0; i < 3; i++) r[6 + i] = (byte) (cardNames[i] != null ? 1 : 0);
                break;
            case 0x4101:
            case 0x4102:
            case 0x4103:
            case 0x4111:
            case 0x4112:
            case 0x4113: {
                int slot = (command & 0x0F) - 1;
                String text = (command & 0x10) == 0 ? cardNames[slot] : cardVersions[slot];
                if (text == null) return nak(request, ERR_VALUE);
                putString(r, text, 16);
                break;
            }
            case 0x41A4: r[6] = (byte) (powerOn ? 1 : 0); break;
            case 0x41A5: putString(r, macHex, 16); break;
            case 0x5100: r[6] = (byte) (SENSOR_TYPES.length - 1); break;
            case 0x5101:
                if (p6 >= SENSOR_TYPES.length) return nak(request, ERR_VALUE);
                putString(r, SENSOR_TYPES[p6], 15);
                r[21] = (byte) p6;
                break;
            case 0x8110: putInt(r, 6, clockUnix() - Y2K_EPOCH); break;
            case 0x8111: setClockUnix(readInt(request) + Y2K_EPOCH); putInt(r, 6, clockUnix() - Y2K_EPOCH); break;
            case 0x8112: putInt(r, 6, clockUnix()); break;
            case 0x8113: setClockUnix(readInt(request)); putInt(r, 6, clockUnix()); break;
            default:
                return channelCommand(command, request, r);
        }
        return finish(r);
    }

    /** Takes arbitrary chunks of the byte stream the app writes; replies collect for takeReplies. */
    public synchronized void feed(byte[] bytes) {
        inBuffer.write(bytes, 0, bytes.length);
        byte[] pending = inBuffer.toByteArray();
        int pos = 0;
        while (true) {
            // Frames start with 0xA5; stray bytes before one are dropped.
            while (pos < pending.length && (pending[pos] & 0xFF) != 0xA5) pos++;
            if (pending.length - pos < FRAME) break;
            byte[] reply = answer(Arrays.copyOfRange(pending, pos, pos + FRAME));
            if (reply != null) outBuffer.write(reply, 0, FRAME);
            pos += FRAME;
        }
        inBuffer.reset();
        inBuffer.write(pending, pos, pending.length - pos);
    }

    /** All replies produced by feed since the last call (possibly none). */
    public synchronized byte[] takeReplies() {
        byte[] out = outBuffer.toByteArray();
        outBuffer.reset();
        return out;
    }

    /** A silent device reads nothing and answers nothing. */
    public synchronized void setSilent(boolean silent) {
        this.silent = silent;
    }

    // ---------------------------------------------------------------- events at the device

    /** The power button: sets the power of the module cards; a change is flagged in the next rapport. */
    public synchronized void powerButton(boolean on) {
        if (powerOn != on) {
            powerOn = on;
            rapports.get(9).add(RAPPORT_POWER_CHANGED);
        }
    }

    /** A sensor's power changed at the device: the channel's enable status, flagged in the next rapport. */
    public synchronized void sensorPowerChanged(int channel, boolean on) {
        requireChannel(channel).on = on;
        rapports.get(channel - 1).add(RAPPORT_SENSOR_POWER_CHANGED);
    }

    /** Over-temperature shutdown; the app reads it as a device-wide rapport, not a channel one. */
    public synchronized void overTemperature() {
        rapports.get(9).add(RAPPORT_OVER_TEMPERATURE);
    }

    // ---------------------------------------------------------------- state for checks

    public synchronized String getName() {
        return name;
    }

    public synchronized String getSerial() {
        return serial;
    }

    public synchronized String getSoftwareVersion() {
        return softwareVersion;
    }

    /** 12 hex digits, upper case, without colons (the app adds them). */
    public synchronized String getMacHex() {
        return macHex;
    }

    public synchronized boolean isPowerOn() {
        return powerOn;
    }

    public synchronized int getChannelCount() {
        return channels.size();
    }

    /** 1 active sensor, 2 hot cathode. */
    public synchronized int getChannelType(int channel) {
        return requireChannel(channel).type;
    }

    /** Card name in slot 1..3, null for an empty slot. */
    public synchronized String getCardName(int slot) {
        return cardNames[slot - 1];
    }

    public synchronized String getSensorTypeName(int code) {
        return SENSOR_TYPES[code];
    }

    public synchronized String getAlias(int channel) {
        return new String(requireChannel(channel).alias, StandardCharsets.UTF_8);
    }

    public synchronized boolean isChannelOn(int channel) {
        return requireChannel(channel).on;
    }

    public synchronized int getNameCode(int channel) {
        return requireChannel(channel).nameCode;
    }

    /** 0 Pirani, 1 ionization on filament 1, 2 ionization on filament 2. */
    public synchronized int getGaugeMode(int channel) {
        return requireChannel(channel).gaugeMode;
    }

    public synchronized boolean isDegasOn(int channel) {
        return requireChannel(channel).degas;
    }

    /** 0 none, 1 filament 1, 2 filament 2, 3 auto. */
    public synchronized int getFilamentMode(int channel) {
        return requireChannel(channel).filamentMode;
    }

    public synchronized float getSensitivity(int channel, boolean filament1) {
        Channel c = requireChannel(channel);
        return filament1 ? c.sensitivity1 : c.sensitivity2;
    }

    public synchronized float getColdResistance(int channel) {
        return requireChannel(channel).coldResistance;
    }

    public synchronized int getPiraniAdjustCount(int channel) {
        return requireChannel(channel).piraniAdjusts;
    }

    /** The pressure in mbar the channel reports now; NaN while it or the power is off. */
    public synchronized float getPressure(int channel) {
        requireChannel(channel);
        return pressure(channel);
    }

    public synchronized long getClockUnix() {
        return clockUnix();
    }

    // ---------------------------------------------------------------- channel commands

    private byte[] channelCommand(int command, byte[] request, byte[] r) {
        int p6 = request[6] & 0xFF;
        // Set filament carries its channel at byte 8, the float setters at byte 10, set alias at 21.
        int chNr = command == 0x5231 ? request[8] & 0xFF
                : command == 0x5241 || command == 0x5243 || command == 0x5251 ? request[10] & 0xFF
                : command == 0x5081 ? request[21] & 0xFF : p6;
        Channel c = channel(chNr);
        if (c == null || !knownChannelCommand(command)) {
            return nak(request, c == null && knownChannelCommand(command) ? ERR_CHANNEL : ERR_UNKNOWN_COMMAND);
        }
        boolean hotCathode = c.type == 2;
        if ((command & 0xFF00) == 0x5200 && !hotCathode || (command & 0xFFFE) == 0x5120 && hotCathode) {
            return nak(request, ERR_CHANNEL);
        }
        switch (command) {
            case 0x5000: r[6] = (byte) c.type; r[8] = (byte) chNr; break;
            case 0x5001: r[6] = (byte) c.cardSlot; r[7] = (byte) c.sensorSlot; r[8] = (byte) chNr; break;
            case 0x5010: r[6] = (byte) (c.on ? 1 : 0); r[8] = (byte) chNr; break;
            case 0x5011:
            case 0x5012: c.on = command == 0x5011; r[6] = (byte) chNr; break;
            case 0x5081: {
                int len = 0;
                while (len < 15 && request[6 + len] != 0) len++;
                c.alias = Arrays.copyOfRange(request, 6, 6 + len);
            }
            // fall through: the set reply carries the stored alias like the read reply
            case 0x5080:
                System.arraycopy(c.alias, 0, r, 6, Math.min(15, c.alias.length));
                r[21] = (byte) chNr;
                break;
            case 0x5121:
                if ((request[7] & 0xFF) >= SENSOR_TYPES.length) return nak(request, ERR_VALUE);
                c.nameCode = request[7] & 0xFF;
                // fall through
            case 0x5120: r[6] = (byte) chNr; r[7] = (byte) c.nameCode; break;
            case 0x5204: r[6] = (byte) c.gaugeMode; r[8] = (byte) chNr; break;
            case 0x5205:
            case 0x5206: {
                int mode = command == 0x5206 ? 0 : c.filamentMode == 2 ? 2 : 1;
                if (mode != c.gaugeMode) {
                    c.gaugeMode = mode;
                    rapports.get(chNr - 1).add(RAPPORT_GAUGE_MODE_CHANGED);
                }
                r[6] = (byte) chNr;
                break;
            }
            case 0x5210: c.piraniAdjusts++; r[6] = (byte) chNr; break;
            case 0x5220: r[6] = (byte) (c.degas ? 1 : 0); r[8] = (byte) chNr; break;
            case 0x5221:
            case 0x5222: c.degas = command == 0x5221; r[6] = (byte) chNr; break;
            case 0x5231: {
                int mode = (request[6] & 0xFF) | (request[7] & 0xFF) << 8;
                if (mode > 3) return nak(request, ERR_VALUE);
                c.filamentMode = mode;
            }
            // fall through
            case 0x5230: r[6] = (byte) c.filamentMode; r[8] = (byte) chNr; break;
            case 0x5241:
            case 0x5243:
            case 0x5251: {
                float value = ByteBuffer.wrap(request, 6, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                boolean resistance = command == 0x5251;
                if (!(value >= (resistance ? 7 : 5) && value <= (resistance ? 16 : 50))) {
                    return nak(request, ERR_VALUE);
                }
                if (command == 0x5241) c.sensitivity1 = value;
                else if (command == 0x5243) c.sensitivity2 = value;
                else c.coldResistance = value;
            }
            // fall through
            case 0x5240:
            case 0x5242:
            case 0x5250: {
                int read = command & 0xFFFE;
                putFloat(r, 6, read == 0x5240 ? c.sensitivity1 : read == 0x5242 ? c.sensitivity2 : c.coldResistance);
                r[10] = (byte) chNr;
                break;
            }
            default:
                return nak(request, ERR_UNKNOWN_COMMAND);
        }
        return finish(r);
    }

    private static boolean knownChannelCommand(int command) {
        switch (command) {
            case 0x5000: case 0x5001: case 0x5010: case 0x5011: case 0x5012: case 0x5080: case 0x5081:
            case 0x5120: case 0x5121: case 0x5204: case 0x5205: case 0x5206: case 0x5210:
            case 0x5220: case 0x5221: case 0x5222: case 0x5230: case 0x5231: case 0x5240: case 0x5241:
            case 0x5242: case 0x5243: case 0x5250: case 0x5251:
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- model helpers

    private Channel channel(int nr) {
        return nr >= 1 && nr <= channels.size() ? channels.get(nr - 1) : null;
    }

    private Channel requireChannel(int nr) {
        Channel c = channel(nr);
        if (c == null) {
            throw new IllegalArgumentException("no channel " + nr);
        }
        return c;
    }

    /** A smooth curve per channel on a log scale; NaN for a missing or switched-off channel. */
    private float pressure(int nr) {
        Channel c = channel(nr);
        if (c == null || !c.on || !powerOn) {
            return Float.NaN;
        }
        double seconds = (System.nanoTime() - startNanos) / 1e9;
        return (float) Math.pow(10.0, c.logMid + c.logAmp * Math.sin(2 * Math.PI * seconds / c.periodSeconds + nr));
    }

    private byte peekRapport(int slot) {
        Integer code = rapports.get(slot).peek();
        return (byte) (code == null ? 0 : code);
    }

    private long clockUnix() {
        return clockBaseUnix + (System.nanoTime() - clockBaseNanos) / 1000000000L;
    }

    private void setClockUnix(long unix) {
        clockBaseUnix = unix;
        clockBaseNanos = System.nanoTime();
    }

    private static String errorMessage(int code) {
        switch (code) {
            case ERR_CRC: return "CRC error";
            case ERR_UNKNOWN_COMMAND: return "Unknown command";
            case ERR_CHANNEL: return "Invalid channel";
            case ERR_VALUE: return "Invalid value";
            default: return "Unknown error";
        }
    }

    // ---------------------------------------------------------------- frame helpers

    private static byte[] reply(byte[] request) {
        byte[] r = new byte[FRAME];
        r[0] = (byte) 0xA5;
        r[1] = (byte) HEADER_ACK;
        r[4] = request[4];
        r[5] = request[5];
        return r;
    }

    private static byte[] nak(byte[] request, int error) {
        byte[] r = reply(request);
        r[1] = (byte) HEADER_NAK;
        r[6] = (byte) error;
        r[7] = (byte) (error >> 8);
        return finish(r);
    }

    private static byte[] finish(byte[] frame) {
        int crc = crc(frame);
        frame[22] = (byte) crc;
        frame[23] = (byte) (crc >> 8);
        return frame;
    }

    /** CRC-16/MODBUS over bytes 0..21: init 0xFFFF, reflected polynomial 0xA001. */
    private static int crc(byte[] frame) {
        int crc = 0xFFFF;
        for (int i = 0; i < 22; i++) {
            crc ^= frame[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static void putString(byte[] frame, String text, int max) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, frame, 6, Math.min(max, bytes.length));
    }

    private static void putFloat(byte[] frame, int offset, float value) {
        ByteBuffer.wrap(frame, offset, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value);
    }

    private static void putInt(byte[] frame, int offset, long value) {
        ByteBuffer.wrap(frame, offset, 4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) value);
    }

    private static long readInt(byte[] request) {
        return ByteBuffer.wrap(request, 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
    }
}
