/*
 * Offers a fixed palette of sixteen colours as clickable image swatches in a four-column grid, and
 * reports the chosen one as an index into rgbArray. rgbArray, imageArray and labelArray are
 * parallel: position i in each describes the same swatch. createDialogArea passes i to a
 * ColorMouseListener, whose mouseUp stores it in selectedRGB and closes the dialog. When built
 * with withNull set, a "No Color" check box disables the swatches and makes getSelectedRGB return
 * -1. getRgbReference maps an RGB back to its palette index.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.commons.SharedImages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CustomColorDialog extends Dialog {
	
	/**
	 * Width hint in pixels given to each swatch label.
	 */
	private final int BUTTON_WIDTH = 20;


	private static Button  buttonWhite, buttonGray77, buttonGray127, buttonGray191, buttonBlack,
						   buttonYellow, buttonOrange, buttonPink, buttonRed,
						   buttonMagenta, buttonBrown, buttonPurple,
						   buttonBlueLight, buttonBlue, buttonGreenLight, buttonGreen;

	private static Label  labelWhite, labelGray77, labelGray127, labelGray191, labelBlack,
	   labelYellow, labelOrange, labelPink, labelRed,
	   labelMagenta, labelBrown, labelPurple,
	   labelBlueLight, labelBlue, labelGreenLight, labelGreen;
	
	/**
	 * Entry i is the colour drawn by imageArray[i] and is reported as index i, so the two arrays
	 * must keep the same order and length (16).
	 */
	public static final RGB[] rgbArray = {new RGB(255, 255, 255), new RGB(77, 77, 77),  new RGB(191, 191, 191), new RGB(227, 223, 223),  new RGB(0, 0, 0),
			  									  new RGB(248, 248, 186), new RGB(251, 219, 160), new RGB(255, 192, 203),
			  									  new RGB(247, 124, 124), new RGB(213, 155, 155), new RGB(217, 200, 159),
			  									  new RGB(217, 195, 221), new RGB(212, 232, 239), new RGB(173, 216, 230),
			  									  new RGB(201, 233, 201), new RGB(144, 238, 144)};
	
	public static final Image[] imageArray = {SharedImages.COLOR_WHITE, SharedImages.COLOR_GRAY77, SharedImages.COLOR_GRAY127, SharedImages.COLOR_GRAY191, SharedImages.COLOR_BLACK,
											  SharedImages.COLOR_YELLOW, SharedImages.COLOR_ORANGE, SharedImages.COLOR_PINK,
											  SharedImages.COLOR_RED, SharedImages.COLOR_MAGENTA, SharedImages.COLOR_BROWN,
											  SharedImages.COLOR_PURPLE, SharedImages.COLOR_BLUE_LIGHT, SharedImages.COLOR_BLUE,
									          SharedImages.COLOR_GREEN_LIGHT, SharedImages.COLOR_GREEN};
	
	
	public static Button buttonArray[] = {buttonWhite, buttonGray77, buttonGray127, buttonGray191, buttonBlack,
       buttonYellow, buttonOrange, buttonPink, buttonRed,
       buttonMagenta, buttonBrown, buttonPurple,
       buttonBlueLight, buttonBlue, buttonGreenLight, buttonGreen};
	
	/**
	 * Starts as sixteen nulls; createDialogArea replaces every element with a new Label each time
	 * a dialog area is built, so the entries refer to the widgets of the most recently built
	 * dialog.
	 */
	public static Label labelArray[] = {labelWhite, labelGray77, labelGray127, labelGray191, labelBlack,
									    labelYellow, labelOrange, labelPink, labelRed,
									    labelMagenta, labelBrown, labelPurple,
									    labelBlueLight, labelBlue, labelGreenLight, labelGreen};
	
	/**
	 * Holds a palette index, not a packed RGB value; it stays 0 until a swatch listener sets it.
	 */
	private int selectedRGB;
	
	/**
	 * noSelection starts true, but each ColorMouseListener constructor sets it to false, so after
	 * createDialogArea it is true again only while the No Color box is checked.
	 */
	boolean withNull = false, noSelection = true;;
	public CustomColorDialog(Shell parentShell) {
		super(parentShell);

	}
	
	public CustomColorDialog(Shell parentShell, boolean withNull) {
		super(parentShell);
		this.withNull = withNull;
	} 
	
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite compositeParent = (Composite) super.createDialogArea(parent);

	    getShell().setText("Select color"); 

		compositeParent.setLayoutData( new GridData(GridData.FILL_BOTH));

		Composite compositePinColor = new Composite(compositeParent, SWT.NONE);
		
		// Four equal-width columns lay the sixteen swatches out as four rows of four.
		GridLayout gl = new GridLayout(4, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		compositePinColor.setLayout(gl);
		
		for (int i = 0; i < labelArray.length; i++) {
			

			labelArray[i] = new Label(compositePinColor , SWT.BORDER);
			labelArray[i].setImage(imageArray[i]);
			
			GridData gd = new GridData();
			gd.widthHint = BUTTON_WIDTH;
			labelArray[i].setLayoutData(gd);
			// The listener captures i as the index reported for this swatch; e.g. the sixth label
			// (i = 5) reports rgbArray[5].
			labelArray[i].addMouseListener(new ColorMouseListener(i));
			
		}
		if(withNull) {
			Button noColor = new Button(compositePinColor, SWT.CHECK);
			noColor.setText("No Color");

			GridData layoutData = new GridData();
			// Spanning all four columns puts the check box on its own row below the swatches.
			layoutData.horizontalSpan = 4;
			noColor.setLayoutData(layoutData);
			noColor.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					for (int i = 0; i < labelArray.length; i++) {
						
						// A checked box disables every swatch so no colour can be clicked;
						// unchecking enables them again.
						labelArray[i].setEnabled(!noColor.getSelection());
						}
					noSelection  = noColor.getSelection();
					
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
		}

		
		return compositePinColor;
	}
	

	/**
	 * Linear search that returns the first index whose RGB equals queryRgb component by component,
	 * or -1 when the colour is not in the palette; e.g. new RGB(0, 0, 0) gives 4.
	 */
	public static int getRgbReference(RGB queryRgb) {

		for (int i = 0; i < rgbArray.length; i++) {

			if(rgbArray[i].equals(queryRgb))
				return i;
		}
		
		return -1;

	}
	
	@Override
	protected void okPressed() {

		run();

		super.okPressed();
	}

	private void run() {

	}

	@Override
	public int open() {

		return super.open();
	}
	
	
	
	class ColorListener implements SelectionListener{
		private int rgb;
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
		
			// Records the index captured at construction and closes the dialog at once, so a
			// selection does not wait for OK.
			selectedRGB = rgb;
			System.out.println("selectedRGB: " +selectedRGB);
			close();
		}
		
		public ColorListener(int rgb) {
			this.rgb = rgb;
		}
		
	}
	class ColorMouseListener implements MouseListener{
		private int rgb;
		public ColorMouseListener(int rgb) {
			this.rgb = rgb;
			noSelection = false;
		}
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			
		}

		@Override
		public void mouseDown(MouseEvent e) {
			
		}

		@Override
		public void mouseUp(MouseEvent e) {
			 // Releasing the mouse over a swatch records its index and closes the dialog directly,
			 // without going through okPressed.
			 selectedRGB = rgb;
				System.out.println("selectedRGB: " +selectedRGB);
				close();
			
		}
		
	}
	


	public int getSelectedRGB() {
		// Returns -1 while noSelection is set; otherwise it returns the last stored swatch index,
		// which is 0 if no swatch was clicked.
		if(noSelection)return -1;
		return selectedRGB;
	}
	@Override
	public boolean close() {

		return super.close();
	}

}
