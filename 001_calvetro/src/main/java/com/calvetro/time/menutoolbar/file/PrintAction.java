/*
 * Prints the text lines of the selected tab's sequence view. It opens the print dialog and
 * measures the printer's page and text font to get characters per line and lines per page. It then
 * builds a separate view at that width and draws it page by page with one GC. For genetic tabs,
 * the printed view copies the on-screen strand and frame toggles. The GC and printer are disposed
 * at the end.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.javabiotoolkit.views.ProteinSequenceView;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

/**
 * Action used by TIME for printing the sequence
 * representation of the selected tab.
 * Sequence representations include genetic and protein
 * views. PrintAction shows the
 * print dialog allowing the user to choose the printer
 * and printer settings.
 * 
 * @see ProteinSequenceView
 * @see GeneticSequenceView
 *
 */
public class PrintAction extends Action
{
	/** Reference to the time editor */
	TimeEditor timeEditor;

	/**
	 * Constructor setting the time editor associated with the
	 * action, needed for the PrintAction to know what time editor
	 * sent it.
	 * 
	 * @param timeEditor The editor that sent the PrintAction
	 */
	public PrintAction(TimeEditor timeEditor)
	{
		// Run asks this editor for the composite each time it fires.
		this.timeEditor = timeEditor;
	}

	/**
	 * Prints nothing when the print dialog returns null, which it does on cancel.
	 */
	@Override
	public void run()
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		PrintDialog printDialog = new PrintDialog(callbackComposite.getShell(), SWT.NONE);

		printDialog.setText("Print");

		PrinterData printerData = printDialog.open();

		if(printerData != null)
		{
			// The job starts before measuring, and the same Printer device backs the font and GC
			// below, so sizes are in printer pixels.
			Printer printer = new Printer(printerData);
			printer.startJob("PrintJob");

			Rectangle bounds = printer.getBounds();
			Rectangle clientArea = printer.getClientArea();
			Rectangle trim = printer.computeTrim(0, 0, 0, 0);
			Point dpi = printer.getDPI();
			// Margins are one inch minus the trim offset. For example, at 600 dpi with trim.x =
			// -50, leftMargin = 600 + 50 = 650.
			int leftMargin = dpi.x - trim.x;
			int topMargin = dpi.y - trim.y;
			// Usable width takes off the trim width, the left margin and half an inch. For
			// example, 4800 - 100 - 650 - 300 = 3750.
			int width = (clientArea.width - trim.width) - leftMargin - dpi.x / 2;
			FontRegistry fontRegistry = JFaceResources.getFontRegistry();
			FontData fontData = fontRegistry.get(JFaceResources.TEXT_FONT).getFontData()[0];
			// The JFace text font's first FontData is recreated on the printer device, so its size
			// scales to printer dpi.
			Font font = new Font(printer, fontData);
			GC gc = new GC(printer);
			gc.setFont(font);

			int tempMaxCharsPerLine = width / gc.getFontMetrics().getAverageCharWidth();
			// The average-width estimate is cut by a tenth and then one more. For example, 3750 /
			// 50 = 75 gives 75 - 7 - 1 = 67 characters.
			int maxCharsPerLine = tempMaxCharsPerLine - (tempMaxCharsPerLine / 10) - 1;
			int lineSpacing = gc.getFontMetrics().getHeight() / 2;
			// Each line is budgeted as one and a half font heights. For example, height 60 with
			// spacing 30 over a 6600-pixel bounds height gives 6600 / 90 = 73 lines.
			int linesPerPage = bounds.height / (gc.getFontMetrics().getHeight() + lineSpacing);

			if (callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm)
			{
				GeneticSequenceSashForm gsf = (GeneticSequenceSashForm) callbackComposite.getSelectedTabControl();
				GeneticSequenceView gsv = (GeneticSequenceView) gsf.getView();
				// A new view is laid out at the print width, leaving the on-screen view's layout
				// unchanged.
				GeneticSequenceView gsvPrint = new GeneticSequenceView(
						gsf.getSequence(), gsf.getGeneticCode(),
						maxCharsPerLine, new NullProgressMonitor());

				// Copying the toggles makes the printed rows match the strands and frames shown on
				// screen.
				gsvPrint.setFrameF3Enabled(gsv.isFrameF3Enabled());
				gsvPrint.setFrameF2Enabled(gsv.isFrameF2Enabled());
				gsvPrint.setFrameF1Enabled(gsv.isFrameF1Enabled());
				gsvPrint.setRnaForwardEnabled(gsv.isRnaForwardEnabled());
				gsvPrint.setDnaDirectEnabled(gsv.isDnaForwardEnabled());
				gsvPrint.setDnaComplementEnabled(gsv.isDnaComplementEnabled());
				gsvPrint.setRnaComplementEnabled(gsv.isRnaComplementEnabled());
				gsvPrint.setFrameR1Enabled(gsv.isFrameR1Enabled());
				gsvPrint.setFrameR2Enabled(gsv.isFrameR2Enabled());
				gsvPrint.setFrameR3Enabled(gsv.isFrameR3Enabled());

				// The view is rebuilt after the toggles are set, so its line count reflects them.
				gsvPrint.updateView(gsf.getSequence(), gsf.getGeneticCode(), new NullProgressMonitor());

				// Integer division plus one page, with the last page taking the remainder. For
				// example, 150 lines at 73 per page gives 3 pages of 73, 73 and 4 lines.
				int pageCount = (gsvPrint.getLineCount() / linesPerPage) + 1;

				for(int i = 0; i < pageCount; i++)
				{
					int thisPageLines = linesPerPage;

					printer.startPage();

					if(i == (pageCount - 1))
						thisPageLines = gsvPrint.getLineCount() % linesPerPage;

					for(int j = 0; j < thisPageLines; j++)
					{
						String printText = gsvPrint.getLine(i * linesPerPage + j);

						gc.drawString(printText, leftMargin, topMargin + j * gc.getFontMetrics().getHeight() + lineSpacing);
					}

					printer.endPage();
				}
			}
			else if (callbackComposite.getSelectedTabControl() instanceof ProteinSequenceSashForm)
			{
				ProteinSequenceSashForm psf = (ProteinSequenceSashForm) callbackComposite.getSelectedTabControl();
				// The protein view is built at the print width straight from the tab's sequence,
				// with no toggles to copy.
				ProteinSequenceView psvPrint = new ProteinSequenceView(psf.getSequence(), maxCharsPerLine);

				// The view's text is filled here, before its line count and lines are read.
				psvPrint.updateAndTextSet();

				int pageCount = (psvPrint.getLineCount() / linesPerPage) + 1;

				for(int i = 0; i < pageCount; i++)
				{
					int thisPageLines = linesPerPage;

					printer.startPage();

					if(i == pageCount - 1)
						thisPageLines = psvPrint.getLineCount() % linesPerPage;

					for(int j = 0; j < thisPageLines; j++)
					{
						String printText = psvPrint.getLine(i * linesPerPage + j);

						gc.drawString(printText, leftMargin, topMargin + j * gc.getFontMetrics().getHeight() + lineSpacing);
					}

					printer.endPage();
				}
			}

			// The GC is disposed before the job ends, and the printer is disposed last.
			gc.dispose();

			printer.endJob();
			printer.dispose();
		}
	}
}
