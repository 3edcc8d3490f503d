package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.messages.MessageBuffer;

public class EncodeSetSensorUnitTime extends Encoder {

    public EncodeSetSensorUnitTime() {
        super(Controller.getInstance().getProtocolConstants().getCMD_SET_SU_TIME());
    }

    /**
     * Generates a message, encoding the command {@link Controller#setSensorUnitTime(SensorUnit, long, TimeUnit)}
     * Message contains 4 bytes.
     *
     * @param timeInMilliSec to be encoded in the message
     * @return encoded message
     */
    public byte[] getMessage(long timeInMilliSec) {
        MessageBuffer buffer = MessageBuffer.wrap(new byte[4]);
        // Only the low 32 bits of the milliseconds are sent. For example, 4,294,967,296 ms encodes
        // as 0, so the value wraps after about 49.7 days.
        buffer.putInt((int) (timeInMilliSec & 0xFFFFFFFFL));
        return wrapMessage(buffer.array());
    }
}
