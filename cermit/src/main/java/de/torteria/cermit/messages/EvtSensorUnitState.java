package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

/*
 * This class represents an EVT_SENSOR_UNIT_STATE message event sent from the
 * Sensor Unit to the Controller. This message describes how the Sensor Units
 * state has changed to some new state.
 */
public class EvtSensorUnitState extends ControlMessage {
	// the new state from the corresponding event
	private StateSensorUnit state;

	/*
	 * This is the constructor to build this event from existing byte[] and state
	 * values.
	 */
	public EvtSensorUnitState(byte[] originalMessage, SensorUnit sensorUnit,
			StateSensorUnit state) {
		super(originalMessage, sensorUnit);
		this.state = state;
	}

	/*
	 * This type of message has no members. This empty constructor is only used
	 * by the decode algorithm in Controller.
	 */
	public EvtSensorUnitState() {
		super();
	}

	/*
	 * This getter returns the single field belonging to this type of message -
	 * the new state of the Sensor Unit.
	 */
	public StateSensorUnit getState() {
		return state;
	}

	/*
	 * This method generates a string output of the contents of this
	 * EvtSensorUnitState object. It essentially calls super.toString() to
	 * include data from its superclasses and then adds its member data at the
	 * end of the generated string.
	 */
	@Override
	public String toString() {
		return super.toString() + state.name();
	}

	/*
	 * This method returns the hexadecimal code associated with this type of
	 * message. It is used by the Controller to determine which object a byte
	 * array should be decoded in.
	 */
	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getEVT_SENSOR_UNIT_STATE();
	}

	/*
	 * This method is called by the Controller to decode this type of message
	 * based on the protocol documentation byte by byte. This method creates an
	 * instance of this object and returns it.
	 */
	@Override
	public EvtSensorUnitState handle(byte messageCodeID, byte[] messagePayload,
			SensorUnit sensorUnit) {
		StateSensorUnit[] states = StateSensorUnit.values();
		if (messagePayload == null || messagePayload.length < 1
				|| messagePayload[0] < 0 || messagePayload[0] >= states.length) {
			Controller.getInstance().getErrorCallback().handleException(
					new CermitException(sensorUnit.getDeviceDescriptor(),
							"Received Sensor Unit state event with unknown state value.",
							new Exception()));
			return null;
		}
		// get the value of state and convert to enum
		return new EvtSensorUnitState(messagePayload, sensorUnit,
				states[messagePayload[0]]);
	}
}
