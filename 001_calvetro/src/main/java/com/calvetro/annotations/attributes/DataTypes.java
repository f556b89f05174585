/*
 * Names four categories of attribute data.
 */
package com.calvetro.annotations.attributes;

public enum DataTypes {

	Discrete, Continues, Text, Cat;

}
