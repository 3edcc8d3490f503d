/*
 * Forms the root of a measurement-setup XML document. It bundles host and software identification,
 * record ids, a date string, the measurement type, the sensor setup used, one configuration per
 * sensor unit and free-form tags. write marshals the whole tree into a file with JAXB, and read
 * unmarshals it back, returning null when the file does not exist. JAXB uses the public
 * no-argument constructor to create instances while reading.
 */
package de.torteria.cermit.configuration.measurement;

import de.torteria.cermit.configuration.sensors.XSensorSetup;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "measurementsetup")
public class XMeasurementSetup {

	
	/**
	 * This field is final and has no setter, so getVersion returns 1 on every instance, whatever
	 * the file held.
	 */
	private final int version = 1;
	private String hostname; // host identification
	private String osName;	// host os name identification
	private int recordID;
	/**
	 * syncMasterRecordId is a boxed Integer so that it can be null when no value is set, unlike
	 * recordID, which defaults to 0.
	 */
	private Integer syncMasterRecordId;
	private String managerSWIdentification; // descriptive name and version of the manager software
	private String datestr;
	private String measurementType;
	private XSensorSetup sensorSetup;
	
	@XmlAttribute
	public int getVersion() {
		return version;
	}
	/**
	 * Both lists start empty so that addSuConfiguration, addTag and hasTag work on a fresh
	 * instance. Passing null to setSuConfigurations or setTags makes those calls throw a
	 * NullPointerException.
	 */
	private List<XSensorUnitConfiguration> suConfigurations = new LinkedList<XSensorUnitConfiguration>();
	private List<String> tags = new LinkedList<String>();
	/**
	 * Empty, dumb constructor. Needed by JAXB.
	 */
	public XMeasurementSetup() {}
	/**
	 * 
	 * @param sensorSetup
	 */
	public XMeasurementSetup(XSensorSetup sensorSetup) {
		this.sensorSetup = sensorSetup;
	}
	
	@XmlElement(name="sensor_setup")
	public XSensorSetup getSensorSetup() {
		return sensorSetup;
	}
	public void setSensorSetup(XSensorSetup sensorSetup) {
		this.sensorSetup = sensorSetup;
	}
	
	@XmlElement(name="su_configuration")
	public List<XSensorUnitConfiguration> getSuConfigurations() {
		return suConfigurations;
	}
	public void setSuConfigurations(List<XSensorUnitConfiguration> suConfigurations) {
		this.suConfigurations = suConfigurations;
	}	
	public void addSuConfiguration(XSensorUnitConfiguration suConfiguration) {
		suConfigurations.add(suConfiguration);
	}
	@XmlElement(name="tag")
	public List<String> getTags() {
		return tags;
	}
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	public void addTag(String tag) {
		this.getTags().add(tag);
	}

	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	
	@XmlElement(name="os_name")
	public String getOsName() {
		return osName;
	}
	public void setOsName(String osName) {
		this.osName = osName;
	}
	public int getRecordID() {
		return recordID;
	}
	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}
	public String getDatestr() {
		return datestr;
	}
	public void setDatestr(String datestr) {
		this.datestr = datestr;
	}
	/**
	 * write this setup instance to a file
	 * @param filename
	 */
	public void write(String filename) {
		 File setupFile = new File(filename);
		 
		 // Overwrites any existing file at this path; a marshalling or I/O failure surfaces as an
		 // unchecked DataBindingException.
		 JAXB.marshal(this, setupFile);	 
	}
	
	/**
	 * @param filename name of the setup file
	 * @return <strong>null</strong> if no file exists under the given <b>filename</b>, the parsed measurement
	 * 	setup otherwise 
	 */
	public static XMeasurementSetup read(String filename) {
		File file = new File(filename);
		// Only existence is checked, so a directory or a malformed file still reaches unmarshal,
		// which then throws a DataBindingException.
		if(file.exists()) {
			return JAXB.unmarshal(file, XMeasurementSetup.class);
		}
		return null;
	}
	
	@XmlElement(name="measurement_type")
	public String getMeasurementType() {
		return measurementType;
	}
	
	public void setMeasurementType(String measurementType) {
		this.measurementType = measurementType;
	}
	
	@XmlElement(name="manager_sw_identification")
	public String getManagerSWIdentification() {
		return managerSWIdentification;
	}
	
	public void setManagerSWIdentification(String managerSWIdentification) {
		this.managerSWIdentification = managerSWIdentification;
	}
	
	public boolean hasTag(String tag) {
		// Uses equals, so a tag matches only exactly and case-sensitively: "IMM" does not match
		// "imm".
		return this.tags.contains(tag);
	}
	
	public Integer getSyncMasterRecordId() {
		return syncMasterRecordId;
	}
	public void setSyncMasterRecordId(Integer syncMasterRecordId) {
		this.syncMasterRecordId = syncMasterRecordId;
	}
}
