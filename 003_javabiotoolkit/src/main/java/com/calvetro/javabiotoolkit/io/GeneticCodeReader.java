package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.exceptions.GeneticCodeIncorrectSyntaxException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a genetic code file in the text format {@link GeneticCode#toString()} writes: the
 * description on the first line, then one line per codon holding the codon, a tab, the amino acid
 * and optionally a tab and "start" or "stop". The file is read in the platform charset, as the
 * codon editor saves it; blank codon lines are skipped.
 */
public class GeneticCodeReader {

	private static final String START_TAG = "start";

	private static final String STOP_TAG = "stop";

	private GeneticCode geneticCode;

	/**
	 * Reads and parses the whole file.
	 * 
	 * @throws GeneticCodeIncorrectSyntaxException if the file is empty, a codon line is malformed
	 *             or a codon is given twice
	 */
	public GeneticCodeReader(File file) throws IOException, GeneticCodeIncorrectSyntaxException {
		// The first line is always the description, even when blank. Only later lines are read as
		// codons.
		List<String> lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
		if (lines.isEmpty())
			throw new GeneticCodeIncorrectSyntaxException(file + " is empty");

		geneticCode = new GeneticCode();
		geneticCode.setDescription(lines.get(0));
		Set<String> codons = new HashSet<String>();
		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.trim().isEmpty())
				continue;
			// The limit of -1 keeps trailing empty fields, so "ATG<TAB>M<TAB>" has three fields
			// and fails the tag check instead of passing as two.
			String[] fields = line.split("\t", -1);
			String error = null;
			if (fields.length < 2 || fields.length > 3)
				error = "expected codon<TAB>amino acid[<TAB>start|stop]";
			else if (!isCodon(fields[0]))
				error = "\"" + fields[0] + "\" is not a codon of three DNA bases";
			else if (fields[1].length() != 1 || AminoAcid.valueOf(fields[1].charAt(0)) == null)
				error = "\"" + fields[1] + "\" is not an amino acid";
			else if (fields.length == 3 && !fields[2].equals(START_TAG) && !fields[2].equals(STOP_TAG))
				error = "\"" + fields[2] + "\" is neither " + START_TAG + " nor " + STOP_TAG;
			else if (!codons.add(fields[0].toUpperCase()))
				error = "codon " + fields[0] + " is given twice";
			if (error != null)
				throw new GeneticCodeIncorrectSyntaxException(file.getName() + ", line " + (i + 1) + ": " + error);

			// Codons are stored in upper case whatever case the file uses. The tags "start" and
			// "stop" must match exactly.
			DNASequence codon = new DNASequence(fields[0].toUpperCase());
			geneticCode.addCodon(codon, AminoAcid.valueOf(fields[1].charAt(0)));
			if (fields.length == 3 && fields[2].equals(START_TAG))
				geneticCode.addStartCodon(codon);
			else if (fields.length == 3)
				geneticCode.addStopCodon(codon);
		}
	}

	/**
	 * @return the code read from the file
	 */
	public GeneticCode geneticCode() {
		return geneticCode;
	}

	private static boolean isCodon(String text) {
		if (text.length() != 3)
			return false;
		for (int i = 0; i < text.length(); i++) {
			if (DNABase.valueOf(text.charAt(i)) == null)
				return false;
		}
		return true;
	}
}
