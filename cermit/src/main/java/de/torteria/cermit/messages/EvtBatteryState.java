package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

import java.util.ArrayList;
import java.util.List;

/*
 * This class represents an EVT_BATTERY_STATE message. It stores the
 * percentage of energy left as well as a list of Boolean flags that describe
 * the battery state and various values asscociated with it.
 */
public class EvtBatteryState extends ControlMessage {
	// the percentage of energy left at this event
	private int energyLeftPercent;
	// a list of Boolean flags which describe the battery state
	private List<Boolean> stateFlags;

	/*
	 * This type of message has no members. This empty constructor is only used
	 * by the decode algorithm in Controller.
	 */
	public EvtBatteryState() {
		super();
	}

	/*
	 * This constructor is to build event from byte[] and members.
	 */
	public EvtBatteryState(byte[] originalMessage, SensorUnit sensorUnit,
			int energyLeftPercent, List<Boolean> stateFlags) {
		super(originalMessage, sensorUnit);
		this.energyLeftPercent = energyLeftPercent;
		this.stateFlags = stateFlags;
	}

	/*
	 * This simply returns the percentage of energy remaining as specified in the
	 * actual message.
	 */
	public int getEnergyLeftPercent() {
		return energyLeftPercent;
	}

	/*
	 * Getter for the flag list.
	 */
	public List<Boolean> getStateFlags() {
		return stateFlags;
	}

	/*
	 * This method returns the hexadecimal code associated with this type of
	 * message. It is used by the Controller to determine which object a byte
	 * array should be decoded in.
	 */
	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getEVT_BATTERY_STATE();
	}

	/*
	 * This method is called by the Controller to decode this type of message
	 * based on the protocol documentation byte by byte. This method creates an
	 * instance of this object and returns it.
	 */
	@Override
	public EvtBatteryState handle(byte messageCodeID, byte[] messagePayload,
			SensorUnit sensorUnit) {
		List<Boolean> batteryStateFlags = new ArrayList<Boolean>();

		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);
		int energyLeftPercent = buffer.get() & 0xFF;
		// get bit flags
		byte flagsLowByte = buffer.get();

		// mask every single bit - all flags are in the low byte
		batteryStateFlags.add((flagsLowByte & 1) == 1);
		batteryStateFlags.add((flagsLowByte & 2) == 2);
		batteryStateFlags.add((flagsLowByte & 4) == 4);

		return new EvtBatteryState(messagePayload, sensorUnit, energyLeftPercent,
				batteryStateFlags);
	}

	/*
	 * This method generates a string output of the contents of this
	 * EvtBatteryState object. It essentially calls super.toString() to include
	 * data from its superclasses and then adds its member data at the end of
	 * the generated string.
	 */
	@Override
	public String toString() {
		return super.toString() + energyLeftPercent + "% - state: "
				+ stateFlags.toString();
	}
}
