/*
 * Holds the settings of one channel of a measuring device as a JAXB-bound bean. It keeps the
 * current sampling-rate factor, resolution, range bounds, signedness and active flags, and a list
 * of the values offered for several of them. JAXB reads and writes it through its public getter
 * and setter pairs: number, name and signed become XML attributes, and everything else becomes
 * child elements. Each list property is written as one element with space-separated values.
 * XMeasurementDeviceConfiguration.getMetricsHeader joins the name and metrics into column names,
 * one per metric.
 */
package de.torteria.cermit.configuration.measurement;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;

public class XChannelConfiguration {
	private int number;
	private String name;
	private List<String> metrics = new LinkedList<String>(); // ["x-axis", "y-axis", "z-axis"] (for gyroscope).
	private int samplingRateFactor;
	private int resolution;
	private int rangeBoundaryLower;
	private int rangeBoundaryUpper;
	private boolean signed;
	private boolean active;
	private boolean forcedActive;
	private boolean hasSymmetricBounds; // any value boundaries of this channel are symmetric around 0 (e.g. -5 to 5)
	
	/**
	 * These lists start empty rather than null, so callers can add to them and iterate over them
	 * before any setter runs; the setters replace each list by reference.
	 */
	private List<Integer> availableResolutions = new LinkedList<Integer>();
	private List<Integer> availableBoundariesLower = new LinkedList<Integer>();
	private List<Integer> availableBoundariesUpper = new LinkedList<Integer>();
	private List<Integer> availableSamplingRateFactors = new LinkedList<Integer>();
	
	@XmlAttribute
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	@XmlAttribute
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	@XmlList
	public List<String> getMetrics() {
		return metrics;
	}
	public void setMetrics(List<String> metrics) {
		this.metrics = metrics;
	}
	
	@XmlElement(name = "samplingrate_factor")
	public int getSamplingRateFactor() {
		return samplingRateFactor;
	}
	public void setSamplingRateFactor(int samplingRateFactor) {
		this.samplingRateFactor = samplingRateFactor;
	}
	/**
	 * Resolution and active carry no annotation, yet JAXB still maps them as elements named
	 * "resolution" and "active".
	 */
	public int getResolution() {
		return resolution;
	}
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
	@XmlElement(name = "range_boundary_lower")
	public int getRangeBoundaryLower() {
		return rangeBoundaryLower;
	}
	public void setRangeBoundaryLower(int rangeBoundaryLower) {
		this.rangeBoundaryLower = rangeBoundaryLower;
	}
	@XmlElement(name = "range_boundary_upper")
	public int getRangeBoundaryUpper() {
		return rangeBoundaryUpper;
	}
	public void setRangeBoundaryUpper(int rangeBoundaryUpper) {
		this.rangeBoundaryUpper = rangeBoundaryUpper;
	}
	
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	@XmlElement(name="forced_active")
	public boolean isForcedActive() {
		return forcedActive;
	}
	public void setForcedActive(boolean forcedActive) {
		this.forcedActive = forcedActive;
	}
	
	@XmlList
	@XmlElement(name="available_resolutions")
	public List<Integer> getAvailableResolutions() {
		return availableResolutions;
	}
	public void setAvailableResolutions(List<Integer> availableResolutions) {
		this.availableResolutions = availableResolutions;
	}
	
	@XmlList
	@XmlElement(name="available_boundaries_lower")
	public List<Integer> getAvailableBoundariesLower() {
		return availableBoundariesLower;
	}
	public void setAvailableBoundariesLower(List<Integer> availableBoundariesLower) {
		this.availableBoundariesLower = availableBoundariesLower;
	}
	
	@XmlList
	@XmlElement(name="available_boundaries_upper")
	public List<Integer> getAvailableBoundariesUpper() {
		return availableBoundariesUpper;
	}
	public void setAvailableBoundariesUpper(List<Integer> availableBoundariesUpper) {
		this.availableBoundariesUpper = availableBoundariesUpper;
	}
	
	@XmlList
	@XmlElement(name = "available_samplingrate_factors")
	public List<Integer> getAvailableSamplingRateFactors() {
		return availableSamplingRateFactors;
	}
	public void setAvailableSamplingRateFactors(List<Integer> availableSamplingRates) {
		this.availableSamplingRateFactors = availableSamplingRates;
	}

	
	/**
	 * Written as the attribute signed="true" or signed="false"; if the attribute is absent on
	 * read, the field stays false.
	 */
	@XmlAttribute
	public boolean isSigned() {
		return signed;
	}
	public void setSigned(boolean signed) {
		this.signed = signed;
	}
	
	/**
	 * Without this name, the property derived from isHasSymmetricBounds would be
	 * "hasSymmetricBounds"; the annotation writes it as symmetric_bounds.
	 */
	@XmlElement(name = "symmetric_bounds")
	public boolean isHasSymmetricBounds() {
		return hasSymmetricBounds;
	}
	public void setHasSymmetricBounds(boolean hasSymmetricBounds) {
		this.hasSymmetricBounds = hasSymmetricBounds;
	}

}
