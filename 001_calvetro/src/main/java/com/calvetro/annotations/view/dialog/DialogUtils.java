/*
 * Holds shared label texts and lists of candidate header names for dialogs that map columns of
 * delimited input, and uses those lists to pick combo entries automatically. Each autodetect
 * method passes one candidate list to autodetectComboItem, which selects the first matching item.
 * The getComboSelectedColumnIndex overloads then turn that selection into a column index.
 */
package com.calvetro.annotations.view.dialog;

import org.eclipse.swt.widgets.Combo;

public class DialogUtils {

	// labels
	public static final String LABEL_INPUT_FILE = "Input file: ";
	public static final String LABEL_INPUT_FOLDER = "Input folder: ";
	public static final String LABEL_INPUT_FILE_OR_FOLDER = "Input file or folder: ";

	public static final String LABEL_OUTPUT_FILE = "Output file: ";
	public static final String LABEL_OUTPUT_FOLDER = "Output folder: ";
	public static final String LABEL_OUTPUT_FILE_OR_FOLDER = "Output file or folder: ";

	public static final String LABEL_FIELD_SEPARATOR = "Field separator: ";
	public static final String LABEL_FIELD_DELIMITER = "Field delimiter: ";

	public static final String LABEL_OTHER = "Other: ";

	public static final String LABEL_QUERY = "Query: ";
	public static final String LABEL_SUBJECT = "Subject: ";
	public static final String LABEL_SCORE = "Score: ";
	public static final String LABEL_EVALUE = "E-value: ";

	/**
	 * Display choices for the separator and delimiter combos; "None", "Tab" and "Space" are words,
	 * not the characters themselves.
	 */
	public static final String[] ARRAY_SEPARATORS = { "None", ";", ":", ",", "Tab", "Space" };

	public static final String[] ARRAY_DELIMITERS = { "None", "\"", "'" };

	/**
	 * Candidate header names for autodetection. A match must equal the whole item text, ignoring
	 * case, so "query name" does not match an item "Query".
	 */
	public static final String[] ARRAY_QUERY_LABELS = { "Query", "name", "query name", "Sequence" };

	public static final String[] ARRAY_SUBJECT_LABELS = { "Subject", "Subject mapping", "hit", "description" };

	public static final String[] ARRAY_SCORE_LABELS = { "Score" };

	public static final String[] ARRAY_EVALUE_LABELS = { "evalue", "e-value", "e value", "e" };

	public static final String[] ARRAY_HSP_QUERY_LABELS = { "hsp/query", "hsp_query", "hsp-query" };

	public static final String[] ARRAY_SIMILARITY_LABELS = { "Similarity", "Sim", "Sim." };

	public static final String[] ARRAY_DEPTH_LABELS = { "depth" };

	public static final String[] ARRAY_SUBJECT_START_LABELS = { "Hit from", "hit-from", "hit_from",
			"hit start", "hit-start", "hit_start", "subject from", "subject-from", "subject_from",
			"subject start", "subject-start", "subject_start" };

	public static final String[] ARRAY_SUBJECT_END_LABELS = { "Hit to", "hit-to", "hit_to",
			"hit end", "hit-end", "hit_end", "subject to", "subject-to", "subject_to",
			"subject end", "subject-end", "subject_end" };

	public static void autodetectComboQuery(Combo combo) {

		autodetectComboItem(combo, ARRAY_QUERY_LABELS);
	}

	public static void autodetectComboSubject(Combo combo) {

		autodetectComboItem(combo, ARRAY_SUBJECT_LABELS);
	}

	public static void autodetectComboScore(Combo combo) {

		autodetectComboItem(combo, ARRAY_SCORE_LABELS);
	}

	public static void autodetectComboEvalue(Combo combo) {

		autodetectComboItem(combo, ARRAY_EVALUE_LABELS);
	}

	// selects the first item matching one of the search strings, ignoring case
	public static void autodetectComboItem(Combo combo, String[] searchStrings) {

		// Items are scanned in order and each is checked against every candidate, so the earliest
		// matching item wins whatever the candidate order; e.g. items {"Name", "Query"} with
		// ARRAY_QUERY_LABELS select index 0.
		for (int i = 0; i < combo.getItemCount(); i++) {

			String itemText = combo.getItem(i);

			for (String searchString : searchStrings) {

				if (itemText.compareToIgnoreCase(searchString) == 0) {
					combo.select(i);
					return;
				}
			}
		}
		// With no match, any earlier selection is cleared and the selection index becomes -1.
		combo.deselectAll();
	}

	public static int getComboSelectedColumnIndex(Combo combo) {

		if (combo.getSelectionIndex() == -1) {
			return -1;
		}

		return combo.getSelectionIndex();
	}

	public static int getComboSelectedColumnIndex(Combo combo, int columnPadding) {

		if (combo.getSelectionIndex() == -1) {
			return -1;
		}

		// columnPadding is added only to a real selection: selection 2 with padding 1 gives 3,
		// while no selection still gives -1.
		return combo.getSelectionIndex() + columnPadding;
	}

}
