package de.gartetix.vaccc.core.model.domain;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Bentobox extends BaseDevice {

	/**
	 * Channels keyed by integer. getChannels returns this live map, so callers edit it in place.
	 */
	private HashMap<Integer, ChannelItem> channels;
	private List<BentoBoxCard> cards;

	private int numberOfChannels;
	private int numberOfSetpoints;

	private boolean powerOn;

	private String bluetoothMac;

	/**
	 * The two time fields are stored independently. Neither setter converts or updates the other.
	 */
	private long time_y2k;
	private long time_unix;

	public Bentobox(String macAddress) {
		super(macAddress);

		channels = new HashMap<Integer, ChannelItem>();
		cards = new ArrayList<BentoBoxCard>();
	}

	/**
	 * @return the cards
	 */
	public List<BentoBoxCard> getCards() {
		return cards;
	}

	/**
	 * @return the channels
	 */
	public HashMap<Integer, ChannelItem> getChannels() {
		return channels;
	}

	/**
	 * @return the numberOfChannels
	 */
	public int getNumberOfChannels() {
		return numberOfChannels;
	}

	/**
	 * @return the numberOfSetpoints
	 */
	public int getNumberOfSetpoints() {
		return numberOfSetpoints;
	}

	/**
	 * @param value
	 *            the numberOfChannels to set
	 */
	public void setNumberOfChannels(int value) {
		numberOfChannels = value;
	}

	/**
	 * @param value
	 *            the numberOfSetpoints to set
	 */
	public void setNumberOfSetpoints(int value) {
		numberOfSetpoints = value;
	}

	/**
	 * @return the powerOn
	 */
	public boolean isPowerOn() {
		return powerOn;
	}

	/**
	 * @param value
	 *            the powerOn to set
	 */
	public void setPowerOn(boolean value) {
		powerOn = value;
	}

	/**
	 * @return the bluetoothMac split into pairs of characters joined by ':'
	 */
	public String getBluetoothMac() {
		List<String> ret = new ArrayList<>();
		for (int start = 0; start < bluetoothMac.length(); start += 2) {
			// Math.min lets an odd-length value end with one character, so "ABC" gives "AB:C". An
			// empty value gives "".
			ret.add(bluetoothMac.substring(start,
					Math.min(bluetoothMac.length(), start + 2)));
		}
		return TextUtils.join(":", ret.toArray());
	}

	public void setBluetoothMac(String value) {
		bluetoothMac = value;
	}

	/**
	 * @param time_y2k the time_y2k to set
	 */
	public void setTimeY2K(long time_y2k) {
		this.time_y2k = time_y2k;
	}

	/**
	 * @return the time_y2k
	 */
	public long getTimeY2K() {
		return time_y2k;
	}

	/**
	 * @param time the time_unix to set
	 */
	public void setTime(long time) {
		this.time_unix = time;
	}

	/**
	 * @return the time_unix
	 */
	public long getTime() {
		return time_unix;
	}

}
