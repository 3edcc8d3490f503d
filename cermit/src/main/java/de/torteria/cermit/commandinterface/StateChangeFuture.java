package de.torteria.cermit.commandinterface;

import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

/**
 * A Future which awaits a state change of a sensor unit. 
 */
public class StateChangeFuture {
	private StateSensorUnit prevState = null;
	private StateSensorUnit nextState = null;
	private boolean isFinished = false;
	
	/**
	 * StateChangeFuture constructor with a StateSensorUnit which is awaited.
	 * @param nextState The next state to be entered.
	 */
	public StateChangeFuture(StateSensorUnit nextState)
	{
		this.nextState = nextState;
	}

	/**
	 * Waits for the onStateChange callback.
	 */
	public synchronized void waitFor() {
		// The flag covers the awaited state being entered before waitFor was called.
		// An interrupt ends the wait early and stays set for the caller.
		while(!isFinished) {
			try	{
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
	}
	
	/**
	 * Callback whenever a state change occurs. Notifies if the StateSensorUnit 
	 * state is the next awaited state.
	 * @param oldState The StateSensorUnit left.
	 * @param nextState The StateSensorUnit entered.
	 */
	public synchronized void onStateChange(StateSensorUnit oldState, StateSensorUnit nextState) {
        // Reference comparison; changes to any other state are ignored and leave waitFor blocked.
        if(this.nextState == nextState) {
	        this.prevState = oldState;
	        isFinished = true;
	        notify();
        }
    }
	
	/**
	 * Returns the previous state.
	 * @return Previous state.
	 */
	public StateSensorUnit getPreviousState() {
		// Null until the awaited state has been entered.
		return prevState;
	}
	
}
