package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.sensorunitmodel.Channel;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;

/*
 * This class encapsulates the data from an incoming data message. This message
 * is either sent out in response to an explicit request for 
 * immediate data as well as a response to an accepted acquisition request -
 * once per tick for which the requesting Measurement Device has activated sensor data recording.
 */
public class DataMessageSingle extends DataMessage {
	// the measurement device who measured the current data
	private int measurementDeviceID;
	// the data metrics measure at the current tick
	private Integer[] metrics;
	// time of this set of data points
	private long time;

	/*
	 * This constructor is used to build a data message from the serialized
	 * bytes of a PDU that corresponds to a sub object instance of this type and
	 * at its data members.
	 */
	public DataMessageSingle(byte[] originalMessage, SensorUnit sensorUnit, int measurementDevice_ID, Integer[] metrics, long time) {
		super(originalMessage, sensorUnit);
		this.measurementDeviceID = measurementDevice_ID;
		this.metrics = metrics;
		this.time = time;
	}

	/*
	 * This is the empty constructor used by Controller in its decode algorithm.
	 */
	public DataMessageSingle() {
		super();
	}

	/*
	 * This getter simply returns the ID of the measurement device that
	 * measured the data of this message instance.
	 */
	public int getMeasurementDeviceID() {
		return measurementDeviceID;
	}

	public Integer[] getMetrics() {
		return metrics;
	}
	
	public long getTime() {
		return time;
	}

	/*
	 * This method generates a string output of the contents of this
	 * DataMessageSingle object. It essentially calls super.toString() to
	 * include data from its superclasses and then adds its member data at the
	 * end of the generated string.
	 */
	@Override
	public String toString() {
		String str = super.toString() + "mid=" + measurementDeviceID
				+ ", time=" + time + ", metrics=";

		for (Integer m : metrics)
			str += m + ";";

		return str;
	}

	/*
	 * This method returns the hexadecimal code associated with this type of
	 * message. It is used by the Controller to determine which object a byte
	 * array should be decoded in.
	 */
	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getDATA_MESSAGE_SINGLE();
	}

	/*
	 * This method is called by the Controller to decode this type of message
	 * based on the protocol documentation byte by byte. This method creates an
	 * instance of this object and returns it.
	 */
	@Override
	public DataMessageSingle handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
		int metricIndex = 0;

		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);
		// get MD ID
		int measurementDeviceId = buffer.get() & 0xFF;
		if (measurementDeviceId == 0) {
			Controller.getInstance().getErrorCallback().handleException(
					new CermitException(sensorUnit.getDeviceDescriptor(),
							"Received Data Message with MD ID 0. The Sensor Unit itself (MD ID 0) does not measure.",
							new Exception()));
			return null;
		}
		if (measurementDeviceId > sensorUnit.getMeasurementDeviceClones().size()) {
			Controller.getInstance().getErrorCallback().handleException(
					new CermitException(sensorUnit.getDeviceDescriptor(),
							"Received Data Message with unknown MD ID " + measurementDeviceId + ".",
							new Exception()));
			return null;
		}
		// get time
		long time = buffer.getUnsignedLong();
		
		MeasurementDevice measurementDevice = sensorUnit.getMeasurementDeviceClones().get(measurementDeviceId - 1);
		Integer[] metrics = new Integer[measurementDevice.getTotalNumberOfMetrics()];
		// get all metrics
		for (int i = 0; i < measurementDevice.getChannels().size(); i++) {
			int numberOfMetrics = measurementDevice.getChannels().get(i).getMetrics().size();
			
			// only read data if channel has metrics!
			for (int j = 0; j < numberOfMetrics; j++) 
			{
				Channel channel = measurementDevice.getChannels().get(i);
				if (channel.isActive()) {
					if (channel.isSigned()) {
						metrics[metricIndex++] = buffer.getShort();
					} else {
						metrics[metricIndex++] = (int) buffer.getChar();
					}
				} else {
					// set value of inactive channel to null
					metrics[metricIndex++] = null;
					// but skip metrics = 2 bytes!
					buffer.position(buffer.position() + 2);
				}
			}
		}
		
		return new DataMessageSingle(messagePayload, sensorUnit, measurementDeviceId, metrics, time);
	}
}
