package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;

public class EncodeSetMeasurementDeviceCalibration extends Encoder {
    public EncodeSetMeasurementDeviceCalibration() {
        super(Controller.getInstance().getProtocolConstants().getCMD_SET_MD_CALIBRATION());
    }

    /**
     * Generates a message encoding the command {@link Controller#setMeasurementDeviceCalibration(SensorUnit, int, byte[])}
     * Message contains 1 + calibrationData.length bytes
     *
     * @param measurementDeviceId used for communication and encoded in the message
     * @param calibrationData to be sent to the measurement device
     * @return encoded message
     */
    public byte[] getMessage(int measurementDeviceId, byte[] calibrationData) {
        // One extra byte holds the device id, and the calibration data follows it unchanged. A
        // null array throws here. An empty one sends only the id.
        byte[] tempData = new byte[1 + calibrationData.length];
        tempData[0] = (byte) measurementDeviceId;
        System.arraycopy(calibrationData, 0, tempData, 1, calibrationData.length);
        return wrapMessage(tempData);
    }
}
