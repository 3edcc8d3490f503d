package de.torteria.cermit.configuration.validation;

/**
 * Result of a {@link SensorUnitConfigValidator}: whether the configuration is valid and, if not,
 * why.
 */
public class ValidationResult {
	private final boolean valid;
	private final String message;

	public ValidationResult(boolean valid) {
		this(valid, null);
	}

	public ValidationResult(boolean valid, String message) {
		this.valid = valid;
		this.message = message;
	}

	public boolean isValid() {
		return valid;
	}

	public String getMessage() {
		return message;
	}
}
