package de.gartetix.vaccc.core.model.domain;

import de.gartetix.vaccc.core.controller.BentoboxController;

/**
 * Hot cathode sensor channel owned by a BentoboxController.
 */
public class HotCathodeSensor extends ChannelItem {

	/**
	 * Gauge mode codes: PIRANI is 0, F1 is 1 and F2 is 2.
	 */
	public class GaugeMode
	{
		public static final int PIRANI = 0;
		public static final int F1 = 1;
		public static final int F2 = 2;
	}

	/**
	 * Shared static array. getFilamentModes returns it directly, so changing an element affects
	 * every caller.
	 */
	private static String[] filamentModes = { "none", "filament 1",
		"filament 2", "auto" };

	private boolean degasStatus;
	/**
	 * filamentSelected stays 0 until it is set.
	 */
	private int filamentSelected;
	private float sensitivityFilament1;
	private float sensitivityFilament2;
	private float piraniColdResistance;
	private int gaugeMode;

	private boolean forceIoniActive;

	public HotCathodeSensor (final float value, final int channelIndex,
			final String title, final BentoboxController owner) {
		super (value, channelIndex, title);

		setOwner (owner);
	}

	/**
	 * @param degasStatus
	 *            the degasStatus to set
	 */
	public void setDegasStatus (final boolean degasStatus) {
		this.degasStatus = degasStatus;
	}

	/**
	 * @param filamentSelected
	 *            the filamentSelected to set
	 */
	public void setFilamentSelected (final int filamentSelected) {
		this.filamentSelected = filamentSelected;
	}

	/**
	 * @param sensitivityFilament1
	 *            the sensitivityFilament1 to set
	 */
	public void setSensitivityFilament1 (final float sensitivityFilament1) {
		this.sensitivityFilament1 = sensitivityFilament1;
	}

	/**
	 * @param sensitivityFilament2
	 *            the sensitivityFilament2 to set
	 */
	public void setSensitivityFilament2 (final float sensitivityFilament2) {
		this.sensitivityFilament2 = sensitivityFilament2;
	}

	/**
	 * @param piraniColdResistance
	 *            the piraniColdResistance to set
	 */
	public void setPiraniColdResistance (final float piraniColdResistance) {
		this.piraniColdResistance = piraniColdResistance;
	}

	/**
	 * @param gaugeMode
	 *            the gaugeMode to set
	 */
	public void setGaugeMode (final int gaugeMode) {
		this.gaugeMode = gaugeMode;
		// Modes above 1, such as F2, clear forceIoniActive. PIRANI and F1 leave the flag as it
		// was.
		if (this.gaugeMode > GaugeMode.F1)
			setForceIoniActive (false);
	}

	/**
	 * @return the degasStatus
	 */
	public boolean getDegasStatus () {
		return degasStatus;
	}

	/**
	 * @return the filamentSelected
	 */
	public int getFilamentSelected () {
		return filamentSelected;
	}

	/**
	 * @return the filamentModes
	 */
	public static String[] getFilamentModes () {
		return filamentModes;
	}

	/**
	 * @return the sensitivityFilament1
	 */
	public float getSensitivityFilament1 () {
		return sensitivityFilament1;
	}

	/**
	 * @return the sensitivityFilament2
	 */
	public float getSensitivityFilament2 () {
		return sensitivityFilament2;
	}

	/**
	 * @return the gaugeMode
	 */
	public int getGaugeMode () {
		return gaugeMode;
	}

	/**
	 * @return the piraniColdResistance
	 */
	public float getPiraniColdResistance () {
		return piraniColdResistance;
	}

	/**
	 * @return the forceIoniActive
	 */
	public boolean isForceIoniActive() {
		return forceIoniActive;
	}

	/**
	 * @param forceIoniActive the forceIoniActive to set
	 */
	public void setForceIoniActive(boolean forceIoniActive) {
		this.forceIoniActive = forceIoniActive;
	}
}
