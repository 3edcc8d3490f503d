package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.SensorUnit;

/*
 * The concrete implementations of this class are used to represent an object
 * version of a message that was received from the Sensor Unit. It provides many
 * benefits. It allows for many message types to come in over the same socket
 * connection as well as allows for the header information to be neatly
 * contained in one class so that each subclass can focus on the
 * message specific data (all implement the IMessageDecoder interface). Sort of
 * a virtual message layer above the actual data layer.
 */
public abstract class ObjectMessage implements IMessageDecoder {
	// the actual message received from the Sensor Unit
	protected byte[] originalMessage;
	// the sensor unit who sent or should receive this msg
	private SensorUnit sensorUnit;

	/*
	 * This empty constructor is used by Controller during the decoding algorithm.
	 */
	public ObjectMessage() {
		super();
	}
	
	/*
	 * This constructor is to build event from byte[] and SensorUnit.
	 */
	public ObjectMessage(byte[] originalMessage, SensorUnit sensorUnit) {
		this.originalMessage = originalMessage;
		this.sensorUnit = sensorUnit;
	}

	public byte[] getOriginalMessage() {
		return originalMessage;
	}

	public SensorUnit getSensorUnit() {
		return sensorUnit;
	}

	/*
	 * This method generates a string output of the contents of this
	 * ObjectMessage object and is overriden by its subclasses. It is used
	 * in the header of the subclasses which is why only the class name and
	 * the sensor unit name are included.
	 */
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " - " + sensorUnit.getName() + ": ";
	}

	/*
	 * This method is used by Controller to evaluate if the passed byte
	 * array for the message type received from an MCU is out of this object's
	 * handling scope. The method is used for the creation of instances of this
	 * class in order to pick the appropriate instance for processing.
	 */
	@Override
	public boolean canHandle(byte messageTypeID) {
		// compare ID inside message with ID of message definition
		return getHexCode() == messageTypeID;
	}
}
