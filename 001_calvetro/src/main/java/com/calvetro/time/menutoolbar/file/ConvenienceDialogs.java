/*
 * Builds ready-made SWT file dialogs and JFace message dialogs for opening and saving FASTA, CSV
 * and feature-annotation files, and for the confirmations around them. Every method returns its
 * dialog unopened, so the caller calls open() and reads the result. Each file dialog pairs a list
 * of filter labels with a parallel list of patterns, choosing Windows-style or spelled-out
 * case-variant patterns by SWT.getPlatform(), and starts in the given directory or the user home.
 * suggestSafeName calls itself, adding or raising a numeric _N suffix until the path is free. One
 * confirmation parses a FASTA file under a progress dialog, then picks its buttons from the
 * records it found.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.utils.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * All members are static and the class keeps no state, so the methods can be called in any order
 * and from any number of places.
 */
public class ConvenienceDialogs {

	/**
	 * Creates a FileDialog instance ready to show a File->Open dialog tailored to
	 * FASTA files.
	 * 
	 * @param parentShell
	 * @param filterPath  if it is a file, its parent directory is used; if it is
	 *                    neither a directory nor a file, the user home will be set
	 *                    as filter path
	 * @return
	 */
	public static FileDialog openFastaFile(Shell parentShell, String filterPath) {
		String[] fastaFilterNames;
		String[] fastaFilterExtensions;
		// The win32 and wpf platforms get short Windows-style patterns. In both branches the label
		// at index i describes the pattern at index i, so the two arrays must keep the same length
		// and order.
		if (SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf")) {

			fastaFilterNames = new String[] { "Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)",
					"Nucleic acid FASTA files (*.fna ; *.ffn)", "Amino acid FASTA files (*.faa)",
					"Plain text files (*.txt)", "All files (*.*)" };

			fastaFilterExtensions = new String[] { "*.fasta;*.fa;*.seq;*.fsa", "*.fna;*.ffn", "*.faa", "*.txt", "*.*" };
		} else {
			fastaFilterNames = new String[] {
					"Generic FASTA files (" + "*.fasta" + " ; " + "*.fa" + " ; " + "*.seq" + " ; " + "*.fsa" + ")",
					"Nucleic acid FASTA files (" + "*.fna" + " ; " + "*.ffn" + ")",
					"Amino acid FASTA files (" + "*.faa" + ")", "Plain text files (" + "*.txt" + ")",
					"All files (*)" };

			// Other platforms list every upper/lower-case spelling of each extension so that any
			// capitalisation is matched: fasta has 5 letters, giving 2^5 = 32 spellings, fa gives
			// 4, and seq and fsa give 8 each. The final "*" shows all files.
			fastaFilterExtensions = new String[] {
					"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA",
					"*.fna;*.fnA;*.fNa;*.fNA;*.Fna;*.FnA;*.FNa;*.FNA;*.ffn;*.ffN;*.fFn;*.fFN;*.Ffn;*.FfN;*.FFn;*.FFN",
					"*.faa;*.faA;*.fAa;*.fAA;*.Faa;*.FaA;*.FAa;*.FAA",
					"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", "*" };
		}

		// new File(null) throws NullPointerException, so filterPath must not be null.
		File filterPathFile = new File(filterPath);

		// An existing directory is used as it is. An existing file is replaced by its parent
		// directory, so /data/a.fasta becomes /data. A path that exists as neither falls back to
		// the user home.
		if (!filterPathFile.isDirectory()) {
			if (filterPathFile.isFile()) {
				filterPath = filterPathFile.getParent();
			}else {
				// Set the user home.
				filterPath = System.getProperty("user.home");
			}
		}
		
		// The dialog is built but not opened. SWT's open() later returns the chosen path, or null
		// if the user cancels.
		FileDialog openFileDialog = new FileDialog(parentShell, SWT.OPEN);
		openFileDialog.setFilterNames(fastaFilterNames);
		openFileDialog.setFilterExtensions(fastaFilterExtensions);
		// The filter path is set after the directory fallback above, so the dialog never starts in
		// a path that is not a directory on disk, apart from the user home fallback.
		openFileDialog.setFilterPath(filterPath);

		return openFileDialog;
	}
	
