package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SleepType;

public class EncodeSleep extends Encoder {

    public EncodeSleep() {
        super(Controller.getInstance().getProtocolConstants().getCMD_SLEEP());
    }

    /**
     * Generates a message encoding the command {@link Controller#sleep(SensorUnit, int, SleepType)}
     * Message contains 2 bytes
     *
     * @param measurementDeviceId number of measurement device
     * @param sleepType requested type of sleep
     * @return encoded message
     */
    public byte[] getMessage(int measurementDeviceId, SleepType sleepType) {
        // The sleep type is sent as its enum ordinal, so reordering the SleepType constants
        // changes what the device receives.
        return wrapMessage(new byte[]{(byte) measurementDeviceId, (byte) sleepType.ordinal()});
    }

}
