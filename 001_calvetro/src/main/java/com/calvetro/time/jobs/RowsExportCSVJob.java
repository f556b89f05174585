/*
 * Writes a list of string rows to a semicolon-separated text file as an Eclipse background job,
 * then reports the result in SWT dialogs. run opens the output file and, if hasHeader is set,
 * writes the first row as a header. It then passes every later row through record to build one
 * quoted line, counting each record written. Any exception posts an error dialog and marks the job
 * as failed. The finally block closes the writer and posts a dialog with the record count, even
 * after a failure. The parent composite supplies the Display and Shell that every dialog is opened
 * on.
 */
package com.calvetro.time.jobs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;

public class RowsExportCSVJob extends Job {

	static final String JOB_NAME = "CSV Export";

	/**
	 * Shared by all instances and created for the default locale; it is used only to format the
	 * record count in the final dialog.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * Each inner list is one line of fields; when hasHeader is true, element 0 is the header and
	 * is not counted as a record.
	 */
	List<List<String>> rows;
	String outFileName;
	boolean hasHeader = true;

	Composite parent;

    public RowsExportCSVJob(final Composite parent, final List<List<String>> rows, final String outFileName, final boolean hasHeader) {
		super(JOB_NAME);
		this.rows = rows;
		this.outFileName = outFileName;
		this.hasHeader = hasHeader;
        this.parent = parent;
	}

	/**
	 * Each field is written as quote + value + quote + separator, so the row ["a","b"] becomes
	 * "a";"b"; with a trailing separator.
	 */
	String clmSep = ";";
	String fieldQuate = "\"";
	String rowEnd = "\n";
	/**
	 * Counts data rows only; the header line is never added here.
	 */
	int exportedRecordsCount = 0;

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus jobStatus = Status.OK_STATUS;
		// Built once up front so that each catch block below can assign the same ERROR status.
		IStatus jobFailed = new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Export CSV Failed");

		BufferedWriter bufferedFileWriter = null;

		try {

			// FileWriter creates or truncates the file and uses the platform default charset; if
			// opening fails, the writer stays null.
			bufferedFileWriter = new BufferedWriter(new FileWriter(new File(outFileName)));
			int rowIndex = 0;

			if (hasHeader) {

				// An empty rows list makes this get throw, and the exception lands in one of the
				// catch blocks, which fails the job.
				List<String> header = rows.get(0);
				for (String headTitle : header) {
					bufferedFileWriter.append(fieldQuate + headTitle + fieldQuate + clmSep);
				}
				bufferedFileWriter.newLine();
				// Moving past index 0 keeps the header out of the data loop and out of
				// exportedRecordsCount.
				rowIndex++;
			}

			// With a header and 3 rows, indexes 1 and 2 are written and the count ends at 2;
			// without a header all 3 are written.
			for (; rowIndex < rows.size(); rowIndex++) {
				List<String> row = rows.get(rowIndex);

				bufferedFileWriter.write(record(row));
				bufferedFileWriter.newLine();
				exportedRecordsCount++;

			}

		} catch (final ArrayIndexOutOfBoundsException exception) {

            // The job runs off the UI thread, so the dialog is queued on the Display thread rather
            // than opened here; the exception is final so the Runnable can read it.
            parent.getDisplay().asyncExec(new Runnable() {

                @Override
                public void run() {
                    MessageDialog.openError(parent.getShell(),
                            "Error: " + exception.getClass().getName(),
                            "Index out of bounds when exporting to CSV file.\n" + exception.getMessage());
                }
            });
            jobStatus = jobFailed;

		} catch (final IOException exception) {

            parent.getDisplay().asyncExec(new Runnable() {

                @Override
                public void run() {
                    MessageDialog.openError(parent.getShell(),
                            "Error: " + exception.getClass().getName(),
                            "I/O exception when exporting to CSV file.\n" + exception.getMessage());
                }
            });
            jobStatus = jobFailed;

        } catch (final Exception exception) {

            parent.getDisplay().asyncExec(new Runnable() {

                @Override
                public void run() {
                    MessageDialog.openError(parent.getShell(),
                            "Error: " + exception.getClass().getName(),
                            "Exception when exporting to CSV file.\n" + exception.getMessage());
                }
            });
            jobStatus = jobFailed;

		} finally {

			// The writer is null when the FileWriter constructor threw, and then there is nothing
			// to close.
			if (bufferedFileWriter != null) {
				try {
					// A failure in flush or close only posts an error dialog; it does not change
					// jobStatus.
					bufferedFileWriter.flush();
					bufferedFileWriter.close();
				} catch (IOException exception) {

                    parent.getDisplay().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            MessageDialog.openError(parent.getShell(),
                                    "Error: " + exception.getClass().getName(),
                                    "Error closing CSV file.\n" + exception.getMessage());
                        }
                    });
				}
			}

			final StringBuilder informationDialogMessageSB = new StringBuilder();

			// Picks singular or plural wording: a count of 1 gives "1 CSV record exported."; 1500
			// gives "1,500 CSV records exported." in an English locale.
			if (exportedRecordsCount == 1) {
				informationDialogMessageSB.append(" CSV record exported.");
			} else {
				informationDialogMessageSB.append(" CSV records exported.");
			}

            parent.getDisplay().asyncExec(new Runnable() {

                @Override
                public void run() {
                    MessageDialog.openInformation(parent.getShell(), "File saved sucessfully",
                            numberFormat.format(exportedRecordsCount)
                                    + informationDialogMessageSB.toString());
                }
            });

		}

		return jobStatus;
	}

    /**
     * Builds one line without a line end; an empty row yields an empty string, and a null value is
     * written as the text null by string concatenation.
     */
    private String record(final List<String> row) {
		final StringBuilder lineSB = new StringBuilder();

		for (String value : row) {
			lineSB.append(fieldQuate + value + fieldQuate + clmSep);
		}

		return lineSB.toString();
    }
}
