/*
 * Lets the user pick a row color from a grid of swatches, then asks the annotation viewer to check
 * rows of that color. createDialogArea builds the swatch grid, a preview of the current color and
 * a checkbox. Releasing the mouse on a swatch copies that swatch's image into the preview and its
 * RGB into rgbRow. On OK, the chosen RGB and the checkbox state go to checkByColor. The color
 * values, swatch images and label slots all come from static arrays on CustomColorDialog, matched
 * by index.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.annotations.view.IAnnotationViewer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CheckbyColorDialog extends Dialog {

	private Button buttonSelect;

	private IAnnotationViewer annotationView;

	private Label labelSelected;

	/**
	 * Color passed to checkByColor on OK. It is set to the first palette entry when the dialog
	 * area is built and replaced on each swatch click.
	 */
	private RGB rgbRow;

	/**
	 * Shared with CustomColorDialog: index i of rgbArray, imageArray and the label array all
	 * describe the same swatch.
	 */
	private RGB[] rgbArray = CustomColorDialog.rgbArray;
	private Image[] imageArray = CustomColorDialog.imageArray;

	public CheckbyColorDialog(Shell parentShell, IAnnotationViewer csvEditor) {
		super(parentShell);
		this.annotationView = csvEditor;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);

		getShell().setText("Select by color");

		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		final Composite composite = new Composite(compositeParent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		Group colorGrid = createColorGrid(composite, SWT.NONE);
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		colorGrid.setLayoutData(layoutData);

		Label labelSearch = new Label(composite, SWT.NONE);
		labelSearch.setText("Selected color:");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(colorGrid, 20);
		layoutData.left = new FormAttachment(0, 0);
		labelSearch.setLayoutData(layoutData);

		labelSelected = new Label(composite, SWT.BORDER | SWT.SHADOW_OUT);
		// The preview and rgbRow both start at index 0, so OK has a color even if no swatch is
		// clicked.
		labelSelected.setImage(imageArray[0]);
		rgbRow = rgbArray[0];
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelSearch, 0,
				SWT.CENTER);
		layoutData.left = new FormAttachment(labelSearch, 4);
		layoutData.width = 20;
		layoutData.height = 20;
		labelSelected.setLayoutData(layoutData);

		buttonSelect = new Button(composite, SWT.CHECK);
		// Checked by default, so matches are set as selected unless the user clears it. The state
		// is read only when OK is pressed.
		buttonSelect.setSelection(true);
		buttonSelect.setText("Set matches as selected");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelSelected, 10);
		layoutData.left = new FormAttachment(0, 0);
		buttonSelect.setLayoutData(layoutData);

		addListeners();
		return composite;
	}

	private Group createColorGrid(Composite parent, int style) {
		Group composite = new Group(parent, style);
		composite.setText("Select row color:");
		composite.setLayout(new GridLayout(4, true));

		// The new labels are written into CustomColorDialog's static array, so after the grid is
		// built that array holds this dialog's labels. The loop length comes from that array, so
		// imageArray and rgbArray need at least as many entries.
		Label[] labelColorArray = CustomColorDialog.labelArray;
		for (int i = 0; i < labelColorArray.length; i++) {
			labelColorArray[i] = new Label(composite, SWT.BORDER);
			labelColorArray[i].setImage(imageArray[i]);

			// Each listener keeps its loop index, so a click on the third swatch (index 2) selects
			// imageArray[2] and rgbArray[2].
			labelColorArray[i].addMouseListener(new ColorMouseListener(i));
		}

		return composite;
	}

	private void addListeners() {
	}

	@Override
	protected void okPressed() {
		// A failure from checkByColor is either printed or ignored, and the dialog still closes
		// through super.okPressed.
		try {
			run();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {}
		super.okPressed();
	}

	private void run() throws InvocationTargetException, InterruptedException {
		// buttonSelect is created in createDialogArea, so this relies on the dialog area having
		// been built before OK is pressed.
		annotationView.checkByColor(rgbRow, buttonSelect.getSelection());
	}

	@Override
	public int open() {

		return super.open();
	}

	class ColorListener implements SelectionListener {

		int index;

		public ColorListener(int index) {
			this.index = index;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			labelSelected.setImage(imageArray[index]);

			rgbRow = rgbArray[index];

		}

	}

	class ColorMouseListener implements MouseListener {

		private int index;

		public ColorMouseListener(int index) {
			this.index = index;
		}

		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDown(MouseEvent e) {
		}

		public void mouseUp(MouseEvent e) {
			labelSelected.setImage(imageArray[index]);
			// pack resizes the preview label to fit the newly set image.
			labelSelected.pack();
			rgbRow = rgbArray[index];
		}

	}
}
