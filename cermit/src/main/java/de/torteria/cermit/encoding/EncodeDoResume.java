package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.messages.MessageBuffer;

public class EncodeDoResume extends Encoder {

    public EncodeDoResume() {
        super(Controller.getInstance().getProtocolConstants().getCMD_DO_RESUME());
    }

    /**
     * Generates a message, encoding the command {@link Controller#doResume(SensorUnit, int)}
     * Message contains 4 bytes.
     *
     * @param masterID to be encoded in the message
     * @return encoded message
     */
    public byte[] getMessage(int masterID) {
        // The payload is exactly the four bytes of the master id. Head and tail are added by
        // wrapMessage.
        MessageBuffer buffer = MessageBuffer.wrap(new byte[4]);
        buffer.putInt(masterID);
        return wrapMessage(buffer.array());
    }
}
