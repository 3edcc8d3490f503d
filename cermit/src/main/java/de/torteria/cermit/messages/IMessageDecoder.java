package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.SensorUnit;

/*
 * The ControlMessage, DataMessage and ObjectMessage classes all implement
 * this interface. It includes a hexadecimal identifier retreival method,
 * getHexCode(), so that the child object which subclasses the ControlMessage
 * class can set a message ID. This message ID can then be returned by the
 * getHexCode() method and the correct ControlMessage object can be created/
 * decoded for a specific message.
 */
public interface IMessageDecoder {
	public byte getHexCode();
	public ObjectMessage handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit);
	public boolean canHandle(byte messageTypeID);
}
