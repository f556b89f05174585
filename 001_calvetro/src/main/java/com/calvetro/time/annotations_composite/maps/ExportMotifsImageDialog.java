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

/**
 * This class is a dialog asking the user for the image width and format, then
 * creating the image (or reusing a given one) and saving it to a file.
 */
public class ExportMotifsImageDialog extends Dialog {
	// Those maps link each combo index to an SWT image format, its display
	// name and its file extensions.
	// Those maps are used to populate the "imageFormatCombo"
	private static final Map<Integer, Integer> imageFormatSWTMap = new HashMap<Integer, Integer>();
	/**
	 * Combo indices 0..n-1 must be keys in all three maps: the combo is filled by get(i) for i
	 * below size(), and okPressed looks up the selection index directly.
	 */
	private static final Map<Integer, String> imageFormatStringMap = new HashMap<Integer, String>();
	private static final Map<Integer, String[]> imageFormatDefaultExtensionMap = new HashMap<Integer, String[]>();

	/**
	 * Spinner start value; the spinner clamps it to 600..10000, so a smaller given width shows as
	 * 600.
	 */
	private int imageWidth;
	private IVariableSizeImageFactory imageFactory;
	private File filterPathFile;
	private String sequenceDescription;
	/**
	 * Set only by the image constructor, or lazily on first export when a factory is given; after
	 * that the same image is saved again, whatever the spinner now reads.
	 */
	private Image img;

	private Label widthLabel;
	private Spinner widthSpinner;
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
	protected ExportMotifsImageDialog(final Shell parentShell, final int imageWidth,
			final int imageHeight, final IVariableSizeImageFactory imageFactory,
			final File filterPathFile, final String sequenceDescription) {
		super(parentShell);
		// The maps are static but refilled on every construction; put() overwrites the same keys,
		// so the contents stay the same.
		imageFormatSWTMap.put(0, SWT.IMAGE_PNG);
		imageFormatStringMap.put(0, "PNG");
		imageFormatDefaultExtensionMap.put(0, new String[] { "png" });
		imageFormatSWTMap.put(1, SWT.IMAGE_JPEG);
		imageFormatStringMap.put(1, "JPEG");
		imageFormatDefaultExtensionMap.put(1, new String[] { "jpeg", "jpg" });
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.imageWidth = imageWidth;
		this.filterPathFile = filterPathFile;
		this.sequenceDescription = sequenceDescription;// sequence name
		this.imageFactory = imageFactory;
	}

	/**
	 * @param parentShell
	 * @param img
	 *            an already created image, saved as it is
	 * @param filterPathFile
	 * @param sequenceDescription
	 *            a descriptive title which will be the default image save
	 *            filename
	 */
	protected ExportMotifsImageDialog(final Shell parentShell, final Image img,
			final File filterPathFile, final String sequenceDescription) {
		super(parentShell);
		imageFormatSWTMap.put(0, SWT.IMAGE_PNG);
		imageFormatStringMap.put(0, "PNG");
		imageFormatDefaultExtensionMap.put(0, new String[] { "png" });
		imageFormatSWTMap.put(1, SWT.IMAGE_JPEG);
		imageFormatStringMap.put(1, "JPEG");
		imageFormatDefaultExtensionMap.put(1, new String[] { "jpeg", "jpg" });
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Width of the given image, shown in the disabled spinner; img must not be null here.
		this.imageWidth = img.getBounds().width;
		this.img = img;
		this.filterPathFile = filterPathFile;
		this.sequenceDescription = sequenceDescription;// sequence name
		// A null factory marks the "save a given image" mode that createDialogArea and okPressed
		// test for.
		this.imageFactory = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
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
		dialogComposite.setLayout(dialogCompositeLayout);

		/*
		 * Width widgets row
		 */
		this.widthLabel = new Label(dialogComposite, SWT.NONE);
		this.widthLabel.setText("Width:");
		final GridData widthlabelData = new GridData(SWT.TRAIL, SWT.CENTER,
				false, false, 1, 1);
		this.widthLabel.setLayoutData(widthlabelData);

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
		final String[] fileTypeComboItems = new String[ExportMotifsImageDialog.imageFormatStringMap
				.size()];
		for (int i = 0; i < ExportMotifsImageDialog.imageFormatStringMap.size(); i++) {
			fileTypeComboItems[i] = ExportMotifsImageDialog.imageFormatStringMap
					.get(i);
		}
		this.imageFormatCombo.setItems(fileTypeComboItems);
		this.imageFormatCombo.select(0);

		// A given image is saved as it is, so its width cannot be changed
		if ((this.imageFactory == null) && (img != null)) {
			this.widthSpinner.setEnabled(false);

		}

		// The outer parent is returned rather than dialogComposite; the widgets still hang inside
		// dialogComposite.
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
			return;
		}
		boolean rightExtension = false;
		for (int i = 0; i < extensions.length; i++) {
			// The suffix test is case-sensitive and has no dot, so "photoJPG" fails and
			// "photo.jpeg" passes.
			if (filenameTemp.endsWith(extensions[i])) {
				rightExtension = true;
				break;
			}
		}
		final String filename;
		if (rightExtension) {
			filename = filenameTemp;
		} else {
			// Missing extension is appended, e.g. "out" with PNG becomes "out.png".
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
					// With no factory, saving the given image counts as a single unit of work.
					if (ExportMotifsImageDialog.this.imageFactory == null) {
						monitor.beginTask("Saving image file. Please wait...",
								1);
					} else {
						monitor.beginTask("Saving image file. Please wait...",
								ExportMotifsImageDialog.this.imageFactory
										.monitorTotalWork());
					}
					final ImageLoader imageLoader = new ImageLoader();

					if ((ExportMotifsImageDialog.this.imageFactory != null)
							&& (ExportMotifsImageDialog.this.img == null)) {
						ExportMotifsImageDialog.this.img = ExportMotifsImageDialog.this.imageFactory
								.getImage(
										Integer.parseInt(ExportMotifsImageDialog.this.widthSpinner
												.getText()),
										ExportMotifsImageDialog.this.getShell()
												.getDisplay(), monitor, fork);
					}

					imageLoader.data = new ImageData[] { ExportMotifsImageDialog.this.img
							.getImageData() };

					imageLoader
							.save(
									filename,
									ExportMotifsImageDialog.imageFormatSWTMap
											.get(ExportMotifsImageDialog.this.imageFormatCombo
													.getSelectionIndex()));
				} finally {
					// Ends the task even when creation or saving throws.
					monitor.done();
				}

			}

		};
		try {
			final ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(
					this.getShell());
			// cancelable is true; a cancel comes back as InterruptedException and leaves the
			// dialog open.
			progressMonitorDialog.run(fork, true, runnable);
			// Closes only after a successful save; on error the user can pick another name or
			// format.
			this.close();
		} catch (final InvocationTargetException exception) {
			// InvocationTargetException wraps what the runnable threw, so the message shown is the
			// wrapper's.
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
