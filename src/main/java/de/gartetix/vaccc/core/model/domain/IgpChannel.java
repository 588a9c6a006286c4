package de.gartetix.vaccc.core.model.domain;

import de.gartetix.vaccc.core.controller.BlueboxController;

import java.util.HashMap;

/**
 * Ion pump channel owned by a BlueboxController. Its pressure is the inherited channel value.
 */
public class IgpChannel extends ChannelItem {

	/**
	 * Shared by all instances. getPumpNames returns this map itself.
	 */
	private static HashMap<Integer, String> pumpNames = new HashMap<Integer, String> ();

	private int selectedPump;
	private float nominalVoltage;
	private float current;
	private float voltage;

	public IgpChannel (final float value, final int channelIndex,
			final String title, final BlueboxController owner) {
		super (value, channelIndex, title);

		setOwner (owner);
	}

	/**
	 * @return the pumpNames
	 */
	public static HashMap<Integer, String> getPumpNames () {
		return pumpNames;
	}

	/**
	 * @return the selectedPump
	 */
	public int getSelectedPump () {
		return selectedPump;
	}

	/**
	 * @return the nominalVoltage
	 */
	public float getNominalVoltage () {
		return nominalVoltage;
	}

	/**
	 * @return the current
	 */
	public float getCurrent () {
		return current;
	}

	/**
	 * @return the voltage
	 */
	public float getVoltage () {
		return voltage;
	}

	/**
	 * Same as getValue, so pressure and the charted value are always the same number.
	 */
	public float getPressure () {
		return getValue ();
	}

	/**
	 * @param selectedPump
	 *            the selectedPump to set
	 */
	public void setSelectedPump (final int selectedPump) {
		this.selectedPump = selectedPump;
	}

	/**
	 * @param nominalVoltage
	 *            the nominalVoltage to set
	 */
	public void setNominalVoltage (final float nominalVoltage) {
		this.nominalVoltage = nominalVoltage;
	}

	/**
	 * @param current
	 *            the current to set
	 */
	public void setCurrent (final float current) {
		this.current = current;
	}

	/**
	 * @param voltage
	 *            the voltage to set
	 */
	public void setVoltage (final float voltage) {
		this.voltage = voltage;
	}

	/**
	 * Writes the base value. valueTimeQueue records this value when pressure is requested.
	 */
	public void setPressure (final float value) {
		setValue (value);
	}
}
