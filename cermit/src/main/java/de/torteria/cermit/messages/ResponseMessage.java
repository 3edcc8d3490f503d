package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

/*
 * This class is the general object message for all responses received from the
 * MCU prior to an operation client request. It extends from ControlMessage. In
 * the new response scheme, all responses contain a 2-byte rsp header field
 * at the beginning.
 */
public abstract class ResponseMessage extends ControlMessage {
	private ResponseHeader responseHeader = null;

	// implementation flag for the new response version
	public static final boolean IS_NEW_RESPONSE_VERSION = true;

	/*
	 * Two items can be transmitted as a response. the response code (under
	 * normal conditions), and a detail code, which specifies in more detail
	 * what the problem is (error conditions). 
	 * Note: RSP_OK must be zero by definition.
	 */
	public class ResponseHeader {
		private final ResponseCode responseCode;
		private final int detailCode;

		public ResponseHeader(ResponseCode rspCode, int detailCode) {
			this.responseCode = rspCode;
			this.detailCode = detailCode;
		}

		public int getDetailCode() {
			return detailCode;
		}

		public ResponseCode getResponseCode() {
			return responseCode;
		}
	}

	public enum ResponseCode {
			RSP_OK, // = 0x00,
			RSP_ERR // = 0x01,
	}

	protected ResponseMessage() {
		super();
	}
	
	/*
	 * This constructor builds a response message from the serialized bytes and
	 * the extracted response header.
	 */
	public ResponseMessage(byte[] originalMessage, SensorUnit sensorUnit, ResponseHeader rspHdr) {
		super(originalMessage, sensorUnit);
		this.responseHeader = rspHdr;
	}

	/*
	 * Returns if the response code sent by the client indicates that the received PDU with an answer
	 * contains valid information that can be used.
	 */
	public boolean isOK() {
		return (this.responseHeader.getResponseCode() == ResponseCode.RSP_OK);
	}

	/*
	 * Returns if the response code sent by the client indicates that the client could not handle
	 * the outgoing request comprehensively as defined by the documents, and, hence, the received
	 * answer should not be used.
	 */
	public boolean isError() {
		return !isOK();
	}

	/*
	 * Extract the header information from a serialized message PDU.
	 */
	public ResponseHeader extractResponseHeader(MessageBuffer buffer) {
		ResponseCode rspCode = ResponseCode.RSP_OK;
		int detailCode = 0;

		// first byte is Response Code
		int iRespCode = buffer.get();
	
		if (iRespCode >= 0 && iRespCode < ResponseCode.values().length) {
			rspCode = ResponseCode.values()[iRespCode];
		} else {
			rspCode = ResponseCode.RSP_ERR;
		}
	
		// second byte is Detail Code (only readable in case ERROR)
		detailCode = buffer.get();
	
		return new ResponseHeader(rspCode, detailCode);
	}

	/*
	 * This method generates a string output of the contents of this
	 * ResponseMessage object. It essentially calls super.toString() to
	 * include data from its superclasses and then adds a corresponding info
	 */
	@Override
	public String toString() {
		String str = super.toString() + "Rsp to ID " + (getHexCode() - Controller.getInstance().getProtocolConstants().get_RESPONSE_OFFSET())
				+ ":";

		if (this.isOK()) {
			str += "<OK>";
		} else {
			str += "<ERROR>" + " Code "
					+ responseHeader.getResponseCode();

			int detailCode = responseHeader.getDetailCode();
			if (detailCode != 0)
				str += " (Detail Code " + detailCode + ")";
		}

		return str;
	}
}
