/*
 * Shows statistics about a sequence file as caption/value rows in a two-column grid. The
 * constructor creates every caption and an empty value label, and the values stay blank until
 * setSequenceInfo is called. setSequenceInfo fills the values from a SequenceFileInfo, formatting
 * numbers with the default-locale NumberFormat. It computes the count above 1,000 bases itself
 * instead of reading it.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.utils.SequenceFileInfo;

import java.io.IOException;
import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FileInfoComposite extends Composite {
	private Label labelFileName;
	private Label labelFormat;
	private Label labelSequenceCount;
	private Label labelLineCount;
	private Label labelCharCount;
	private Label labelShortestSequence;
	private Label labelLongestSequence;
	private Label labelBelow50;
	private Label labelBelow100;
	private Label labelBelow250;
	private Label labelBelow500;
	private Label labelBelow1000;
	private Label labelAbove1000;
	/**
	 * A new instance is created on each setSequenceInfo call.
	 */
	private NumberFormat nf;
	private final String FORMAT_UNDEFINED = "Undefined";
	private final String FORMAT_FASTQ = "FASTQ";
	private final String FORMAT_FASTA = "FASTA";

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public FileInfoComposite(Composite parent, int style) {
		super(parent, style);
		// With two columns, each caption and the value label created after it form one row, so the
		// creation order below defines the pairing.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		setLayout(layout);

		Label label = new Label(this, SWT.NONE);
		label.setText("File name:");

		labelFileName = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Format:");

		labelFormat = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Sequence count:");

		labelSequenceCount = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Line count:");

		labelLineCount = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Total char count:");

		labelCharCount = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Shortest sequence length:");

		labelShortestSequence = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Longest sequence length:");

		labelLongestSequence = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Sequences between 1-50 bases:");

		labelBelow50 = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Sequences between 51-100 bases:");

		labelBelow100 = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Sequences between 101-250 bases:");

		labelBelow250 = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Sequences between 251-500 bases:");

		labelBelow500 = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Sequences between 501-1.000 bases:");

		labelBelow1000 = new Label(this, SWT.NONE);

		label = new Label(this, SWT.NONE);
		label.setText("Sequences above 1.000 bases");

		labelAbove1000 = new Label(this, SWT.NONE);
	}

	public void setSequenceInfo(SequenceFileInfo sequenceFileInfo) {
		// Uses the default locale's grouping; in an English locale, 12345 becomes "12,345".
		nf = NumberFormat.getInstance();
		labelFileName.setText(sequenceFileInfo.getInputFile().getName());

		try {
			// FASTA is tested before FASTQ. If format detection throws IOException, the format is
			// shown as undefined, like an unrecognised format, and the remaining labels are still
			// filled.
			if (sequenceFileInfo.isFASTA()) {
				labelFormat.setText(FORMAT_FASTA);
			} else if (sequenceFileInfo.isFASTQ()) {
				labelFormat.setText(FORMAT_FASTQ);
			} else {
				labelFormat.setText(FORMAT_UNDEFINED);
			}
		} catch (IOException e) {
			labelFormat.setText(FORMAT_UNDEFINED);
		}

		labelSequenceCount.setText(nf.format(sequenceFileInfo.getSequenceCount()));
		labelLineCount.setText(nf.format(sequenceFileInfo.getLineCount()));
		labelCharCount.setText(nf.format(sequenceFileInfo.getCharCount()));
		labelShortestSequence.setText(nf.format(sequenceFileInfo.getShortestSequenceLength()));
		labelLongestSequence.setText(nf.format(sequenceFileInfo.getLongestSequenceLength()));
		labelBelow50.setText(nf.format(sequenceFileInfo.getBelow50BasesCount()));
		labelBelow100.setText(nf.format(sequenceFileInfo.getBelow100BasesCount()));
		labelBelow250.setText(nf.format(sequenceFileInfo.getBelow250BasesCount()));
		labelBelow500.setText(nf.format(sequenceFileInfo.getBelow500BasesCount()));
		labelBelow1000.setText(nf.format(sequenceFileInfo.getBelow1000BasesCount()));
		
		// Derived as the sequence count minus the five range counts. For example, 100 sequences
		// with range counts 10, 20, 30, 15 and 5 give 100 − 80 = 20.
		int totalSeq= sequenceFileInfo.getSequenceCount() - sequenceFileInfo.getBelow50BasesCount()-sequenceFileInfo.getBelow100BasesCount()-sequenceFileInfo.getBelow250BasesCount()
				-sequenceFileInfo.getBelow500BasesCount()-sequenceFileInfo.getBelow1000BasesCount();
		labelAbove1000.setText(nf.format(totalSeq));
	}

}
