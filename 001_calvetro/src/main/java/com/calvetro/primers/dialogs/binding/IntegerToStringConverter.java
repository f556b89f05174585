/*
 * Data-binding converter from Integer to text that shows a chosen text in place of one sentinel
 * value.
 */
package com.calvetro.primers.dialogs.binding;

import org.eclipse.core.databinding.conversion.Converter;

public class IntegerToStringConverter extends Converter<Integer, String> {

	double unsetValue;
	double maxValue;
	String defaultEmptyValue = "";

	public IntegerToStringConverter(Integer unsetValue) {
		this(unsetValue, "");
	}

	public IntegerToStringConverter(Integer unsetValue, String defaultEmptyValue) {
		super(Integer.class, String.class);
		// The sentinel is kept widened to double; every int converts to double exactly, so the
		// later comparison still behaves as int equality. A null sentinel throws here.
		this.unsetValue = unsetValue.intValue();
		this.defaultEmptyValue = defaultEmptyValue;
	}

	@Override
	public String convert(Integer fromObject) {
		if (null == fromObject) {
			return null;
		} else {
			double dvalue = fromObject.intValue();
			// With sentinel 0, 0 becomes the empty text and 7 becomes "7"; null stays null.
			if (dvalue == unsetValue) {
				return defaultEmptyValue;
			} else
				return fromObject.toString();
		}
	}
}
