/*
 * Data-binding converter from text to Double that maps one marker text, empty unless given, to a
 * default number and parses all other text.
 */
package com.calvetro.primers.dialogs.binding;

import org.eclipse.core.databinding.conversion.Converter;

public class StringToDefaultDoubleConverter extends Converter {

	double defaultValue;
	String defaultStrUnsetValue;

	public StringToDefaultDoubleConverter(double defaultValue,
			String defaultStrUnsetValue) {
		super(String.class, Double.class);
		this.defaultValue = defaultValue;
		this.defaultStrUnsetValue = defaultStrUnsetValue;
	}

	public StringToDefaultDoubleConverter(double defaultValue) {
		this(defaultValue, "");
	}

	@Override
	public Object convert(Object fromObject) {
		// The input must be a non-null String, since this check sits outside the try.
		if (((String) fromObject).equals(defaultStrUnsetValue)) {
			return defaultValue;
		} else {
			try {
				return Double.parseDouble(((String) fromObject));
			} catch (Exception ex) {
				// Any parse failure is rethrown as a NumberFormatException that quotes the text,
				// e.g. 'abc' is an illegal value for a number.
				throw new NumberFormatException("'" + fromObject
						+ "' is an illegal value for a number");
			}
		}
	}
}
