/*
 * Declares an empty public class with no fields or methods.
 */
package com.calvetro.annotations.view;

public class TableHelper {

}
