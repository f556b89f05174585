/*
 * Passes string attribute values through, turning an empty string into "." and other objects into
 * their toString.
 */
package com.calvetro.annotations.attributes;

public class StringAttributeHandler extends AttributeHandler<String> {

	public String getAttribute(String att) {
		// Null passes through as null.
		if (att != null && att.isEmpty()) {
			att = ".";
		}
		return att;
	}

	@Override
	public String getValue(Object att) {
		if (att instanceof String)
			return (String) att;
		else {
			if (att == null) {
				return null;
			} else {
				return att.toString();
			}
		}
	}
}
