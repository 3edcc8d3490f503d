package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.SensorUnit;

/*
 * This class is the general object message for all control message types.
 * This type of message subclasses ObjectMessage and represents all of the
 * Control message communication with the Sensor Unit.
 */
public abstract class ControlMessage extends ObjectMessage {

	/*
	 * This type of message has no members. This empty constructor is only used
	 * by the decode algorithm in Controller.
	 */
	public ControlMessage() {
		super();
	}

	/*
	 * This constructor is used to build a control message from the serialized
	 * bytes of a PDU that corresponds to a sub object instance of this type.
	 */
	public ControlMessage(byte[] originalMessage, SensorUnit sensorUnit) {
		super(originalMessage, sensorUnit);
	}
}
