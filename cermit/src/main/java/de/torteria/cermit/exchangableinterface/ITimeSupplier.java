package de.torteria.cermit.exchangableinterface;

/**
 * This Interface provides a time supplying functionality to CERMIT related classes.
 *
 */
public interface ITimeSupplier {
	
	/**
	 * Gives the current time of the manager.
	 * To achieve a time API independence, this structure should be used, to retrieve time supplying data. 
	 * @return The current time in an unspecified format. A subtraction on two successively retrieved objects 
	 * could lead to a time interval measurement, as long as the interval is short enough to prevent overflow. 
	 */
	public long getManagerTime();

}
