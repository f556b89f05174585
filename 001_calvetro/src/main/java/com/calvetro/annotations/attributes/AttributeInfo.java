/*
 * Holds metadata for one attribute name: whether every value seen so far is numeric, and the
 * converters to use, chosen by the runtime class of a value.
 */
package com.calvetro.annotations.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.math.NumberUtils;

public class AttributeInfo {

	private String name;
	private Class<?> clazzType = null;
	private AttributeHandler<?> handler = null;
	private HashMap<String, AttributeConverter<?, ?>> handlers = new LinkedHashMap<String, AttributeConverter<?, ?>>();
	/**
	 * Starts true and can only turn false, so a single non-numeric value marks the attribute
	 * non-numeric for good.
	 */
	boolean isNumeric = true;

	public AttributeInfo(String name) {
		this.name = name;
		handler = new StringAttributeHandler();
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public void updateInfo(Object att) {
		if (att == null) {
			return;
		}
		if (isNumeric) {
			if (att instanceof String) {
				// Strings such as "12" or "-3.5" keep the flag, while "abc" clears it.
				isNumeric = NumberUtils.isNumber((String) att);
			} else {
				isNumeric = (att instanceof Number) ? true : false;
			}
		}

	}

	public AttributeConverter<?, ?> getHandler(Object value) {
		if (value != null) {
			// A value whose class has no converter gets null here, not the default converter.
			return handlers.get(value.getClass().getName());
		}
		// The default converter is stored under a null key, which the map permits.
		return handlers.get(null);
	}

	public void setAttributeHandler(AttributeConverter<?, ?> att) {
		handlers.put(att.getFrom().getName(), att);
	}

	public void setDefaultAttributeHandler(AttributeConverter<?, ?> att) {
		handlers.put(att.getFrom().getName(), att);
		handlers.put(null, att);
	}

	public boolean isNumeric() {
		return isNumeric;
	}

}
