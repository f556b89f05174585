package com.calvetro.csvUtils;

import com.calvetro.annotations.view.dialog.DialogUtils;

/**
 * Helpers for reading worksheet cells.
 */
public class WorksheetUtils {

	/**
	 * Turns a numeric cell into text that Double.parseDouble accepts, by the rules the column
	 * calls for: surrounding spaces and a trailing '%' are dropped, and in an e-value column a
	 * bare exponent such as "e-10" (as BLAST writes it) becomes "1e-10". Decimal commas must
	 * already be dots.
	 * 
	 * @param columnName
	 *            the column the cell belongs to
	 * @param value
	 *            the cell text
	 * @return the cell as a number text
	 */
	public static String parseColValueAuto(String columnName, String value) {
		// value must not be null; trimming first means "12 %" and " 12%" both reach the '%' check.
		String text = value.trim();

		if (text.endsWith("%"))
			text = text.substring(0, text.length() - 1).trim();

		// Only a leading 'e' or 'E' gets the "1", so "e-10" becomes "1e-10" while "2e-10" is left
		// alone.
		if (isEvalueColumn(columnName) && (text.startsWith("e") || text.startsWith("E")))
			text = "1" + text;

		return text;
	}

	private static boolean isEvalueColumn(String columnName) {
		for (String label : DialogUtils.ARRAY_EVALUE_LABELS) {
			// Column names compare trimmed and ignoring case; a null columnName throws.
			if (label.equalsIgnoreCase(columnName.trim()))
				return true;
		}

		return false;
	}
}
