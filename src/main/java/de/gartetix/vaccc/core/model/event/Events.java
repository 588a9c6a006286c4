/*
 * Groups the payload types exchanged between components. Each nested class is a small value holder
 * filled once through its constructor, and most expose public final fields. Several carry the
 * device address string, passed in as mac, so receivers can tell which device an event concerns.
 * Empty classes, such as the chart and language events, signal by their type alone. Enums nested
 * inside some events narrow down what changed or happened.
 */
package de.gartetix.vaccc.core.model.event;

/**
 * Class implements the event objects, which are used by the event bus.
 */
public class Events {

    /**
     * Event is fired, if a data view should be updated.
     */
    public static class UpdateChartEvent {}

    //-----------------------------------------------------------------------------------------------------------------------------------
    public static class FetchingMetaDataFinished {
        /**
         * Holds the constructor's mac argument; the event carries no other data, so it only names
         * the device whose metadata fetch finished.
         */
        public final String Address;

        public FetchingMetaDataFinished(String mac) {
            Address = mac;
        }
    }
    //-----------------------------------------------------------------------------------------------------------------------------------

    public static class MetaDataChangedEvent {
        /**
         * Names which single piece of metadata changed for the device at Address, as one value of
         * the nested MetaData enum.
         */
        public final MetaData Data;
        public final String Address;

        public MetaDataChangedEvent(MetaData data, String mac) {
            Data = data;
            Address = mac;
        }

        public enum MetaData {
            Name,
            SerialNumber,
            SoftwareVersion,
            ListOfChannels,
            ListOfCards,
            ChannelAlias,
            Time,
            Power,
            ForceIoni
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------
    public static class LanguageChangedEvent {}

    //-----------------------------------------------------------------------------------------------------------------------------------
    public static class DataChangedEvent {
        /**
         * An int index paired with action; no range check is applied, so for AllChanged receivers
         * get whatever position the sender passed.
         */
        public final int position;
        public final Action action;

        public DataChangedEvent(int position, Action action) {
            this.position = position;
            this.action = action;
        }

        public enum Action {
            Added,
            Removed,
            Changed,
            AllChanged
        }
    }

    public static class NewBlueboxValuesEvent {
        public final String Address;
        public final int Channel;
        public final float Current;
        public final float Pressure;
        public final float Voltage;

        /**
         * The argument order (mac, index, i, p, v) maps to Address, Channel, Current, Pressure and
         * Voltage, so swapping float arguments silently swaps the measurements.
         */
        public NewBlueboxValuesEvent(String mac, int index, float i, float p, float v) {
            Address = mac;
            Channel = index;
            Current = i;
            Pressure = p;
            Voltage = v;
        }
    }

    public static class NewPressureValueEvent {
        public final String Address;
        public final float Value;
        public final int Channel;

        /**
         * Here the value comes before the channel index, the reverse of NewBlueboxValuesEvent, so
         * callers must keep this order.
         */
        public NewPressureValueEvent(String mac, float value, int index) {
            Address = mac;
            Value = value;
            Channel = index;
        }
    }

    public static class DeviceConnectionEvent {
        public final String Address;
        public final Actions Action;

        public DeviceConnectionEvent(String mac, Actions action) {
            Address = mac;
            Action = action;
        }

        /**
         * ConnectionFailed sits beside Added and Removed, so receivers switching on Action must
         * handle all three cases.
         */
        public static enum Actions {
            Added,
            Removed,
            ConnectionFailed
        }
    }

    public static class IsConnecting {
        public final boolean isConnecting;
        public final String deviceAdress;

        /**
         * This constructor leaves deviceAdress null, so receivers must allow for a missing
         * address.
         */
        public IsConnecting(boolean isConnecting) {
            this.isConnecting = isConnecting;
            this.deviceAdress = null;
        }

        public IsConnecting(boolean isConnecting, String address) {
            this.isConnecting = isConnecting;
            this.deviceAdress = address;
        }
    }

    public static class BluetoothTurnedOff {
        public final boolean turnedOff;

        public BluetoothTurnedOff(boolean off) {
            this.turnedOff = off;
        }
    }

    /**
     * Unlike the other events, this one uses private fields with getters; with no setters, the
     * values stay as constructed.
     */
    public static class DeviceFoundEvent {
        private String deviceName;
        private String deviceAddress;
        private boolean isAlreadyPaired;

        public DeviceFoundEvent(String name, String address, boolean isAlreadyPaired) {
            this.deviceName = name;
            this.deviceAddress = address;
            this.isAlreadyPaired = isAlreadyPaired;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceAddress() {
            return deviceAddress;
        }

        public boolean isAlreadyPaired() {
            return isAlreadyPaired;
        }
    }

    public static class DiscoveryStateChangedEvent {
        public final boolean isDiscovering;

        public DiscoveryStateChangedEvent(boolean discovering) {
            this.isDiscovering = discovering;
        }
    }
}
