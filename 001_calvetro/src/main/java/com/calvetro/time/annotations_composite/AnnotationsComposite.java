/*
 * Annotations pane that sits inside a BioSequenceSashForm. It has two export buttons over a folder
 * of closable tabs, one tab per annotation result list. Tabs are created by the add methods and
 * found by their title text. When the last tab closes, whether by the user, closeOpenedAnnotation
 * or closeAllTabs, it asks the parent sash to close this pane. A resize listener widens the pane
 * in a horizontal sash once it grows past a set width.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class AnnotationsComposite extends Composite {
	
	/**
	 * Set through setMaximumWidth; both are 0 until then, so any positive width in a horizontal
	 * sash makes the resize listener set weights {100, 0}.
	 */
	private int maxWeight, maxWidth;
	private Button exportCsvButton, exportFastaButton;
	private CTabFolder tabFolder;
	private Color lightGrey, grey;
	private TimeMainComposite callbackComposite;
	private BioSequenceSashForm bioSeqSash;
	
	public AnnotationsComposite(Composite parent, TimeMainComposite callbackComposite, BioSequence sequence) {
		super(parent, SWT.NONE); // Calling parent Constructor with no styles
		
		this.callbackComposite = callbackComposite;
		// The parent must be a BioSequenceSashForm, or this cast throws; the resize listener also
		// relies on it being a SashForm.
		this.bioSeqSash = (BioSequenceSashForm) parent;
		
		// Setting the Layout
		this.setLayout(new GridLayout(2, true));
		
		// Adding csv button to export annotations to CSV file
		exportCsvButton = new Button(this, SWT.PUSH);
		exportCsvButton.setText("Export to CSV file...");
		GridData exportCsvData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		exportCsvButton.setLayoutData(exportCsvData);
		exportCsvButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Each click builds a new export action for the owning sash and runs it at once.
				new SequenceAnnotationsExportCsvAction(bioSeqSash).run();
			}
		});
		
		// Adding button to export annotations to FASTA file
		exportFastaButton = new Button(this, SWT.PUSH);
		exportFastaButton.setText("Export to FASTA file...");
		GridData exportFastaData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		exportFastaButton.setLayoutData(exportFastaData);
		exportFastaButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				new SequenceAnnotationsExportFastaAction(bioSeqSash).run();
			}
		});
		
		// Adding new Tab Folder
		tabFolder = new CTabFolder(this, SWT.BORDER | SWT.TOP);
		tabFolder.setSimple(false); // More "rectangular" tabs
		// Set layout of tabFolder (to occupy more space)
		GridData tabFolderData = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		tabFolder.setLayoutData(tabFolderData);
		// Set Light grey flat to the tabfolder
		lightGrey = new Color(parent.getDisplay(), 235, 235, 235);
		grey = parent.getDisplay().getSystemColor(SWT.COLOR_GRAY);
		tabFolder.setForeground(grey);
		tabFolder.setSelectionBackground(new Color[]{lightGrey, grey}, new int[]{100}, true);
		// Close parent if all tabs have been closed
		tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				parentCloseAnnotationComposite();
			}
		});
		
		// Automatically maximizes annotations view if possible
		this.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (((SashForm) parent).getOrientation() == SWT.HORIZONTAL) {
					// Example: maxWidth 300, maxWeight 40, width 350 gives weights {60, 40} for
					// the sequence pane and this pane.
					if (getClientArea().width > maxWidth) {
						((SashForm) parent).setWeights(new int[] {100 - maxWeight, maxWeight});
					}
				}
			}
		});
		
		// Add keyboard shortcuts to AnnotationsComposite and all of its children
		for (KeyListener kl: callbackComposite.keyboardShortcutKeyListeners()) {
			this.addKeyListener(kl);
			for (Control c: this.getChildren()) {
				c.addKeyListener(kl);
			}
		}
		
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				lightGrey.dispose();
			}
		});
	}
	
	/**
	 * maxWidth is in pixels; maxWeight is this pane's share out of 100 in the sash weights.
	 */
	public void setMaximumWidth(int maxWidth, int maxWeight) {
		this.maxWidth = maxWidth;
		this.maxWeight = maxWeight;
	}
	
	/**
	 * Adds a closable tab holding ORF results and selects it. Titles are not checked for
	 * duplicates, so repeated calls give tabs with the same text.
	 */
	public void addORFsAnnotationsTab(String tabTitle, List<Annotation> annotations) {
		CTabItem newAnnotationsTab = new CTabItem(tabFolder, SWT.CLOSE);
		newAnnotationsTab.setText(tabTitle);
		Composite annotationsCompositeTab = new ORFsAnnotationsCompositeTab(this.tabFolder, bioSeqSash, callbackComposite, annotations);
		newAnnotationsTab.setControl(annotationsCompositeTab);
		tabFolder.setSelection(newAnnotationsTab);
	}
	
	public void addMotifsAnnotationsTab(String tabTitle, List<Annotation> annotations) {
		CTabItem newAnnotationsTab = new CTabItem(tabFolder, SWT.CLOSE);
		newAnnotationsTab.setText(tabTitle);
		Composite annotationsCompositeTab = new MotifsAnnotationsCompositeTab(this.tabFolder, bioSeqSash, callbackComposite, annotations);
		newAnnotationsTab.setControl(annotationsCompositeTab);
		tabFolder.setSelection(newAnnotationsTab);
	}
	
	public void addAnnotationsTab(String tabTitle, List<Annotation> annotations) {
		CTabItem newAnnotationsTab = new CTabItem(tabFolder, SWT.CLOSE);
		newAnnotationsTab.setText(tabTitle);
		Composite annotationsCompositeTab = new GenericAnnotationsCompositeTab(this.tabFolder, bioSeqSash, callbackComposite, annotations);
		newAnnotationsTab.setControl(annotationsCompositeTab);
		tabFolder.setSelection(newAnnotationsTab);
	}
	
	/**
	 * With no tab selected, getSelection returns null and the resulting NullPointerException is
	 * turned into a null result.
	 */
	public AnnotationsCompositeTab getSelectedAnnotationsTab() {
		try {
			return (AnnotationsCompositeTab) tabFolder.getSelection().getControl();
		} catch (NullPointerException exception) {
			return null;
		}
	}
	
	/**
	 * Every tab is disposed, and then the pane is closed. This only happens for the two known sash
	 * subclasses; for other parents the empty folder stays.
	 */
	public void closeAllTabs() {
		for (CTabItem tabItem: tabFolder.getItems()) {
			tabItem.dispose();
		}
		// The parent composite is also closed (no use to keep it open, since there are no tabs to show)
		if (bioSeqSash instanceof GeneticSequenceSashForm)
			((GeneticSequenceSashForm) bioSeqSash).closeAnnotationsComposite();
		else if (bioSeqSash instanceof ProteinSequenceSashForm)
			((ProteinSequenceSashForm) bioSeqSash).closeAnnotationsComposite();
	}
	
	/**
	 * Any exception, such as from a folder that is already disposed, is reported as zero tabs.
	 */
	public int annotationTabsCount() {
		try {
			return tabFolder.getItemCount();
		}
		catch (Exception exception) {
			return 0;
		}
	}
	
	/**
	 * The comparison is exact and case-sensitive against the tab titles set by the add methods.
	 */
	public boolean isShowingAnnotaionSet(String keySet) {
		for (CTabItem item: tabFolder.getItems()) {
			if (item.getText().equals(keySet)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only the first matching tab is closed. The parent check runs before dispose, so the count
	 * still includes this tab.
	 */
	public void closeOpenedAnnotation(String annotationSetName) {
		for (CTabItem item: tabFolder.getItems()) {
			if (item.getText().equals(annotationSetName)) {
				this.parentCloseAnnotationComposite();
				item.dispose();
				break;
			}
		}

	}
	
	// The parent of this composite is also closed if all tabs have been closed
	private void parentCloseAnnotationComposite() {
		// Closing is delegated only to the two known sash subclasses; any other parent keeps an
		// empty pane.
		if (tabFolder.getItemCount() == 1) { // last tab will be deleted when this function returns
			if (bioSeqSash instanceof GeneticSequenceSashForm)
				((GeneticSequenceSashForm) bioSeqSash).closeAnnotationsComposite();
			else if (bioSeqSash instanceof ProteinSequenceSashForm)
				((ProteinSequenceSashForm) bioSeqSash).closeAnnotationsComposite();
		}
	}

}
