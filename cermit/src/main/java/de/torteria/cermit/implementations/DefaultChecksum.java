package de.torteria.cermit.implementations;

import de.torteria.cermit.exchangableinterface.IChecksum;

/**
 * 
 * A checksum that adds up all bytes of the given data, letting the byte sum overflow.<br/>
 * This is a Singleton.
 */
public class DefaultChecksum implements IChecksum {
	
	/**
	 * Private Default Constructor to prevent instantiation.
	 */
	private DefaultChecksum(){}
	
	/**
	 * Reference to the class' unique class object.
	 */
	private static DefaultChecksum uniqueInstance = new DefaultChecksum();

	@Override
	public boolean isChecksumCorrect(byte checksum, byte[] data) {
		return checksum == this.calculateChecksum(data);
	}

	@Override
	public byte calculateChecksum(byte[] data) {
		byte result = 0;
		for (byte b : data){
			// Byte addition wraps modulo 256, so 0x7F + 0x02 gives (byte) 0x81, which is -127. An
			// empty array yields 0.
			result += b;
		}
		return result;
	}
	
	public static IChecksum getInstance() {
		return uniqueInstance;
	}
}