	/**
	 * Creates a FileDialog instance ready to show a File->Open dialog tailored to
	 * FASTA files of nucleic acid sequences.
	 * 
	 * @param parentShell
	 * @return
	 */
	public static FileDialog openNucleicAcidFastaFile(Shell parentShell, String filterPath) {
		String[] fastaFilterNames;
		String[] fastaFilterExtensions;
		// Same two branches as openFastaFile without the amino-acid entry, leaving four
		// label/pattern pairs on each platform.
		if (SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf")) {

			fastaFilterNames = new String[] { "Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)",
					"Nucleic acid FASTA files (*.fna ; *.ffn)",
					 "Plain text files (*.txt)", "All files (*.*)" };

			fastaFilterExtensions = new String[] { "*.fasta;*.fa;*.seq;*.fsa", "*.fna;*.ffn", "*.txt", "*.*" };
		} else {
			fastaFilterNames = new String[] {
					"Generic FASTA files (" + "*.fasta" + " ; " + "*.fa" + " ; " + "*.seq" + " ; " + "*.fsa" + ")",
					"Nucleic acid FASTA files (" + "*.fna" + " ; " + "*.ffn" + ")",
					 "Plain text files (" + "*.txt" + ")",
					"All files (*)" };

			fastaFilterExtensions = new String[] {
					"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA",
					"*.fna;*.fnA;*.fNa;*.fNA;*.Fna;*.FnA;*.FNa;*.FNA;*.ffn;*.ffN;*.fFn;*.fFN;*.Ffn;*.FfN;*.FFn;*.FFN",
					"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", "*" };
		}
		
		// Same directory fallback as openFastaFile: keep a directory, take a file's parent,
		// otherwise use the user home.
		File filterPathFile = new File(filterPath);

		if (!filterPathFile.isDirectory()) {
			if (filterPathFile.isFile()) {
				filterPath = filterPathFile.getParent();
			}else {
				// Set the user home.
				filterPath = System.getProperty("user.home");
			}
		}
		
		FileDialog openFileDialog = new FileDialog(parentShell, SWT.OPEN);
		openFileDialog.setFilterNames(fastaFilterNames);
		openFileDialog.setFilterExtensions(fastaFilterExtensions);
		openFileDialog.setFilterPath(filterPath);
		
		return openFileDialog;
	}
	
	/**
	 * Creates a FileDialog instance ready to show a File->Open dialog tailored to
	 * FASTA files of amino acids sequences.
	 * 
	 * @param parentShell
	 * @return
	 */
	public static FileDialog openAminoAcidFastaFile(Shell parentShell, String filterPath) {
		String[] fastaFilterNames;
		String[] fastaFilterExtensions;
		// Same two branches as openFastaFile without the nucleic-acid entry, leaving four
		// label/pattern pairs on each platform.
		if (SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf")) {

			fastaFilterNames = new String[] { "Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)",
					"Amino acid FASTA files (*.faa)",
					 "Plain text files (*.txt)", "All files (*.*)" };

			fastaFilterExtensions = new String[] { "*.fasta;*.fa;*.seq;*.fsa", "*.faa", "*.txt", "*.*" };
		} else {
			fastaFilterNames = new String[] {
					"Generic FASTA files (" + "*.fasta" + " ; " + "*.fa" + " ; " + "*.seq" + " ; " + "*.fsa" + ")",
					"Amino acid FASTA files (" + "*.faa" + ")",
					 "Plain text files (" + "*.txt" + ")",
					"All files (*)" };

			fastaFilterExtensions = new String[] {
					"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA",
					"*.faa;*.faA;*.fAa;*.fAA;*.Faa;*.FaA;*.FAa;*.FAA",
					"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", "*" };
		}

		// Same directory fallback as openFastaFile: keep a directory, take a file's parent,
		// otherwise use the user home.
		File filterPathFile = new File(filterPath);

		if (!filterPathFile.isDirectory()) {
			if (filterPathFile.isFile()) {
				filterPath = filterPathFile.getParent();
			}else {
				// Set the user home.
				filterPath = System.getProperty("user.home");
			}
		}
		
		FileDialog openFileDialog = new FileDialog(parentShell, SWT.OPEN);
		openFileDialog.setFilterNames(fastaFilterNames);
		openFileDialog.setFilterExtensions(fastaFilterExtensions);
		openFileDialog.setFilterPath(filterPath);

		return openFileDialog;
	}

