package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.messages.MessageBuffer;

public class EncodeRequestOfflineData extends Encoder {

    public EncodeRequestOfflineData() {
        super(Controller.getInstance().getProtocolConstants().getCMD_REQUEST_OFFLINE_DATA());
    }

    /**
     * Generates a message, encoding the command {@link Controller#requestOfflineData(SensorUnit, int)}
     * Message contains 4 bytes.
     *
     * @param recordID identifier of the record to be sent
     * @return encoded message
     */
    public byte[] getMessage(int recordID) {
        // The payload is exactly the four bytes of the record id. wrapMessage adds the start flag,
        // type, length, checksum and stop flag.
        MessageBuffer buffer = MessageBuffer.wrap(new byte[4]);
        buffer.putInt(recordID);
        return wrapMessage(buffer.array());
    }
}
