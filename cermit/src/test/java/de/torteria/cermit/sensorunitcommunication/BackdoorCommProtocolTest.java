/*
 * Feeds raw byte chunks into the input callback of BackdoorCommProtocol and checks the decoded
 * messages it queues. State event frames are built with Encoder.wrapMessage. They are then sent
 * split, concatenated, corrupted, undecodable, and behind a bogus oversized head. Each case checks
 * both the queue and the running count of exceptions the simulator has collected.
 */
package de.torteria.cermit.sensorunitcommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.encoding.Encoder;
import de.torteria.cermit.messages.EvtSensorUnitState;
import de.torteria.cermit.messages.ObjectMessage;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;

public class BackdoorCommProtocolTest {
	private static byte[] stateFrame(StateSensorUnit state) {
		// The payload is the state's ordinal as one byte, wrapped with the state-event type from
		// the simulator's protocol constants.
		return Encoder.wrapMessage(new byte[] { (byte) state.ordinal() }, SimulatedUnits.pc().getEVT_SENSOR_UNIT_STATE());
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] res = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, res, a.length, b.length);
		return res;
	}

	private static StateSensorUnit next(BlockingQueue<ObjectMessage> decoded) {
		// remove throws on an empty queue, so a frame that was not decoded fails the test here.
		return ((EvtSensorUnitState) decoded.remove()).getState();
	}

	@Test
	public void framesAreAssembledSplitAndResynchronised() {
		BackdoorCommProtocol protocol = new BackdoorCommProtocol(SimulatedUnits.connect(SimulatedUnits.UNIT_7, null, null));
		IByteMessageCallback input = protocol.getProtocolCallback();
		BlockingQueue<ObjectMessage> decoded = protocol.getMessengerQueue();

		byte[] idle = stateFrame(StateSensorUnit.IDLE);
		// The first three bytes alone are not a whole frame, so nothing is decoded until the rest
		// arrives.
		input.send(Arrays.copyOf(idle, 3));
		assertTrue(decoded.isEmpty());
		input.send(Arrays.copyOfRange(idle, 3, idle.length));
		assertEquals(StateSensorUnit.IDLE, next(decoded));

		// Two frames in one chunk are both decoded, in order.
		input.send(concat(stateFrame(StateSensorUnit.MEASURING), stateFrame(StateSensorUnit.IDLE)));
		assertEquals(StateSensorUnit.MEASURING, next(decoded));
		assertEquals(StateSensorUnit.IDLE, next(decoded));

		byte[] corrupt = stateFrame(StateSensorUnit.MEASURING);
		// Changing byte 4 breaks the frame; it is dropped with one exception, and decoding picks
		// up again at the following frame.
		corrupt[4]++;
		input.send(concat(corrupt, stateFrame(StateSensorUnit.CALIBRATING)));
		assertEquals(StateSensorUnit.CALIBRATING, next(decoded));
		assertTrue(decoded.isEmpty());
		assertEquals(1, SimulatedUnits.exceptions.size());
		assertTrue(SimulatedUnits.exceptions.get(0).getMessage().startsWith("Received incorrect Message"));

		// whole frames that cannot be decoded: an unknown state, data of MD 0, an unknown type
		input.send(Encoder.wrapMessage(new byte[] { 99 }, SimulatedUnits.pc().getEVT_SENSOR_UNIT_STATE()));
		input.send(Encoder.wrapMessage(new byte[5], SimulatedUnits.pc().getDATA_MESSAGE_SINGLE()));
		input.send(Encoder.wrapMessage(new byte[0], (byte) 0x30));
		assertTrue(decoded.isEmpty());
		// Each of the three undecodable frames adds one exception, taking the count from 1 to 4.
		assertEquals(4, SimulatedUnits.exceptions.size());

		// a head claiming a payload longer than any frame, followed by more bytes than a frame may have
		byte[] stream = { SimulatedUnits.pc().getSTART_FLAG(), 0x30, (byte) 0xFF, 0x7F };
		// 700 valid frames follow the bad head and are sent in chunks of 1000 bytes, so some
		// frames straddle chunk borders.
		for (int i = 0; i < 700; i++)
			stream = concat(stream, stateFrame(StateSensorUnit.IDLE));
		for (int i = 0; i < stream.length; i += 1000)
			input.send(Arrays.copyOfRange(stream, i, Math.min(i + 1000, stream.length)));
		// All 700 frames are still decoded after the bad head is discarded, which adds exactly one
		// exception, the fifth.
		assertEquals(700, decoded.size());
		assertEquals(5, SimulatedUnits.exceptions.size());
		assertTrue(SimulatedUnits.exceptions.get(4).getMessage().startsWith("Received incorrect Message"));
	}
}
