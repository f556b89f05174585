/*
 * Shows a pair of radio buttons for choosing the FASTA or FASTQ sequence format. It preselects one
 * from an integer code given to the constructor and reports the user's choice with the same code:
 * 1 for FASTQ, 0 for FASTA.
 */
package com.calvetro.dbmanager.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A composite for selecting sequence file format
 */
public class DBManagerCompositeFormat extends Composite {

	/**
	 * Widgets
	 */
	private Button buttonFormatFasta;
	private Button buttonFormatFastq;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 * @param format
	 *            selected format initially
	 */
	public DBManagerCompositeFormat(Composite parent, int style, int format) {
		super(parent, style);

		FormLayout layout = new FormLayout();
		layout.marginHeight = 6;
		layout.marginWidth = 10;
		this.setLayout(layout);

		FormData layoutData = new FormData();
		buttonFormatFasta = new Button(this, SWT.RADIO);
		buttonFormatFasta.setText("FASTA");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		buttonFormatFasta.setLayoutData(layoutData);

		buttonFormatFastq = new Button(this, SWT.RADIO);
		buttonFormatFastq.setText("FASTQ");
		layoutData = new FormData();
		// Centering on the FASTA button keeps both labels on one row, with FASTQ placed 10 pixels
		// to its right.
		layoutData.top = new FormAttachment(buttonFormatFasta, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(buttonFormatFasta, 10);
		buttonFormatFastq.setLayoutData(layoutData);

		// 1 = FASTQ, anything else = FASTA
		if (format == 1) {
			buttonFormatFastq.setSelection(true);
		} else {
			buttonFormatFasta.setSelection(true);
		}
	}

	/**
	 * Get format selected by user
	 * 
	 * @return 1 for FASTQ, 0 for FASTA
	 */
	public int getSelectedFormat() {
		// Radio buttons that share a parent are exclusive, so checking only FASTQ is enough; any
		// other state reads as FASTA.
		if (buttonFormatFastq.getSelection()) {
			return 1;
		}
		return 0;
	}
}
