/*
 * Reads device 1's configuration, writes back an edited clone and reads it again to confirm the
 * change. It then calibrates the device, and sets and reads back raw calibration values. Each step
 * waits for the matching response before checking the unit's model.
 */
package de.torteria.cermit.commandinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.SimulatedUnits.Messages;
import de.torteria.cermit.messages.MessageBuffer;
import de.torteria.cermit.messages.RspAllCalibrationData;
import de.torteria.cermit.messages.RspMeasurementDeviceCfg;
import de.torteria.cermit.messages.RspSensorUnitStateFlags;
import de.torteria.cermit.messages.SimpleResponseMessage;
import de.torteria.cermit.sensorunitmodel.Channel;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;

import org.junit.Test;

public class MeasurementDeviceConfigurationTest {
	@Test(timeout = 20000)
	public void readWriteAndCalibrateMeasurementDevice() throws Exception {
		Messages messages = new Messages();
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, messages, null);

		su.cmdReadMeasurementDeviceCfg(1);
		assertEquals(1, messages.await(RspMeasurementDeviceCfg.class).getMeasurementDeviceId());
		// Only a clone is edited, so the unit's own model changes only when the next read answer
		// arrives.
		MeasurementDevice md = su.getMeasurementDeviceClone(1);
		md.setSamplingRateHz(200);
		Channel acceleration = md.getChannels().get(0);
		acceleration.setRangeLowerBound(-8);
		acceleration.setRangeUpperBound(8);
		// Channel 3 is switched off and channel 2 is left alone, so the read-back shows that only
		// the intended channel changed.
		md.getChannels().get(3).setActive(false);
		su.cmdWriteMeasurementDeviceCfg(md);
		assertTrue(messages.await(SimpleResponseMessage.class).isOK());
		su.cmdReadMeasurementDeviceCfg(1);
		messages.await(RspMeasurementDeviceCfg.class);
		MeasurementDevice read = su.getMeasurementDeviceClone(1);
		assertEquals(200, read.getSamplingRateHz());
		assertEquals(-8, read.getChannels().get(0).getRangeLowerBound());
		assertEquals(8, read.getChannels().get(0).getRangeUpperBound());
		assertFalse(read.getChannels().get(3).isActive());
		assertTrue(read.getChannels().get(2).isActive());

		su.cmdReadStateFlags();
		// Bit 0 of the state flags is expected false before calibration, and isCalibrated is
		// expected true after it.
		assertFalse(messages.await(RspSensorUnitStateFlags.class).getStateFlags().get(0));
		su.cmdCalibrateMeasurementDevice(1, 0);
		assertTrue(messages.await(SimpleResponseMessage.class).isOK());
		su.cmdReadStateFlags();
		messages.await(RspSensorUnitStateFlags.class);
		assertTrue(su.getStateMachineClone().isCalibrated());

		// Twelve bytes hold three 4-byte ints. 70000 is above the 16-bit range and -6 is negative,
		// so the read-back shows that values keep all 32 bits and their sign.
		MessageBuffer calibration = MessageBuffer.wrap(new byte[12]);
		calibration.putInt(5);
		calibration.putInt(-6);
		calibration.putInt(70000);
		su.cmdSetMeasurementDeviceCalibration(1, calibration.array());
		assertTrue(messages.await(SimpleResponseMessage.class).isOK());
		su.cmdReadAllCalibrationData();
		messages.await(RspAllCalibrationData.class);
		assertArrayEquals(new int[] { 5, -6, 70000 }, su.getMeasurementDeviceClone(1).getCalibCalues());
		assertTrue(SimulatedUnits.exceptions.isEmpty());
	}
}
