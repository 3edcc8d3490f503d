package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.MeasurementType;
import de.torteria.cermit.messages.MessageBuffer;

public class EncodeStartMeasurement extends Encoder {

    public EncodeStartMeasurement() {
        super(Controller.getInstance().getProtocolConstants().getCMD_START_MEASUREMENT());
    }

    /**
     * Generates a message encoding the command {@link Controller#startMeasurement(SensorUnit, int, MeasurementType, int, int)}
     * Message contains 13 bytes.
     *
     * @param masterID to be encoded in the message
     * @param recordID to be encoded in the message
     * @param measurementType to be encoded in the message
     * @param timeRunningOfflineSeconds to be encoded in the message
     * @return encoded message
     */
    public byte[] getMessage(int masterID, int recordID, MeasurementType measurementType, long timeRunningOfflineSeconds) {
        // Layout is master id (4), record id (4), measurement type (1), offline time (4), written
        // in exactly this order.
        byte[] tempData = new byte[4 + 4 + 1 + 4];
        MessageBuffer buffer = MessageBuffer.wrap(tempData);
        buffer.putInt(masterID);
        buffer.putInt(recordID);
        // The type is sent as its enum ordinal, so reordering MeasurementType changes the
        // encoding.
        buffer.put((byte) measurementType.ordinal());
        // Only the low 32 bits of the seconds survive, so values above 4,294,967,295 wrap around.
        buffer.putInt((int) (timeRunningOfflineSeconds & 0xFFFFFFFFL));
        return wrapMessage(tempData);
    }
}
