package de.torteria.cermit.messages;

/*
 * This interface is used to implement the second part of the Visitor pattern
 * for the SensorUnitHelper and derivatives of DataMessage. It allows
 * for the visted method in DataMessageSingle and DataMessageMulti to be
 * dynamically dispatched and invoked for this class through the
 * processMessage method.
 */
public interface IDataMessageHelper {
	public void processMessage(DataMessageSingle message);
}
