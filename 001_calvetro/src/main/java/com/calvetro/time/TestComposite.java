/*
 * Standalone SWT demo of a two-pane SashForm whose split is changed by buttons. main builds a
 * display and shell, sizes the composite with 600×600 hints and runs the event loop until the
 * shell is disposed. The constructor places two buttons above the sash: one splits it evenly, the
 * other gives all space to the left pane. The sash field is assigned after the listeners are
 * attached, which works because the listeners only read it on a click, after construction.
 */
package com.calvetro.time;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TestComposite extends Composite {
	private SashForm sash;

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout(1, false));
		TestComposite composite = new TestComposite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		((GridData) composite.getLayoutData()).widthHint = 600;
		((GridData) composite.getLayoutData()).heightHint = 600;
		shell.open();
		// Standard SWT loop: handle pending events, otherwise sleep until one arrives; the display
		// is disposed once the shell closes.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	public TestComposite(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new GridLayout(1, false));
		
		Button b = new Button(this, SWT.NONE);
		b.setText("Hola");
		b.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Weights are relative, so {50, 50} gives each pane half of the width.
				sash.setWeights(new int[] {50, 50});
			}
		});
		
		Button b2 = new Button(this, SWT.NONE);
		b2.setText("Adiós");
		b2.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		b2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// {100, 0} gives the right pane no width, hiding it while keeping its widgets.
				sash.setWeights(new int[] {100, 0});
			}
		});
		
		sash = new SashForm(this, SWT.NONE);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		Composite composite1 = new Composite(sash, SWT.BORDER);
		composite1.setLayout(new GridLayout(1, false));
		Label label1 = new Label(composite1, SWT.NONE);
		label1.setText("Izq");
		label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		composite1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		Composite composite2 = new Composite(sash, SWT.BORDER);
		composite2.setLayout(new GridLayout(1, false));
		Label label2 = new Label(composite2, SWT.NONE);
		label2.setText("Dcha");
		label2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		composite2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Starts with the right pane collapsed, the same state the second button restores.
		sash.setWeights(new int[] {100, 0});
		sash.setSashWidth(5);
	}

}
