/*
 * A channel item for an active sensor that is built with a value, channel index, title and owning
 * controller, and that carries an integer name code. A static map of names is shared by every
 * instance.
 */
package de.gartetix.vaccc.core.model.domain;

import de.gartetix.vaccc.core.controller.BentoboxController;

import java.util.Map;
import java.util.TreeMap;

public class ActiveSensor extends ChannelItem {

	/**
	 * This map is static and handed out through its getter, so all instances and callers read and
	 * edit the same map; as a TreeMap it iterates keys in ascending order.
	 */
	private static Map<Integer, String> sensorNames = new TreeMap<Integer, String>();

	private int nameCode;

	public ActiveSensor (final float value, final int channelIndex,
			final String title, final BentoboxController owner) {
		super (value, channelIndex, title);

		// The owner must be set here because the parent constructor leaves it unset.
		setOwner (owner);
	}

	/**
	 * @return the sensorNames
	 */
	public static Map<Integer, String> getSensorNames () {
		return sensorNames;
	}

	/**
	 * @return the nameCode
	 */
	public int getNameCode () {
		return nameCode;
	}

	/**
	 * @param value
	 *            the nameCode to set
	 */
	public void setNameCode (final int value) {
		nameCode = value;
	}
}
