package com.calvetro.annotations.attributes;

/**
 * Parses and renders attribute values of type T.
 */
public abstract class AttributeHandler<T> {

    /**
     * Pattern {0}="{1}"; for example name ID with value g1 yields ID="g1".
     */
    public static final String ATT_FORMAT_GFF3 = "{0}=\"{1}\"";

    /**
     * Returns the attribute value unchanged.
     */
    public static String encodeAttributeValue(String s) {
	return s;
    }

    /**
     * Returns the attribute value unchanged.
     */
    public static String decodeAttributeValue(String s) {
	return s;
    }

    abstract public T getAttribute(String att);

    abstract public String getValue(Object att);

}
