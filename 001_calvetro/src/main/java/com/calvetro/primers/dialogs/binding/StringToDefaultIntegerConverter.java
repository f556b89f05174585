/*
 * Data-binding converter from text to Integer: one marker text, empty unless given, yields a
 * default value. Other text must parse as an int and, when a range was supplied, lie within it,
 * bounds included; failures throw IllegalArgumentException with a readable message.
 */
package com.calvetro.primers.dialogs.binding;

import org.eclipse.core.databinding.conversion.Converter;

public class StringToDefaultIntegerConverter extends
		Converter<String, Integer> {

	Integer defaultValue;
	String defaultStrUnsetValue;
	Integer minValue;
	Integer maxValue;
	boolean checkRange = false;

	public StringToDefaultIntegerConverter(Integer defaultValue,
			String defaultStrUnsetValue) {
		super(String.class, Integer.class);
		this.defaultValue = defaultValue;
		this.defaultStrUnsetValue = defaultStrUnsetValue;
	}

	/**
	 * The range constructors turn on checkRange. The plain constructors leave minValue and
	 * maxValue null, which is fine because they are read only when checkRange is true.
	 */
	public StringToDefaultIntegerConverter(Integer defaultValue,
			String defaultStrUnsetValue,Integer minValue,Integer maxValue) {
		this(defaultValue,defaultStrUnsetValue);
		this.checkRange = true ;
		this.minValue = minValue ;
		this.maxValue = maxValue ;
	}

	public StringToDefaultIntegerConverter(Integer defaultValue) {
		this(defaultValue, "");
	}

	public StringToDefaultIntegerConverter(Integer defaultValue,Integer minValue,Integer maxValue) {
		this(defaultValue, "",minValue,maxValue);
	}

	@Override
	public Integer convert(String fromObject) {
		// The default is returned without a range check: with default 0 and range 1..10, "" gives
		// 0, "12" throws the greater-than error and "abc" throws the parse error. Null input fails
		// here.
		if (fromObject.equals(defaultStrUnsetValue)) {
			return defaultValue;
		} else {
			Integer intValue ;
			try {
				intValue = Integer.parseInt(fromObject);
			} catch (Exception ex) {
				throw new IllegalArgumentException("'" + fromObject
						+ "' is an illegal value for a integer number");
			}
			if(checkRange){
				if(intValue < minValue){
					throw new IllegalArgumentException("Value can not be less than "+minValue);
				}
				if(intValue > maxValue){
					throw new IllegalArgumentException("Value can not be greater than "+maxValue);
				}
			}
			return intValue ;
		}
	}

}
