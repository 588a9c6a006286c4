/*
 * Immutable record of a lower and upper limit together with a channel and a configuration number,
 * set in the constructor and read through getters only.
 */
package de.gartetix.vaccc.core.model.domain;

public class StatusLedResult {

	private float lowerLimit;
	private float upperLimit;

	private int channel;
	private int configNumber;

	public StatusLedResult(float lowerLimit, float upperLimit, int channel,
			int configNumber) {
		// The limits are stored as given, with no check that lowerLimit is at most upperLimit.
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;

		this.channel = channel;
		this.configNumber = configNumber;
	}

	/**
	 * @return the lowerLimit
	 */
	public float getLowerLimit() {
		return lowerLimit;
	}

	/**
	 * @return the upperLimit
	 */
	public float getUpperLimit() {
		return upperLimit;
	}

	/**
	 * @return the channel
	 */
	public int getChannel() {
		return channel;
	}

	/**
	 * @return the configNumber
	 */
	public int getConfigNumber() {
		return configNumber;
	}

}
