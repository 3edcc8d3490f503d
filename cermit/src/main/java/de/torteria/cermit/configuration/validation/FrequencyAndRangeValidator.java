/*
 * Checks one sensor unit against two optional parameters and returns the first mismatch as an
 * invalid result. If "sampling_rate" is present, every measurement device must use exactly that
 * rate. If "range_accel" R is present, each device's first channel must span exactly -R to R. A
 * missing parameter skips its check; if nothing fails, the result is valid.
 */
package de.torteria.cermit.configuration.validation;

import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.sensorunitmodel.Channel;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;

import java.util.List;
import java.util.Map;

public class FrequencyAndRangeValidator extends SensorUnitConfigValidator {

	public FrequencyAndRangeValidator(Map<String, String> params) {
		super(params);
	}

	@Override
	public ValidationResult validate(SensorUnit su) {
		ValidationResult res = new ValidationResult(true);
		List<MeasurementDevice> mdList = su.getMeasurementDeviceClones();

		// check sampling rate
		String samplingRateStr = params.get("sampling_rate");

		if (samplingRateStr != null)
		{
			// A non-numeric value throws NumberFormatException instead of giving an invalid
			// result.
			int samplingRate = Integer.parseInt(samplingRateStr);

			for (MeasurementDevice md : mdList)
			{
				if (md.getSamplingRateHz() != samplingRate)
				{
					return new ValidationResult(false, "Wrong sampling rate for md "+md.toString()+" "+su.toString());
				}
			}
		}


		String rangeAccelStr = params.get("range_accel");
		if (rangeAccelStr != null)
		{
			int rangeAccel = Integer.parseInt(rangeAccelStr);
			for (MeasurementDevice md : mdList)
			{
				// Only the first channel of each device is checked. For example, range_accel "16"
				// requires bounds -16 and 16.
				Channel accelChannel = md.getChannels().get(0);
				if (accelChannel.getRangeLowerBound()!= -rangeAccel)
				{
					return new ValidationResult(false, "Wrong lower bound in channel for md "+md.toString()+" "+su.toString());
				}

				if (accelChannel.getRangeUpperBound()!= rangeAccel)
				{
					return new ValidationResult(false, "Wrong upper bound in channel for md "+md.toString()+" "+su.toString());
				}
			}
		}

		return res;
	}

}