	/**
	 * Creates a FileDialog instance ready to show a File->Export dialog tailored to
	 * FASTA files of nucleic acid sequences.
	 * 
	 * @param parentShell
	 * @param fileDirPath
	 * @param fileName
	 * @return
	 */
	public static FileDialog saveAsNucleicAcidFasta(Shell parentShell, File fileDirPath, String fileName) {
		String[] fastaFilterNames;
		String[] fastaFilterExtensions;
		if (SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf")) {

			fastaFilterNames = new String[] { "Generic FASTA files (*.fasta ; *.fa ; *.seq ; *fsa)",
					"Nucleic acid FASTA files (*.fna ; *.ffn)", 
					 "Plain text files (*.txt)", "All files (*.*)" };

			fastaFilterExtensions = new String[] { "*.fasta;*.fa;*.seq;*.fsa", "*.fna;*.ffn",  "*.txt", "*.*" };
		} else {
			fastaFilterNames = new String[] {
					"Generic FASTA files (" + "*.fasta" + " ; " + "*.fa" + " ; " + "*.seq" + " ; " + "*.fsa" + ")",
					"Nucleic acid FASTA files (" + "*.fna" + " ; " + "*.ffn" + ")",
					"Plain text files (" + "*.txt" + ")",
					"All files (*)" };

			fastaFilterExtensions = new String[] {
					"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA",
					"*.fna;*.fnA;*.fNa;*.fNA;*.Fna;*.FnA;*.FNa;*.FNA;*.ffn;*.ffN;*.fFn;*.fFN;*.Ffn;*.FfN;*.FFn;*.FFN",
					"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", "*" };
		}
		// Appends .fasta unless the name already ends with it, so "contig" becomes "contig.fasta"
		// and "contig.fa" becomes "contig.fa.fasta". A null fileName throws NullPointerException
		// here.
		if (! fileName.endsWith(".fasta"))
			fileName = fileName + ".fasta";
		// filterPath starts as the user home and is replaced below by fileDirPath when one is
		// given. The clash check on the suggested name therefore looks in the same directory the
		// dialog opens in.
		String filterPath = System.getProperty("user.home");
		
		FileDialog saveAsFileDialog = new FileDialog(parentShell, SWT.SAVE);
		saveAsFileDialog.setFilterNames(fastaFilterNames);
		saveAsFileDialog.setFilterExtensions(fastaFilterExtensions);
		saveAsFileDialog.setFilterPath(filterPath);
		// With setOverwrite(true), the dialog asks the user to confirm when the chosen file
		// already exists.
		saveAsFileDialog.setOverwrite(true);
		// A null fileDirPath, or one with an empty path, leaves the dialog in the user home.
		if (fileDirPath != null && ! fileDirPath.getPath().equals("")) {
			saveAsFileDialog.setFilterPath(fileDirPath.getPath());
			filterPath =  fileDirPath.getPath();
		} else {
			saveAsFileDialog.setFilterPath(System.getProperty("user.home"));
		}
		
		// Propose a name that does not clash with an existing file.
		File suggestedFileName = new File(filterPath, fileName);
		// suggestSafeName needs the full path to test whether the file exists. Only the final name
		// part goes to the dialog, so if out.fasta exists in that directory the proposed name is
		// based on out_1.
		suggestedFileName = new File(ConvenienceDialogs.suggestSafeName(suggestedFileName.getPath()));
		
		saveAsFileDialog.setFileName(suggestedFileName.getName());
		
		return saveAsFileDialog;
	}

