package de.torteria.cermit.configuration.measurement;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;

/**
 * Describes a measuring device (=IMU) configuration
 *
 */
public class XMeasurementDeviceConfiguration {
	private int id;
	private String type;
	private int samplingRate_Hz; /* effective sampling rate in Hz */
	private List<XChannelConfiguration> channels = new LinkedList<XChannelConfiguration>();
	/**
	 * Kept as int so it is written as a space-separated list of numbers. It stays null until
	 * setCalibRawData is called, and is then left out of the XML.
	 */
	private int[] calibRawData;
	
	
	@XmlAttribute
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	@XmlList
	@XmlElement(name="calib_rawbytes")
	public int[] getCalibRawData() {
		return calibRawData;
	}
	/**
	 * Each byte is sign-extended, so stored values lie in -128..127; for example, byte 0xFF is
	 * stored as -1, not 255. A null argument throws NullPointerException.
	 */
	public void setCalibRawData(byte[] calibRawData) {
		this.calibRawData = new int[calibRawData.length];
		for(int i=0; i<calibRawData.length; ++i) {
			this.calibRawData[i] = calibRawData[i];
		}
	}
	public void setCalibRawData(int[] calibRawData) {
		this.calibRawData = calibRawData;
	}
	@XmlAttribute
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	@XmlElement(name = "samplingrate_hz")
	public int getSamplingRate_Hz() {
		return samplingRate_Hz;
	}
	public void setSamplingRate_Hz(int samplingRate_Hz) {
		this.samplingRate_Hz = samplingRate_Hz;
	}
	
	@XmlElement(name="channel")
	public List<XChannelConfiguration> getChannels() {
		return channels;
	}
	public void setChannels(List<XChannelConfiguration> channels) {
		this.channels = channels;
	}
	
	public void addChannel(XChannelConfiguration channelConfiguration) {
		channels.add(channelConfiguration);
	}

	/**
	 * Generates a non-empty String array containing the timestamp name "Time"
	 * and the metrics names of all channels of this measurement device.
	 * <code>XChannelConfiguration.getName()</code> and <code>XChannelConfiguration.getMetrics()</code> 
	 * are used to dynamically generate these names. 
	 * @return a non-empty String array containing names "Time", <strong>&lt;channel 
	 * 	0 name&gt;</strong> <strong>&lt;metric name&gt;</strong> and so on and so on
	 */
	public String[] getMetricsHeader() {
		List<XChannelConfiguration> channels = this.getChannels();
			
		
		// Size is 1 plus the total number of metrics. For example, two channels with three metrics
		// each give 7 names: "Time", then channels in list order, each with its metrics in order.
		// A channel with a null name yields "null x-axis".
		List<String> resList = new LinkedList<String>();
		resList.add("Time");
		for(XChannelConfiguration ch: channels) {
			String chName = ch.getName();
			for(String m:ch.getMetrics()) {
				resList.add(chName + " " + m);
			}
		}
		String [] res = new String[resList.size()];
		int i=0;
		for(String s:resList) {
			res[i++] = s;
		}
		return res;
	}
	
}
