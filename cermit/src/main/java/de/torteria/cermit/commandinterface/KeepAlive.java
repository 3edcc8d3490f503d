/*
 * Watches one sensor unit's keep-alive link on its own thread. Each pass checks how long it has
 * been since the protocol last received a keep-alive. If that is more than two intervals, it
 * disconnects the unit through the Controller and stops. Otherwise it sends a keep-alive command
 * and sleeps for one interval.
 */
package de.torteria.cermit.commandinterface;

import de.torteria.cermit.sensorunitcommunication.BackdoorCommProtocol;

import java.util.Date;

/**
 * A thread which automatically sends a Keep Alive command until the sensor unit 
 * can be seen as disconnected.
 */
public class KeepAlive implements Runnable {
	BackdoorCommProtocol commProtocol;
	SensorUnit sensorUnit;
	
	/**
	 * Only run() clears this flag: on timeout or on interrupt. isRunning reports it.
	 */
	private boolean running = true;
	
	public KeepAlive(BackdoorCommProtocol commProtocol, SensorUnit sensorUnit) {
		this.commProtocol = commProtocol;
		this.sensorUnit = sensorUnit;
	}

	@Override
	public void run() {
		while (this.running)
		{
			long lastReceivedTime = this.commProtocol.getTimeLastKeepAliveReceived().getTime();
			long now = new Date().getTime();
			long timeDiff = now - lastReceivedTime;

			// For example, with a 1000 ms interval the unit is dropped once 2001 ms or more have
			// passed since its last keep-alive, which allows one missed reply.
			long maxTimeDiff = 2 * Controller.getInstance().getProtocolConstants().getKEEP_ALIVE_INTERVAL_MILLISECONDS();
			if (timeDiff > maxTimeDiff) {

				Controller.getInstance().disconnectSensorUnit(this.sensorUnit);
				this.running = false;
				return;
			}

			
			
			this.sensorUnit.cmdKeepAlive();

			try {
				Thread.sleep(Controller.getInstance().getProtocolConstants().getKEEP_ALIVE_INTERVAL_MILLISECONDS());
			} catch (InterruptedException e) {
				this.running = false;
				return;
			}
		}
	}
	
	public boolean isRunning()
	{
		return this.running;
	}

}
