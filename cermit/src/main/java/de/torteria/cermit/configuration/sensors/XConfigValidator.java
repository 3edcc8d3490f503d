/*
 * Holds a validator name, bound to the XML attribute "name", and string parameters, bound to the
 * "params" element, as a JAXB bean that code can also fill one pair at a time through addParam.
 */
package de.torteria.cermit.configuration.sensors;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Names a validator class (a SensorUnitConfigValidator of the manager) and the parameters handed
 * to its constructor.
 */
public class XConfigValidator {
	private String validatorName;
	/**
	 * LinkedHashMap keeps keys in the order addParam put them. setParams stores the given map
	 * itself, so later addParam calls write into that map.
	 */
	private Map<String, String> params = new LinkedHashMap<>();

	@XmlAttribute(name = "name")
	public String getValidatorName() {
		return validatorName;
	}

	public void setValidatorName(String validatorName) {
		this.validatorName = validatorName;
	}

	@XmlElement(name = "params")
	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}
}
