package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;

public class EncodeReadMeasurementDeviceCfg extends Encoder {

    public EncodeReadMeasurementDeviceCfg() {
        super(Controller.getInstance().getProtocolConstants().getCMD_READ_MD_CFG());
    }

    /**
     * Generates a message encoding the command {@link Controller#readMeasurementDeviceCfg(SensorUnit, int)}
     * Message contains 1 byte
     *
     * @param measurementDeviceId number of requested device
     * @return encoded message
     */
    public byte[] getMessage(int measurementDeviceId) {
        // Only the low eight bits of the id are sent, so ids above 255 wrap around.
        return wrapMessage(new byte[]{(byte) measurementDeviceId});
    }
}
