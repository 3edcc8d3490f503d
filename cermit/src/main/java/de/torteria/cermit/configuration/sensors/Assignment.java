/*
 * Pairs a sensor unit descriptor with one of its assignments, so a name lookup in
 * XSensorSetup.findAssignment can return both the matching assignment and its owning unit.
 */
package de.torteria.cermit.configuration.sensors;

/**
 * Wrapper class, used by {@link XSensorSetup#findAssignment(String)}
 *
 */
public class Assignment {
	private XDeviceDescriptor deviceDescriptor;
	private XMDAssignment assignment;
	
	public Assignment(XDeviceDescriptor deviceDescriptor, XMDAssignment assignment) {
		this.deviceDescriptor = deviceDescriptor;
		this.assignment = assignment;
	}

	public XDeviceDescriptor getDeviceDescriptor() {
		return deviceDescriptor;
	}

	public XMDAssignment getAssignment() {
		return assignment;
	}
}
