/*
 * Converts an Integer attribute value to its string form and returns a configurable placeholder
 * for null.
 */
package com.calvetro.annotations.attributes;

public class IntegerToStringAttributeConverter implements AttributeConverter<Integer, String> {

	String defaultBlank = null;

	public IntegerToStringAttributeConverter(String defaultBlank) {
		this.defaultBlank = defaultBlank;
	}

	public IntegerToStringAttributeConverter() {
	}

	@Override
	public Class<?> getFrom() {
		return Integer.class;
	}

	@Override
	public String getValue(Object value) {
		// Without a placeholder a null stays null, 42 becomes "42", and a non-Integer value throws
		// ClassCastException.
		if (defaultBlank == null && value == null) {
			return null;
		} else if (value == null) {
			return defaultBlank;
		} else {
			return Integer.toString((Integer) value);
		}
	}

}
