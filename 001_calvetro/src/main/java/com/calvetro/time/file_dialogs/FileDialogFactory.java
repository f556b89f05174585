/*
 * Builds SWT file dialogs set up for nucleotide or peptide FASTA, image, CSV and GFF files. Each
 * public method chooses a pair of static label and pattern arrays by comparing SWT.getPlatform()
 * with "win32" or "wpf" (the Windows tables) and otherwise uses the Unix tables. It then creates a
 * FileDialog on the given shell and style, installs the filters, start directory and overwrite
 * prompt, and may suggest a file name. The shared arrays are never modified here, and the returned
 * dialog is not opened, so the caller calls open() itself.
 */
package com.calvetro.time.file_dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * All members are static and there is no instance state, so callers use the factory methods
 * directly and may call them in any order.
 */
public class FileDialogFactory {

	/**
	 * Windows labels for nucleotide FASTA dialogs. SWT pairs label i with pattern i of
	 * nucleotideFastaFilterExtensionsWindows, so both arrays must keep the same length and order.
	 */
	private static String[] nucleotideFastaFilterNamesWindows = 
		{
			"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *fsa)",
			"Nucleic acid FASTA files (*.fna ; *.ffn)",
			"Plain text files (*.txt)",
			"All files (*.*)"
		};
	
	/**
	 * Windows labels for peptide dialogs. They differ from the nucleotide set only in the second
	 * entry, which pairs with the "*.faa" pattern.
	 */
	private static String[] peptideFastaFilterNamesWindows = 
		{
			"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)",
			"Amino acid FASTA files (*.faa)",
			"Plain text files (*.txt)",
			"All files (*.*)"
		};
	
	/**
	 * Labels for the multi-format image dialog. The order PNG, JPEG, TIFF, all files must match
	 * bitmapImageFilterExtensionsWindows.
	 */
	private static String[] bitmapImageFilterNamesWindows = 
		{
			"PNG image files (*.png)",
			"JPEG image files (*.jpg ; *.jpeg)",
			"TIFF image files (*.tif ; *.tiff)",
			"All files (*.*)"
		};
	
	/**
	 * Labels used by the PNG-only dialog and by the format-specific bitmap dialog when it falls
	 * back to PNG.
	 */
	private static String[] pngImageFilterNamesWindows =
		{
			"PNG image files (*.png)",
			"All files (*.*)"
		};
	
	private static String[] jpegImageFilterNamesWindows =
		{
			"JPEG image files (*.jpg ; *.jpeg)",
			"All files (*.*)"
		};
	
	private static String[] tiffImageFilterNamesWindows =
		{
			"TIFF image files (*.tif ; *.tiff)",
			"All files (*.*)"
		};
	
	/**
	 * CSV labels. Index 0 pairs with the CSV pattern and index 1 with the match-everything
	 * pattern.
	 */
	private static String[] csvFilterNamesWindows =
		{
			"CSV files (*.csv)",
			"All files (*.*)"
		};
	
	/**
	 * GFF labels. The paired pattern array supplies both "*.gff" and "*.gft" as the first filter.
	 */
	private static String[] gffFilterNamesWindows =
		{
			"GFF files (*.GFF)",
			"All files (*.*)"
		};
	
	/**
	 * Unix labels say "All files (*)" instead of "(*.*)" because the paired Unix pattern for that
	 * entry is a bare "*".
	 */
	private static String[] nucleotideFastaFilterNamesUnix = 
		{
			"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)",
			"Nucleic acid FASTA files (*.fna ; *.ffn)",
			"Plain text files (*.txt)",
			"All files (*)"
		};
	
	private static String[] peptideFastaFilterNamesUnix = 
		{
			"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)",
			"Amino acid FASTA files (*.faa)",
			"Plain text files (*.txt)",
			"All files (*)"
		};
	
	/**
	 * Unix labels for the multi-format image dialog, index-aligned with
	 * bitmapImageFilterExtensionsUnix.
	 */
	private static String[] bitmapImageFilterNamesUnix = 
		{
			"PNG image files (*.png)",
			"JPEG image files (*.jpg ; *.jpeg)",
			"TIFF image files (*.tif ; *.tiff)",
			"All files (*)"
		};
	
