package de.torteria.cermit.configuration.sensors;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * This class extends {@link XDeviceDescriptor} and adds a list of assignments ({@link XMDAssignment}).
 *
 */
public class XDeviceDescriptorAssigned extends XDeviceDescriptor {
	/**
	 * Both lists start empty; they are only null if a setter is handed null.
	 */
	private List<XMDAssignment> assignementList = new LinkedList<>();
	private List<XConfigValidator> validators = new LinkedList<>();
	
	/**
	 * The no-argument constructor lets JAXB create instances while reading a setup file.
	 */
	public XDeviceDescriptorAssigned() {}
	
	/**
	 * Sets the identity fields inherited from XDeviceDescriptor; both lists stay empty.
	 */
	public XDeviceDescriptorAssigned(String friendlyName, String uniqueIdentifier) {
		this.friendlyName = friendlyName;
		this.uniqueIdentifier  = uniqueIdentifier;
	}
	
	/**
	 * @return list of assignments ({@link XMDAssignment}s)
	 */
	@XmlElement(name = "md_assignement")
	public List<XMDAssignment> getAssignementList() {
		return assignementList;
	}

	/**
	 * Replaces the current assignment list ({@link #getAssignementList()}) with the list <code>list</code>
	 * @param list new list of assignments
	 */
	public void setAssignementList(List<XMDAssignment> list) {
		// Keeps the given list by reference; later addAssignement calls add to it.
		this.assignementList = list;
	}
	
	/**
	 * Adds the assignment <code>assignement</code> to the device's assignment list ({@link #getAssignementList()}).
	 * @param assignement assignment to be added to the list
	 */
	public void addAssignement(XMDAssignment assignement) {
		getAssignementList().add(assignement);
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
}
