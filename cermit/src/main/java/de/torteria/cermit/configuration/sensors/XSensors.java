/*
 * Holds the general list of device descriptors as the JAXB root element "sensors". Each descriptor
 * is stored as a "device" element, with a fixed version attribute of 1, and read loads the whole
 * list from an XML file.
 */
package de.torteria.cermit.configuration.sensors;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a general list of available sensor units (which might be used in one ore several setups ({@link XSensorSetup}).
 *
 */
@XmlRootElement(name = "sensors")
public class XSensors {
	
	private final int version = 1;
	
	@XmlAttribute
	public int getVersion() {
		return version;
	}

	private List<XDeviceDescriptor> deviceDescriptors = new LinkedList<>();
	
	@XmlElement(name = "device")
	public List<XDeviceDescriptor> getDeviceDescriptors() {
		return deviceDescriptors;
	}

	public void setDeviceDescriptors(List<XDeviceDescriptor> deviceDescriptors) {
		this.deviceDescriptors = deviceDescriptors;
	}
	
	public static XSensors read(String filename) {
		File sensorsFile = new File(filename);
		// A missing file yields null rather than an exception, while a file that exists but cannot
		// be parsed makes JAXB.unmarshal throw.
		if(sensorsFile.exists())
			return JAXB.unmarshal(sensorsFile, XSensors.class);
		else
			return null;
	}
}
