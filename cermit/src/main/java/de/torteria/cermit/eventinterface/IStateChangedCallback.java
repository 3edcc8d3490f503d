package de.torteria.cermit.eventinterface;

import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

/**
 * Callback Interface, which has to be given to {@link Controller#addOnStateChangedListener(IStateChangedCallback)}.
 *
 * Contains the onStateChanged(oldState, newState, sensorUnit) method to be called when
 * a sensor unit changes its state.
 */
public interface IStateChangedCallback {
    /**
     * Called when a sensor unit changes its state internally and notifies its change.
     *
     * @param oldState of the sensor unit
     * @param newState of the sensor unit
     * @param sensorUnit which changed
     */
    void onStateChanged(StateSensorUnit oldState, StateSensorUnit newState, SensorUnit sensorUnit);
}
