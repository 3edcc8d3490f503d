/*
 * Holds one measurement-device assignment as a JAXB bean: its four values map to XML attributes of
 * the enclosing element, read through the annotated getters and written back through the matching
 * setters.
 */
package de.torteria.cermit.configuration.sensors;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Assigns a measurement device of a sensor unit to a named body position, with its placement and
 * orientation.
 */
public class XMDAssignment {
	private int mdID;
	private String name;
	private String placement;
	private String orientation;

	/**
	 * JAXB needs this no-argument constructor to create the object before it fills in the
	 * attributes while unmarshalling.
	 */
	public XMDAssignment() {}

	public XMDAssignment(int mdID, String name, String placement, String orientation) {
		this.mdID = mdID;
		this.name = name;
		this.placement = placement;
		this.orientation = orientation;
	}

	@XmlAttribute(name = "md_id")
	public int getMdID() {
		return mdID;
	}

	public void setMdID(int mdID) {
		this.mdID = mdID;
	}

	/**
	 * Without a name argument the attribute takes the property name, so this one is written as
	 * name, unlike md_id above.
	 */
	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public String getPlacement() {
		return placement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	@XmlAttribute
	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
}
