/*
 * Converts an attribute value of the class returned by getFrom into another form; AttributeInfo
 * stores converters under that class's name.
 */
package com.calvetro.annotations.attributes;

public interface AttributeConverter<F, T> {

	// --------------------------- CONSTANTS ---------------------------

	public static final String ATT_FORMAT_GFF3 = "{0}=\"{1}\"";

	// ------------------------ INTERFACE METHODS ------------------------

	public Class<?> getFrom();

	public Object getValue(Object att);

}
