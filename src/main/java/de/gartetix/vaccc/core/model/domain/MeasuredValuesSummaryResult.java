/*
 * Immutable triple of current, pressure and voltage values passed together to the constructor.
 * They are read back through getters only, and no field changes after construction.
 */
package de.gartetix.vaccc.core.model.domain;

public class MeasuredValuesSummaryResult {

	private float current;
	private float pressure;
	private float voltage;

	public MeasuredValuesSummaryResult (final float current,
			final float pressure, final float voltage) {
		this.current = current;
		this.pressure = pressure;
		this.voltage = voltage;
	}

	/**
	 * @return the current
	 */
	public float getCurrent () {
		return current;
	}

	/**
	 * @return the pressure
	 */
	public float getPressure () {
		return pressure;
	}

	/**
	 * @return the voltage
	 */
	public float getVoltage () {
		return voltage;
	}
}
