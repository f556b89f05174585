/*
 * Data-binding converter from Double to text that shows a chosen text in place of one sentinel
 * value.
 */
package com.calvetro.primers.dialogs.binding;

import org.eclipse.core.databinding.conversion.Converter;

public class DoubleToStringConverter extends Converter<Double,String> {

	double unsetValue;
	double maxValue;
	String defaultEmptyValue = "";

	public DoubleToStringConverter(double unsetValue) {
		this(unsetValue, "");
	}

	public DoubleToStringConverter(double unsetValue, String defaultEmptyValue) {
		super(Double.class, String.class);
		this.unsetValue = unsetValue;
		this.defaultEmptyValue = defaultEmptyValue;
	}

	@Override
	public String convert(Double fromObject) {
		if (null == fromObject) {
			return null;
		} else {
			double dvalue = fromObject.doubleValue();
			// Exact equality: with unsetValue -1 and the default empty text, -1.0 becomes "" while
			// 2.5 becomes "2.5"; null stays null.
			if (dvalue == unsetValue) {
				return defaultEmptyValue;
			} else
				return fromObject.toString();
		}
	}
}
