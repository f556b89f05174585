/*
 * Opens a FASTA file, chosen in a dialog or passed in, and routes it by content. An empty file
 * gets a warning, several records go to TimeEditorOpenAction, and a single record is read as DNA,
 * RNA or protein and opened through the main composite. Parsing runs in a forked, cancellable
 * progress dialog, and the reader is queried on the calling thread only after that dialog returns.
 * Checked exceptions from parsing come back wrapped in InvocationTargetException. Exceptions from
 * the later reader calls each get their own error dialog.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.editor.actions.TimeEditorOpenAction;
import com.calvetro.time.file_dialogs.FileDialogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class FileOpenFastaFileAction extends Action {
	/**
	 * Main window providing the shell, the current directory and openSequence.
	 */
	private TimeMainComposite callbackComposite;
	/**
	 * When true, a single non-empty record takes its type from the reader's detection; when false,
	 * the user always chooses.
	 */
	private boolean autodetect = true;

	public FileOpenFastaFileAction(TimeMainComposite mainComposite) {
		super("Open FASTA file...", AS_PUSH_BUTTON);
		this.callbackComposite = mainComposite;
	}

	@Override
	public void run() {
		// First figure out which directory to use
		File directory;
		// A NullPointerException from the selected tab switches to the composite's directory, as
		// in the new-sequence actions.
		try {
			directory = callbackComposite.getSelectedTabControl().getDirectory();
		} catch (NullPointerException exception) {
			directory = callbackComposite.getDirectory();
		}
		// Set the dialog properties
		FileDialog openFileDialog = FileDialogFactory.getNucleicAcidFastaFileDialog(callbackComposite.getShell(), SWT.OPEN, directory.getAbsolutePath(), null);
		// Show the dialog
		openFileDialog.open();
		// Open the file if: 1) the user selected one
		String fileName = openFileDialog.getFileName().trim();
		// An empty name after trimming means no file was chosen, so nothing is opened.
		if (!fileName.isEmpty()) {
			// Run the action if the name of a file has been selected
			File filePath = new File(openFileDialog.getFilterPath(), fileName);
			// The chosen folder becomes the composite's directory before loading, so it is kept
			// even if parsing fails.
			callbackComposite.setDirectory(filePath.getParentFile());
			run(filePath);
		}
	}

	/**
	 * The reader is created here, filled by parse() inside the runnable, then queried on this
	 * thread once progressMonitor.run has returned.
	 */
	public void run(File filePath) {
		// Handle exceptions in the main thread
		final FASTAReader fastaReader = new FASTAReader(filePath, Charset.defaultCharset());
		try {

			ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(callbackComposite.getShell());
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				public void run(IProgressMonitor progressMonitor) throws InvocationTargetException {
					try {
						// Total work is the file length in bytes cast to int, and parse receives
						// the monitor to report progress against it.
						progressMonitor.beginTask("Parsing FASTA file. Please wait...", (int) filePath.length());
						fastaReader.parse(true, progressMonitor);
					} catch (FileNotFoundException exception) {
						// Wrapping lets these checked exceptions leave run(IProgressMonitor); the
						// dialog rethrows the wrapper, which lands in the
						// InvocationTargetException catch below.
						throw new InvocationTargetException(exception);
					} catch (IOException exception) {
						throw new InvocationTargetException(exception);
					} finally {
						progressMonitor.done();
					}
				}
			};
			// Run the runnable in the progress dialog:
			progressMonitor.run(true, true, runnable);
			progressMonitor.close();

			// Handle cases of empty files or multiple record files:
			if (fastaReader.getFastaRecords().size() == 0) {
				// With zero records the user is warned and no editor opens.
				MessageDialog.openWarning(callbackComposite.getShell(), "Warning: empty file",
					"The file you selected contains no FASTA records.");
				return;
			} else if (fastaReader.getFastaRecords().size() > 1) {
				// Only the path is handed on, so the multi-record editor does not reuse the
				// records parsed here.
				new TimeEditorOpenAction(filePath.getPath()).run();
			} else {// There's only 1 FASTA record in this file
				// A single record of length 0 skips detection and goes to the manual choice below,
				// as does every record when autodetect is false.
				if (autodetect && (fastaReader.getFastaRecords().get(0).length() != 0)) {
					// Auto detection is on and the record is not empty
					if (fastaReader.isDnaFile()) {
						// Checks run in the order DNA, RNA, protein, so a record that passes more
						// than one opens as the first that matches.
						DNASequence ds = fastaReader.nextDnaSequence(false);
						callbackComposite.openSequence(new TimeSequence(ds), filePath.getParentFile(), filePath);
					} else if (fastaReader.isRnaFile()) {
						RNASequence rs = fastaReader.nextRnaSequence(false);
						callbackComposite.openSequence(new TimeSequence(rs), filePath.getParentFile(), filePath);
					} else if (fastaReader.isProteinFile()) {
						ProteinSequence ps = fastaReader.nextProteinSequence();
						callbackComposite.openSequence(new TimeSequence(ps), filePath.getParentFile(), filePath);
					} else {// Unsure about file type
						// When detection fails the user picks, and return codes 0, 1 and 2 are
						// read as DNA, RNA and protein.
						MessageDialog seqTypeDialog = ConvenienceDialogs.chooseDnaOrRnaOrAmino(callbackComposite.getShell());
						switch (seqTypeDialog.open()) {
						case 0:
							DNASequence ds = fastaReader.nextDnaSequence(false);
							callbackComposite.openSequence(new TimeSequence(ds), filePath.getParentFile(), filePath);
							break;
						case 1:
							RNASequence rs = fastaReader.nextRnaSequence(false);
							callbackComposite.openSequence(new TimeSequence(rs), filePath.getParentFile(), filePath);
							break;
						case 2:
							ProteinSequence ps = fastaReader.nextProteinSequence();
							callbackComposite.openSequence(new TimeSequence(ps), filePath.getParentFile(), filePath);
							break;
						default://In case the user closed the dialog window or clicked cancel, simply do nothing
							break;
						}
					}
				} else {// Auto detection is off or the sequence is empty
					// Same three-way choice as the undetected case above, reached without
					// consulting the reader's detection.
					MessageDialog seqTypeDialog = ConvenienceDialogs.chooseDnaOrRnaOrAmino(callbackComposite.getShell());
					switch (seqTypeDialog.open()) {
					case 0:
						DNASequence ds = fastaReader.nextDnaSequence(false);
						callbackComposite.openSequence(new TimeSequence(ds), filePath.getParentFile(), filePath);
						break;
					case 1:
						RNASequence rs = fastaReader.nextRnaSequence(false);
						callbackComposite.openSequence(new TimeSequence(rs), filePath.getParentFile(), filePath);
						break;
					case 2:
						ProteinSequence ps = fastaReader.nextProteinSequence();
						callbackComposite.openSequence(new TimeSequence(ps), filePath.getParentFile(), filePath);
						break;
					default://In case the user closed the dialog window or clicked cancel, simply do nothing
						break;
					}
					
				}
			}
		}
		catch(InterruptedException exception){}// In case user pressed cancel
		catch(InvocationTargetException exception)
		{
			// Parse failures arrive wrapped, so the title names InvocationTargetException and the
			// real exception appears as the cause.
			MessageDialog.openError(callbackComposite.getShell(),"Error: "+exception.getClass().getName(),
			String.format(
			"Cause:%n"+exception.getCause()+"%n%nMessage:%n"+exception.getMessage()+"%n%nStack trace:%n"+Arrays.deepToString(exception.getStackTrace()))
			);
		}
		catch(FileNotFoundException exception)
		{
			// Only exceptions thrown outside the runnable reach this and the following catches,
			// because those thrown inside are wrapped.
			MessageDialog.openError(callbackComposite.getShell(),"Error: File not found",
				String.format(
				"The specified file could not be found. Make sure the file was not removed while TIME was reading it.%n%nCause:%n"+exception.getCause()+"%n%nMessage:%n"+exception.getMessage()+"%n%nStack trace:%n"+Arrays.deepToString(exception.getStackTrace()))
				);
		}
		catch(IOException exception)
		{
			MessageDialog.openError(callbackComposite.getShell(),"Error: Input/Output",
				String.format(
				"There was an input/output error while reading the file. Make sure that no other program is writing to the file while TIME opens it.%n%nCause:%n"+exception.getCause()+"%n%nMessage:%n"+exception.getMessage()+"%n%nStack trace:%n"+Arrays.deepToString(exception.getStackTrace()))
				);
		}
		catch(FastaReaderNotParsedException exception)
		{
			MessageDialog.openError(callbackComposite.getShell(),"Error: Reading FASTA file",
				String.format(
				"The FASTA file has not been parsed.%n%nCause:%n"+exception.getCause()+"%n%nMessage:%n"+exception.getMessage()+"%n%nStack trace:%n"+Arrays.deepToString(exception.getStackTrace()))
				);
		}
		catch(InvalidSequenceCharacterException exception)
		{
			MessageDialog.openError(callbackComposite.getShell(),"Error: Invalid sequence data",
				String.format(
				"Invalid characters were found in the sequence block.%n%nCause:%n"+exception.getCause()+"%n%nMessage:%n"+exception.getMessage()+"%n%nStack trace:%n"+Arrays.deepToString(exception.getStackTrace()))
				);
		}
		catch(SequenceTooLongException exception)
		{
			MessageDialog.openError(callbackComposite.getShell(),"Error: Sequence too long",
				String.format(
				"Records in the file exceed the maximum allowed size (2\u00B9\u2070).%n%nCause:%n"+exception.getCause()+"%n%nMessage:%n"+exception.getMessage()+"%n%nStack trace:%n"+Arrays.deepToString(exception.getStackTrace()))
				);
		}
	}

}
