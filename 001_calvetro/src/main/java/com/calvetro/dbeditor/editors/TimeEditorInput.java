/*
 * Holds the sequences of one FASTA file for an Eclipse editor and keeps the edits made to them
 * until they are written back. loadInputFile parses the file through a FASTAFileHandler and wraps
 * each record in a TimeSequence, filling both the ordered sequences list and the name-keyed map.
 * Later calls to add, delete, rename or sort change those two collections. saveToFile writes the
 * list in its current order and then rebinds every sequence to the handler's fresh records. The
 * handler and recordType stay null until a load or save runs, or until setType is called for
 * recordType.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TimeEditorInput implements IEditorInput {

	private File sequenceFile = null;

	/**
	 * The path as given, possibly relative; equals makes it absolute before comparing.
	 */
	private String filePath;

	FASTAFileHandler fileHandler = null;

	public TimeEditorInput(File sequenceFile) {

		// A null file is refused here, so sequenceFile is non-null in every instance.
		if (sequenceFile == null) {
			throw new IllegalArgumentException("sequenceFile can not be null");
		}

		this.sequenceFile = sequenceFile;
		this.filePath = sequenceFile.getPath();

	}

	@Override
	public boolean exists() {

		return false;

	}

	@Override
	public ImageDescriptor getImageDescriptor() {

		return null;

	}

	@Override
	public String getName() {

		if (sequenceFile == null) {

			return "Sequence Editor";

		}

		else if (sequenceFile.getName().isEmpty()) {

			// A file built from an empty path, for example new File(""), has an empty name, so the
			// fixed title is used instead.
			return "Sequence Editor";

		}

		return sequenceFile.getName();

	}

	@Override
	public IPersistableElement getPersistable() {

		return null;

	}

	@Override
	public String getToolTipText() {

		return this.getName();

	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {

		return null;

	}

	@Override
	public boolean equals(Object obj) {

		// Inputs for the same file path are equal; any File[] also counts as equal, and hashCode
		// is the same constant for every instance.
		if (super.equals(obj)) {

			return true;

		}

		if (obj instanceof TimeEditorInput) {

			// Both paths are made absolute first, so a relative "a.fa" and "/work/a.fa" match when
			// the working directory is /work.
			return new File(filePath).getAbsoluteFile().equals(new File(((TimeEditorInput) obj).filePath).getAbsoluteFile());

		}

		if (obj instanceof File[]) {

			return true;

		}

		return false;

	}

	@Override
	public int hashCode() {

		return "Editor".hashCode();

	}

	public File getSequenceFile() {

		return sequenceFile;

	}

	public static TimeEditorInput createNewFastaInput(String filePath) throws IOException {
		File newFile = new File(filePath);
		// createNewFile only creates the file when it is missing, and its false result is ignored,
		// so an existing file at the path keeps its content.
		newFile.createNewFile();
		return new TimeEditorInput(newFile);
	}

	public static TimeEditorInput createInput(String dir, String filename) {
		// No file is created or checked here; the input only points at dir/filename.
		File newFile = new File(dir, filename);
		return new TimeEditorInput(newFile);
	}

	/**
	 * The type the handler reports after parsing, or the one given to setType; new empty sequences
	 * take this type.
	 */
	FASTAFileHandler.FastaRecordType recordType = null;

	public void loadInputFile(IProgressMonitor progressMonitor) throws OperationCanceledException, FileNotFoundException, IOException {
		long startMillis = System.currentTimeMillis();
		// A null monitor is replaced by a no-op one, so the reporting calls below need no null
		// checks.
		if (progressMonitor == null) {
			progressMonitor = new NullProgressMonitor();
		}
		// The work total is the file size in bytes plus 100, and the handler gets the same monitor
		// while it parses.
		progressMonitor.beginTask("Parsing FASTA file. Please wait...", (int) sequenceFile.length() + 100);

		fileHandler = FASTAFileHandler.createFastaFileHandler(sequenceFile, Charset.defaultCharset(), progressMonitor);

		int totalNumberOfSeq = fileHandler.getFastaRecords().size();
		// iIter counts records down to the next progress tick, one tick per hundredth of the
		// records. With 250 records it is 2, so worked(1) runs after every second record; with
		// fewer than 100 it is 0 and every record ticks.
		int iIter = totalNumberOfSeq / 100;

		// Records are appended to the existing list and map without clearing them first; a
		// repeated name replaces the map entry, while both sequences stay in the list.
		for (FASTAFileRecord rec : fileHandler.getFastaRecords()) {
			TimeSequence newSeq = new TimeSequence(this, rec);

			sequences.add(newSeq);
			nameToSequences.put(newSeq.getSequenceName(), newSeq);

			iIter--;
			if (iIter <= 0) {
				progressMonitor.worked(1);
				iIter = totalNumberOfSeq / 100;
			}

		}

		recordType = fileHandler.getRecordType();
		progressMonitor.done();
		long endMillis = System.currentTimeMillis();

		long diffMillis = (endMillis - startMillis);

		System.out.println("Parse Time (" + (FASTAReader.I_byteBufferSize / 1024) + "MB) " + diffMillis + "ms");

	}

	/**
	 * The list sets the display and save order; the map points from names to the same objects and
	 * keeps insertion order.
	 */
	List<TimeSequence> sequences = new ArrayList<>();
	HashMap<String, TimeSequence> nameToSequences = new LinkedHashMap<>();

	public void reloadInputFile(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException, FastaReaderNotParsedException, IllegalArgumentException, FileNotFoundException, IOException {

		List<TimeSequence> oldList = sequences;
		sequences = new ArrayList<>();

		// Rebuilds the list from the handler's current records without reading the file again. A
		// record whose name is already in the map reuses that TimeSequence, keeping its loaded
		// BioSequence and rename state, and only its record is swapped. Sequences with no matching
		// record drop out of the new list.
		for (FASTAFileRecord rec : fileHandler.getFastaRecords()) {

			if (nameToSequences.containsKey(rec.getSequenceName())) {

				TimeSequence newSeqInfo = nameToSequences.get(rec.getSequenceName());
				newSeqInfo.updateRecord(rec);
				sequences.add(newSeqInfo);
			}

			else {

				TimeSequence newSeq = new TimeSequence(this, rec);

				sequences.add(newSeq);
				nameToSequences.put(newSeq.getSequenceName(), newSeq);

			}

		}

	}

	public FASTAFileHandler getFastaFileHandler() {
		return fileHandler;
	}

	public List<TimeSequence> getSequences() {
		return sequences;
	}

	public TimeSequence getSequnce(String selection) throws FileNotFoundException, IOException, InvalidSequenceCharacterException, SequenceTooLongException, FastaReaderNotParsedException {
		// Looks up by name only; returns null for an unknown name.
		return nameToSequences.get(selection);

	}

	public void addEmptySeq(String newSeqName) {

		// Created with the input's current recordType and no record, so its BioSequence is built
		// empty on first access.
		TimeSequence newSeq = new TimeSequence(this, newSeqName, recordType);

		sequences.add(newSeq);
		nameToSequences.put(newSeq.getSequenceName(), newSeq);
		newAddedSequences.add(newSeqName);
	}

	public void addSequence(BioSequence subSeq) {
		// Built straight from the BioSequence, so it is in memory at once and has neither a record
		// nor an input.
		TimeSequence newSeq = new TimeSequence(subSeq);
		String newSeqName = newSeq.getSequenceName();
		sequences.add(newSeq);
		nameToSequences.put(newSeqName, newSeq);
		newAddedSequences.add(newSeqName);
	}

	public void setType(FASTAFileHandler.FastaRecordType type) {
		recordType = type;

	}

	public FASTAFileHandler.FastaRecordType getType() {
		return recordType;
	}

	/**
	 * These two collections are only filled in this class: the deleted sequences and the names of
	 * the added ones.
	 */
	ArrayList<TimeSequence> deletedSequences = new ArrayList<>();
	HashSet<String> newAddedSequences = new HashSet<>();

	public void deleteSequences(List<TimeSequence> seqToDel) {

		for (TimeSequence seq : seqToDel) {
			deletedSequences.add(seq);
			// Removed from the list only; the name map still holds the entry, so getSequnce still
			// finds it, while saveToFile, which walks the list, leaves it out.
			sequences.remove(seq);
		}

	}

	/**
	 * Saving from a sequence tab writes the whole input too, so the other pending changes
	 * (deleted, renamed, sorted or added records, edits in other tabs) are not lost.
	 */
	public void saveToFile(TimeSequence ds, IProgressMonitor progressMonitor) throws FileNotFoundException, OperationCanceledException, IOException, FastaWriterIllegalWrapException, FastaReaderNotParsedException, FastaWriterMultipleSequenceException,
			SequenceTooLongException, InvalidSequenceCharacterException, InvocationTargetException, IllegalArgumentException, InterruptedException {

		saveToFile(progressMonitor);

	}

	public void saveToFile(IProgressMonitor progressMonitor) throws FileNotFoundException, OperationCanceledException, IOException, FastaWriterIllegalWrapException, FastaReaderNotParsedException, FastaWriterMultipleSequenceException, SequenceTooLongException,
			InvalidSequenceCharacterException, InvocationTargetException, IllegalArgumentException, InterruptedException {

		// An input whose file was never loaded gets its handler here, created the same way as in
		// loadInputFile.
		if (fileHandler == null) {

			fileHandler = FASTAFileHandler.createFastaFileHandler(sequenceFile, Charset.defaultCharset(), progressMonitor);

		}

		List<BioSequence> seqsToSave = new ArrayList<>();
		List<String> seqsDesc = new ArrayList<>();
		List<FASTAFileRecord> records = new ArrayList<>();
		// The three lists stay index-aligned. A sequence not loaded in memory passes null together
		// with its existing record, and one held in memory passes its BioSequence.
		for (TimeSequence seq : sequences) {
			if (seq.readyInMem()) {
				seqsToSave.add(seq.getBioSequence());
			} else {
				seqsToSave.add(null);
			}
			seqsDesc.add(TimeSequence.getDescHeaderLine(seq));
			records.add(seq.getFastaRecord());
		}

		fileHandler.write(seqsDesc, seqsToSave, records, progressMonitor);

		// After writing, each sequence takes the record at its own index; the three lists above
		// were built in this same order. Sequences added before the file had a handler get it now.
		for (int i = 0; i < sequences.size(); i++) {
			TimeSequence seq = sequences.get(i);
			seq.fileHandler = fileHandler;
			seq.updateRecord(fileHandler.getFastaRecords().get(i));
		}

	}

	public void doSort(TimeEditor.SortBy sortBy, TimeEditor.SortType sortType, TimeEditor.SortDirection sortDirection) {

		// Sorts the list in place, which also changes the order the next save writes; the name map
		// keeps its own order.
		Collections.sort(this.sequences, new Comparator<TimeSequence>() {

			@Override
			public int compare(TimeSequence o1, TimeSequence o2) {

				int res = 0;

				if (sortBy == TimeEditor.SortBy.SequenceLength) {

					// Length comes from the loaded BioSequence, otherwise from the record, so
					// sorting loads no sequences.
					res = Long.compare(o1.length(), o2.length());

				}

				else {

					if (sortType == TimeEditor.SortType.Aplha) {

						res = o1.getSequenceName().compareTo(o2.getSequenceName());

					}

					else {

						res = compareAlphaNumberic(o1.getSequenceName(), o2.getSequenceName());

					}

				}

				if (sortDirection == TimeEditor.SortDirection.Descending) {
					// Negating the result reverses each of the three orderings.
					return -1 * res;

				}

				else {

					return res;

				}

			}

			// Compares the part before the last "_" alphabetically, then the suffix numerically when both parse as integers.
			private int compareAlphaNumberic(String sequenceName1, String sequenceName2) {

				String sep = "_";

				String s1_partAlpha;
				String s1_partN;

				if (sequenceName1.contains(sep)) {

					int cutPos = sequenceName1.lastIndexOf(sep);
					s1_partAlpha = sequenceName1.substring(0, cutPos);
					s1_partN = sequenceName1.substring(cutPos + 1, sequenceName1.length());

				}

				else {

					s1_partAlpha = sequenceName1;
					s1_partN = "";

				}

				String s2_partAlpha;
				String s2_partN;

				if (sequenceName2.contains(sep)) {

					int cutPos = sequenceName2.lastIndexOf(sep);
					s2_partAlpha = sequenceName2.substring(0, cutPos);
					s2_partN = sequenceName2.substring(cutPos + 1, sequenceName2.length());

				}

				else {

					s2_partAlpha = sequenceName2;
					s2_partN = "";

				}

				// With "seq_9" and "seq_10" the prefixes match and 9 < 10, so seq_9 comes first,
				// where plain compareTo puts "seq_10" first. A name without "_" has an empty
				// suffix, which fails to parse, so the suffixes are compared as strings.
				int res = s1_partAlpha.compareTo(s2_partAlpha);

				if (res == 0) {

					try {
						int n1 = Integer.parseInt(s1_partN);
						int n2 = Integer.parseInt(s2_partN);

						res = Integer.compare(n1, n2);

					} catch (Exception ex) {
						res = s1_partN.compareTo(s2_partN);
					}

				}

				return res;
			}

		});

	}

	public void addRenameEvent(String seqName, String newSeqName) {

		// Moves the entry to the new key, so in the linked map the renamed entry goes to the end;
		// the list holds the same object and needs no change.
		TimeSequence oldSeq = nameToSequences.get(seqName);
		nameToSequences.remove(seqName);
		nameToSequences.put(newSeqName, oldSeq);

	}

}