	private static String[] pngImageFilterNamesUnix =
		{
			"PNG image files (*.png)",
			"All files (*)"
		};
	
	private static String[] jpegImageFilterNamesUnix =
		{
			"JPEG image files (*.jpg ; *.jpeg)",
			"All files (*)"
		};
	
	private static String[] tiffImageFilterNamesUnix =
		{
			"TIFF image files (*.tif ; *.tiff)",
			"All files (*)"
		};
	
	/**
	 * Unix CSV labels, paired by index with csvFilterExtensionsUnix.
	 */
	private static String[] csvFilterNamesUnix =
		{
			"CSV files (*.csv)",
			"All files (*)"
		};
	/**
	 * Unix GFF labels. Index 1 pairs with the bare "*" pattern.
	 */
	private static String[] gffFilterNamesUnix =
		{
			"GFF files (*.gff)",
			"All files (*)"
		};
	
	
	
	/**
	 * Windows patterns. Several extensions share one filter when they are joined by semicolons,
	 * and the last entry "*.*" lets the user pick any file. The first entry, for example, lists
	 * four FASTA extensions under a single label.
	 */
	private static String[] nucleotideFastaFilterExtensionsWindows = 
		{
			"*.fasta;*.fa;*.seq;*.fsa", 
			"*.fna;*.ffn", 
			"*.txt", 
			"*.*"
		};
	
	private static String[] peptideFastaFilterExtensionsWindows = 
		{
			"*.fasta;*.fa;*.seq;*.fsa", 
			"*.faa", 
			"*.txt", 
			"*.*"
		};
	
	private static String[] bitmapImageFilterExtensionsWindows = 
		{
			"*.png",
			"*.jpg;*.jpeg", 
			"*.tif;*.tiff", 
			"*.*"
		};
	
	private static String[] pngImageFilterExtensionsWindows =
		{
			"*.png", 
			"*.*"
		};
	
	private static String[] jpegImageFilterExtensionsWindows =
		{
			"*.jpg;*.jpeg", 
			"*.*"
		};
	
	private static String[] tiffImageFilterExtensionsWindows =
		{
			"*.tif;*.tiff", 
			"*.*"
		};
	
	private static String[] csvFilterExtensionsWindows = 
		{
			"*.csv", 
			"*.*"
		}; 
	
	private static String[] gffFilterExtensionsWindows = 
		{
			"*.gff;*.gft", 
			"*.*"
		}; 
	
	/**
	 * Unix patterns write out upper- and lower-case spellings of each extension as separate
	 * semicolon-joined globs, so "*.FASTA" and "*.Fa" appear next to "*.fasta". The final "*"
	 * matches any name.
	 */
	private static String[] nucleotideFastaFilterExtensionsUnix = 
		{
			"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA", 
			"*.fna;*.fnA;*.fNa;*.fNA;*.Fna;*.FnA;*.FNa;*.FNA;*.ffn;*.ffN;*.fFn;*.fFN;*.Ffn;*.FfN;*.FFn;*.FFN", 
			"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", 
			"*"
		};
	
	/**
	 * Same layout as the nucleotide Unix patterns. Only index 1 differs, listing case spellings of
	 * "faa".
	 */
	private static String[] peptideFastaFilterExtensionsUnix = 
		{
			"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA", 
			"*.faa;*.faA;*.fAa;*.fAA;*.Faa;*.FaA;*.FAa;*.FAA", 
			"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", 
			"*"
		};
	
