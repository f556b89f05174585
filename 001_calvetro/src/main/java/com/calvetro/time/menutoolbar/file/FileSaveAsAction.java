/*
 * Writes the sequence of the selected tab to a FASTA file that the user picks, choosing a nucleic
 * acid or amino acid save dialog by the tab's type. For an existing file, a confirm dialog picks
 * overwrite, append or replace. Each choice runs a FASTAWriter over a FASTAReader of that file
 * inside a ProgressMonitorDialog. For a new file, the file is created first and the sequence is
 * appended to it. Worker-thread failures come back wrapped in InvocationTargetException and are
 * shown as error dialogs. The field bs is set by run before any runnable starts, and the runnables
 * read it from there.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.javabiotoolkit.io.FASTAWriter;
import com.calvetro.javabiotoolkit.text.LineSeparatorFormat;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Action for saving the sequence of the selected tab to an existing or a new
 * FASTA file. FileSaveAsAction allows also appending a DNA/RNA/protein
 * sequence to an existing FASTA file or replacing an existing sequence in a
 * FASTA file.
 * 
 * @see ConvenienceDialogs#saveAsNucleicAcidFasta(Shell, File, String)
 * @see ConvenienceDialogs#saveAsAminoAcidFasta(Shell, File, String)
 *
 */
public class FileSaveAsAction extends Action
{
	/** Reference to the time editor */
	TimeEditor timeEditor;

	/** Reference to the selected sequence in the model */
	private BioSequence bs;

	/**
	 * Public constructor setting the time editor
	 * 
	 * @param timeEditor Reference to the time editor
	 */
	public FileSaveAsAction(TimeEditor timeEditor)
	{
		// Only the editor is kept; run asks it for the composite each time, so the tab that gets
		// saved is the one selected when the action fires.
		this.timeEditor = timeEditor;
	}

	/**
	 * Does nothing unless the selected tab control is an ITimeTab, and stops after the file dialog
	 * if the user cancels it.
	 */
	@Override
	public void run()
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();

		ITimeTab selectedTabComposite = null;

