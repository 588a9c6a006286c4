package de.gartetix.vaccc.core.model.domain;

/**
 * Mutable pair of a pressure and its channel number.
 */
public class PressureValue {
	private float pressure;
	private int channel;

	public PressureValue(float pressure, int channel){
		this.pressure = pressure;
		this.channel = channel;
	}

	/**
	 * @return the pressure
	 */
	public float getPressure() {
		return pressure;
	}

	/**
	 * @param pressure the pressure to set
	 */
	public void setPressure(float pressure) {
		this.pressure = pressure;
	}

	/**
	 * @return the channel
	 */
	public int getChannel() {
		return channel;
	}

	/**
	 * @param channel the channel to set
	 */
	public void setChannel(int channel) {
		this.channel = channel;
	}
}
