/*
 * Round-trips sensor setups and sensor lists through XML files in a JUnit temporary folder. The
 * first test builds a setup with one unit, a validator shared by the unit and the setup, an
 * assignment and a default tag. It writes the setup, reads it back, and checks lookups by unique
 * identifier and by assignment name. It also checks that readAll over the folder skips a foreign
 * XML file placed beside the setup. The second test marshals a sensor list with JAXB and reads it
 * back through XSensors.read, which gives null for a missing file.
 */
package de.torteria.cermit.configuration.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XSensorSetupTest {
	/**
	 * Gives each test a fresh directory that is deleted afterwards, so setup.xml and other.xml
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void setupSurvivesWriteAndReadAndReadAllKeepsOnlySetups() throws Exception {
		XSensorSetup setup = new XSensorSetup("Testsetup");
		XDeviceDescriptorAssigned unit = new XDeviceDescriptorAssigned("UNIT-7", "0007800f5ac3");
		XConfigValidator validator = new XConfigValidator();
		validator.setValidatorName("some.Validator");
		validator.addParam("sampling_rate", "100");
		validator.addParam("range_accel", "4");
		unit.addValidator(validator);
		unit.addAssignement(new XMDAssignment(1, "Left arm", "upper arm", "LED UP"));
		setup.addSensorUnitDescriptor(unit);
		// The same validator object is attached to both the unit and the setup, so both read-back
		// copies are checked against one parameter map.
		setup.addValidator(validator);
		setup.addDefaultTag("Klettern");
		File file = new File(folder.getRoot(), "setup.xml");
		setup.write(file.getPath());
		// A well-formed XML file whose root is not a setup; readAll must skip it, which the size
		// check of 1 at the end confirms.
		Files.write(new File(folder.getRoot(), "other.xml").toPath(), "<other><x>1</x></other>".getBytes());

		XSensorSetup read = XSensorSetup.read(file.getPath());
		assertEquals("Testsetup", read.getName());
		assertEquals(Arrays.asList("Klettern"), read.getDefaultTags());
		assertEquals("4", read.getValidators().get(0).getParams().get("range_accel"));
		XDeviceDescriptorAssigned readUnit = read.getSensorUnitDescriptors().get(0);
		assertEquals("UNIT-7", readUnit.getFriendlyName());
		// findSUIdx looks units up by unique identifier, not by friendly name, and gives -1 when
		// no unit matches.
		assertEquals(0, read.findSUIdx("0007800f5ac3"));
		assertEquals(-1, read.findSUIdx("000000000000"));
		XConfigValidator readValidator = readUnit.getValidators().get(0);
		assertEquals("some.Validator", readValidator.getValidatorName());
		assertEquals(validator.getParams(), readValidator.getParams());
		// The lookup uses upper case while the stored name is "Left arm", so the match ignores
		// case; the result carries both the unit descriptor and the assignment.
		Assignment assignment = read.findAssignment("LEFT ARM");
		assertEquals("0007800f5ac3", assignment.getDeviceDescriptor().getUniqueIdentifier());
		XMDAssignment readAssignment = assignment.getAssignment();
		assertEquals(Arrays.asList(1, "Left arm", "upper arm", "LED UP"), Arrays.asList(readAssignment.getMdID(),
				readAssignment.getName(), readAssignment.getPlacement(), readAssignment.getOrientation()));
		assertNull(read.findAssignment("Right arm"));

		List<XSensorSetup> all = XSensorSetup.readAll(folder.getRoot().getPath());
		assertEquals(1, all.size());
		assertEquals("Testsetup", all.get(0).getName());
	}

	@Test
	public void sensorsFileListsItsDevices() {
		XSensors sensors = new XSensors();
		sensors.getDeviceDescriptors().add(new XDeviceDescriptorAssigned("UNIT-7", "0007800f5ac3"));
		File file = new File(folder.getRoot(), "sensors.xml");
		JAXB.marshal(sensors, file);

		XDeviceDescriptor device = XSensors.read(file.getPath()).getDeviceDescriptors().get(0);
		assertEquals("UNIT-7", device.getFriendlyName());
		assertEquals("0007800f5ac3", device.getUniqueIdentifier());
		assertNull(XSensors.read(new File(folder.getRoot(), "missing.xml").getPath()));
	}
}