		if(callbackComposite.getSelectedTabControl() instanceof ITimeTab)
		{
			selectedTabComposite = (ITimeTab) callbackComposite.getSelectedTabControl();

			FileDialog saveAsFileDialog = null;

			// The sequence goes into the field bs rather than a local, because the anonymous
			// runnables below read bs when they run on the worker thread.
			if(selectedTabComposite instanceof GeneticSequenceSashForm)
			{
				bs = ((GeneticSequenceSashForm) selectedTabComposite).getSequence();

				saveAsFileDialog = ConvenienceDialogs.saveAsNucleicAcidFasta(callbackComposite.getShell(),
						selectedTabComposite.getFile(), selectedTabComposite.getDescription());
			}
			else if(selectedTabComposite instanceof ProteinSequenceSashForm)
			{
				bs = ((ProteinSequenceSashForm) selectedTabComposite).getSequence();

				saveAsFileDialog = ConvenienceDialogs.saveAsAminoAcidFasta(callbackComposite.getShell(),
						selectedTabComposite.getFile(), selectedTabComposite.getDescription());
			}

			// FileDialog.open returns the chosen path, or null when the dialog is cancelled, which
			// ends the action.
			String fileName = saveAsFileDialog.open();

			if(fileName != null)
			{
				File filePath = new File(fileName);

				// An existing file is edited through a reader and writer over its current content;
				// a missing file takes the create-and-append path in the else branch.
				if(filePath.exists())
				{
					try
					{
						FASTAReader tempFastaReader = null;

						// The reader uses the platform default charset and line separator, and the
						// writer wraps this same reader, so both work on the chosen file.
						if(tempFastaReader == null)
							tempFastaReader = new FASTAReader(
									filePath,
									Charset.defaultCharset(),
									LineSeparatorFormat.SYSTEM_DEFAULT,
									true);

						final FASTAReader reader = tempFastaReader;
						final FASTAWriter writer = new FASTAWriter(reader);

						// The returned button index selects the switch case: 1 overwrites, 2
						// appends, 3 replaces. Any other index, such as a dismissed dialog,
						// matches no case and changes nothing.
						int confirmButtonIndex = ConvenienceDialogs.confirmDialogFastaFileExists(
								callbackComposite.getShell(), selectedTabComposite.getDescription(), fileName).open();

						switch (confirmButtonIndex)
						{
							case 1:
							{
								// Overwrite
								selectedTabComposite.setFile(filePath);

								// The old content is cleared by deleting and recreating the file;
								// if either call returns false, the block is skipped and nothing
								// is written.
								if(filePath.delete() && filePath.createNewFile())
								{
									ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(
											callbackComposite.getShell());

									IRunnableWithProgress runnable = new IRunnableWithProgress()
									{
										@Override
										public void run(IProgressMonitor progressMonitor) throws InvocationTargetException
										{
											try
											{
												// Total work is description length plus sequence
												// length, plus that sum scaled by the encoder's
												// average bytes per char. For example, a 10-char
												// description and a 90-residue sequence at 1.0 byte
												// per char give 100 + 100 = 200 units.
												progressMonitor.beginTask(
														"Saving file...",
																bs.getDescription().length() + bs.getLength()
																+ (int)((bs.getDescription().length() + bs.getLength()) *
																		reader.charset().newEncoder().averageBytesPerChar()));

												// The reader is parsed again after the file was
												// recreated, so the writer appends to the file's
												// current, now empty, state.
												reader.parse(true);

												writer.append(
														bs,
														true,
														progressMonitor);

												progressMonitor.done();
											}
											catch (FastaWriterIllegalWrapException exception)
											{
												// IRunnableWithProgress.run may only throw
												// InvocationTargetException, so every checked
												// exception is wrapped; ProgressMonitorDialog.run
												// rethrows it to the outer catch below.
												throw new InvocationTargetException(exception);
											}
											catch (FileNotFoundException exception)
											{
												throw new InvocationTargetException(exception);
											}
											catch (IOException exception)
											{
												throw new InvocationTargetException(exception);
											}
											catch (SequenceTooLongException exception)
											{
												throw new InvocationTargetException(exception);
											}
											catch (InvalidSequenceCharacterException exception)
											{
												throw new InvocationTargetException(exception);
											}
										}
									};

									// The arguments fork the runnable onto a separate thread and
									// make it cancelable. The call blocks until the runnable ends,
									// and a cancel surfaces as InterruptedException.
									progressMonitor.run(true, true, runnable);

									// Reached only when the runnable finished without throwing,
									// since any failure leaves this block through the outer
									// catches.
									callbackComposite.setStatusMessage("Sequence saved to " + reader.filePath());
								}
							}
							break;

							case 2:
							{
								// Append
								selectedTabComposite.setFile(filePath);

								ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(
										callbackComposite.getShell());

								IRunnableWithProgress runnable = new IRunnableWithProgress()
								{
									@Override
									public void run(IProgressMonitor progressMonitor) throws InvocationTargetException
									{
										try
										{
											// Append does not parse the file first, and its total
											// work counts only the characters written. For
											// example, 10 + 90 = 100 units.
											progressMonitor.beginTask(
													"Saving file...",
															bs.getDescription().length() + bs.getLength());

											writer.append(
													bs,
													true,
													progressMonitor);

											progressMonitor.done();
										}
										catch (FastaWriterIllegalWrapException exception)
										{
											throw new InvocationTargetException(exception);
										}
										catch (FileNotFoundException exception)
										{
											throw new InvocationTargetException(exception);
										}
										catch (IOException exception)
										{
											throw new InvocationTargetException(exception);
										}
										catch (SequenceTooLongException exception)
										{
											throw new InvocationTargetException(exception);
										}
										catch (InvalidSequenceCharacterException exception)
										{
											throw new InvocationTargetException(exception);
										}
									}
								};

								progressMonitor.run(true, true, runnable);

								callbackComposite.setStatusMessage("Sequence saved to " + reader.filePath());
							}
							break;

							case 3:
							{
								// Replace
								selectedTabComposite.setFile(filePath);

								ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(
										callbackComposite.getShell());

								IRunnableWithProgress runnable = new IRunnableWithProgress()
								{
									@Override
									public void run(IProgressMonitor progressMonitor) throws InvocationTargetException
									{
										try
										{
											// The cast applies to reader.filePath().length()
											// before the multiply. For example, if that length is
											// 1000, with 10 + 90 the total is 4000 + 100 = 4100
											// units.
											progressMonitor.beginTask(
													"Saving file...",
															(int) reader.filePath().length() * 4
															+ bs.getDescription().length() + bs.getLength());

											// The reader is parsed with the monitor before
											// writer.replace; an unparsed reader surfaces as
											// FastaReaderNotParsedException, which is wrapped like
											// the others.
											reader.parse(false, progressMonitor);

											writer.replace(
													bs,
													progressMonitor);

											progressMonitor.done();
										}
										catch (FastaWriterIllegalWrapException exception)
										{
											throw new InvocationTargetException(exception);
										}
										catch (FileNotFoundException exception)
										{
											throw new InvocationTargetException(exception);
										}
										catch (IOException exception)
										{
											throw new InvocationTargetException(exception);
										}
										catch (FastaReaderNotParsedException exception)
										{
											throw new InvocationTargetException(exception);
										}
										catch (FastaWriterMultipleSequenceException exception)
										{
											throw new InvocationTargetException(exception);
										}
										catch (SequenceTooLongException exception)
										{
											throw new InvocationTargetException(exception);
										}
										catch (InvalidSequenceCharacterException exception)
										{
											throw new InvocationTargetException(exception);
										}
									}
								};

								progressMonitor.run(true, true, runnable);

								callbackComposite.setStatusMessage("Sequence saved to " + reader.filePath());
							}
							break;
						}
					}
					catch (FileNotFoundException exception)
					{
						// These catches take failures from building the reader or writer and from
						// the delete/recreate step; failures inside a runnable arrive as
						// InvocationTargetException instead.
						MessageDialog.openError(callbackComposite.getShell(),
								"Error: File not found",
								"The specified file could not be found. Make sure the file was not removed while TIME was reading it.\n"
										+ exception.getMessage());
					}
					catch (IOException exception)
					{
						MessageDialog.openError(callbackComposite.getShell(),
								"Error: Input/Output",
								"There was an input/output error while reading the file. Make sure that no other program is writing to the file while TIME opens it.\n"
										+ exception.getMessage());
					}
					catch (FastaReaderNotParsedException exception)
					{
						MessageDialog.openError(callbackComposite.getShell(),
								"Error: Reading FASTA file",
								"The FASTA file has not been parsed.\n"
										+ exception.getMessage());
					}
					catch (InterruptedException e)
					{
						// Canceled. Ignore.
					}
					catch (InvocationTargetException exception)
					{
						// The title shows the wrapped cause's toString, which names the original
						// exception class.
						MessageDialog.openError(callbackComposite.getShell(),
								"Error: " + exception.getCause(),
								exception.getMessage() +
								"\n" + exception.getCause().getStackTrace());
					}
				}
				else
				{
					try
					{
						// createNewFile returns false if the file appeared after the exists check;
						// then nothing is written and no message appears.
						if(filePath.createNewFile())
						{
							selectedTabComposite.setFile(filePath);

							// The new file is read with the single-argument constructor, unlike
							// the existing-file path, which sets charset and line separator
							// explicitly.
							final FASTAReader newFastaReader = new FASTAReader(filePath);

							ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(
									callbackComposite.getShell());

							IRunnableWithProgress runnable = new IRunnableWithProgress()
							{
								@Override
								public void run(IProgressMonitor progressMonitor) throws InvocationTargetException
								{
									try
									{
										progressMonitor.beginTask(
												"Saving to new file...",
														bs.getDescription().length() + bs.getLength());

										// The writer is built inside the runnable, so its
										// construction also runs on the worker thread.
										FASTAWriter faw = new FASTAWriter(newFastaReader);

										// Unlike the existing-file branches, this append overload
										// passes 72 explicitly.
										faw.append(bs,
												72, true, progressMonitor);

										progressMonitor.done();
									}
									catch (IOException exception)
									{
										throw new InvocationTargetException(exception);
									}
									catch (SequenceTooLongException exception)
									{
										throw new InvocationTargetException(exception);
									}
									catch (InvalidSequenceCharacterException exception)
									{
										throw new InvocationTargetException(exception);
									}
								}
							};

							progressMonitor.run(true, true, runnable);

							callbackComposite.setStatusMessage("Sequence saved to " + filePath);
						}
					}
					catch (IOException exception)
					{
						// The just-created file is removed so that a failed save leaves no empty
						// file behind. If createNewFile itself threw, delete simply has nothing to
						// remove.
						filePath.delete();

						MessageDialog.openError(callbackComposite.getShell(),
								"Error: Write error",
								"Unable to create file.");
					}
					catch (InvocationTargetException exception)
					{
						// A failure inside the runnable also removes the partly written new file
						// before reporting.
						filePath.delete();
						MessageDialog.openError(callbackComposite.getShell(),
								"Error: " + exception.getCause(),
								exception.getMessage() +
								"\n" + exception.getCause().getStackTrace());
					}
					catch (InterruptedException exception)
					{
						// On the new-file path, a cancel deletes the file and opens an error
						// dialog, unlike the silent cancel on the existing-file path.
						filePath.delete();
						// A canceled operation carries no cause
						MessageDialog.openError(callbackComposite.getShell(),
								"Error: " + exception.getCause(),
								exception.getMessage() +
								"\n" + exception.getStackTrace());
					}
				}
			}
		}
	}
}
