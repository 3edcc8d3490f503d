/*
 * Supplies the fixed values of the CERMIT protocol through the IProtocolConstants getters. These
 * cover the frame layout (head and tail sizes, the indices of the type ID and payload size, start
 * and stop flags), the timing and buffer limits, and the IDs of each command, response, event and
 * data message. Every response ID here equals its command ID plus the 0x40 response offset. The
 * checksum object is not built here; it is fetched by reflection from the static getInstance() of
 * the configured checksum class.
 */
package de.torteria.cermit.implementations;

import de.torteria.cermit.exchangableinterface.IChecksum;
import de.torteria.cermit.exchangableinterface.IProtocolConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class implements the CERMIT protocol.
 */
public class ProtocolConstants implements IProtocolConstants{

	/**
	 * The checksum class specifies that arithmetic addition is used for building
	 * a checksum.
	 */
	protected final Class<? extends IChecksum> CHECKSUM_CLASS = DefaultChecksum.class;

	@Override
	public final IChecksum getChecksumInstance() {
		try {
			// getMethod only finds public methods, and getInstance is static, so invoke takes null
			// as its receiver; for DefaultChecksum each call hands back the same singleton.
			Method method = CHECKSUM_CLASS.getMethod("getInstance");
			return (IChecksum) method.invoke(null);
		} catch (NoSuchMethodException e){
			// Each reflection failure is rethrown as an unchecked RuntimeException that keeps the
			// cause, so callers of this getter need no checked-exception handling.
			throw new RuntimeException(
					"The class " + CHECKSUM_CLASS.toString() + " has no getInstance() method. " + 
					"Each checksum class should be implemented as a singleton and has to contain " +
					"a getInstance() method", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(CHECKSUM_CLASS.toString() + 
					"\'s getInstance() method is not accessible. " + 
					"(It ought to be public)", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(CHECKSUM_CLASS.toString() + 
					"\'s getInstance() method threw an exception.", e);
		}
	}

	@Override
	public int getMESSAGE_WRAPPING_HEAD_BYTES() {
		// Together with the 2 tail bytes, framing adds 6 bytes, so a message carrying n payload
		// bytes is n + 6 bytes long.
		return 4;
	}

	@Override
	public int getMESSAGE_WRAPPING_TAIL_BYTES() {
		// Covers the one-byte checksum and the one-byte stop flag.
		return 2;
	}

	@Override
	public int getMESSAGE_TYPE_ID_INDEX() {
		return 1; // second byte of the message
	}

	@Override
	public int getPAYLOAD_SIZE_INDEX() {
		return 2; // third byte of the message
	}

	@Override
	public byte getSTART_FLAG() {
		// Values above 127 need the byte cast; as Java bytes the start flag 0xFE is -2 and the
		// stop flag 0xFF is -1.
		return (byte) 0xFE;
	}

	@Override
	public byte getSTOP_FLAG() {
		return (byte) 0xFF;
	}
	
	@Override
	public byte getBOOL_BYTE_FALSE() {
		return (byte) 0x00;
	}

	@Override
	public byte getBOOL_BYTE_TRUE() {
		return (byte) 0x01;
	}
	
	@Override
	public int getINPUT_BUFFER_SIZE() {
		// Derived from the maximum message size, so it scales with it: 4096 * 32 = 131072 bytes.
		return getMAX_ALLOWED_MESSAGE_SIZE_BYTES() * 32;
	}
	
	@Override
	public int getMESSAGE_TIME_OUT_MILLISECONDS() {
		// If no new data arrives within 300 ms, a message timeout is triggered.
		return 300; // ms
	}
	
	@Override
	public int getSYNCHRONIZING_ITERATIONS() {
		return 20;
	}
	
	@Override
	public int getKEEP_ALIVE_INTERVAL_MILLISECONDS() {
		// At 3000 ms, a keep-alive message is due every 3 seconds.
		return 3000;
	}
	
	@Override
	public int getMAX_ALLOWED_MESSAGE_SIZE_BYTES() {
		return 4096;
	}
	
	
	/* ######################### Beginning of Commands ##############################*/

	@Override
	public byte getCMD_READ_COMPLETE_CFG() {
		return 0x00;
	}

	@Override
	public byte getCMD_READ_MD_CFG() {
		return 0x01;
	}

	@Override
	public byte getCMD_ACCEPT_MD_CFG() {
		return 0x02;
	}

	@Override
	public byte getCMD_WRITE_MD_CFG() {
		return 0x03;
	}

	@Override
	public byte getCMD_READ_SU_FREE_SPACE() {
		return 0x04;
	}

	@Override
	public byte getCMD_CLEAR_SU_MEMORY() {
		return 0x05;
	}

	@Override
	public byte getCMD_TRIGGER_NOTIFICATION() {
		return 0x06;
	}

	@Override
	public byte getCMD_CALIBRATE_MD() {
		return 0x07;
	}

	@Override
	public byte getCMD_READ_ALL_CALIBRATION_DATA() {
		return 0x08;
	}
	
	@Override
	public byte getCMD_SET_MD_CALIBRATION() {
		return 0x09;
	}
	
	@Override
	public byte getCMD_START_MEASUREMENT() {
		return 0x0A;
	}
	
	@Override
	public byte getCMD_STOP_MEASUREMENT() {
		return 0x0B;
	}
	
	@Override
	public byte getCMD_REQUEST_OFFLINE_DATA() {
		return 0x0C;
	}
	
	@Override
	public byte getCMD_DISCONNECT() {
		return 0x0D;
	}
	
	@Override
	public byte getCMD_READ_STATE_FLAGS() {
		return 0x0E;
	}
	
	@Override
	public byte getCMD_READ_STATE() {
		return 0x0F;
	}
	
	@Override
	public byte getCMD_RESET() {
		return 0x10;
	}
	
	@Override
	public byte getCMD_SLEEP() {
		return 0x11;
	}
	
	@Override
	public byte getCMD_READ_SU_TIME() {
		return 0x12;
	}
	
	@Override
	public byte getCMD_SET_SU_TIME() {
		return 0x13;
	}
	
	@Override
	public byte getCMD_READ_SU_BATTERY_State() {
		return 0x14;
	}

	@Override
	public byte getCMD_KEEP_ALIVE() {
		return 0x15;
	}

	@Override
	public byte getCMD_REQUEST_RECORD_LIST() {
		return 0x16;
	}
	
	@Override
	public byte getCMD_READ_VERSION() {
		return 0x17;
	}
	@Override
	public byte getCMD_DELETE_OFFLINE_DATA() {
		// Command IDs run without gaps from 0x00 to 0x19; the last one, CMD_DO_RESUME (0x19), is
		// defined further down.
		return 0x18;
	}
	
	/* ######################### End of Commands ##############################*/
	
	/* ######################### Beginning of Responses ##############################*/
	
	@Override
	public byte getRSP_COMPLETE_CFG() {
		return 0x40;
	}
	
	@Override
	public byte getRSP_MD_CFG() {
		return 0x41;
	}
	
	@Override
	public byte getRSP_SU_FREE_SPACE() {
		// 0x44 is CMD_READ_SU_FREE_SPACE (0x04) plus the 0x40 offset; response IDs skip the
		// commands that have no response.
		return 0x44;
	}
	
	@Override
	public byte getRSP_SU_MEMORY_CLEARED() {
		return 0x45;
	}

	@Override
	public byte getRSP_ALL_CALIBRATION_DATA() {
		return 0x48;
	}
	
	@Override
	public byte getRSP_STATE_FLAGS() {
		return 0x4E;
	}
	
	@Override
	public byte getRSP_RECORD_LIST() {
		return 0x56;
	}
	
	@Override
	public byte getRSP_SU_TIME() {
		return 0x52;
	}
	
	@Override
	public byte getRSP_KEEP_ALIVE() {
		return 0x55;
	}

	@Override
	public byte getRSP_VERSION() {
		return 0x57;
	}
	
	/* ######################### End of Responses ##############################*/
	
	/* ######################### Beginning of Events ##############################*/

	@Override
	public byte getEVT_SENSOR_UNIT_STATE() {
		// Events use 0x80 to 0x82 and data messages 0xC0 to 0xC2, so the cast is needed, and each
		// of these IDs is negative as a Java byte.
		return (byte) 0x80;
	}

	@Override
	public byte getEVT_BATTERY_STATE() {
		return (byte) 0x81;
	}

	@Override
	public byte getEVT_ERROR() {
		return (byte) 0x82;
	}

	@Override
	public byte getDATA_MESSAGE_SINGLE() {
		return (byte) 0xC0;
	}

	@Override
	public byte getDATA_MESSAGE_MULTI() {
		return (byte) 0xC1;
	}

	@Override
	public byte getDATA_MESSAGE_STREAM() {
		return (byte) 0xC2;
	}

	/* ######################### End of Events ##############################*/
	
	@Override
	public byte getCMD_DO_RESUME() {
		return 0x19;
	}
	
	@Override
	public byte get_RESPONSE_OFFSET() {
		// Example: CMD_READ_STATE_FLAGS 0x0E + 0x40 = 0x4E, the value of getRSP_STATE_FLAGS.
		return 0x40;
	}
	
	@Override
	public Class<? extends IChecksum> getCHECKSUM_CLASS() {
		// Returns the same class that getChecksumInstance uses for its reflective lookup.
		return CHECKSUM_CLASS;
	}

}
