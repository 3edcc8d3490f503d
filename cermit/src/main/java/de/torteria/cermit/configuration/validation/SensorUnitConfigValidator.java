/*
 * Base for configurable validators that are built by class name from the sensor setup, plus the
 * static check of the whole setup. validateSensorUnitConfiguration first requires a loaded setup,
 * at least one connected unit, and a connected unit for every descriptor in the setup. It then
 * runs the setup-level validators against all connected units and each descriptor's validators
 * against its matching unit. It stops at the first invalid result. Subclasses only implement
 * validate() for one unit.
 */
package de.torteria.cermit.configuration.validation;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.configuration.sensors.XConfigValidator;
import de.torteria.cermit.configuration.sensors.XDeviceDescriptorAssigned;
import de.torteria.cermit.configuration.sensors.XSensorSetup;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SensorUnitConfigValidator {
	
	/**
	 * This default map is replaced by the constructor argument.
	 */
	protected Map<String, String> params = new HashMap<String, String>();

	public SensorUnitConfigValidator(Map<String, String> params) {
		this.params = params;
	}
	
	public abstract ValidationResult validate(SensorUnit su);
	
	public static SensorUnitConfigValidator createValidator(String name, Map<String, String> params) {
		try
		{
			// Requires a fully qualified class name with an accessible constructor that takes
			// exactly one Map parameter.
			Object obj = Class.forName(name).getDeclaredConstructor(Map.class).newInstance(params);
			// The type check happens after construction, so the constructor of a wrong class has
			// already run.
			if (!(obj instanceof SensorUnitConfigValidator))
			{
				throw new IllegalArgumentException("The Validator " + name + " is not an instance of " + SensorUnitConfigValidator.class.getName() + " but " + obj.getClass().getName());
			}
			return (SensorUnitConfigValidator) obj;
		}
		catch (ClassNotFoundException ex)
		{
			throw new IllegalArgumentException("The class for validator " + name + " was not found!");
		}
		catch (NoSuchMethodException ex)
		{
			throw new IllegalArgumentException("The class for validator " + name + " has no valid constructor!");
		}
		catch (IllegalArgumentException ex)
		{
			// Also catches an IllegalArgumentException thrown by newInstance, for example on an
			// argument mismatch.
			throw new IllegalArgumentException("The class for validator " + name + " has no valid constructor!");
		}
		catch (SecurityException ex)
		{
			throw new IllegalArgumentException("The constructor for validator " + name + " cannot be called!");
		}
		catch (IllegalAccessException ex)
		{
			throw new IllegalArgumentException("The constructor for validator " + name + " cannot be called!");
		}
		catch (InstantiationException ex)
		{
			throw new IllegalArgumentException("The validator " + name + " cannot be instantiated!");
		}
		catch (InvocationTargetException ex)
		{
			// Wraps any exception thrown inside the validator's constructor.
			throw new IllegalArgumentException("The constructor for validator " + name + " cannot be invoked!");
		}
	}

	public static ValidationResult validateSensorUnitConfiguration()
	{
		XSensorSetup setup = Controller.getInstance().getSensorSetup();
		// check if the sensor setup is loaded
		if (setup == null) return new ValidationResult(false, "No sensor setup loaded!");
		
		// check if su's are connected at all
		if (Controller.getInstance().getSensorUnits().isEmpty()) return new ValidationResult(false, "No Sensor units connected!");

		// check if all necessary sus are connected
		List<XDeviceDescriptorAssigned> suDescriptors = setup.getSensorUnitDescriptors();
		List<SensorUnit> suList = Controller.getInstance().getSensorUnits();
		for (XDeviceDescriptorAssigned suDesc : suDescriptors)
		{
			boolean found = false;
			for(SensorUnit su : suList)
			{
				if(su.getDeviceDescriptor().getUniqueIdentifier().equals(suDesc.getUniqueIdentifier()))
				{ 
					found = true;
					break;
				}
			}
			// Matching is by unique identifier only. Connected units that are not listed in the
			// setup do not cause a failure.
			if (!found) return new ValidationResult(false, "Sensor unit " +suDesc.getUniqueIdentifier() + " not connected!");
		}

		// ok, we have all sensor units
		
		// validate on setup level, applied to all sensor units
		List<XConfigValidator> overallValidators = setup.getValidators();
		for (XConfigValidator val : overallValidators)
		{
			SensorUnitConfigValidator suValidator = createValidator(val.getValidatorName(), val.getParams());
			// A null identifier makes validateSU check every connected unit.
			ValidationResult res = suValidator.validateSU(null);
			if (!res.isValid()) return res;
		}
		
		// validate on sensor unit level
		for (XDeviceDescriptorAssigned desc : suDescriptors)
		{
			List<XConfigValidator> validators = desc.getValidators();
			for (XConfigValidator val : validators)
			{
				SensorUnitConfigValidator suValidator = createValidator(val.getValidatorName(), val.getParams());
				ValidationResult res = suValidator.validateSU(desc.getUniqueIdentifier());
				if (!res.isValid()) return res;
			}
		}

		return new ValidationResult(true);
	}

	/**
	 * With an identifier, returns the result for the first connected unit with that identifier,
	 * valid or not. With null, returns the first invalid result among all units.
	 */
	private ValidationResult validateSU(String suIdentifier)
	{
		// validate all sensor units if su identifier is null
		
		List<SensorUnit> suList = Controller.getInstance().getSensorUnits();
		for(SensorUnit su : suList)
		{
			if (suIdentifier != null)
			{ 
				if(su.getDeviceDescriptor().getUniqueIdentifier().equals(suIdentifier))
				{
					return validate(su);
				}
			}
			else 
			{
				ValidationResult res = validate(su);
				if (!res.isValid()) return res;
			}
		}
		// Reached with an identifier only when no connected unit matched it. With null and no
		// failures, the result is valid.
		if (suIdentifier != null) return new ValidationResult(false,"Sensor unit with identifier " + suIdentifier + " not found for validation!");
		else return new ValidationResult(true);
	}
}
