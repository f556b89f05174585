/*
 * Passes string attribute values through, using "." for blank input so that an empty field still
 * has a value.
 */
package com.calvetro.annotations.attributes;

import com.calvetro.utils.StringUtils;

public class StringBasicAttributeHandler extends AttributeHandler<String> {

	public static final String GFF_FIELDS_DEFAULT_BLANK = ".";

	public String getAttribute(String att) {
		// Whatever StringUtils.isEmpty treats as empty becomes ".".
		if (StringUtils.isEmpty(att)) {
			att = GFF_FIELDS_DEFAULT_BLANK;
		}
		return att;
	}

	@Override
	public String getValue(Object att) {
		if (att instanceof String)
			return (String) att;
		else {
			if (att == null) {
				// Null becomes "." here, whereas StringAttributeHandler returns null.
				return GFF_FIELDS_DEFAULT_BLANK;
			} else {
				return att.toString();
			}
		}
	}
}
