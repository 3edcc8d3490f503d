package de.torteria.cermit.exchangableinterface;

/**
 * 
 * This Interface specifies constants that are needed to implement a protocol, referred to as CERMIT 
 * protocol at this point.
 * 
 * A new protocol can be implemented by implementing this interface.
 */
public interface IProtocolConstants {
	
	
	// Protocol intrinsic constants

	/**
	 * 
	 * @return An Instance of an {@code IChecksum} implementation, that should be used for calculating the 
	 * checksums of incoming and outgoing messages. 
	 */
	public IChecksum getChecksumInstance();
	
	/**
	 * @return The number of bytes that are put in front of the payload of every message on transmission 
	 * (e.g. "Start flag", "Message type ID" and "Payload size").
	 */
	public int getMESSAGE_WRAPPING_HEAD_BYTES();
	
	/**
	 * 
	 * @return The number of bytes that are appended to the payload of every message on transmission. The 
	 * fields of these bytes are "Checksum" (see {@link #getChecksumInstance()}) and "Stop flag".
	 */
	public int getMESSAGE_WRAPPING_TAIL_BYTES();
	
	/**
	 * 
	 * @return The index of the byte which indicates, which command/response is carried by a protocol message.
	 * Normally the index is 1 (therefore it occurs as the second byte of a message).
	 */
	public int getMESSAGE_TYPE_ID_INDEX();
	
	/**
	 * 
	 * @return The index of the byte that tells the payload size. Normally the index is 2 (therefore it is the 
	 * third byte of a message).
	 */
	public int getPAYLOAD_SIZE_INDEX();
	
	/**
	 * Meaningful CERMIT messages are wrapped by Start and Stop flags.
	 * @return A flag of the transport layer, that indicates the beginning of a CERMIT message. 
	 */
	public byte getSTART_FLAG();

	/**
	 * Meaningful CERMIT messages are wrapped by Start and Stop flags.
	 * @return A flag of the transport layer, that indicates the end of a CERMIT message.
	 */
	public byte getSTOP_FLAG();
	
	/**
	 * @return The byte value of the Boolean {@code false} in the implemented protocol.
	 */
	public byte getBOOL_BYTE_FALSE();
	
	/**
	 * @return The byte value of the Boolean {@code true} in the implemented protocol.
	 */
	public byte getBOOL_BYTE_TRUE();
	
	/**
	 * 
	 * @return The size of the Controller's input buffer in Bytes.
	 */
	public int getINPUT_BUFFER_SIZE();
	
	/**
	 * @return The number of milliseconds until a MessageTimeOut is triggered when no new data can be found 
	 * after this point of time. 
	 */
	public int getMESSAGE_TIME_OUT_MILLISECONDS();
	
	/**
	 * @return The number of attempts an {@code InputManager} needs for synchronizing the incoming messages
	 * with a given protocol. 
	 */
	public int getSYNCHRONIZING_ITERATIONS();
	
	/**
	 * 
	 * @return The number of milliseconds between two keep alive messages.
	 */
	public int getKEEP_ALIVE_INTERVAL_MILLISECONDS();
	
	/**
	 * 
	 * @return	The maximum size of messages in bytes.
	 */
	public int getMAX_ALLOWED_MESSAGE_SIZE_BYTES();

	/**
	 * @return The offset between the ID of a command and the ID of the response to this command.
	 */
	public byte get_RESPONSE_OFFSET();
	
	// Commands

	public byte getCMD_READ_COMPLETE_CFG();
	
	/**
	 * Command getters return the type ID byte stored at getMESSAGE_TYPE_ID_INDEX. Command,
	 * response, event and data message IDs all share that one byte, so no two of them may be
	 * equal.
	 */
	public byte getCMD_READ_MD_CFG();
	
	public byte getCMD_ACCEPT_MD_CFG();
	
	public byte getCMD_WRITE_MD_CFG();
	
	public byte getCMD_READ_SU_FREE_SPACE();
	
	public byte getCMD_CLEAR_SU_MEMORY();
	
	public byte getCMD_TRIGGER_NOTIFICATION();
	
	public byte getCMD_CALIBRATE_MD();
	
	public byte getCMD_READ_ALL_CALIBRATION_DATA();
	
	public byte getCMD_SET_MD_CALIBRATION();
	
	public byte getCMD_START_MEASUREMENT();
	
	public byte getCMD_STOP_MEASUREMENT();
	
	public byte getCMD_REQUEST_OFFLINE_DATA();
	
	public byte getCMD_DELETE_OFFLINE_DATA();
	
	public byte getCMD_DISCONNECT();
	
	public byte getCMD_READ_STATE_FLAGS();
	
	public byte getCMD_READ_STATE();
	
	public byte getCMD_RESET();
	
	public byte getCMD_SLEEP();
	
	public byte getCMD_READ_SU_TIME();
	
	public byte getCMD_SET_SU_TIME();
	
	public byte getCMD_READ_SU_BATTERY_State();
	
	/**
	 * Sent every getKEEP_ALIVE_INTERVAL_MILLISECONDS milliseconds and answered with
	 * getRSP_KEEP_ALIVE.
	 */
	public byte getCMD_KEEP_ALIVE();
	
	public byte getCMD_REQUEST_RECORD_LIST();
	
	public byte getCMD_READ_VERSION();
	
	/**
	 * Every command getter needs a distinct value, and adding a getter here forces every
	 * implementation to define it.
	 */
	public byte getCMD_DO_RESUME();
	
	// Responses
	
	public byte getRSP_COMPLETE_CFG();
	
	/**
	 * A response ID must equal its command ID plus get_RESPONSE_OFFSET. For example, command 0x01
	 * with offset 0x40 gets response 0x41. Not every command has a response getter here.
	 */
	public byte getRSP_MD_CFG();

	public byte getRSP_SU_FREE_SPACE();

	public byte getRSP_SU_MEMORY_CLEARED();
	
	public byte getRSP_ALL_CALIBRATION_DATA();
	
	public byte getRSP_STATE_FLAGS(); 
	
	public byte getRSP_SU_TIME(); 
	
	public byte getRSP_KEEP_ALIVE();

	public byte getRSP_RECORD_LIST();

	public byte getRSP_VERSION();
	
	// Events

	public byte getEVT_SENSOR_UNIT_STATE();
	
	/**
	 * No command maps to an event through the offset, so event IDs must not fall on any command ID
	 * plus get_RESPONSE_OFFSET.
	 */
	public byte getEVT_BATTERY_STATE();
	
	public byte getEVT_ERROR();
	
	// Data messages

	public byte getDATA_MESSAGE_SINGLE();
	
	/**
	 * Data message IDs follow the same rule: each must differ from every command, response and
	 * event ID.
	 */
	public byte getDATA_MESSAGE_MULTI();
	
	public byte getDATA_MESSAGE_STREAM();
	
	/**
	 * @return The {@link IChecksum} implementation that is used for calculating message checksums.
	 */
	public Class<? extends IChecksum> getCHECKSUM_CLASS();
	
}
