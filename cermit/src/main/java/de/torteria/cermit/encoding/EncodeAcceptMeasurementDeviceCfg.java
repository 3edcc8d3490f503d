package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;

public class EncodeAcceptMeasurementDeviceCfg extends Encoder {

    public EncodeAcceptMeasurementDeviceCfg() {
        super(Controller.getInstance().getProtocolConstants().getCMD_ACCEPT_MD_CFG());
    }

    /**
     * Generates a message encoding the command {@link Controller#acceptConfigMeasurementDevice(SensorUnit, int)}
     * Message contains 1 byte
     *
     * @param measurementDeviceId number of measurement device
     * @return encoded message
     */
    public byte[] getMessage(int measurementDeviceId) {
        // The id is narrowed to one byte, so only its low eight bits are sent; 256 would encode as
        // 0.
        return wrapMessage(new byte[]{(byte) measurementDeviceId});
    }

}
