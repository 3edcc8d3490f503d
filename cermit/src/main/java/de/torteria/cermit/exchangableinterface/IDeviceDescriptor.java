package de.torteria.cermit.exchangableinterface;

/**
 * 
 * An Interface for describing sensor unit devices. Devices that implement this interface can be 
 * passed to {@link ISensorUnitFactory}s for establishing connections.
 *
 */
public interface IDeviceDescriptor {
	
	/**
	 * @return A String that uniquely identifies the associated device. 
	 */
	public String getUniqueIdentifier(); 
	
	/**
	 * @return A custom name.
	 */
	public String getName();
	
	/**
	 * @return A custom String representation of the associated device.
	 */
	@Override
	public String toString();

}
