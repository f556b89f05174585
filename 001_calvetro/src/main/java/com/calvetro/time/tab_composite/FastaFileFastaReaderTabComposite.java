/*
 * Shows the sequences of one editor input as a sortable virtual table in the left pane of a sash,
 * with a scrolled right pane that holds one tool panel at a time. The constructor takes the
 * TimeEditorInput from the editor and builds the table, the edit actions and the context menu. It
 * also adds the main composite's shortcut key listeners. The input's sequence list is the shared
 * state: the table input, the "#" column, copy, add, delete and rename all read or change it.
 * After each change the viewer input is reset and the editor is marked modified. Double-clicks and
 * name lookups hand sequences to the main composite, and the public addComposite methods swap the
 * right-hand tool panel.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.dbmanager.dialogs.DBManagerFindMotifsSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerFindORFsSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerGeometryComposite;
import com.calvetro.dbmanager.dialogs.DBManagerInferSizesSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerOrientationComposite;
import com.calvetro.dbmanager.dialogs.DBManagerOverallMetricsSingleComposite;
import com.calvetro.dbmanager.dialogs.DBManagerSortComposite;
import com.calvetro.dbmanager.dialogs.DBManagerTranslateToProteinsSingleComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitByBlocksComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceLengthComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceNamesComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitSubsequenesOfSizeNComposite;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.time.BioFileTableComposite;
import com.calvetro.time.IAnnotationSet;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.edit.EditCopyAction;
import com.calvetro.time.menutoolbar.edit.EditCutAction;
import com.calvetro.time.menutoolbar.edit.EditLockUnlockAction;
import com.calvetro.time.menutoolbar.edit.EditPasteAction;
import com.calvetro.time.menutoolbar.file.DeleteSelectionAction;
import com.calvetro.time.menutoolbar.file.FileCloseAction;
import com.calvetro.time.menutoolbar.file.TimeAddNewSequenceAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class FastaFileFastaReaderTabComposite  extends BioFileTableComposite {
	/**
	 * Shared by the "#" and "Length" label providers, so counts use the default locale's grouping,
	 * e.g. 12345 shows as "12,345" in an English locale.
	 */
	private static final NumberFormat numberFormat = NumberFormat.getInstance();
	private TimeMainComposite callbackComposite;
	/**
	 * Source of both the sequence list shown in the table and the sequence file that every tool
	 * panel and open call receives.
	 */
	TimeEditorInput editorInput;
	private TableViewer viewer;
	private FastaFileFastaReaderViewerComparator comparator;
	private MenuManager contextMenuManager;
	private Menu contextMenu;
	private EditLockUnlockAction lockUnlockAction;
	private TimeAddNewSequenceAction newSequenceAction;
	private DeleteSelectionAction delSequenceAction;
	private EditCopyAction copyAction;
	private EditCutAction cutAction;
	private EditPasteAction pasteAction;
	private FileCloseAction closeAction;
	/**
	 * The double-click handler opens sequences unless this equals Unknown; it starts as Mixed and
	 * no shown method assigns it.
	 */
	private FASTAFileHandler.FastaRecordType fileType = FASTAFileHandler.FastaRecordType.Mixed;
	/**
	 * Split between the table and the tool pane; sashShow and sashHide change its weights to
	 * reveal or collapse the right side.
	 */
	private SashForm sash;
	/**
	 * Holds at most one tool panel; each addComposite method disposes its children before
	 * installing a new one.
	 */
	private ScrolledComposite compositeRightContainer;

	/**
	 * For unit testing
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// Test entry point that builds a DNA sequence, runs ORF searches of the standard genetic
		// code on it and prints every group of annotations with its description and range.
		DNASequence seq = new DNASequence("ACCACTGAGGTCATGACTCATGCTCCTCTGCGATCAGCAGTCACAGCCAGTGGTTCCCCTCAGCACCTCCGTCTGGTGGCCCCCACCAGTTTGCTGAACAAAGGACCCTGGAGAGAGAAGAGAGAGAAGCCTTGGTAAACAAAACTTTGTTCAACACAATAAAGACCATATTGTGTCATAAGTAAGTTTGATGATGACAGAAGTCTGCCTTTTCACCAGTGCCAGCCTGTGCTGGTTCCTTGTTTACTGCTTTGAAAATATCCCTTTTTTTTTGGAAAAATATGCTTTCTTGCCAATGTTTAGTGAGCTTCAGAGTTGCTGGTAGGTGGATTTTGTGATCTTTGGACAGAGCCATACAAGCTGTTTCCCTGTTGTCAGTCTTTATGTTAGGCAAAGCTAACTGGCTGTTGCTTTATATTAACTGTGCAGACATGAGAACAAATTCAATCTCTTCATCTAACTTTCGGTATTTCCCAAACCCTTGAGTTGCTTCACTAAAAAATTAATAATGAAAGTTTGCTGGAGCACTGCCATATCCTGACTGCTCACACTCAATGACCTGAACAATTCTTTCCAAAATTAAAACTCACCTGGCTGAAATGCAACTACACCTTCCTCCAACTGTAGACCAAGACC");
		GeneticCode gc = GeneticCode.standardGeneticCode();
		// Each inner list is printed as its own group, preceded by its size.
		List<List<Annotation>> listAnnotations = gc.findORFs2(seq, 0, 25, new NullProgressMonitor());
		System.out.println("List size: " + listAnnotations.size());
		for (List<Annotation> la : listAnnotations) {
			System.out.println("la size: " + la.size());
			for (Annotation a : la) {
				System.out.println("\tdescription: " + a.getDescription());
				System.out.println("\trange: " + a.getRange());
			}
		}
		System.out.println("----");
		System.out.println("Metodo 2");
		// The same printing runs for findORFs with third argument 1 here and 2 below, so the two
		// results can be compared with findORFs2.
		listAnnotations = gc.findORFs(true, seq, 1, 0, new NullProgressMonitor());
		System.out.println("List size: " + listAnnotations.size());
		for (List<Annotation> la : listAnnotations) {
			System.out.println("la size: " + la.size());
			for (Annotation a : la) {
				System.out.println("\tdescription: " + a.getDescription());
				System.out.println("\trange: " + a.getRange());
			}
		}
		listAnnotations = gc.findORFs(true, seq, 2, 0, new NullProgressMonitor());
		System.out.println("List size: " + listAnnotations.size());
		for (List<Annotation> la : listAnnotations) {
			System.out.println("la size: " + la.size());
			for (Annotation a : la) {
				System.out.println("\tdescription: " + a.getDescription());
				System.out.println("\trange: " + a.getRange());
			}
		}
	}

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @throws FastaReaderNotParsedException
	 */
	public FastaFileFastaReaderTabComposite(Composite parent,
			TimeMainComposite mainComposite, TimeEditor editor)
			throws FastaReaderNotParsedException {
		super(parent, SWT.BORDER);
		callbackComposite = mainComposite;
		editorInput = (TimeEditorInput) editor.getEditorInput();
		// The file is handed to the superclass; getDirectory later returns the inherited directory
		// field.
		setDirectory(editorInput.getSequenceFile());
		// Three columns, which the sash spans entirely through the GridData set in createViewer.
		GridLayout compositeLayout = new GridLayout(3, false);
		this.setLayout(compositeLayout);

		// Create table viewer
		createViewer(this);

		// Only copy starts enabled; lock, cut and paste start disabled, which matches
		// canLockUnlock, canCut and canPaste all returning false.
		lockUnlockAction = new EditLockUnlockAction(editor);
		lockUnlockAction.setEnabled(false);

		copyAction = new EditCopyAction(editor);
		copyAction.setEnabled(true);

		cutAction = new EditCutAction(editor);
		cutAction.setEnabled(false);

		pasteAction = new EditPasteAction(editor);
		pasteAction.setEnabled(false);
		closeAction = new FileCloseAction(editor);
		lockUnlockAction.setEnabled(false);

		newSequenceAction = new TimeAddNewSequenceAction(editor);

		delSequenceAction = new DeleteSelectionAction(editor);

		// Create context menu
		contextMenuManager = new MenuManager();
		contextMenuManager.add(lockUnlockAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(newSequenceAction);
		contextMenuManager.add(delSequenceAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(copyAction);
		contextMenuManager.add(cutAction);
		contextMenuManager.add(pasteAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(closeAction);

		// The menu is created on this composite but attached to the table below, so it appears
		// when right-clicking rows.
		contextMenu = contextMenuManager.createContextMenu(this);
		// Copy enablement is recomputed each time the menu opens, because the table selection may
		// have changed since the last display.
		contextMenu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent event) {
				copyAction
				.setEnabled(FastaFileFastaReaderTabComposite.this.canCopy());
			}
		});

		// Propagate keyboard shortcut keyLisenters for this main composite
		for (KeyListener kl : mainComposite.keyboardShortcutKeyListeners()) {
			viewer.getTable().addKeyListener(kl);
			for (Control child : this.getChildren())
				child.addKeyListener(kl);
		}

		viewer.getTable().setMenu(contextMenu);

		// Regaining focus calls update, which refreshes the viewer so labels reflect edits made
		// while another tab had focus.
		this
		.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}

			@Override
			public void focusGained(FocusEvent e) {
				FastaFileFastaReaderTabComposite.this.update();
			}
		});
	}

	/**
	 * INTERNAL : Create the viewer elements
	 * 
	 * @param parent
	 */
	private void createViewer(Composite parent) {

		// Fills the parent's grid cell across all three columns and grabs spare space both ways.
		sash = new SashForm(parent, SWT.NONE);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 3, 1));
		sash.setSashWidth(10);

		// VIRTUAL lets SWT create table items only as rows become visible; MULTI allows the
		// multi-sequence copy, delete and rename paths.
		viewer = new TableViewer(sash, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);

		// Runs after the viewer exists because column widths are measured with a GC on the
		// viewer's table.
		createColumns(parent);
		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		viewer.setContentProvider(new ArrayContentProvider());
		// Hash lookup maps elements to items, which speeds the element lookups the viewer performs
		// on refresh and selection.
		viewer.setUseHashlookup(true);
		viewer.setInput(editorInput.getSequences());
		// A virtual table needs the item count set explicitly; addNewSequnce and updateView repeat
		// this pair after the list changes size.
		viewer.setItemCount(editorInput.getSequences().size());

		// Layout the viewer
		GridData viewerGridData = new GridData();
		viewerGridData.verticalAlignment = GridData.FILL;
		viewerGridData.horizontalSpan = 1;
		viewerGridData.grabExcessHorizontalSpace = true;
		viewerGridData.grabExcessVerticalSpace = true;
		viewerGridData.horizontalAlignment = GridData.FILL;
		viewer.getControl().setLayoutData(viewerGridData);

		// Add the sorter
		comparator = new FastaFileFastaReaderViewerComparator(editorInput);
		// Sorting goes through this comparator; each column header click changes its column via
		// getSelectionAdapter.
		viewer.setComparator(comparator);

		addTableViewerListeners();

		// Right pane with a preferred width of 400 pixels, before the sash weights override the
		// split.
		compositeRightContainer = new ScrolledComposite(sash, SWT.H_SCROLL | SWT.V_SCROLL);
		compositeRightContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		((GridData)compositeRightContainer.getLayoutData()).widthHint = 400;
		Composite comp = new Composite(compositeRightContainer, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		compositeRightContainer.setContent(comp);
		// ScrolledComposite does not size its content, so each panel is given its preferred size
		// before scroll bars can be computed.
		comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Collapses the right pane until one of the addComposite methods requests a tool panel.
		sashHide();
	}

	/**
	 * Every addComposite method follows the same order: reveal the pane, dispose the old panel,
	 * build a new one on the sequence file, register this tab as callback, install it as content
	 * and size it.
	 */
	public void addCompositeOverallMetricsSingle(){
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		DBManagerOverallMetricsSingleComposite composite = new DBManagerOverallMetricsSingleComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}
	public void addCompositeFindOrfsInFile() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		DBManagerFindORFsSingleComposite composite = new DBManagerFindORFsSingleComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * This panel receives the tab through its constructor instead of setCallbackComposite.
	 */
	public void addCompositeTranslateToProteinsFile() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		DBManagerTranslateToProteinsSingleComposite composite = new DBManagerTranslateToProteinsSingleComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile(), this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	public void addCompositeFindMotifsFile() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		DBManagerFindMotifsSingleComposite composite = new DBManagerFindMotifsSingleComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * The panel is nested in a one-column wrapper; the second setContent call replaces the first,
	 * so the scrolled content ends up being the wrapper with the panel inside it.
	 */
	private void addCompositeInferSequenceSizesSingle() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		Composite cMain  = new Composite(compositeRightContainer, SWT.NONE);
		cMain.setLayout(new GridLayout( 1, false));
		DBManagerInferSizesSingleComposite composite = new DBManagerInferSizesSingleComposite(cMain, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		compositeRightContainer.setContent(cMain);
		cMain.setSize(cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	public void addCompositeOrientationSingle() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		DBManagerOrientationComposite composite = new DBManagerOrientationComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	public void addCompositeGeometrySingle() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		DBManagerGeometryComposite composite = new DBManagerGeometryComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void addCompositeSortSingle() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		DBManagerSortComposite composite = new DBManagerSortComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	public void addCompositeFilterNamesSingle() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		SplitBySequenceNamesComposite composite = new SplitBySequenceNamesComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	public void addCompositeSplitBlocksSingle() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		SplitByBlocksComposite composite = new SplitByBlocksComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	public void addCompositeSplitLengthSingle() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		SplitBySequenceLengthComposite composite = new SplitBySequenceLengthComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}
	public void addCompositeSubsequencesSingle() {
		sashShow();
		// reset previous content.
		if(compositeRightContainer == null)
			return;
		for(Control c: compositeRightContainer.getChildren()){
			c.dispose();
		}
		SplitSubsequenesOfSizeNComposite composite = new SplitSubsequenesOfSizeNComposite(compositeRightContainer, SWT.BORDER, this.editorInput.getSequenceFile());
		composite.setCallbackComposite(this);
		compositeRightContainer.setContent(composite);
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	/**
	 * Equal weights give the table and the tool pane half the width each.
	 */
	private void sashShow() {
		sash.setWeights(new int[]{50, 50});
	}
	/**
	 * Weights of 100 and 0 give the tool pane no share, hiding it while keeping its widgets alive.
	 */
	public void sashHide() {
		sash.setWeights(new int[]{100, 0});
	}

	/**
	 * INTERNAL : Create the colums of the table viewer
	 * 
	 * @param parent
	 */
	private void createColumns(Composite parent) {

		// Four columns whose indices 0 to 3 are passed to createTableViewerColumn and then used
		// for sorting.
		String[] titles = { "#", "Name", "Length",

			"FASTA header description" };
		int[] widths = new int[titles.length];

		GC tableGC = new GC(viewer.getTable());
		// Widths scale with the table font: if 'M' is 8 pixels wide the columns get 40, 256, 64
		// and 416 pixels.
		widths[0] = tableGC.getAdvanceWidth('M') * 5;
		widths[1] = tableGC.getAdvanceWidth('M') * 32;
		widths[2] = tableGC.getAdvanceWidth('M') * 8;
		widths[3] = tableGC.getAdvanceWidth('M') * 52;
		// The GC holds a native graphics resource, so it is released as soon as the widths are
		// measured.
		tableGC.dispose();

		// Number Column
		TableViewerColumn numberColumn = createTableViewerColumn(titles[0],
				widths[0], 0);
		numberColumn.getColumn().setToolTipText("Sequence Index in fasta file");
		numberColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				try {
					TimeSequence ffr = (TimeSequence) element;
					// The number is the element's position in the input list plus one, found by
					// indexOf, so it stays the file order when the table is sorted; the third
					// sequence shows "3" wherever it appears.
					return numberFormat.format(editorInput.getSequences()
							.indexOf(ffr) + 1);
				} catch (Exception exception) {
					return "[Error parsing file]";
				}
			}
		});

		// Sequence Name Column
		TableViewerColumn nameColumn = createTableViewerColumn(titles[1],
				widths[1], 1);
		nameColumn.getColumn().setToolTipText("Sequence Name");
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				try {
					TimeSequence ffr = (TimeSequence) element;
					// Any exception while reading the name shows a placeholder instead of breaking
					// the row's rendering.
					return ffr.getSequenceName();
				} catch (Exception exception) {
					return "[Error reading file]";
				}
			}
		});

		// Length Column
		TableViewerColumn lengthColumn = createTableViewerColumn(titles[2],
				widths[2], 2);
		lengthColumn.getColumn().setToolTipText("Sequence Length");
		lengthColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TimeSequence ffr = (TimeSequence) element;
				// Formatted with the shared grouping format, e.g. a length of 1500 shows as
				// "1,500" in an English locale.
				return numberFormat.format(ffr.length());
			}
		});

		// Description Column
		TableViewerColumn descriptionColumn = createTableViewerColumn(
				titles[3], widths[3], 3);
		descriptionColumn.getColumn().setToolTipText("FASTA header description");
		descriptionColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				try {
					TimeSequence ffr = (TimeSequence) element;
					return ffr.getSequenceDescription();
				} catch (Exception exception) {
					return "[Error reading file]";
				}
			}
		});
	}

	/**
	 * INTERNAL : Create a TableViewerColumn
	 * 
	 * @param title
	 * @param width
	 * @param index
	 * @return the created column
	 */
	private TableViewerColumn createTableViewerColumn(String title, int width,
			final int index) {
		// The column is inserted at the given index, which is also the index later passed to the
		// comparator.
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer,
				SWT.NONE, index);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(width);
		column.setResizable(true);
		// Columns cannot be dragged, so the on-screen order keeps matching the index each header
		// passes to the comparator.
		column.setMoveable(false);
		column.addSelectionListener(getSelectionAdapter(column, index));
		return viewerColumn;
	}

	/**
	 * INTERNAL : Get the selection adapter for the given column
	 * 
	 * @param column
	 * @param index
	 * @return the adapter sorting by the given column
	 */
	private SelectionAdapter getSelectionAdapter(final TableColumn column,
			final int index) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Indicate to the table viewer to the comparator to be used
				comparator.setColumn(index);
				viewer.refresh();
			}
		};
		return selectionAdapter;
	}

	@Override
	public boolean setFocus() {
		// While the tab is being closed the table is already disposed and cannot take the focus.
		return !viewer.getControl().isDisposed() && viewer.getControl().setFocus();
	}

	/**
	 * INTERNAL : Add listeners to the Table Viewer
	 */
	private void addTableViewerListeners() {
		// Double click opens the selected sequences
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Opens every selected sequence in selection order; when the file type is Unknown
				// it warns instead and opens nothing.
				ISelection selection = viewer.getSelection();
				if (selection != null
						&& selection instanceof IStructuredSelection) {
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					if (fileType != FASTAFileHandler.FastaRecordType.Unknown) {
						Iterator<TimeSequence> iterator = structuredSelection
								.iterator();
						while (iterator.hasNext()) {
							TimeSequence ffr = (TimeSequence) iterator.next();
							openSequence(ffr);
						}
					} else {
						MessageDialog
						.openWarning(
								callbackComposite.getShell(),
								"Warning: Unable to determine sequence type",
								"SeqEditor was unable to detect the sequence type in this file.\nPlease, choose manually a sequence type below before opening a sequence.");
					}
				}
			}
		});
	}

	/**
	 * Recover a sequence given it's name.
	 * 
	 * @param seqName
	 */
	public void openSequence(String seqName) {
		// Looks the sequence up by name in the editor input; a null result shows an error dialog,
		// a parse failure shows another, and the remaining exceptions are only printed.
		try {
			TimeSequence toOpenSeq = this.editorInput.getSequnce(seqName);
			if (toOpenSeq != null) {
				openSequence(toOpenSeq);
			} else {
				MessageDialog
				.openError(
						callbackComposite.getShell(),
						"Error: Sequence Selection",
						"The FASTA file does not contain a sequence with the given name : "
								+ seqName);
			}
		} catch (FastaReaderNotParsedException exception) {
			MessageDialog.openError(callbackComposite.getShell(),
					"Error: Reading FASTA file",
					"The FASTA file has not been parsed.\n"
							+ exception.getMessage());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidSequenceCharacterException e) {
			e.printStackTrace();
		} catch (SequenceTooLongException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the given sequence in the main composite.
	 * 
	 * @param ffr
	 */
	protected void openSequence(TimeSequence ffr) {

		try {
			// Loading the BioSequence first means a missing file, I/O error, invalid characters or
			// an oversized record throw here, skipping the open call and showing the matching
			// dialog.
			ffr.getBioSequence();
			// The main composite gets the sequence along with the file's parent directory and the
			// file itself.
			callbackComposite.openSequence(ffr, editorInput.getSequenceFile().getParentFile(),
					editorInput.getSequenceFile());
			ffr.length();
		} catch (FileNotFoundException exception) {
			MessageDialog
			.openError(
					callbackComposite.getShell(),
					"Error: File not found",
					"The specified file could not be found. Make sure the file was not removed while SeqEditor was reading it.\n"
							+ exception.getMessage());
		} catch (IOException exception) {
			MessageDialog
			.openError(
					callbackComposite.getShell(),
					"Error: Input/Output",
					"There was an input/output error while reading the file. Make sure that no other program is writing to the file while SeqEditor opens it.\n"
							+ exception.getMessage());
		} catch (SequenceTooLongException exception) {
			MessageDialog
			.openError(
					callbackComposite.getShell(),
					"Error: Sequence too long",
					"Records in the file exceed the maximum allowed size (2\u00B9\u2070).\n"
							+ exception.getMessage());
		} catch (InvalidSequenceCharacterException exception) {
			MessageDialog
			.openError(
					callbackComposite.getShell(),
					"Error: Invalid sequence data",
					"Invalid characters were found in the sequence block.\n"
							+ exception.getMessage());
		}
	}

	/**
	 * Lazy provider that stores the input list in inputChanged and, for each requested row index,
	 * replaces that row with the list element at the same index.
	 */
	private class MyLazyContentProvider implements ILazyContentProvider {

		private List<TimeSequence> elements;
		private TableViewer viewer;

		public MyLazyContentProvider(TableViewer viewer) {
			this.viewer = viewer;
		}

		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			elements = (List<TimeSequence>) newInput;
		}

		@Override
		public void updateElement(int index) {
			viewer.replace(elements.get(index), index);

		}
	}

	/**
	 * The file comes from the editor input, so the argument is ignored.
	 */
	@Override
	public void setFile(File filePath) {
	}

	@Override
	public String getDescription() {
		return editorInput.getSequenceFile().getName();
	}

	@Override
	public File getFile() {
		return editorInput.getSequenceFile();
	}

	/**
	 * This tab reports no save, undo, redo, cut, paste or lock support; translate, geometry,
	 * orientation, ORF and motif tools are reported as available.
	 */
	@Override
	public boolean canSave() {
		return false;
	}

	@Override
	public boolean canSaveAs() {
		return false;
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public void undo() {
	}

	@Override
	public boolean canRedo() {
		return false;
	}

	@Override
	public void redo() {
	}

	@Override
	public boolean canCut() {
		return false;
	}

	@Override
	public void cut() {
	}

	@Override
	public boolean canCopy() {
		// True when at least one row is selected; the context menu listener uses this to enable
		// the copy action.
		return !viewer.getSelection().isEmpty();
	}

	@Override
	public void copy() {
		// Builds FASTA text for each selected sequence: ">" plus the description, a newline, the
		// residues and a newline. Two selections might give ">d1\nACGT\n>d2\nTT\n".
		if (canCopy())
			// If any seqs
			if (viewer.getSelection() != null
			&& viewer.getSelection() instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();
				StringBuilder textDataSB = new StringBuilder();

				Iterator<TimeSequence> iterator = selection.iterator();
				while (iterator.hasNext()) {
					TimeSequence seq = iterator.next();
					try {
						textDataSB.append(">"+seq.getBioSequence().getDescription().toString()+"\n");
						textDataSB.append(seq.getBioSequence().getSequenceStringBuilder().toString());
						textDataSB.append("\n");
					} catch (Exception ex) {
						textDataSB.append(seq.getSequenceName());
						textDataSB.append("\n");
					}
				}

				// The clipboard is created per copy and disposed right after the text is placed on
				// it with the text transfer type.
				Clipboard clipboard = new Clipboard(getDisplay());

				clipboard.setContents(new Object[] { textDataSB
						.toString() }, new Transfer[] { TextTransfer
						.getInstance() });
				clipboard.dispose();
			}
	}

	@Override
	public boolean canPaste() {
		return false;
	}

	@Override
	public void paste() {
	}

	@Override
	public boolean canLockUnlock() {
		return false;
	}

	@Override
	public boolean isLocked() {
		return false; 
	}

	@Override
	public void switchLock() {
	}

	@Override
	public boolean canTranslate() {
		return true;
	}

	@Override
	public boolean canChangeGeometry() {
		return true;
	}

	@Override
	public boolean canChangeOrientation() {
		return true;
	}

	@Override
	public boolean canFindORFs() {
		return true;
	}

	@Override
	public boolean canFindMotifs() {
		return true;
	}
	/**
	 * Returns the directory field set from the sequence file in the constructor.
	 */
	@Override
	public File getDirectory() {
		return directory;
	}

	@Override
	public void showHideAnnotationSet(IAnnotationSet annotationSet) {
	}
	@Override
	public boolean canShowAnnotaionSet(String keySet) {
		return true;
	}
	@Override
	public boolean isShowingAnnotaionSet(String keySet) {
		return false;
	}

	/**
	 * Builds a new list of names in input-list order; duplicate names appear once per sequence.
	 */
	public Collection<String> getSequenceNames() {
		Collection<String> allAvilSeqs = new ArrayList<String>();
		for (TimeSequence rec : editorInput
				.getSequences()) {
			allAvilSeqs.add(rec.getSequenceName());
		}
		return allAvilSeqs;
	}

	/**
	 * Returns the loaded BioSequence for the named sequence, or null after printing the stack
	 * trace of any of the listed exceptions.
	 */
	public BioSequence getSequence(String selection) {
		try {
			return this.editorInput.getSequnce(selection).getBioSequence();
		} catch (FastaReaderNotParsedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidSequenceCharacterException e) {
			e.printStackTrace();
		} catch (SequenceTooLongException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Like getSequence but returns the TimeSequence itself without loading its residues.
	 */
	public TimeSequence getTimeSequence(String selection) {
		try {
			return this.editorInput.getSequnce(selection);
		} catch (FastaReaderNotParsedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidSequenceCharacterException e) {
			e.printStackTrace();
		} catch (SequenceTooLongException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void addNewSequnce(String newSeqName, boolean openInNewTab) {
		// Appends an empty sequence to the input, marks the editor modified, then resets the input
		// and item count so the virtual table grows by one row.
		this.editorInput.addEmptySeq(newSeqName);
		callbackComposite.getTimeEditor().setAsModified();
		viewer.setInput(editorInput.getSequences());
		viewer.setItemCount(editorInput.getSequences().size());
	}


	@Override
	public void update() {
		// Only re-reads labels and sort order; updateView is needed when the number of sequences
		// changes.
		viewer.refresh();
	}
	/**
	 * Resets the input and item count before refreshing, so added or removed sequences get rows in
	 * the virtual table.
	 */
	public void updateView(){
		viewer.setInput(editorInput.getSequences());
		viewer.setItemCount(editorInput.getSequences().size());
		viewer.refresh();

	}
	@Override
	public void deleteSelection() {
		ISelection selection = viewer.getSelection();
		if (selection != null
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			List<TimeSequence> seqToDel = new ArrayList<TimeSequence>();
			Iterator<TimeSequence> iterator = structuredSelection
			.iterator();
			while (iterator.hasNext()) {
				TimeSequence ffr = (TimeSequence) iterator.next();
				seqToDel.add(ffr);
			}
			this.editorInput.deleteSequences(seqToDel);
			callbackComposite.getTimeEditor().setAsModified();
		}
		updateView();
	}
	/**
	 * Opens one rename dialog per selected sequence, in selection order; each confirmed dialog
	 * marks the editor modified and refreshes the view.
	 */
	public void renameSelection(){
		ISelection selection = viewer.getSelection();
		if (selection != null
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			List<TimeSequence> seqToRename = new ArrayList<TimeSequence>();
			Iterator<TimeSequence> iterator = structuredSelection
			.iterator();
			while (iterator.hasNext()) {
				TimeSequence ffr = (TimeSequence) iterator.next();
				renameSelection(ffr);
			}
		}
	}

	public void renameSelection(TimeSequence timeSeq) {
		// The dialog is prefilled with the current name.
		InputDialog sequenceDescriptionDialog = new InputDialog(
				getShell(),
				"Rename Sequence",
				"Edit Sequence Name :",
				timeSeq.getSequenceName(),
				new IInputValidator() {
					// Rejects names that are empty or whitespace only, such as "  ", so OK stays
					// disabled until a visible character is typed.
					public String isValid(String newText) {
						if (!newText.trim().isEmpty())
							return null;
						return "Name cannot be empty. Please enter an identifier for your sequence.";
					}
				});
		// Any result other than Cancel records a rename event with the entered text as typed,
		// marks the editor modified and refreshes the table.
		if (sequenceDescriptionDialog.open() != InputDialog.CANCEL) {
			timeSeq.addRenameEvent(sequenceDescriptionDialog.getValue());
			callbackComposite.getTimeEditor().setAsModified();
			updateView();
		}
	}

}
