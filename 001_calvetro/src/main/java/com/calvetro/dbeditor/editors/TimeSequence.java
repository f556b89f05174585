/*
 * Represents one FASTA entry in the editor, backed either by a record of the input's
 * FASTAFileHandler or by a BioSequence held in memory. Name and description are split from the
 * header when the object is built. The sequence itself is read from the handler only on the first
 * getBioSequence call, and length answers from whichever source is present. Renames are passed to
 * the owning TimeEditorInput so its name map follows, and reach the BioSequence either at once or
 * when it is loaded later.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class TimeSequence {

	/**
	 * The record in the handler's list; saving replaces it through updateRecord, and it is null
	 * for sequences made in memory.
	 */
	FASTAFileRecord rec;

	FASTAFileHandler fileHandler;

	TimeEditorInput input;

	BioSequence bioSequence = null;

	int recordIndex;

	String seqName;

	String seqDesc = null;

	FASTAFileHandler.FastaRecordType type;

	/**
	 * True by default, so the stored name and description are applied to a sequence when it is
	 * loaded; removeRenameEvent turns this off.
	 */
	boolean renameEvent = true;

	public TimeSequence(TimeEditorInput input, FASTAFileRecord rec) {

		this.rec = rec;
		// The input's handler must already be set, because the record type is read from it below.
		this.fileHandler = input.getFastaFileHandler();

		this.seqName = FASTAFileRecord.getSeqNameFromDesc(rec.getDescriptionSB().toString());
		this.seqDesc = FASTAFileRecord.getSeqDescFromDesc(rec.getDescriptionSB().toString());

		type = fileHandler.getRecordType();
		this.input = input;

	}

	public TimeSequence(TimeEditorInput input, String newSeqDesc, FASTAFileHandler.FastaRecordType recordType) {

		type = recordType;
		this.seqName = FASTAFileRecord.getSeqNameFromDesc(newSeqDesc);
		this.seqDesc = FASTAFileRecord.getSeqDescFromDesc(newSeqDesc);
		this.input = input;
		// Once saved the sequence has a record, read through the file's handler
		this.fileHandler = input.getFastaFileHandler();

	}

	/**
	 * This constructor takes the name and description as given, without splitting a header.
	 */
	public TimeSequence(TimeEditorInput input, String newSeqName, String newSeqDesc, FASTAFileHandler.FastaRecordType recordType) {

		type = recordType;
		this.seqName = newSeqName;
		this.seqDesc = newSeqDesc;
		this.input = input;
	}

	public TimeSequence(BioSequence bioSeq) {

		// The subclass decides the type; any other BioSequence gets Unknown.
		if (bioSeq instanceof DNASequence) {
			type = FASTAFileHandler.FastaRecordType.DNA;
		}

		else if (bioSeq instanceof RNASequence) {
			type = FASTAFileHandler.FastaRecordType.RNA;
		} else if (bioSeq instanceof ProteinSequence) {
			type = FASTAFileHandler.FastaRecordType.PROTEIN;
		} else {
			type = FASTAFileHandler.FastaRecordType.Unknown;
		}

		seqName = FASTAFileRecord.getSeqNameFromDesc(bioSeq.getDescription());
		seqDesc = FASTAFileRecord.getSeqDescFromDesc(bioSeq.getDescription());

		this.bioSequence = bioSeq;

	}

	public long length() {

		// A sequence with neither a loaded BioSequence nor a record reports 0.
		if (bioSequence == null) {
			if (rec != null) {
				return rec.length();
			}

			else {
				return 0;
			}
		} else {
			return bioSequence.getLength();
		}

	}

	public BioSequence getBioSequence() throws FileNotFoundException, IOException, InvalidSequenceCharacterException, SequenceTooLongException {

		if (bioSequence == null) {

			if (rec != null) {
				// The index is found by searching the handler's record list for this record
				// object.
				recordIndex = fileHandler.getFastaRecords().indexOf(rec);

				// Records of up to 100000 are read through the type-specific getter, and longer
				// ones only when the type is DNA, through getSequence. Other long records and the
				// Unknown type leave bioSequence null, so null is returned.
				if (rec.length() <= 100000) {
					switch (type) {
					case DNA:
						bioSequence = fileHandler.getDnaSequence(recordIndex);
						break;
					case RNA:
						bioSequence = fileHandler.getRnaSequence(recordIndex);
						break;
					case PROTEIN:
						bioSequence = fileHandler.getProteinSequence(recordIndex);
						break;

					default:
						break;
					}
				}

				else if (type == FASTAFileHandler.FastaRecordType.DNA) {
					bioSequence = fileHandler.getSequence(recordIndex);
				}

				// The stored name and description are applied to the freshly read sequence, so a
				// rename made before loading carries over.
				if (renameEvent && bioSequence != null) {
					String fullSeqDesc = seqName + " " + seqDesc;
					if (seqDesc == null || seqDesc.trim().isEmpty()) {
						fullSeqDesc = seqName;
					}
					this.bioSequence.addRenameEvent(fullSeqDesc);
				}

			} else {
				String fullSeqDesc = seqName + " " + seqDesc;
				if (seqDesc == null || seqDesc.trim().isEmpty()) {
					fullSeqDesc = seqName;
				}
				// A sequence without a record starts empty; RNA is built as a DNASequence too, and
				// for an Unknown type nothing is built and null is returned.
				if (type == FASTAFileHandler.FastaRecordType.DNA || type == FASTAFileHandler.FastaRecordType.RNA) {
					bioSequence = new DNASequence(fullSeqDesc, NucleotideSequenceDirectionality.C5_C3, "");
				} else if (type == FASTAFileHandler.FastaRecordType.PROTEIN) {
					bioSequence = new ProteinSequence(fullSeqDesc, PeptideSequenceDirectionality.N_C, "");
				}
			}

		}

		return bioSequence;

	}

	public void setBioSeq(BioSequence ps) {

		this.bioSequence = ps;

	}

	public String getSequenceName() {

		return this.seqName;
	}

	public String getSequenceDescription() {

		// Read lazily from the record; if reading fails the trace is printed and null is returned,
		// so a later call tries again.
		if (seqDesc == null) {
			if (rec == null) {
				return "";
			}
			try {
				seqDesc = FASTAFileRecord.getSeqDescFromDesc(rec.retrieveDescriptionSB().toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return seqDesc;
	}

	public void updateRecord(FASTAFileRecord rec) {

		this.rec = rec;

	}

	public void updateRecord(FASTAReader far) {

		try {
			// When several records carry the name the last one wins; with no match the record
			// stays as it was.
			for (FASTAFileRecord rec : far.getFastaRecords()) {
				if (rec.getSequenceName().equals(this.getSequenceName())) {
					this.rec = rec;
				}
			}
		} catch (FastaReaderNotParsedException e) {
			e.printStackTrace();
		}

	}

	public void addRenameEvent(String seqName) {
		// The input's map is rekeyed before seqName changes, since it looks up the old name.
		input.addRenameEvent(this.seqName, seqName);
		this.seqName = seqName;
		renameEvent = true;
		if (bioSequence != null) {
			// The header as the file gets it: a null or blank description is left out.
			this.bioSequence.addRenameEvent(getDescHeaderLine(this));
		}
	}

	public void removeRenameEvent() {
		// Also keeps a later first load from applying the stored header.
		renameEvent = false;
		if (bioSequence != null) {
			this.bioSequence.removeRenameEvent();
		}
	}

	public BioSequence getBioSequence2() {

		// Unlike getBioSequence this never reads from the file; it is null until the sequence is
		// loaded or set.
		return bioSequence;

	}

	public FASTAFileRecord getFastaRecord() {

		return rec;

	}

	public boolean readyInMem() {
		// saveToFile uses this to choose between passing the loaded sequence and passing null.
		if (bioSequence == null) {
			return false;
		}
		return true;
	}

	public static String getDescHeaderLine(TimeSequence seq) {
		// A null or blank description is skipped, so no trailing space is added.
		if (seq.seqDesc == null || seq.seqDesc.trim().isEmpty()) {
			return seq.seqName.trim();
		}
		// For name " s1 " and description " gene x" the line is "s1 gene x".
		return seq.seqName.trim() + " " + seq.seqDesc.trim();
	}

	@Override
	public String toString() {
		return this.seqName;
	}

}
