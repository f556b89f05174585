package com.calvetro.annotations.parser;

import com.calvetro.annotations.IAnnotationModel;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.dbeditor.editors.TimeSequence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.biojava.nbio.genome.parsers.gff.Location;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Reads the nine tab-separated columns shared by GFF3, GTF and AUGUSTUS files into
 * SequenceFeatures; subclasses create the model and read the attributes column.
 * <p>
 * SeqName and Source are stored as the model's indexes (addSequence / addSource), Start and End
 * as Integers, Score as Double and Phase as Integer ("." leaves them out), Strand as written.
 * Blank lines and lines starting with '#' are skipped.
 */
public abstract class AnnotationParser implements IAnnotationParser {

	/**
	 * May be null; read then adds no sequences before the file's own.
	 */
	protected final TimeEditorInput input;

	public AnnotationParser(TimeEditorInput input) {
		this.input = input;
	}

	protected abstract SequenceFeaturesModel createModel();

	/**
	 * Sets the attributes read from column 9 (never null, "" when empty or ".") on the feature.
	 */
	protected abstract void parseAttributes(SequenceFeature feature, String type, String attributes);

	/**
	 * True for a line after which no feature rows follow.
	 */
	protected boolean isEndOfFeatures(String line) {
		return false;
	}

	@Override
	public IAnnotationModel read(String path, IProgressMonitor monitor) throws IOException {
		SequenceFeaturesModel model = createModel();
		// The editor's sequences are added first, so the sequence indexes follow the FASTA order.
		if (input != null) {
			for (TimeSequence seq : input.getSequences()) {
				model.addSequence(seq.getSequenceName());
			}
		}
		readFeatures(new File(path), model, monitor);
		return model;
	}

	/**
	 * Adds one feature per row of the file to the model. Progress is counted in kilobytes read.
	 */
	protected void readFeatures(File file, SequenceFeaturesModel model, IProgressMonitor monitor) throws IOException {
		// Total work is the size in kilobytes plus one, so an empty file still has one unit. A
		// 5000-byte file gives 4 + 1 = 5. The clamp keeps the cast to int from overflowing on very
		// large files.
		monitor.beginTask("Reading " + file.getName(), (int) Math.min(Integer.MAX_VALUE, file.length() / 1024 + 1));
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			long readChars = 0;
			int lineNumber = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				// Checked before each line, so a cancel stops the read between rows and
				// monitor.done() still runs.
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				lineNumber++;
				long kb = readChars / 1024;
				// Counts chars plus one for the line break, as an estimate of bytes read. worked()
				// gets only the whole kilobytes crossed: going from 1000 to 1100 reports 1.
				readChars += line.length() + 1;
				if (readChars / 1024 > kb) {
					monitor.worked((int) (readChars / 1024 - kb));
				}
				// Checked before the '#' test, because "##FASTA" would otherwise be skipped as a
				// comment.
				if (isEndOfFeatures(line)) {
					break;
				}
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				model.add(createFeature(model, line, lineNumber));
			}
		} finally {
			monitor.done();
		}
	}

	private SequenceFeature createFeature(SequenceFeaturesModel model, String line, int lineNumber) throws IOException {
		// The limit of 9 keeps tabs inside the attributes column. A row with only 8 columns is
		// accepted and gets empty attributes.
		String[] columns = line.split("\t", 9);
		if (columns.length < 8) {
			throw new IOException("Line " + lineNumber + ": expected 9 tab-separated columns, found "
					+ columns.length);
		}
		SequenceFeature feature = new SequenceFeature(columns[2]);
		// NumberFormatException is an IllegalArgumentException. A bad Start, End, Score or Phase,
		// or any other IllegalArgumentException in this block, becomes an IOException naming the
		// line.
		try {
			feature.setSequence(model.addSequence(columns[0]));
			feature.setAttribute("Source", model.addSource(columns[1]));
			int start = Integer.parseInt(columns[3].trim());
			int end = Integer.parseInt(columns[4].trim());
			String strand = columns[6].trim();
			// Location only knows '+', '-' and '.'; an unknown strand ('?') is placed like '.'.
			char locationStrand = "+".equals(strand) || "-".equals(strand) ? strand.charAt(0) : '.';
			feature.setLocation(Location.fromBio(start, end, locationStrand));
			if (!".".equals(columns[5].trim())) {
				feature.setAttribute("Score", Double.valueOf(columns[5].trim()));
			}
			feature.setAttribute("Strand", strand);
			if (!".".equals(columns[7].trim())) {
				feature.setAttribute("Phase", Integer.valueOf(columns[7].trim()));
			}
		} catch (IllegalArgumentException e) {
			throw new IOException("Line " + lineNumber + ": " + e.getMessage(), e);
		}
		// The raw column, "." included, is kept as mAttributes. parseAttributes gets "" for ".",
		// so subclasses need not check for it.
		String attributes = columns.length > 8 ? columns[8].trim() : "";
		feature.setmAttributes(attributes);
		parseAttributes(feature, columns[2], ".".equals(attributes) ? "" : attributes);
		return feature;
	}

	/**
	 * Reads GTF-style attributes, key "value"; key "value"; ..., into the feature. Unquoted values
	 * are taken as they are; a key given several times gets the list of its values.
	 */
	@SuppressWarnings("unchecked")
	protected static void parseGTFAttributes(SequenceFeature feature, String attributes) {
		// Splitting outside quotes keeps a ';' inside a quoted value. The key runs to the first
		// space.
		for (String pair : splitOutsideQuotes(attributes, ';')) {
			pair = pair.trim();
			if (pair.isEmpty()) {
				continue;
			}
			int space = pair.indexOf(' ');
			String key = space < 0 ? pair : pair.substring(0, space);
			String value = space < 0 ? "" : pair.substring(space + 1).trim();
			// Quotes are stripped only when both ends have one. The length check keeps a single
			// '"' as it is.
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			// A repeated key turns the first String into a list and appends after that: tag "a";
			// tag "b"; tag "c"; gives [a, b, c].
			Object old = feature.getAttribute(key);
			if (old == null) {
				feature.setAttribute(key, value);
			} else if (old instanceof List) {
				((List<String>) old).add(value);
			} else {
				List<String> values = new ArrayList<String>();
				values.add(old.toString());
				values.add(value);
				feature.setAttribute(key, values);
			}
		}
	}

	/**
	 * Always returns at least one part: "a;b;" gives "a", "b" and "". A quote left open keeps the
	 * rest of the text in the last part.
	 */
	private static List<String> splitOutsideQuotes(String text, char separator) {
		List<String> parts = new ArrayList<String>();
		boolean quoted = false;
		int from = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == separator && !quoted) {
				parts.add(text.substring(from, i));
				from = i + 1;
			}
		}
		parts.add(text.substring(from));
		return parts;
	}
}
