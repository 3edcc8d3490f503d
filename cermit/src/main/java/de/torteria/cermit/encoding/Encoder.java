package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.exchangableinterface.IChecksum;
import de.torteria.cermit.messages.MessageBuffer;

/**
 * Offers possibilities for encoding messages. Generates a specific message for
 * each command of the command Interface.
 *
 */
public class Encoder {

    /**
     * identifies the message.
     */
    protected final byte messageTypeId;

    /**
     * default constructor.
     *
     * @param messageTypeId created object holds this type of message.
     */
    public Encoder(byte messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    /**
     * wraps a message with the specific head and footer.
     *
     * @param message holds the complete information of an encoded message.
     * @return completed message
     */
    protected byte[] wrapMessage(byte[] message) {
        return wrapMessage(message, messageTypeId);
    }

    /**
     * wraps a message with the specific head and footer.
     *
     * @param message    holds the innerworkings of a message.
     * @param msgTypeID holds the message type of the created message.
     * @return completed message
     */
    public static byte[] wrapMessage(byte[] message, byte msgTypeID) {
        // Flags, head and tail sizes and the checksum algorithm all come from the protocol
        // constants, so the frame layout is not fixed in this class.
        final IChecksum checksumGenerator = Controller.getInstance().getProtocolConstants()
                .getChecksumInstance();

        //create final message
        byte[] wrappedMessage = new byte[message.length
                + Controller.getInstance().getProtocolConstants()
                .getMESSAGE_WRAPPING_HEAD_BYTES()
                + Controller.getInstance().getProtocolConstants()
                .getMESSAGE_WRAPPING_TAIL_BYTES()];

        // The writes below assume the head covers the start flag, type id and two length bytes,
        // and the tail covers the checksum and stop flag. Otherwise the array size and the written
        // bytes disagree.
        MessageBuffer bufferMessage = MessageBuffer.wrap(wrappedMessage);
        bufferMessage.put(Controller.getInstance().getProtocolConstants().getSTART_FLAG());
        bufferMessage.put(msgTypeID);
        // The length field counts only the payload, not head or tail. As an unsigned 16-bit char
        // it wraps for payloads above 65535 bytes.
        bufferMessage.putChar((char) (wrappedMessage.length - Controller.getInstance()
                .getProtocolConstants().getMESSAGE_WRAPPING_HEAD_BYTES()
                - Controller.getInstance().getProtocolConstants()
                .getMESSAGE_WRAPPING_TAIL_BYTES()));
        bufferMessage.put(message);

        // The checksum slot is remembered so it can be filled in only after the stop flag is in
        // place, because the checksum covers the full frame.
        int checkSumIndex = bufferMessage.position();
        bufferMessage.put((byte) 0);
        bufferMessage.put(Controller.getInstance().getProtocolConstants().getSTOP_FLAG());

        //calculate checksum over complete message while the checksum byte is still zero
        byte checksumResult = checksumGenerator.calculateChecksum(bufferMessage.array());
        bufferMessage.put(checkSumIndex, checksumResult);

        return wrappedMessage;
    }

    /**
     * returns a message of the type that the current object holds.
     *
     * @param message information of the encoded message
     * @return complete encoded message
     */
    public byte[] getMessage(byte[] message) {
        // This does the same as the protected wrapMessage, but it is public so callers can frame
        // an already encoded payload with this encoder's type.
        return wrapMessage(message, messageTypeId);
    }

    /**
     * getter for the type of message that the object holds.
     *
     * @return message type
     */
    public byte getMessageTypeId() {
        return messageTypeId;
    }
}
