/*
 * Checks validation of the connected sensor units against the validators of the loaded sensor
 * setup and of each unit. One simulated unit is brought up, and the controller singleton gets a
 * setup with a per-unit range validator and a setup-wide rate validator. Each later case changes
 * one parameter, checks the message and restores the value, so the next case starts from a valid
 * state. An unknown validator class name raises IllegalArgumentException, and a configured unit
 * that is not connected is reported by its identifier.
 */
package de.torteria.cermit.configuration.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.configuration.sensors.XConfigValidator;
import de.torteria.cermit.configuration.sensors.XDeviceDescriptorAssigned;
import de.torteria.cermit.configuration.sensors.XSensorSetup;

import org.junit.Test;

public class SensorUnitConfigValidatorTest {
	/**
	 * Names FrequencyAndRangeValidator by its class name and sets one parameter; the test later
	 * calls addParam with the same key to switch values.
	 */
	private static XConfigValidator validator(String key, String value) {
		XConfigValidator validator = new XConfigValidator();
		validator.setValidatorName(FrequencyAndRangeValidator.class.getName());
		validator.addParam(key, value);
		return validator;
	}

	@Test(timeout = 20000)
	public void setupAndUnitValidatorsCheckTheConnectedUnits() {
		// Runs before any setup is given to the controller, so it needs that no setup was set
		// earlier in this JVM.
		assertEquals("No sensor setup loaded!", SensorUnitConfigValidator.validateSensorUnitConfiguration().getMessage());
		SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null, null);
		XSensorSetup setup = new XSensorSetup("Setup");
		XDeviceDescriptorAssigned unit = new XDeviceDescriptorAssigned("MeasurePI-7", SimulatedUnits.UNIT_7);
		XConfigValidator range = validator("range_accel", "2");
		unit.addValidator(range);
		setup.addSensorUnitDescriptor(unit);
		XConfigValidator rate = validator("sampling_rate", "100");
		setup.addValidator(rate);
		Controller.getInstance().setSensorSetup(setup);
		assertTrue(SensorUnitConfigValidator.validateSensorUnitConfiguration().isValid());

		// The validator is not added again; the changed value reaches validation only through the
		// object already held by the setup.
		rate.addParam("sampling_rate", "200");
		ValidationResult wrongRate = SensorUnitConfigValidator.validateSensorUnitConfiguration();
		assertEquals("Wrong sampling rate for md 1 (MPU9150) MeasurePI-7_5AC3", wrongRate.getMessage());
		rate.addParam("sampling_rate", "100");

		range.addParam("range_accel", "4");
		ValidationResult wrongRange = SensorUnitConfigValidator.validateSensorUnitConfiguration();
		// A range of 4 against the unit's configured 2 is reported as a wrong lower bound of the
		// channel.
		assertEquals("Wrong lower bound in channel for md 1 (MPU9150) MeasurePI-7_5AC3", wrongRange.getMessage());
		range.addParam("range_accel", "2");

		// An unresolvable class name makes validation throw instead of returning an invalid
		// result; the name is restored at once so the last case uses a known validator.
		rate.setValidatorName("no.such.Validator");
		assertThrows(IllegalArgumentException.class, SensorUnitConfigValidator::validateSensorUnitConfiguration);
		rate.setValidatorName(FrequencyAndRangeValidator.class.getName());

		// UNIT_8 is in the setup but was never brought up, so validation reports it as not
		// connected.
		setup.addSensorUnitDescriptor(new XDeviceDescriptorAssigned("MeasurePI-8", SimulatedUnits.UNIT_8));
		ValidationResult missing = SensorUnitConfigValidator.validateSensorUnitConfiguration();
		assertEquals("Sensor unit " + SimulatedUnits.UNIT_8 + " not connected!", missing.getMessage());
	}
}
