package de.torteria.cermit.configuration.sensors;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a specific sensor setup, holding all sensorunit descriptors ({@link XDeviceDescriptor}) for a usable
 * sensor setup.
 *
 */
@XmlRootElement(name = "sensorsetup")
public class XSensorSetup {
	
	/**
	 * This field is final and has no setter, so getVersion always returns 1 and a version read
	 * from a file is not applied.
	 */
	private final int version = 1;
	
	private String name;
	
	@XmlAttribute
	public int getVersion() {
		return version;
	}

	private List<XDeviceDescriptorAssigned> sensorUnitDescriptors = new LinkedList<>();
	
	private List<String> defaultTags = new LinkedList<>();
	
	/**
	 * There are 2 types of validator: 
	 * 
	 * 1.Default-Validators for {@link XSensorSetup}, these {@link XConfigValidator}s are stored in <code>validators</code>.
	 * 2.{@link XConfigValidator}s stored within the sensorDescriptors, only affecting the specific assigned sensor units.
	 */
	private List<XConfigValidator> validators = new LinkedList<>();

	public XSensorSetup() {}
	
	public XSensorSetup(String name) {
		this.name = name;
	}
	
	@XmlElement(name = "default_tag")
	public List<String> getDefaultTags() {
		return defaultTags;
	}

	public void setDefaultTags(List<String> tags) {
		this.defaultTags = tags;
	}
	
	public void addDefaultTag(String defaultTag) {
		getDefaultTags().add(defaultTag);
	}

	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param descriptor {@link XDeviceDescriptor} to be added to the set of available sensorunits in the setup.
	 */
	public void addSensorUnitDescriptor(XDeviceDescriptorAssigned descriptor) {
		getSensorUnitDescriptors().add(descriptor);
	}
	
	/**
	 * @return the full list of available sensor units in the current setup
	 */
	@XmlElement(name = "sensorunit")
	public List<XDeviceDescriptorAssigned> getSensorUnitDescriptors() {
		return this.sensorUnitDescriptors;
	}
	
	/**
	 * Replaces the current list of sensorunits ({@link #getSensorUnitDescriptors()}).
	 * @param suList new list of sensorunits
	 */
	public void setSensorUnitDescriptors(List<XDeviceDescriptorAssigned> suList) {
		this.sensorUnitDescriptors = suList;
	}
	
	@XmlElement(name = "validator")
	public List<XConfigValidator> getValidators() {
		return validators;
	}

	public void setValidators(List<XConfigValidator> validators) {
		this.validators = validators;
	}
	
	public void addValidator(XConfigValidator validator) {
		validators.add(validator);
	}

	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * Writes the sensorsetup to file with given <code>filename</code>
	 * @param filename file to save the sensorsetup
	 */
	public void write(String filename) {
		File setupFile = new File(filename);
		// Overwrites an existing file of that name.
		JAXB.marshal(this, setupFile);
	}
	
	/**
	 * Reads a sensorsetup from {@link File} with filename <code>filename</code>
	 * @param filename filename of the sensorsetup-file
	 * @return sensor setup
	 */
	public static XSensorSetup read(String filename) {
		File file = new File(filename);
		// A missing file gives null rather than an exception; a present but malformed file lets
		// the JAXB exception through.
		if(file.exists())
			return JAXB.unmarshal(file, XSensorSetup.class);
		else
			return null;
	}
	
	/**
	 * Reads all files with suffix .xml as sensorsetup from <code>path</code>.
	 * @return list of sensorsetups from <code>path</code>
	 */
	public static List<XSensorSetup> readAll(String path) {
		File rootDir = new File(path);
		
		// A missing directory returns null, while a directory without usable setups returns an
		// empty list.
		if(!rootDir.exists())
			return null;
		
		File[] xmlFiles = rootDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".xml");
			}
		});
		
		List<XSensorSetup> setups = new LinkedList<>();
		
		for(File f : xmlFiles) {
			// A file that fails to parse is skipped, so one bad file does not stop the rest.
			try {
				XSensorSetup setup = read(f.getAbsolutePath());
				// Only setups with a name and at least one sensor unit or validator are kept;
				// other XML files in the folder are dropped.
				if(setup != null && setup.getName() != null && (setup.getSensorUnitDescriptors().isEmpty() == false ||
						setup.getValidators().isEmpty() == false))
					setups.add(setup);
			} catch(Exception e) {
				//skip creation of that file to SensorSetup
			}
		}
		
		return setups;
	}

	/**
	 * Returns the first assignment whose name matches ignoring case, searching units in list
	 * order; null if none matches.
	 */
	public Assignment findAssignment(String assignment) {
		for(XDeviceDescriptorAssigned devDesc : sensorUnitDescriptors) {
			for(XMDAssignment a : devDesc.getAssignementList()) {
				if(a.getName().equalsIgnoreCase(assignment)) {
					return new Assignment(devDesc, a);
				}
			}
		}
		return null;
	}
	
	/**
	 * Tests if a device descriptor with a specific unique identifer exists in the current list of configured device
	 * descriptors ({@link #getSensorUnitDescriptors()}).
	 * @param suUniqueIdentifier search for the identifer <code>suUniqueIdentifier</code> in {@link #getSensorUnitDescriptors()}
	 * @return index of device descriptor with <code>suUniqueIdentifier</code>, -1 if not existing
	 */
	public int findSUIdx(String suUniqueIdentifier) {
		int idx = 0;
		// The comparison is case-sensitive, unlike findAssignment, and the first matching index
		// wins.
		for(XDeviceDescriptor devDesc : sensorUnitDescriptors) {
			if(devDesc.getUniqueIdentifier().equals(suUniqueIdentifier))
				return idx;
			idx++;
		}
		return -1;
	}
}
