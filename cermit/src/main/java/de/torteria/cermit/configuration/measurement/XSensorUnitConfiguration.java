/*
 * Describes one sensor unit's entry in a measurement setup. Its name and id are XML attributes,
 * its software, protocol and hardware versions are optional elements, and the configuration of
 * each measuring device it carries is kept in a list. getMeasurementDeviceByID searches that list
 * for a device id.
 */
package de.torteria.cermit.configuration.measurement;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Sets only the schema type name; inside a measurement setup the element itself is named
 * su_configuration.
 */
@XmlType(name="sensorunitconfiguration")
public class XSensorUnitConfiguration {
	
	private String name;
	private String id;
	/**
	 * The version fields are boxed Longs, so an unset value stays null and JAXB leaves its element
	 * out instead of writing 0.
	 */
	private Long swVersion;  
	private String swRevision; 
	private Long protoVersion;
	private Long protoRevision;
	private Long hwSerialNo;   // hw serial number
	private Long hwVersion;
	
	
	private List<XMeasurementDeviceConfiguration> measurementDeviceConfigurations = new LinkedList<XMeasurementDeviceConfiguration>();

	/**
	 * JAXB needs this no-argument constructor to create instances while unmarshalling.
	 */
	public XSensorUnitConfiguration() {
	}

	/**
	 * Adds through the getter, which returns the stored list, so the new entry appears in the same
	 * list that gets marshalled.
	 */
	public void addMeasurementDeviceConfiguration(XMeasurementDeviceConfiguration mdConfig) {
		this.getMeasurementDeviceConfigurations().add(mdConfig);
	}
	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@XmlAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	@XmlElement(name = "sw_version")
	public Long getSwVersion() {
		return swVersion;
	}

	public void setSwVersion(Long swVersion) {
		this.swVersion = swVersion;
	}
	@XmlElement(name = "sw_revision")
	public String getSwRevision() {
		return swRevision;
	}

	public void setSwRevision(String swRevision) {
		this.swRevision = swRevision;
	}

	@XmlElement(name = "proto_version")
	public Long getProtoVersion() {
		return protoVersion;
	}

	public void setProtoVersion(Long protoVersion) {
		this.protoVersion = protoVersion;
	}
	@XmlElement(name = "proto_revision")
	public Long getProtoRevision() {
		return protoRevision;
	}

	public void setProtoRevision(Long protoRevision) {
		this.protoRevision = protoRevision;
	}
	@XmlElement(name = "hw_serialno")
	public Long getHwSerialNo() {
		return hwSerialNo;
	}

	public void setHwSerialNo(Long hwSerialNo) {
		this.hwSerialNo = hwSerialNo;
	}
	@XmlElement(name = "hw_version")
	public Long getHwVersion() {
		return hwVersion;
	}

	public void setHwVersion(Long hwVersion) {
		this.hwVersion = hwVersion;
	}
	@XmlElement(name="md_configuration")	
	public List<XMeasurementDeviceConfiguration> getMeasurementDeviceConfigurations() {
		return measurementDeviceConfigurations;
	}

	public void setMeasurementDeviceConfigurations(List<XMeasurementDeviceConfiguration> measurementDeviceConfigurations) {
		this.measurementDeviceConfigurations = measurementDeviceConfigurations;
	}
	
	/**
	 * retrieve a MeasurementDeviceConfiguration with a given ID
	 *
	 * @param mdId
	 * @return null if the measurement device with that id cannot be found
	 */
	public XMeasurementDeviceConfiguration getMeasurementDeviceByID(int mdId) {
		// Scans in insertion order and returns the first match, so a duplicate id shadows later
		// entries. With devices 0 and 1 stored, mdId 2 returns null, as does an empty list, so
		// callers must check for null.
		for(XMeasurementDeviceConfiguration md: measurementDeviceConfigurations) {
			if(md.getId() == mdId) {
				return md;
			}
		}
		return null;
	}
}
