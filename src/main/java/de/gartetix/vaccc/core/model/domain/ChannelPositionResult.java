/*
 * Immutable pair of a card slot and a sensor slot, fixed in the constructor and exposed only
 * through getters.
 */
package de.gartetix.vaccc.core.model.domain;

public class ChannelPositionResult {
	private int cardslot;
	private int sensorslot;

	public ChannelPositionResult(int cardslot, int sensorslot) {
		this.cardslot = cardslot;
		this.sensorslot = sensorslot;
	}

	/**
	 * @return the cardslot
	 */
	public int getCardslot() {
		return cardslot;
	}

	/**
	 * @return the sensorslot
	 */
	public int getSensorslot() {
		return sensorslot;
	}
}
