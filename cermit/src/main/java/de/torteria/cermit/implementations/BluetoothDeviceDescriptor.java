package de.torteria.cermit.implementations;

import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;

import java.io.Serializable;

public class BluetoothDeviceDescriptor implements IDeviceDescriptor, Serializable {
	
	private String mMAC_Address;
	private String mFriendlyName;
	
	/**
	 * @param MAC_Address The Address, in which bytes are separated by colons (e.g. 00:11:22:33:44:55) or 
	 * 					  not separated at all (e.g. 001122334455).
	 * @param friendlyName A human readable device name.
	 */
	public BluetoothDeviceDescriptor(String MAC_Address, String friendlyName){
		mMAC_Address = MAC_Address;
		// Without colons, the address is split into two-character groups, so 001122334455 becomes
		// 00:11:22:33:44:55. This requires an even length of at least two.
		if (!mMAC_Address.contains(":")){
			// no colon in Mac address
			String macAddrNew = mMAC_Address.substring(0,2); 
			for (int i=2; i < mMAC_Address.length(); i+=2) {
				macAddrNew += ":" + mMAC_Address.substring(i,i+2);
			}
			mMAC_Address = macAddrNew;
		}
		mFriendlyName = friendlyName;
	}
	
	
	/**
	 * Eliminating any occurrence of colons within the MAC address.
	 */
	@Override
	public String getUniqueIdentifier() {
		// Stripping colons makes both accepted input forms give the same identifier, for example
		// 001122334455.
		return getMAC_Address().replaceAll(":", "");
	}
	
	/**
	 * @return The friendly name of the Bluetooth device. 
	 */
	@Override
	public String getName() {
		return mFriendlyName;
	}
	
	/**
	 * @return The Bluetooth address of this device. The bytes are separated by colons (e.g. 00:11:22:33:44:55).
	 */
	public String getMAC_Address() {
		return mMAC_Address;
	}
	
	@Override
	public String toString() {
		return getName() + " [" + getMAC_Address() + "]";
	}
	
}
