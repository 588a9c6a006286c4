package de.gartetix.vaccc.core.model.domain;

/**
 * Common device data. The MAC address is fixed at construction because there is no setter for it.
 */
public class BaseDevice {

	private String macAddress;

	/**
	 * Name, version and serial stay null and deviceClass stays 0 until their setters run.
	 */
	private String deviceName;

	private String softwareVersion;

	private String serialNumber;

	private int deviceClass;

	/**
	 * Package-private, so only classes in this package, such as Bentobox and Bluebox, can create
	 * devices.
	 */
	BaseDevice(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * @param deviceName
	 *            the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @param softwareVersion
	 *            the softwareVersion to set
	 */
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	/**
	 * @param serialNumber
	 *            the serialNumber to set
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setDeviceClass(int deviceClass) {
		this.deviceClass = deviceClass;
	}

	/**
	 * @return the macAddress
	 */
	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @return the softwareVersion
	 */
	public String getSoftwareVersion() {
		return softwareVersion;
	}

	/**
	 * @return the serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	public int getDeviceClass() {
		return deviceClass;
	}
}
