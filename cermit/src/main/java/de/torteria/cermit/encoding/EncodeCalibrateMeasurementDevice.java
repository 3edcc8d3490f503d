package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;

public class EncodeCalibrateMeasurementDevice extends Encoder {

    public EncodeCalibrateMeasurementDevice() {
        super(Controller.getInstance().getProtocolConstants().getCMD_CALIBRATE_MD());
    }

    /**
     * Generates a message encoding the command {@link Controller#calibrateMeasurementDevice(SensorUnit, int, int)}
     * Message contains 2 bytes
     *
     * @param measurementDeviceId number of measurement device
     * @param calibType the type of calibration to execute
     * @return encoded message
     */
    public byte[] getMessage(int measurementDeviceId, int calibType) {
        // Both values are cast to a byte and keep only their low eight bits. The device id always
        // comes first.
        return wrapMessage(new byte[]{(byte) measurementDeviceId, (byte) calibType});
    }
}
