/*
 * Pairs an AttributeInfo with either a string value or a raw object and renders the pair in the
 * name="value" attribute form.
 */
package com.calvetro.annotations.attributes;

import java.text.MessageFormat;

public class AttributeValue {

    AttributeInfo attInfo;
    Object attribute;
    String value = null;

    /**
     * A String argument selects this constructor by overload resolution, so only the Object
     * constructor stores a raw attribute.
     */
    public AttributeValue(AttributeInfo attInfo, String value) {
        this.attInfo = attInfo;
        this.setValue(value);
    }

    public AttributeValue(AttributeInfo attInfo, Object att) {
        this.attInfo = attInfo;
        this.setAttribute(att);
    }

    @Override
    public String toString() {
        // With name ID and value gene1 this gives ID="gene1". When the object constructor was
        // used, value is null and prints as null.
        return MessageFormat.format(AttributeHandler.ATT_FORMAT_GFF3, attInfo.getName(), getValue());
    }

    public String getValue() {
        return value;
    }

    public static void main(String[] strings) {
        String test = "this is {0} of {1} another String";
        // Prints replacement1="replacement2".
        System.out.println(MessageFormat.format(AttributeHandler.ATT_FORMAT_GFF3, "replacement1", "replacement2"));
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAttribute(Object att) {
        this.attribute = att;
    }

}