	/**
	 * If the given fileName exists as file path, then increment the number at the
	 * end of filename.
	 * @param fileName
	 * @return
	 */
	public static String suggestSafeName(String fileName) {
		// Returns fileName unchanged when nothing exists at that path. Otherwise it recurses with
		// a new candidate, so each result is either a path found not to exist or, after a parse
		// failure, the original path.
		String suggestedFileName = fileName;
		
		File selectedFile = new File(fileName);
		
		if (selectedFile.exists()) {
			String filenameNoExt = FilenameUtils.getBasename(fileName);
			String filenameExt = FilenameUtils.getExtension(fileName);
			
			// Check if the name ends with an underscore (_) followed by an Integer number.
			if (filenameNoExt.matches(".*_\\d+$")) {
				// The regex guarantees that only digits follow the last underscore, so lastIndexOf
				// finds the underscore just before the suffix, even in names like a_b_3.
				int indexOf_ = filenameNoExt.lastIndexOf("_");
				try {
					// Integer.parseInt throws NumberFormatException when the digits exceed
					// Integer.MAX_VALUE, as in x_99999999999. The catch then returns the original
					// path, which still exists.
					int number = Integer.parseInt(filenameNoExt.substring(indexOf_ + 1, filenameNoExt.length()));
					number++;
					
					// The parent directory is kept, and the extension returned by FilenameUtils is
					// appended right after the new number, with no separator added here.
					suggestedFileName = new File(selectedFile.getParent(), filenameNoExt.substring(0, indexOf_) + "_" + number + filenameExt).getPath();
					return suggestSafeName(suggestedFileName);
				}catch(Exception e) {
					return fileName;
				}
			}else {
				// A basename without a numeric suffix gets _1, so notes becomes notes_1. If that
				// also exists, the next call raises it to notes_2, and so on.
				suggestedFileName = new File(selectedFile.getParent(), filenameNoExt + "_1" + filenameExt).getPath();
				return suggestSafeName(suggestedFileName);
			}
		}else {
			return fileName;
		}
	}
	

	/**
	 * Creates a FileDialog instance ready to show a File->Export dialog tailored to
	 * FASTA files of amino acid sequences.
	 * 
	 * @param parentShell
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public static FileDialog saveAsAminoAcidFasta(Shell parentShell, File filePath, String fileName) {
		String[] fastaFilterNames;
		String[] fastaFilterExtensions;
		if (SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf")) {

			fastaFilterNames = new String[] { "Generic FASTA files (*.fasta ; *.fa ; *.seq ; *fsa)",
					"Amino acid FASTA files (*.faa)", 
					"Plain text files (*.txt)", "All files (*.*)" };

			fastaFilterExtensions = new String[] { "*.fasta;*.fa;*.seq;*.fsa", 
					"*.faa", "*.txt", "*.*" };
		} else {
			fastaFilterNames = new String[] {
					"Generic FASTA files (" + "*.fasta" + " ; " + "*.fa" + " ; " + "*.seq" + " ; " + "*.fsa" + ")",
					"Amino acid FASTA files (" + "*.faa" + ")", 
					"Plain text files (" + "*.txt" + ")",
					"All files (*)" };

			fastaFilterExtensions = new String[] {
					"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA",
					"*.faa;*.faA;*.fAa;*.fAA;*.Faa;*.FaA;*.FAa;*.FAA", 
					"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", "*" };
		}

		// The user home is only the starting directory. It is replaced below when filePath is
		// given.
		String filterPath = System.getProperty("user.home");
		
		FileDialog saveAsFileDialog = new FileDialog(parentShell, SWT.SAVE);
		saveAsFileDialog.setFilterNames(fastaFilterNames);
		saveAsFileDialog.setFilterExtensions(fastaFilterExtensions);
		saveAsFileDialog.setFilterPath(filterPath);

		// A non-empty filePath supplies both the directory and the file name, and fileName is then
		// unused. Otherwise .fasta is appended to fileName without checking its current ending,
		// and the dialog stays in the user home.
		if (filePath != null && ! filePath.getPath().equals("")) {
			saveAsFileDialog.setFilterPath(filePath.getParent());
			saveAsFileDialog.setFileName(filePath.getName());
		} else {
			saveAsFileDialog.setFileName(fileName + ".fasta");
		}

		return saveAsFileDialog;
	}

	/**
	 * Creates a FileDialog instance ready to show a File->Export dialog tailored to
	 * csv files.
	 * 
	 * @param parentShell
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public static FileDialog saveAsCsvFile(Shell parentShell, File filePath, String fileName) {
		String[] csvFilterNames;
		String[] csvFilterExtensions;
		if (SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf")) {

			csvFilterNames = new String[] { "Comma-separated values files (*.csv)",
					"Plain text files (*.txt)", "All files (*.*)" };

			csvFilterExtensions = new String[] { "*.csv", "*.txt", "*.*" };
		} else {
			csvFilterNames = new String[] { "Comma-separated values files (" + "*.csv" + ")",
					"Plain text files (" + "*.txt" + ")",
					"All files (*)" };

			// On non-Windows platforms all eight case spellings of csv (2^3) are listed, plus
			// eight of txt, and then "*" for all files.
			csvFilterExtensions = new String[] {
					"*.csv;*.csV;*.cSv;*.cSV;*.Csv;*.CsV;*.CSv;*.CSV;",
					"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", "*" };
		}

		String filterPath = System.getProperty("user.home");
		
		FileDialog saveAsFileDialog = new FileDialog(parentShell, SWT.SAVE);
		// setOverwrite(true) makes the dialog confirm before an existing file is chosen for
		// saving.
		saveAsFileDialog.setOverwrite(true);
		saveAsFileDialog.setFilterNames(csvFilterNames);
		saveAsFileDialog.setFilterExtensions(csvFilterExtensions);
		saveAsFileDialog.setFilterPath(filterPath);

		// The same rule as saveAsAminoAcidFasta applies: filePath gives the directory and name,
		// and otherwise fileName gets .csv appended and the dialog stays in the user home.
		if (filePath != null && ! filePath.getPath().equals("")) {
			saveAsFileDialog.setFilterPath(filePath.getParent());
			saveAsFileDialog.setFileName(filePath.getName());
		} else {
			saveAsFileDialog.setFileName(fileName + ".csv");
		}

		return saveAsFileDialog;
	}
	
	public static FileDialog saveAsAnnotationFile(Shell parentShell, String fileName, File dir) {
		/*
		 * Generic Feature Format (GFF), also called General Feature Format, is a
		 * file format used for describing genes and other features of DNA, RNA and
		 * protein sequences. 
		 * There are two distinct formats with this name: 
		 * (i) 	GFF2, a format used by Sanger Centre; now superseded by GTF. 
		 * (ii) GFF3, a format used in Drosophila genome development, and now canonical for
			representing genome annotations.
		 */
		String[] gffFilterNames;
		String[] gffFilterExtensions;
		// Both branches use the same two patterns and have no all-files entry, so only .gff or
		// .gtf files are listed.
		if (SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf")) {
			gffFilterNames = new String[] { "Generic Feature Format files (*.gff)",
					"Gene Transfer Format files (*.gtf)" };

			gffFilterExtensions = new String[] { "*.gff", "*.gtf" };
		} else {
			gffFilterNames = new String[] { "Generic Feature Format files (" + "*.gff" + ")",
					"Gene Transfer Format (" + "*.gtf" + ")"
					};

			gffFilterExtensions = new String[] {
					"*.gff", "*.gtf"};
		}
		
