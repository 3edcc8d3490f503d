package de.torteria.cermit.eventinterface;

import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;

import java.util.List;

/**
 * Callback Interface, which has to be given to {@link Controller#isAnyDeviceConnected(IDeviceSearchCallback)}.
 *
 * Contains the receive(deviceDescriptorList) method to be called when received a
 * List of Device Descriptor from the Controller.
 */
public interface IDeviceSearchCallback {
    /**
     * Method called from the Controller after receiving the list of device discriptors.
     *
     * @param deviceDescriptors retrieved from the Controller
     */
    void receive(List<IDeviceDescriptor> deviceDescriptors);
}