	/**
	 * Patterns for the multi-format image dialog. Entry 1 covers both "jpg" and "jpeg" spellings,
	 * and entry 2 covers both "tif" and "tiff".
	 */
	private static String[] bitmapImageFilterExtensionsUnix = 
		{
			"*.png;*.pnG;*.pNg;*.pNG;*.Png;*.PnG;*.PNg;*.PNG;", 
			"*.jpg;*.jpG;*.jPg;*.jPG;*.Jpg;*.JpG;*.JPg;*.JPG;*.jpeg;*.jpeG;*.jpEg;*.jpEG;*.jPeg;*.jPeG;*.jPEg;*.jPEG;*.Jpeg;*.JpeG;*.JpEg;*.JpEG;*.JPeg;*.JPeG;*.JPEg;*.JPEG",
			"*.tif;*.tiF;*.tIf;*.tIF;*.Tif;*.TiF;*.TIf;*.TIF;*.tiff;*.tifF;*.tiFf;*.tiFF;*.tIff;*.tIfF;*.tIFf;*.tIFF;*.Tiff;*.TifF;*.TiFf;*.TiFF;*.TIff;*.TIfF;*.TIFf;*.TIFF",
			"*"
		};
	
	private static String[] pngImageFilterExtensionsUnix =
		{
			"*.png;*.pnG;*.pNg;*.pNG;*.Png;*.PnG;*.PNg;*.PNG", 
			"*"
		};
	
	private static String[] jpegImageFilterExtensionsUnix =
		{
			"*.jpg;*.jpG;*.jPg;*.jPG;*.Jpg;*.JpG;*.JPg;*.JPG;*.jpeg;*.jpeG;*.jpEg;*.jpEG;*.jPeg;*.jPeG;*.jPEg;*.jPEG;*.Jpeg;*.JpeG;*.JpEg;*.JpEG;*.JPeg;*.JPeG;*.JPEg;*.JPEG", 
			"*"
		};
	
	private static String[] tiffImageFilterExtensionsUnix =
		{
			"*.tif;*.tiF;*.tIf;*.tIF;*.Tif;*.TiF;*.TIf;*.TIF;*.tiff;*.tifF;*.tiFf;*.tiFF;*.tIff;*.tIfF;*.tIFf;*.tIFF;*.Tiff;*.TifF;*.TiFf;*.TiFF;*.TIff;*.TIfF;*.TIFf;*.TIFF", 
			"*"
		};
	
	private static String[] csvFilterExtensionsUnix = 
		{
			"*.csv;*.csV;*.cSv;*.cSV;*.Csv;*.CsV;*.CSv;*.CSV", 
			"*"
		};
	
	/**
	 * Unlike the other Unix patterns, this one lists only the lower-case "*.gff" and "*.gft"
	 * spellings.
	 */
	private static String[] gffFilterExtensionsUnix = 
		{
			"*.gff;*.gft", 
			"*"
		};
	
	
	/**
	 * Returns an unopened dialog for nucleotide FASTA files. The style argument is passed straight
	 * to FileDialog, so the same method serves open and save dialogs.
	 */
	public static FileDialog getNucleicAcidFastaFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		String[] filterNames;
		String[] filterExtensions;
		
