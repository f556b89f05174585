/*
 * Shows a JFace dialog where the user picks an image width, height and format (PNG or JPEG). On
 * Export it asks for a save path, has the IVariableSizeImageFactory render an image at the chosen
 * size, and writes it with SWT's ImageLoader. The constructor fills the static format maps and
 * stores the starting sizes. createDialogArea builds the widgets from those maps. okPressed reads
 * the widgets, completes the file extension and runs the save inside a ProgressMonitorDialog,
 * closing the dialog only if the save succeeds.
 */
package com.calvetro.time.annotations_composite.maps;

import com.calvetro.time.file_dialogs.FileDialogFactory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class ExportORFsImageDialog extends Dialog {

	// Those maps link each combo index to an SWT image format, its display
	// name and its file extensions.
	// Those maps are used to populate the "imageFormatCombo"
	private static final Map<Integer, Integer> imageFormatSWTMap = new HashMap<Integer, Integer>();
	private static final Map<Integer, String> imageFormatStringMap = new HashMap<Integer, String>();
	private static final Map<Integer, String[]> imageFormatDefaultExtensionMap = new HashMap<Integer, String[]>();

	/**
	 * Starting values for the spinners only; the save uses the spinner text, not these fields.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Must not be null, since okPressed calls getImage on it with no check.
	 */
	private IVariableSizeImageFactory imageFactory;
	/**
	 * Starting folder of the save dialog; okPressed calls toString on it, so it must not be null.
	 */
	private File filterPathFile;
	private String sequenceDescription;
	private Label widthLabel;
	private Spinner widthSpinner;
	private Label heightLabel;
	private Spinner heightSpinner;
	private Label imageFormatLabel;
	private Combo imageFormatCombo;

	/**
	 * @param parentShell
	 * @param imageWidth
	 * @param imageHeight
	 * @param imageFactory
	 * @param filterPathFile
	 * @param sequenceDescription
	 *            a descriptive title which will be the default image save
	 *            filename
	 */
	protected ExportORFsImageDialog(final Shell parentShell,
			final int imageWidth, final int imageHeight,
			final IVariableSizeImageFactory imageFactory,
			final File filterPathFile, final String sequenceDescription) {
		super(parentShell);

		// The maps are static and shared by every instance; each construction puts the same keys
		// again, so they keep exactly two entries, 0 for PNG and 1 for JPEG.
		imageFormatSWTMap.put(0, SWT.IMAGE_PNG);
		imageFormatStringMap.put(0, "PNG");
		imageFormatDefaultExtensionMap.put(0, new String[] { "png" });
		imageFormatSWTMap.put(1, SWT.IMAGE_JPEG);
		imageFormatStringMap.put(1, "JPEG");
		imageFormatDefaultExtensionMap.put(1, new String[] { "jpeg", "jpg" });
		// Adds SWT.RESIZE to the default dialog shell style so the window can be resized.
		setShellStyle(getShellStyle() | SWT.RESIZE);

		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.filterPathFile = filterPathFile;
		this.sequenceDescription = sequenceDescription;
		this.imageFactory = imageFactory;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// create a composite with standard margins and spacing
		final Composite dialogComposite = (Composite) super
				.createDialogArea(parent);

		/*
		 * Dialog area layout
		 */
		final GridLayout dialogCompositeLayout = new GridLayout(4, false);
		dialogCompositeLayout.marginBottom = 10;
		dialogCompositeLayout.marginLeft = 10;
		dialogCompositeLayout.marginRight = 10;
		dialogCompositeLayout.marginTop = 10;
		// Four columns: a label, a spinner and a "pixels" label spanning two; the format combo
		// spans the three columns after its label.
		dialogComposite.setLayout(dialogCompositeLayout);

		/*
		 * Width widgets row
		 */
		this.widthLabel = new Label(dialogComposite, SWT.NONE);
		this.widthLabel.setText("Width:");
		final GridData widthlabelData = new GridData(SWT.TRAIL, SWT.CENTER,
				false, false, 1, 1);
		this.widthLabel.setLayoutData(widthlabelData);

		// setValues below sets selection, minimum 600, maximum 10000, 0 decimal digits, step 1 and
		// page step 100; SWT clamps a starting value outside 600..10000 into that range, so a
		// width of 400 shows as 600.
		this.widthSpinner = new Spinner(dialogComposite, SWT.BORDER);
		// NOTE setValues() sets the current value and the lower and upper
		// limit, they are set in pixels
		this.widthSpinner.setValues(this.imageWidth, 600, 10000, 0, 1, 100);
		final GridData widthSpinnerData = new GridData(SWT.LEAD,
				SWT.CENTER, false, false, 1, 1);
		this.widthSpinner.setLayoutData(widthSpinnerData);

		final Label widthPixelsLabel = new Label(dialogComposite, SWT.NONE);
		widthPixelsLabel.setText("pixels");
		final GridData widthPixelsLabelData = new GridData(SWT.LEAD,
				SWT.CENTER, false, false, 2, 1);
		widthPixelsLabel.setLayoutData(widthPixelsLabelData);

		/*
		 * Height widgets row
		 */
		this.heightLabel = new Label(dialogComposite, SWT.NONE);
		this.heightLabel.setText("Height:");
		final GridData heightlabelData = new GridData(SWT.TRAIL, SWT.CENTER,
				false, false, 1, 1);
		this.heightLabel.setLayoutData(heightlabelData);

		// Same range and clamping as the width spinner.
		this.heightSpinner = new Spinner(dialogComposite, SWT.BORDER);
		// NOTE setValues() sets the current value and the lower and upper
		// limit, they are set in pixels
		this.heightSpinner.setValues(this.imageHeight, 600, 10000, 0, 1, 100);
		final GridData heightSpinnerData = new GridData(SWT.LEAD,
				SWT.CENTER, false, false, 1, 1);
		this.heightSpinner.setLayoutData(heightSpinnerData);

		final Label heightPixelsLabel = new Label(dialogComposite, SWT.NONE);
		heightPixelsLabel.setText("pixels");
		final GridData heightPixelsLabelData = new GridData(SWT.LEAD,
				SWT.CENTER, false, false, 2, 1);
		heightPixelsLabel.setLayoutData(heightPixelsLabelData);


		/*
		 * Image format combo row
		 */
		this.imageFormatLabel = new Label(dialogComposite, SWT.NONE);
		this.imageFormatLabel.setText("Format:");
		final GridData imageFormatLabelData = new GridData(SWT.TRAIL,
				SWT.CENTER, false, false, 1, 1);
		this.imageFormatLabel.setLayoutData(imageFormatLabelData);

		this.imageFormatCombo = new Combo(dialogComposite, SWT.READ_ONLY);
		final GridData imageFormatComboData = new GridData(SWT.LEAD,
				SWT.CENTER, false, false, 3, 1);
		this.imageFormatCombo.setLayoutData(imageFormatComboData);
		// Populate the combo from the maps above
		final String[] fileTypeComboItems = new String[ExportORFsImageDialog.imageFormatStringMap
				.size()];
		// Combo item i is the map entry under key i, so okPressed uses the combo selection index
		// directly as a map key; the keys must stay contiguous from 0.
		for (int i = 0; i < ExportORFsImageDialog.imageFormatStringMap.size(); i++) {
			fileTypeComboItems[i] = ExportORFsImageDialog.imageFormatStringMap
					.get(i);
		}
		this.imageFormatCombo.setItems(fileTypeComboItems);
		// Preselecting index 0 (PNG) keeps getSelectionIndex from returning -1, which would find
		// no map entry in okPressed.
		this.imageFormatCombo.select(0);

		return parent;
	}

	/*
	 * Override method - jface.dialogs.Dialog
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		super.createButtonsForButtonBar(parent);
		this.getButton(IDialogConstants.OK_ID).setText("Export...");
	}

	@Override
	protected void okPressed() {
		// The first extension of the chosen format goes on the suggested file name and on any
		// typed name that lacks an accepted extension.
		final String[] extensions = imageFormatDefaultExtensionMap
				.get(this.imageFormatCombo.getSelectionIndex());
		final String filenameTemp = FileDialogFactory
				.getBitmapImageFileDialog(
						this.getShell(),
						SWT.SAVE,
						this.filterPathFile.toString(),
						(this.sequenceDescription + "." + extensions[0]),
						imageFormatSWTMap.get(this.imageFormatCombo
								.getSelectionIndex())).open();
		// The file dialog was cancelled
		if (filenameTemp == null) {
			// Returning here leaves this dialog open, so the user can change the settings or
			// cancel.
			return;
		}
		boolean rightExtension = false;
		for (int i = 0; i < extensions.length; i++) {
			// A plain suffix test with no dot; with JPEG, "map.jpg" and "map.jpeg" are kept, while
			// "map" becomes "map.jpeg".
			if (filenameTemp.endsWith(extensions[i])) {
				rightExtension = true;
				break;
			}
		}
		final String filename;
		if (rightExtension) {
			filename = filenameTemp;
		} else {
			filename = filenameTemp + "." + extensions[0];
		}

		// Provide a "final modifier" for the anonymous class with runnable
		final boolean fork = false;
		// Runnable to save the image
		final IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
				try {
					// The total work is unknown, so the progress bar shows activity rather than a
					// fraction.
					monitor.beginTask("Saving file. Please wait...",
							IProgressMonitor.UNKNOWN);
					final ImageLoader imageLoader = new ImageLoader();

					// Reading widgets here works only because fork is false, which runs the
					// runnable on the UI thread; SWT rejects widget access from other threads.
					// With 0 digits the spinner text is a plain integer such as "1200".
					final int requestedWidth = Integer
					.parseInt(ExportORFsImageDialog.this.widthSpinner
							.getText());
					final int requestedHeight = Integer
					.parseInt(ExportORFsImageDialog.this.heightSpinner
							.getText());

					// The same monitor and fork flag are passed on to the factory.
					final Image image = ExportORFsImageDialog.this.imageFactory
					.getImage(requestedWidth, requestedHeight,
							ExportORFsImageDialog.this.getShell()
							.getDisplay(), monitor, fork);

					imageLoader.data = new ImageData[] { image.getImageData() };

					// Saves in the format mapped from the combo index, the same index that chose
					// the extension.
					imageLoader
					.save(
							filename,
							ExportORFsImageDialog.imageFormatSWTMap
							.get(ExportORFsImageDialog.this.imageFormatCombo
									.getSelectionIndex()));
				} finally {
					// Runs even when rendering or saving throws, so the monitor's task is always
					// ended.
					monitor.done();
				}

			}

		};
		try {
			final ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(
					this.getShell());
			// Not forked and cancelable; a runtime exception from the runnable reaches the catch
			// below wrapped in InvocationTargetException.
			progressMonitorDialog.run(fork, true, runnable);
			// Closes only after a successful save; an error message or a cancellation leaves the
			// dialog open for another try.
			this.close();
		} catch (final InvocationTargetException exception) {
			MessageDialog.openError(
					this.getShell(),
					"Error: " + exception.getClass().getName(),
					"An unexpected error happened while creating the image.\n"
					+ exception.getMessage());
		} catch (final InterruptedException e) {
			// Export cancelled
		}
	}

	@Override
	public boolean close() {
		return super.close();
	}

}
