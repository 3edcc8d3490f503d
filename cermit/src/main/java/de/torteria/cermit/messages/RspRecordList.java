package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

import java.util.LinkedList;
import java.util.List;

/**
 * This message is a response to the REQ_RECORD_LIST message received by the SensorUnit.
 */
public class RspRecordList extends ResponseMessage {

    /**
     * Class representing each record in the response message separately.
     */
    public class Record {
        /** Each record requires a unique ID that can be requested to be downloaded */
        private int recordID;
        /** Specifies the length of the record in samples */
        private int length;
        /** ID of the MD for which the record was stored */
        private int masterID;

        /**
         * Constructor of the inner response message class.
         *
         * @param recordID The unique ID of each record.
         * @param length The length of the record in samples.
         * @param masterID The ID of the MD for which the record was stored.
         */
        public Record(int recordID, int length, int masterID) {
            this.recordID = recordID;
            this.length = length;
            this.masterID = masterID;
        }

        public int getRecordID() {
            return recordID;
        }

        public int getLength() {
            return length;
        }

        public int getMasterID() {
            return masterID;
        }

        @Override
        public String toString() {
            return "Record ID: " + recordID + "; " + "Length: " + length + "; " + "MasterID: " + masterID;
        }
    }

    /** Result of this message. Initialized empty and filled upon receiving the
     * RSP_RECORD_LIST message.
     */
    private List<Record> records = new LinkedList<>();

    /**
     * Constructor of the response message, takes all attribute elements.
     *
     * @param originalMessage Unaltered message that was received by the SensorUnit
     * @param sensorUnit The sending SensorUnit
     * @param rspHdr Header of the response containing sequence identifiers
     * @param records  The records contained in SensorUnit's memory
     */
    public RspRecordList(byte[] originalMessage, SensorUnit sensorUnit, ResponseHeader rspHdr, List<Record> records) {
        super(originalMessage, sensorUnit, rspHdr);
        this.records = records;
    }

    /**
     * Empty constructor for registration.
     */
    public RspRecordList() {
        super();
    }

    /**
     * On the registration instance this is the empty list from the field initializer rather than
     * null. On a parsed message it is the list built in handle.
     */
    public List<Record> getRecords() {
        return records;
    }

    @Override
    public byte getHexCode() {
        return Controller.getInstance().getProtocolConstants().getRSP_RECORD_LIST();
    }

    @Override
    public RspRecordList handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
        // Unwrap message payload
        MessageBuffer buffer = MessageBuffer.wrap(messagePayload);

        // Extract header
        ResponseHeader rspHdr = extractResponseHeader(buffer);

        // Extract every record information from the message
        List<Record> records = new LinkedList<>();
        // Each record is three 4-byte ints (ID, length in samples, MD ID), 12 bytes in all, read
        // until the payload ends. A payload holding only the header gives an empty list. The ints
        // are stored signed, so a value above 0x7FFFFFFF reads as negative.
        while (buffer.position() < buffer.limit()) {
            int recordID = buffer.getInt();
            int length = buffer.getInt();
            int masterID = buffer.getInt();
            // Record is a non-static inner class, so each instance keeps a reference to an
            // enclosing RspRecordList. Records built here belong to the instance handle runs on,
            // not to the returned message.
            records.add(new Record(recordID, length, masterID));
        }

        // Construct the message with all attributes and return the message
        return new RspRecordList(messagePayload, sensorUnit, rspHdr, records);
    }
}