		// Anything other than "win32" or "wpf" takes the Unix branch, which also covers other
		// platforms.
		if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
			filterNames = nucleotideFastaFilterNamesWindows;
			filterExtensions = nucleotideFastaFilterExtensionsWindows;
		}
		else { // UNIX or MACOSX
			filterNames = nucleotideFastaFilterNamesUnix;
			filterExtensions = nucleotideFastaFilterExtensionsUnix;
		}
		
		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		// With overwrite enabled, SWT asks the user to confirm before a save dialog returns an
		// existing file.
		fileDialog.setOverwrite(true);
		fileDialog.setFilterPath(filterPath);
		// The suggested name is set only when it is non-null and not blank after trimming. Only
		// the test uses the trimmed text: "run1" becomes "run1.fasta", " run1" becomes "
		// run1.fasta", and "  " leaves the name unset.
		if (fileName != null && !(fileName.trim().equals(""))) {
			fileDialog.setFileName(fileName + ".fasta");
		}
		return fileDialog;
	}


	/**
	 * Returns a peptide FASTA dialog that works like the nucleotide method but with peptide
	 * filters.
	 */
	public static FileDialog getAminoAcidFastaFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		String[] filterNames;
		String[] filterExtensions;
		
		if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
			filterNames = peptideFastaFilterNamesWindows;
			filterExtensions = peptideFastaFilterExtensionsWindows;
		}
		else { // Unix or MACOSX
			filterNames = peptideFastaFilterNamesUnix;
			filterExtensions = peptideFastaFilterExtensionsUnix;
		}
		
		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		fileDialog.setFilterPath(filterPath);
		if (fileName != null && !(fileName.trim().equals(""))) {
			// The suggested name gets ".fasta" even though this dialog also offers a ".faa"
			// filter, so "prot" becomes "prot.fasta".
			fileDialog.setFileName(fileName + ".fasta");
		}
		return fileDialog;
	}	


	/**
	 * Returns an image dialog that offers PNG, JPEG and TIFF filters together.
	 */
	public static FileDialog getBitmapImageFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		String[] filterNames;
		String[] filterExtensions;
		
		if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
			filterNames = bitmapImageFilterNamesWindows;
			filterExtensions = bitmapImageFilterExtensionsWindows;
		}
		else { // Unix or MACOSX
			filterNames = bitmapImageFilterNamesUnix;
			filterExtensions = bitmapImageFilterExtensionsUnix;
		}
		
		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		fileDialog.setFilterPath(filterPath);
		if (fileName != null && !(fileName.trim().equals(""))) {
			// The suggested name always ends in ".png", whichever filter the user later picks.
			fileDialog.setFileName(fileName + ".png");
		}
		return fileDialog;
	}	

	/**
	 * Returns an image dialog limited to one format plus all files. The format is compared with
	 * the SWT.IMAGE_* constants, and any other value, such as SWT.IMAGE_BMP, falls through to the
	 * PNG tables.
	 */
	public static FileDialog getBitmapImageFileDialog(Shell parentShell, int style, String filterPath, String fileName, int format) {
		String[] filterNames;
		String[] filterExtensions;
		
		// Each case picks one format's arrays and then the platform variant, so exactly one
		// label/pattern pair is assigned before the shared setup that follows.
		switch (format) {
			case SWT.IMAGE_PNG:
				// PNG filter
				if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
					filterNames = pngImageFilterNamesWindows;
					filterExtensions = pngImageFilterExtensionsWindows;
				}
				else { // Unix or MACOSX
					filterNames = pngImageFilterNamesUnix;
					filterExtensions = pngImageFilterExtensionsUnix;
				}
				break;
			case SWT.IMAGE_JPEG:
				// JPEG filter
				if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
					filterNames = jpegImageFilterNamesWindows;
					filterExtensions = jpegImageFilterExtensionsWindows;
				}
				else { // Unix or MACOSX
					filterNames = jpegImageFilterNamesUnix;
					filterExtensions = jpegImageFilterExtensionsUnix;
				}
				break;
			case SWT.IMAGE_TIFF:
				// TIFF filter
				if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
					filterNames = tiffImageFilterNamesWindows;
					filterExtensions = tiffImageFilterExtensionsWindows;
				}
				else { // Unix or MACOSX
					filterNames = tiffImageFilterNamesUnix;
					filterExtensions = tiffImageFilterExtensionsUnix;
				}
				break;
			// The default case repeats the PNG case, so an unrecognized format still produces a
			// usable dialog instead of leaving the arrays unassigned.
			default:
				// PNG filter
				if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
					filterNames = pngImageFilterNamesWindows;
					filterExtensions = pngImageFilterExtensionsWindows;
				}
				else { // Unix or MACOSX
					filterNames = pngImageFilterNamesUnix;
					filterExtensions = pngImageFilterExtensionsUnix;
				}
				break;
		}
		
		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		fileDialog.setFilterPath(filterPath);
		// Unlike the other methods, this one passes fileName through unchanged, with no blank
		// check and no appended extension. The caller must supply any extension it wants.
		fileDialog.setFileName(fileName);
		return fileDialog;
	}	
	
	/**
	 * Returns a PNG-only dialog. A non-blank name such as "plot" is suggested as "plot.png".
	 */
	public static FileDialog getPNGImageFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		String[] filterNames;
		String[] filterExtensions;
		
		if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
			filterNames = pngImageFilterNamesWindows;
			filterExtensions = pngImageFilterExtensionsWindows;
		}
		else { // Unix or MACOSX
			filterNames = pngImageFilterNamesUnix;
			filterExtensions = pngImageFilterExtensionsUnix;
		}
		
		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		fileDialog.setFilterPath(filterPath);
		if (fileName != null && !(fileName.trim().equals(""))) {
			fileDialog.setFileName(fileName + ".png");
		}
		return fileDialog;
	}	

	/**
	 * Returns a JPEG-only dialog. The filter accepts both spellings, but the suggested name uses
	 * ".jpeg", so "plot" becomes "plot.jpeg".
	 */
	public static FileDialog getJPEGImageFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		String[] filterNames;
		String[] filterExtensions;
		
		if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
			filterNames = jpegImageFilterNamesWindows;
			filterExtensions = jpegImageFilterExtensionsWindows;
		}
		else { // Unix or MACOSX
			filterNames = jpegImageFilterNamesUnix;
			filterExtensions = jpegImageFilterExtensionsUnix;
		}
		
		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		fileDialog.setFilterPath(filterPath);
		if (fileName != null && !(fileName.trim().equals(""))) {
			fileDialog.setFileName(fileName + ".jpeg");
		}
		
		return fileDialog;
	}	
	
	/**
	 * Returns a TIFF-only dialog. The suggested name uses ".tiff", so "plot" becomes "plot.tiff".
	 */
	public static FileDialog getTIFFImageFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		String[] filterNames;
		String[] filterExtensions;
		
		if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
			filterNames = tiffImageFilterNamesWindows;
			filterExtensions = tiffImageFilterExtensionsWindows;
		}
		else { // Unix or MACOSX
			filterNames = tiffImageFilterNamesUnix;
			filterExtensions = tiffImageFilterExtensionsUnix;
		}
		
		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		fileDialog.setFilterPath(filterPath);
		if (fileName != null && !(fileName.trim().equals(""))) {
			fileDialog.setFileName(fileName + ".tiff");
		}
		
		return fileDialog;
	}	
	
	
	/**
	 * Returns a CSV dialog using the shared setup steps. A non-blank name such as "table" is
	 * suggested as "table.csv".
	 */
	public static FileDialog getCSVFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		
		String[] filterNames;
		String[] filterExtensions;
		
		// The Windows CSV pattern is a plain "*.csv", while the Unix pattern lists case spellings
		// such as "*.CSV".
		if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
			filterNames = csvFilterNamesWindows;
			filterExtensions = csvFilterExtensionsWindows;
		}
		else { // Unix or MACOSX
			filterNames = csvFilterNamesUnix;
			filterExtensions = csvFilterExtensionsUnix;
		}

		
		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		fileDialog.setFilterPath(filterPath);
		if (fileName != null && !(fileName.trim().equals(""))) {
			fileDialog.setFileName(fileName + ".csv");
		}
		
		return fileDialog;
	}	

	/**
	 * Returns a GFF dialog. The filter accepts "gff" and "gft" files, but a non-blank name such as
	 * "genes" is suggested as "genes.gff".
	 */
	public static FileDialog getGFFFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		
		String[] filterNames;
		String[] filterExtensions;
		
		if ((SWT.getPlatform().equals("win32")) || 	(SWT.getPlatform().equals("wpf"))) { // WINDOWS
			filterNames = gffFilterNamesWindows;
			filterExtensions = gffFilterExtensionsWindows;
		}
		else { // Unix or MACOSX
			filterNames = gffFilterNamesUnix;
			filterExtensions = gffFilterExtensionsUnix;
		}

		
		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		fileDialog.setFilterPath(filterPath);
		if (fileName != null && !(fileName.trim().equals(""))) {
			// The ".gff" suffix is added after the blank check, so a null or whitespace-only name
			// leaves the dialog without a suggested name.
			fileDialog.setFileName(fileName + ".gff");
		}
		
		return fileDialog;
	}	

	
}
