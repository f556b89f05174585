/*
 * Shows a linear motif map for one sequence as a fixed image inside a scrollable area, with a
 * right-click menu to export that image. The constructor does all the work. It renders the image
 * once through LinearSimpleMotifsMapImageFactory over the whole sequence and puts it on a Label
 * inside an inner scrolled composite. It then attaches a context menu whose export action opens
 * ExportMotifsImageDialog on the same image.
 */
package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

public class MotifsMapComposite extends ScrolledComposite {

	public static final int I_minimumWidth = 600;
	public static final int I_maximumWidth = 10000;
	public static final int I_maximumHeight = 6000;

	private TimeMainComposite callbackComposite;

	private Group graphicModeGroup;
	private Button radialRadio;
	private Button linearRadio;
	private LinearSimpleMotifsMapImageFactory linearMotifsSimpleMapImageFactory;

	private ScrolledComposite outerScrolledComposite;
	private Label imageLabel;
	
	private MenuManager contextMenuManager;
	private Menu contextMenu;
	
	private Action exportImageAction;

	private PaintListener radialStylePaintListener;
	private PaintListener radialSimpleStylePaintListener;
	private PaintListener linearStylePaintListener;

	private boolean simpleMap = false;
	
	public MotifsMapComposite(Composite parent, TimeMainComposite callbackCompositeVar, int style,
			List<Annotation> motifHits, BioSequence bs) {
		super(parent, style);
		callbackComposite = callbackCompositeVar;
		setLayout(new GridLayout(1, false));
		// The inner scroller fills the grid cell and scrolls the image label; it and this
		// composite both get a white background so no grey shows around the map.
		outerScrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		final GridData outerScrolledCompositeGridData = new GridData(GridData.FILL_BOTH);
		outerScrolledComposite.setLayoutData(outerScrolledCompositeGridData);
		outerScrolledComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// Covers positions 0 to the sequence length; with a NullProgressMonitor the rendering
		// reports no progress and is never cancelled.
		linearMotifsSimpleMapImageFactory = new LinearSimpleMotifsMapImageFactory(getDisplay(),  bs, 0, bs.getLength(), motifHits);
		final Image img = linearMotifsSimpleMapImageFactory.getImage(new NullProgressMonitor());

		imageLabel = new Label(outerScrolledComposite, SWT.NONE);
		imageLabel.setImage(img);
		// Sizing the label to the image gives the inner scroller a content size to scroll over.
		imageLabel.setSize(imageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		outerScrolledComposite.setContent(imageLabel);
		imageLabel.pack();
		outerScrolledComposite.pack();
		
		exportImageAction = new Action() {
			@Override
			public void run() {
				// The sequence and directory come from the tab selected when the action runs, not
				// from bs; the cast needs that tab's control to be a BioSequenceSashForm, and the
				// main composite's directory is used when the tab has none.
				final BioSequenceSashForm bssf = (BioSequenceSashForm) callbackComposite.getSelectedTabControl();
				File filterPathFile = bssf.getDirectory();
				if (filterPathFile == null) filterPathFile = callbackComposite.getDirectory();
				// The dialog receives the image already shown on the label, so the export is that
				// same rendering.
				final ExportMotifsImageDialog exportImgDialog = new ExportMotifsImageDialog(getShell(),
						img, filterPathFile,
						bssf.getSequence().getDescription());
				exportImgDialog.open();
			}
		};
		exportImageAction.setText("Export image...");
		contextMenuManager = new MenuManager();
		contextMenuManager.add(exportImageAction);
		contextMenu = contextMenuManager.createContextMenu(this);
		imageLabel.setMenu(contextMenu);
		
		imageLabel.setMenu(contextMenu);
	}

}
