package de.torteria.cermit.exchangableinterface;

import de.torteria.cermit.eventinterface.IDeviceSearchCallback;

import java.util.List;

/**
 * An Interface for searching Cermit compliant devices nearby.
 */
public interface IDeviceSearcher {
	
	/**
	 * Searches for corresponding devices. If a device is found, a callback will be invoked immediately.
	 * @param callback The callback to be invoked as soon as a device is found.
	 * @param filter A list of String used to filter the found devices.
	 */
	public void search(IDeviceSearchCallback callback, List<String> filter);

	/**
	 * Searches for corresponding devices without a filter. If a device is found, a callback will be 
	 * invoked immediately.
	 * @param callback The callback to be invoked as soon as a device is found.
	 */
	public void search(IDeviceSearchCallback callback);
	
}
