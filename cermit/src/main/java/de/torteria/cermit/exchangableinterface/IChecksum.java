package de.torteria.cermit.exchangableinterface;

/**
 * An Interface for checksum implementations. These checksums are used for wrapping CERMIT protocol messages.
 */
public interface IChecksum {

	/**
	 * Checks whether a checksum given along with a data is correct or not.
	 * @param checksum A checksum.
	 * @param data A data (a byte array of arbitrary length).
	 * @return {@code true} if checksum is correct, {@code false} otherwise.
	 */
	public boolean isChecksumCorrect(byte checksum, byte[] data);
	
	/**
	 * Calculates the check sum of the given data.
	 * @param data A data (a byte array of arbitrary length).
	 * @return A checksum of the given data.
	 */
	public byte calculateChecksum(byte[] data);
	
}