		FileDialog saveAsFileDialog = new FileDialog(parentShell, SWT.SAVE);
		saveAsFileDialog.setOverwrite(true);
		saveAsFileDialog.setFilterNames(gffFilterNames);
		saveAsFileDialog.setFilterExtensions(gffFilterExtensions);
		// A null dir, or one with an empty path, falls back to the user home.
		if (dir != null && ! dir.getPath().equals("")) {
			saveAsFileDialog.setFilterPath(dir.getPath());
		} else {
			String filterPath = System.getProperty("user.home");
			saveAsFileDialog.setFilterPath(filterPath);
		}
		
		// Names already ending in .gff, .gtf or .gff3 are kept as given. Any other name gets .gff,
		// so "genes" becomes "genes.gff".
		if (fileName.endsWith(".gff") || fileName.endsWith(".gtf") || fileName.endsWith(".gff3")) {
			saveAsFileDialog.setFileName(fileName);
		}else {
			saveAsFileDialog.setFileName(fileName + ".gff");
		}
		
		
		return saveAsFileDialog;
	}
	
	public static MessageDialog closeUnsavedConfirm(Shell parentShell, String title) {
		// open() returns the index of the pressed button: 0 is Save as..., 1 is Close without
		// saving, and 2 is Cancel. The last argument, 0, makes Save as... the default button.
		MessageDialog questionDialog = new MessageDialog(parentShell, "Warning: Unsaved changes", null,
				 "Do you want to save the changes you made to \"" + title + "\"?", 
				 MessageDialog.WARNING, new String[] {"Save as...", "Close without saving", "Cancel"}, 0);
	
		return questionDialog;
	}
	
	public static MessageDialog closeSavedConfirm(Shell parentShell, String title) {
		// The extra "Save" button takes index 1, which moves Close without saving to 2 and Cancel
		// to 3, unlike closeUnsavedConfirm.
		MessageDialog questionDialog = new MessageDialog(parentShell, "Warning: Unsaved changes", null,
				 "Do you want to save the changes you made to \"" + title + "\"?", 
				 MessageDialog.WARNING, new String[] {"Save as...", "Save", "Close without saving", "Cancel"}, 0);
	
		return questionDialog;
	}
	
	public static MessageDialog openEmptyConfirm(Shell parentShell, int nHeaders) {
		// Chooses singular or plural wording: 1 gives "header", while 0 or 2 give "headers".
		String headersString = nHeaders == 1 ? "header" : "headers";
		// Button indices: 0 is Open as template (also the default), 1 is Open another file..., and
		// 2 is Cancel.
		MessageDialog questionDialog = new MessageDialog(parentShell, "Warning: No sequence data", null,
				 "The file you selected contains " + nHeaders + " " + headersString + " and no sequence data. " +
				 "You can open this file and use the headers as a template for edition.", 
				 MessageDialog.QUESTION, new String[] {"Open as template", "Open another file...", "Cancel"}, 0);
	
		return questionDialog;
	}
	
	public static MessageDialog chooseDnaOrRnaOrAmino(Shell parentShell) {
		// open() returns 0 for DNA, 1 for RNA and 2 for amino acids. DNA is the default button.
		MessageDialog questionDialog = new MessageDialog(parentShell, "Warning: Unable to detect sequence type", null,
				 "How would you like to open this sequence?", 
				 MessageDialog.QUESTION, new String[] {"As DNA", "As RNA", "As amino acids"}, 0);
	
		return questionDialog;
	}
	
	/**
	 * Parses an existing FASTA file and builds the dialog asking the user what to do with it.
	 * @param parentShell
	 * @return a dialog whose buttons depend on the contents of the file
	 * @throws FileNotFoundException 
	 * @throws InterruptedException 
	 * @throws InvocationTargetException 
	 */
	public static MessageDialog confirmDialogFastaFileExists(Shell parentShell, 
			String sequenceDescription, String fileName) 
			throws FileNotFoundException, IOException, FastaReaderNotParsedException, InvocationTargetException, InterruptedException {

		// The reader is created here and captured by the runnable, so the records it reads during
		// the progress run can be queried after run returns.
		final File filePath = new File(fileName);
		final FASTAReader far = new FASTAReader(filePath, Charset.defaultCharset());
		ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(parentShell);
	
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor progressMonitor) throws InvocationTargetException {
				// The total work is the file length in bytes cast to int. Progress is reported by
				// parse, which receives the same monitor.
				progressMonitor.beginTask("Checking file contents:", (int) filePath.length());
				try {
					far.parse(true, progressMonitor);
	
					progressMonitor.subTask("Searching for \"" + sequenceDescription + "\" in file FASTA headers.\n" +
							"This could take some time depending on the number of FASTA records in the file. Please " + 
							"wait...");
	
					progressMonitor.done();
				} catch (FileNotFoundException e) {
					// IRunnableWithProgress.run may throw only InvocationTargetException or
					// InterruptedException, so I/O failures are wrapped. The original exception is
					// kept as the cause.
					throw new InvocationTargetException(e);
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				}
			}
		};
	
		MessageDialog questionDialog = null;
		try {
			// fork=true runs the parse on a worker thread, and cancelable=true shows a Cancel
			// button. run returns only after the runnable ends, so far can be queried on the next
			// line.
			progressMonitor.run(true, true, runnable);
	
			// There are three outcomes. No records at all means the file is treated as non-FASTA
			// (Cancel 0, Replace 1). Records with no header matching sequenceDescription add
			// Append 2. A matching header also adds Update 3. Cancel is index 0 and the default in
			// all three cases.
			if (far.getFastaRecords().size() == 0) {
				questionDialog = new MessageDialog(parentShell, "Warning: File exists", null,
						 "The file you selected does not seem to be a FASTA file. Do you want to replace it?", 
						 MessageDialog.QUESTION, new String[] {"Cancel", "Replace"}, 0);
	
			} else if (far.findRecords(sequenceDescription).size() == 0) {
				questionDialog = new MessageDialog(parentShell, "Warning: File exists", null,
						 "The file you selected is a FASTA file. Do you want to replace it or append the sequence to the end of the existing file?", 
						 MessageDialog.QUESTION, new String[] {"Cancel", "Replace", "Append"}, 0);
	
			} 
			else {
				questionDialog = new MessageDialog(parentShell, "Warning: Sequence exists", null,
						 "The file you selected is a FASTA file and it already contains a record with "
						 + "the same header. Do you want"
						 + " to replace the file or update it with the new sequence?",
						 MessageDialog.QUESTION, new String[] {"Cancel", "Replace", "Append", "Update"}, 0);
			}
		} catch (InvocationTargetException e) {
			throw e;
		} catch (InterruptedException e) {
			throw e;
		}
		return questionDialog;
	}
	
	public static MessageDialog confirmDialogFastaFileExists(Shell parentShell, 
			String sequenceDescription, FASTAReader far) 
			throws FileNotFoundException, IOException, FastaReaderNotParsedException {
	
		// This overload does not parse. It queries a reader the caller has already prepared, and
		// its three outcomes and button indices are the same as those of the file-path overload.
		MessageDialog questionDialog = null;
		
		if (far.getFastaRecords().size() == 0) {
			questionDialog = new MessageDialog(parentShell, "Warning: File exists", null,
					 "The file you selected does not seem to be a FASTA file. Do you want to replace it?", 
					 MessageDialog.QUESTION, new String[] {"Cancel", "Replace"}, 0);

		} else if (far.findRecords(sequenceDescription).size() == 0) {
			questionDialog = new MessageDialog(parentShell, "Warning: File exists", null,
					 "The file you selected is a FASTA file. Do you want to replace it or append the sequence to the existing file?", 
					 MessageDialog.QUESTION, new String[] {"Cancel", "Replace", "Append"}, 0);

		} 
		else {
			questionDialog = new MessageDialog(parentShell, "Warning: Sequence exists", null,
					 "The file you selected is a FASTA file and it already contains a record with "
					 + "your sequence name. Do you want"
					 + " to replace the file or update it with the new sequence?",
					 MessageDialog.QUESTION, new String[] {"Cancel", "Replace", "Append", "Update"}, 0);
		}
		
		return questionDialog;
	}
	
	// Ask for overwrite, append, or cancel.
	public static MessageDialog appendOrReplace(Shell parentShell, String sequenceDescription, String fileName) {
		// open() returns 0 for Append (the default), 1 for Replace and 2 for Cancel. The title is
		// empty, and both strings are inserted without quotes.
		MessageDialog questionDialog = new MessageDialog(parentShell, "", null,
				 "There is a record titled " + sequenceDescription + " in the file " + fileName + ". Do you want"
				 + " to replace it?", 
				 MessageDialog.QUESTION, new String[] {"Append", "Replace", "Cancel"}, 0);
		return questionDialog;
	}
	
	// Ask for overwrite, append, or cancel.
	public static MessageDialog sequenceDescription(Shell parentShell, String sequenceDescription, String fileName) {
		// Builds the same dialog as appendOrReplace, with the same text and button indices.
		MessageDialog questionDialog = new MessageDialog(parentShell, "", null,
				 "There is a record titled " + sequenceDescription + " in the file " + fileName + ". Do you want"
				 + " to replace it?", 
				 MessageDialog.QUESTION, new String[] {"Append", "Replace", "Cancel"}, 0);
		return questionDialog;
	}

	
	public static void main(String[] argv) {
		// Each line prints whether a sample matches the suffix regex used by suggestSafeName. Only
		// "_1" and "foo_12" print true, because they alone end in an underscore followed by
		// digits.
		String regex = ".*_\\d+$";
		System.out.println("_1".matches(regex));
		System.out.println("123_45as".matches(regex));
		System.out.println("123456789".matches(regex));
		System.out.println("".matches(regex));
		System.out.println("foo_12".matches(regex));
		System.out.println("aa123bb".matches(regex));
		
		
		// Prints the sample path unchanged when no file exists there. Otherwise it prints the
		// first free _N variant in the same directory.
		System.out.println(ConvenienceDialogs.suggestSafeName("/home/exampleuser/eclipse/2019-09/eclipse/notice.html"));

	}
}
