/*
 * Declares the error hooks a client implements: library exceptions, a response timeout for a sent
 * message, and an error response from a sensor unit.
 */
package de.torteria.cermit.eventinterface;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.messages.ResponseMessage;

public interface IErrorCallback {
    void handleException(CermitException exception);
    void handleResponseTimeout(SensorUnit sensorUnit, int messageTypeID, byte[] msg);
    void handleResponseError(SensorUnit sensorUnit, ResponseMessage response);
}
