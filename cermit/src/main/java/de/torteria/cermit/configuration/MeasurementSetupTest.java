/*
 * Builds a sensor setup in code and writes it to "setup.xml", as a manual check that it can be
 * saved and loaded. The setup has one unit descriptor, a validator with two parameters, one
 * assignment and two default tags. It then reads the same file back and prints the result.
 */
package de.torteria.cermit.configuration;

import de.torteria.cermit.configuration.sensors.XConfigValidator;
import de.torteria.cermit.configuration.sensors.XDeviceDescriptorAssigned;
import de.torteria.cermit.configuration.sensors.XMDAssignment;
import de.torteria.cermit.configuration.sensors.XSensorSetup;

public class MeasurementSetupTest {
		
	public static void main(String[] args) {
		
		XSensorSetup setup = new XSensorSetup("Testsetup");
		XDeviceDescriptorAssigned suDesc = new XDeviceDescriptorAssigned("UNIT-Rev4-ID-7", "0007800f5ac3");
		XConfigValidator validator = new XConfigValidator();
		validator.setValidatorName("de.torteria.cermit.configuration.validation.FrequencyAndRangeValidator");
		// Parameter values are passed as strings even when numeric, such as "100" for the sampling
		// rate.
		validator.addParam("sampling_rate", "100");
		validator.addParam("range_accel", "4");
		suDesc.addValidator(validator);
		XMDAssignment assignment = new XMDAssignment(0,"Left arm", "Left arm", "LED UP");
		suDesc.addAssignement(assignment);
		setup.addSensorUnitDescriptor(suDesc);
		setup.addDefaultTag("Klettern");
		setup.addDefaultTag("IMM");
		setup.write("setup.xml");
		// The read must come after write because it loads the same relative path, resolved against
		// the working directory.
		XSensorSetup rSetup = XSensorSetup.read("setup.xml");
		System.out.println(rSetup.toString());		
		
	}

}
