package com.calvetro.annotations.parser;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.GFF3Model;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.dbeditor.editors.TimeEditorInput;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GFF3 file into a GFF3Model. Column 9 is key=value pairs separated by ';', URL-escaped,
 * a value list separated by ','; the reverse of GFFModelWriter. ID and Parent stay single Strings
 * because GFF3Model looks them up as one key. Reading stops at the ##FASTA section.
 */
public class AnnotationGFF3Parser extends AnnotationParser {

	public AnnotationGFF3Parser(TimeEditorInput input) {
		super(input);
	}

	@Override
	protected SequenceFeaturesModel createModel() {
		return new GFF3Model();
	}

	@Override
	protected boolean isEndOfFeatures(String line) {
		return line.startsWith("##FASTA");
	}

	@Override
	protected void parseAttributes(SequenceFeature feature, String type, String attributes) {
		// Empty pairs, as from a trailing ';', are skipped. A key without '=' gets the value "".
		for (String pair : attributes.split(";")) {
			pair = pair.trim();
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq).trim();
			String value = eq < 0 ? "" : pair.substring(eq + 1).trim();
			// ID and Parent stay one decoded String even when they hold commas, so Parent=t1,t2
			// gives "t1,t2". Any other value with a comma becomes a list.
			if (value.indexOf(',') < 0 || "ID".equals(key) || "Parent".equals(key)) {
				feature.setAttribute(key, decode(value));
			} else {
				List<String> values = new ArrayList<String>();
				// Splitting before decoding keeps an escaped comma (%2C) inside its item.
				for (String item : value.split(",")) {
					values.add(decode(item));
				}
				feature.setAttribute(key, values);
			}
		}
	}

	/**
	 * Undoes the %XX escapes. A '+' is a literal plus in GFF3 (the writer escapes it as %2B).
	 */
	private static String decode(String value) {
		try {
			// URLDecoder reads '+' as a space, so it is turned into %2B first. "a+b" then decodes
			// to "a+b", not "a b".
			return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8. If this is reached anyway, the value is kept
			// undecoded.
			return value;
		}
	}
}
