package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.messages.MessageBuffer;

public class EncodeDeleteOfflineData extends Encoder {

    public EncodeDeleteOfflineData() {
        super(Controller.getInstance().getProtocolConstants().getCMD_DELETE_OFFLINE_DATA());
    }

    /**
     * Generates a message, encoding the command {@link Controller#deleteOfflineData(SensorUnit, int, long)}.
     * Message contains 12 bytes.
     *
     * @param recordID identifier of the measurement record
     * @param password to be encoded in the message (lower 32 bits)
     * @param masterID to be encoded in the message
     * @return encoded message
     */
    public byte[] getMessage(int recordID, long password, int masterID) {
        // Three ints of four bytes each fill the twelve-byte payload, in the order record id,
        // password, master id.
        MessageBuffer buffer = MessageBuffer.wrap(new byte[4 * 3]);
        buffer.putInt(recordID);
        // The cast keeps only the lower 32 bits of the password, so 0x1_0000_0005 is sent as 5.
        buffer.putInt((int) password);
        buffer.putInt(masterID);

        return wrapMessage(buffer.array());
    }
}
