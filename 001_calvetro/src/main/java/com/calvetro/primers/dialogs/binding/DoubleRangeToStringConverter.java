package com.calvetro.primers.dialogs.binding;

import org.eclipse.core.databinding.conversion.Converter;

public class DoubleRangeToStringConverter extends Converter{

	double minValue ;
	double maxValue ;
	String defaultEmptyValue = "";
	
	public DoubleRangeToStringConverter(double minValue,double maxValue) {
		this(minValue,maxValue,"");
	}

	public DoubleRangeToStringConverter(double minValue,double maxValue,String defaultEmptyValue) {
		super(Double.class, String.class);
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.defaultEmptyValue = defaultEmptyValue ;
	}

	/**
	 * Null passes through. Values at or beyond either bound, bounds included, become the empty
	 * text: with bounds 0 and 100, both 0 and 100 become the empty text, and 50 becomes "50.0".
	 */
	@Override
	public Object convert(Object fromObject) {
		if (null == fromObject) {
			return fromObject;
		}else{
			double dvalue = ((Double) fromObject);
			if(dvalue >= maxValue || dvalue <= minValue){
				return defaultEmptyValue ;
			}else
				return fromObject.toString();
		}
	}
}
