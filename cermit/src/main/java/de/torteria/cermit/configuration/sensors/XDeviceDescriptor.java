package de.torteria.cermit.configuration.sensors;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Describes one sensor unit by its human readable name and its unique identifier (e.g. the MAC
 * address without colons).
 */
public class XDeviceDescriptor {
	protected String friendlyName;
	protected String uniqueIdentifier;

	@XmlAttribute(name = "friendly_name")
	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	@XmlAttribute(name = "unique_identifier")
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}
}
