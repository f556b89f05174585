/*
 * Converts a Double attribute value to its string form and returns a configurable placeholder for
 * null.
 */
package com.calvetro.annotations.attributes;

public class DoubleToStringAttributeConverter implements AttributeConverter<Double, String> {

	String defaultBlank = null;

	public DoubleToStringAttributeConverter(String defaultBlank) {
		this.defaultBlank = defaultBlank;
	}

	public DoubleToStringAttributeConverter() {
	}

	@Override
	public Class<?> getFrom() {
		return Double.class;
	}

	@Override
	public String getValue(Object value) {
		// Without a placeholder a null stays null, 2.5 becomes "2.5", and a non-Double value
		// throws ClassCastException.
		if (defaultBlank == null && value == null) {
			return null;
		} else if (value == null) {
			return defaultBlank;
		} else {
			return Double.toString((Double) value);
		}
	}

}
