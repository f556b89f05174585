/*
 * Builds a panel with a "Select Sequences" label and a checkbox list filled once, at construction,
 * with every name the given TimeMainComposite reports from getSequenceNames.
 */
package com.calvetro.time.dialogs;

import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SequencesSelectComposite extends Composite {
	
	TimeMainComposite callbackComposite;

	public SequencesSelectComposite(Composite parent, int style, TimeMainComposite callbackComposite) {
		super(parent, style);
		this.callbackComposite = callbackComposite;
		// Three columns, so the label and the list sit side by side in one row.
		setLayout(new GridLayout(3, false));
		Label lblTitle = new Label(this, SWT.NONE);
		lblTitle.setText("Select Sequences");
		CheckboxTableViewer myTableViewer = CheckboxTableViewer.newCheckList(this, style);
		
		for(String s : callbackComposite.getSequenceNames()) {
			myTableViewer.add(s);
		}
	}


}
