package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.file_dialogs.FileDialogFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * {@link Action} self defined for exporting {@link Annotation} to a CSV file
 * 
 */
public class SequenceAnnotationsExportCsvAction extends Action
{
	/**
	 * The {@link BioSequenceSashForm} containing
	 * the {@link AnnotationList}s
	 */
	private BioSequenceSashForm bssf;

	/**
	 * One shared formatter for the default locale; with a locale that groups digits, a count of
	 * 1234 shows as "1,234".
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();

	// Count of exported records, used to build message at the end
	private int exportedRecordsCount = 0;

	/**
	 * Constructor
	 * 
	 * @param bssf
	 *            {@link BioSequenceSashForm} containing the {@link Annotation}
	 *            elements
	 */
	public SequenceAnnotationsExportCsvAction(final BioSequenceSashForm bssf)
	{
		super("Export CSV...", Action.AS_PUSH_BUTTON);
		this.bssf = bssf;
		this.setToolTipText("Save results as a CSV file");
	}

	/**
	 * Run method for this {@link Action}. Exports text to CSV format file.
	 */
	@Override
	public void run()
	{
		BioSequence bs = null;
		AnnotationsCompositeTab act = null;
		BufferedWriter bufferedFileWriter = null;
		boolean exportSucceeded = false;
		// Reset on each run so the final message counts only this export.
		this.exportedRecordsCount = 0;
		try
		{
			act = this.bssf.getAnnotationsComposite()
					.getSelectedAnnotationsTab();

			// Sequence to export
			bs = this.bssf.getSequence();
			// Get file
			String filePathFilter = (this.bssf.getFile() != null) ? this.bssf
					.getFile().getPath() : "";
			// Open csv file saving dialog
			FileDialog csvFileDialog = FileDialogFactory.getCSVFileDialog(
					this.bssf.getShell(), SWT.SAVE,
					filePathFilter, this.bssf.getSequence().getDescription()
							.trim());
			// Get selected file
			String fileName = csvFileDialog.open();

			// If file selected
			if (fileName != null && !fileName.equals(""))
			{
				// initialize FileWriter object
				File csvFile = new File(fileName);
				// FileWriter overwrites any existing file and writes in the platform's default
				// encoding.
				bufferedFileWriter = new BufferedWriter(new FileWriter(csvFile));
				// Write the first line
				bufferedFileWriter
						.append("\"Description\";\"Location\";\"Start Position\";\"End Position\";\"Length\"");
				// Write line breaker
				bufferedFileWriter.newLine();

				// For each checked annotation
				for (Annotation annotation : act.getCheckedAnnotations())
				{
					// Fields are quoted and separated by semicolons, and each line ends with a
					// trailing ";". For example, a row reads "seq|orf1";"loc";"10";"99";"90"; with
					// the real values in place of those shown.
					StringBuilder lineBuilder = new StringBuilder();

					// Now append the data on the new line
					lineBuilder
							.append(new StringBuilder().append("\"")
									.append(bs.getDescription()).append("|")
									.append(annotation.getDescription())
									.append("\";").append("\"")
									.append(annotation.getLocation())
									.append("\";").append("\"")
									.append(annotation.humanReadableStart())
									.append("\";").append("\"")
									.append(annotation.humanReadableEnd())
									.append("\";").append("\"")
									.append(annotation.getLength())
									.append("\";").toString());

					// Write to buffer and include line breaker
					bufferedFileWriter.write(lineBuilder.toString());
					// The count grows only after a line is written, so it matches the records
					// written before any failure.
					bufferedFileWriter.newLine();
					// Increase processed count
					this.exportedRecordsCount++;
				}
				exportSucceeded = true;
			} // File selected
		}
		/*
		 * Catching the ArrayIndexOutOfBoundsException
		 */
		catch (ArrayIndexOutOfBoundsException exception)
		{
			// Every failure is reported in a dialog rather than thrown, so run() itself never
			// fails.
			MessageDialog
					.openError(
							this.bssf.getShell(),
							"Error: " + exception.getClass().getName(),
							"Index out of bounds when exporting to CSV file.\n"
									+ exception.getMessage());
		}

		/*
		 * Catching the IOException
		 */
		catch (IOException exception)
		{
			MessageDialog
					.openError(
							this.bssf.getShell(),
							"Error: " + exception.getClass().getName(),
							"I/O exception when exporting to CSV file.\n"
									+ exception.getMessage());
		}

		/*
		 * Any other Exception
		 */
		catch (Exception exception)
		{
			MessageDialog
					.openError(
							this.bssf.getShell(),
							"Error: " + exception.getClass().getName(),
							"Exception when exporting to CSV file.\n"
									+ exception.getMessage());
		}
		finally
		{
			// Close FileWriter
			try
			{
				// The writer is null when the dialog was cancelled or the file could not be
				// opened.
				if (bufferedFileWriter != null)
				{
					// Flushing before closing makes sure buffered lines reach the file, and a
					// failure here gets its own error dialog.
					bufferedFileWriter.flush();
					bufferedFileWriter.close();
				}
			}
			catch (IOException exception)
			{
				exportSucceeded = false;
				MessageDialog
						.openError(
								this.bssf.getShell(),
								"Error: " + exception.getClass().getName(),
								"Error closing CSV file.\n"
										+ exception.getMessage());
			}

			// Build singular or plural message
			StringBuilder informationMessageBuilder = new StringBuilder();
			// Exactly one record takes the singular wording; zero and all other counts take the
			// plural.
			if (exportedRecordsCount == 1)
			{
				informationMessageBuilder.append(" CSV record exported.");
			}
			else
			{
				informationMessageBuilder.append(" CSV records exported.");
			}

			// This dialog sits in the finally block but appears only when the file was
			// written and closed without an error.
			if (exportSucceeded)
			{
				MessageDialog
						.openInformation(
								bssf.getShell(),
								"File saved sucessfully",
								new StringBuilder()
										.append(numberFormat
												.format(exportedRecordsCount))
										.append(informationMessageBuilder
												.toString()).toString());
			}
		}
	}
}
