package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.SensorUnit;

/*
 * This class is the general object message for all data message types.
 * This type of message subclasses ObjectMessage and represents all of the
 * Data message communication with the Sensor Unit.
 */
public abstract class DataMessage extends ObjectMessage {

	/*
	 * This constructor is used to build a data message from the serialized
	 * bytes of a PDU that corresponds to a sub object instance of this type.
	 */
	public DataMessage(byte[] originalMessage, SensorUnit sensorUnit) {
		super(originalMessage, sensorUnit);
	}

	/*
	 * This type of message has no members. This empty constructor is only used
	 * by the decode algorithm in Controller.
	 */
	public DataMessage() {
		super();
	}

	/*
	 * This method implements the second strategy of the visitor pattern for the
	 * SensorUnitHelper and DataMessage class. It allows for this class to
	 * invoke the appropriate process method from IDataMessageHelper interface
	 * based on whether this object is a DataMessageSingle or a DataMessageMulti
	 * object.
	 */
	public void processDataMessage(IDataMessageHelper helper) {

		// if this is a DataMessageMulti object, process each contained single
		if (this instanceof DataMessageMulti) {
			DataMessageMulti multi = (DataMessageMulti) this;

			// call the process method for each single in this multi
			for (DataMessageSingle singleMsg : multi.getDataMessages()) {
				helper.processMessage(singleMsg);
			}
		}

		else {

			// call the process method for this single
			helper.processMessage((DataMessageSingle) this);
		}
	}
}
