package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;

public class EncodeTriggerNotification extends Encoder {

    public EncodeTriggerNotification() {
        super(Controller.getInstance().getProtocolConstants().getCMD_TRIGGER_NOTIFICATION());
    }

    /**
     * Generates a message encoding the command {@link Controller#triggerNotification(SensorUnit, int, int)}
     * Message contains 2 bytes
     *
     * @param triggerType type of notification, encoded as one byte
     * @param triggerLevel level of notification, encoded as one byte
     * @return encoded message
     */
    public byte[] getMessage(int triggerType, int triggerLevel) {
        // The type precedes the level, and each is cut to its low eight bits.
        return wrapMessage(new byte[] {(byte) triggerType, (byte) triggerLevel});
    }
}
