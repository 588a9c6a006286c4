/*
 * Device model extending the base device with a channel map and a channel count. The map starts
 * empty and callers fill it through the returned reference.
 */
package de.gartetix.vaccc.core.model.domain;

import java.util.HashMap;

public class Bluebox extends BaseDevice {

	private HashMap<Integer, ChannelItem> channels;

	/**
	 * The count is stored separately and is not derived from the size of the channel map.
	 */
	private int numberOfChannels;

	public Bluebox(String macAddress) {
		super(macAddress);

		// The map is created eagerly, so getChannels never returns null.
		channels = new HashMap<Integer, ChannelItem>();
	}

	/**
	 * @param numberOfChannels
	 *            the numberOfChannels to set
	 */
	public void setNumberOfChannels(int numberOfChannels) {
		this.numberOfChannels = numberOfChannels;
	}

	public int getNumberOfChannels() {
		return numberOfChannels;
	}

	/**
	 * @return the channels
	 */
	public HashMap<Integer, ChannelItem> getChannels() {
		return channels;
	}
}
