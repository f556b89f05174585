/*
 * Eclipse view that shows a primer pooling result: a left pane with a tree of pools, their
 * amplicons and primers, and a right scrolled form of expandable sections with histograms, count
 * tables, per-pool interaction text and amplicon tables. A result arrives through updateInput
 * together with the editor composite it belongs to; it is stored for that composite and becomes
 * the current result. Each refresh with a result throws away the details form's body and rebuilds
 * every section that the result's arguments enable. A part listener swaps in another stored result
 * when a TimeEditor that owns one is activated. Save menus write chart images as PNG and count
 * tables as CSV from state kept by the last rebuild.
 */
package com.calvetro.primers.view;

import com.calvetro.commons.SharedImages;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.primers.PrimerPooler;
import com.calvetro.primers.dialogs.PrimerPoolerDialogHelper;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.file_dialogs.FileDialogFactory;
import com.calvetro.time.jobs.RowsExportCSVJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.nebula.visualization.xygraph.dataprovider.CircularBufferDataProvider;
import org.eclipse.nebula.visualization.xygraph.figures.Trace;
import org.eclipse.nebula.visualization.xygraph.figures.Trace.TraceType;
import org.eclipse.nebula.visualization.xygraph.figures.XYGraph;
import org.eclipse.nebula.visualization.xygraph.util.XYGraphMediaFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTFontUtils;
import org.ucam.ssb22.pooler.Amplicon;

public class PrimerPoolerView extends ViewPart {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.calvetro.primers.view.PrimerPoolerView";

	/**
	 * Tree in the left pane; its input is the current PrimerPooler, from which the content
	 * provider derives pools, amplicons and primer names on demand.
	 */
	private TreeViewer poolsViewer;
	private TreeViewer ampliconsViewer;
	/**
	 * Monospaced font reassigned by each rebuild of the interaction and amplicon sections, so
	 * fixed-width text lines up column by column.
	 */
	private Font font;
	/**
	 * Last TimeEditor seen activating; a repeated activation of the same editor returns early
	 * without touching the display.
	 */
	private TimeEditor activeEditor = null;
	/**
	 * Horizontal sash holding the tree form and the details form; it is also the parent passed
	 * when the details form is rebuilt, and its shell parents the threshold dialog.
	 */
	private SashForm toplevel = null;
	/**
	 * Form toolkit shared by every section, table and composite; it must exist before either pane
	 * is created.
	 */
	FormToolkit toolkit;

	/**
	 * One result per editor composite; a later result for the same composite replaces the earlier
	 * one, and partActivated reads this map to restore an editor's result.
	 */
	HashMap<TimeMainComposite, PrimerPooler> poolerMainResults = new HashMap<>();
	/**
	 * Result currently on display; the section builders, label providers and save handlers read it
	 * without a null check, and only updateInput checks it.
	 */
	PrimerPooler poolerMain;
	/**
	 * Right-hand scrolled form, created once; its body's children are replaced on each refresh,
	 * and sections call reflow on it when toggled so the scroll area follows their new height.
	 */
	ScrolledForm detailsForm;
	Section treeViewSection;
	Section poolerOverallSummarySection;
	Section poolsSummarySection;
	Section poolsHighInteractionSection;
	Section amplictonsSummarySection;

	/**
	 * Single-column composite that holds the sections of the current refresh; disposing it removes
	 * all of them at once.
	 */
	Composite detailsFormBody;

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());

		createActions();
		initializeToolBar();
		initializeMenu();

		// The part listener is registered before the widgets are built; it calls updateInput only
		// for composites already present in poolerMainResults, which stays empty until a result is
		// delivered.
		hookupViewListeners();

		toplevel = new SashForm(parent, SWT.HORIZONTAL | SWT.BORDER);
		toplevel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		// The toolkit is created here, before the two create calls below, because both build their
		// widgets through it.
		toolkit = new FormToolkit(parent.getDisplay());
		createTreeViewFormControls(toplevel);
		createDetailsFormControls(toplevel);
		// Weights are relative: 20 of 100 gives the tree pane a fifth of the width and the details
		// form the remaining four fifths.
		toplevel.setWeights(new int[] { 20, 80 });
	}

	/////////////////////////

	private void createDetailsFormControls(SashForm toplevel) {

		// The first call, from createPartControl, builds the scrolled form; later calls from
		// updateInput reuse it and only replace its contents.
		if (detailsForm == null) {
			detailsForm = toolkit.createScrolledForm(toplevel);
			detailsForm.setText("Details PrimerPooler View");
			detailsForm.getForm().addMessageHyperlinkListener(new HyperlinkAdapter());
			detailsForm.getBody().setLayout(new FillLayout());
		}

		// Disposes every child of the form body, which removes all sections built by the previous
		// refresh; an exception during disposal is ignored so the loop goes on to the next child.
		for (Control c : detailsForm.getBody().getChildren()) {
			try {

				c.dispose();

			} catch (Exception e) {
			}
		}

		// The body composite is normally among the children just disposed; the isDisposed check
		// keeps a second dispose from being attempted.
		if (detailsFormBody != null && !detailsFormBody.isDisposed()) {
			detailsFormBody.dispose();
		}
		// Fresh single-column grid, so each section created afterwards stacks below the previous
		// one in the order updateInput creates them.
		detailsFormBody = toolkit.createComposite(detailsForm.getBody());
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;
		detailsFormBody.setLayout(layout);
		Dialog.applyDialogFont(detailsForm.getBody());

	}

	/////////////////////////
	/////////////////////////
	// Search Object Summary Controls

	private Section createSearchSummarySection() {

		// Section for counts over the whole input; it must be created before
		// updateMainPoolerSummary, which reads this field and fills its client.
		poolerOverallSummarySection = toolkit.createSection(detailsFormBody, ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		poolerOverallSummarySection.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		poolerOverallSummarySection.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		poolerOverallSummarySection.setText("Summary of self-interaction and pair-interaction overall input");

		poolerOverallSummarySection.setExpanded(true);
		// Reflowing on toggle lets the scrolled form recompute its content size so the scroll bars
		// match the expanded or collapsed height.
		poolerOverallSummarySection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				detailsForm.reflow(false);
			}
		});
		ToolBar tbar = new ToolBar(poolerOverallSummarySection, SWT.FLAT | SWT.HORIZONTAL);
		ToolItem titem = new ToolItem(tbar, SWT.DROP_DOWN);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		titem.setToolTipText("Save");
		// add a popup menu to the tools
		DropdownSelectionListener listenerOne = new DropdownSelectionListener(titem);
		// Graph key -1 matches the key drawPoolerChart stores for the overall histogram, and false
		// below selects the single-list CSV layout built from selfCount.
		listenerOne.add("Save Graph", SharedImages.IMAGEFILE, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				savePoolImage(-1);
			}
		});
		listenerOne.add("Save Table", SharedImages.TABLE, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveInteractionsCount(false);
			}
		});

		// The dropdown listener is the item's only selection listener, so clicking it pops up the
		// menu; the menu entries carry the actual save actions.
		titem.addSelectionListener(listenerOne);

		titem = new ToolItem(tbar, SWT.PUSH);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_LCL_LINKTO_HELP));
		titem.setToolTipText("Section Help");
		tbar.pack();
		poolerOverallSummarySection.setTextClient(tbar);
		GridData gd = new GridData(GridData.FILL_BOTH);
		poolerOverallSummarySection.setLayoutData(gd);
		poolerOverallSummarySection.setLayout(new GridLayout(1, false));

		return poolerOverallSummarySection;
	}

	private void updateMainPoolerSummary() {

		// Each call replaces the section client: the old composite with its canvas and table is
		// disposed and a new two-column client is built.
		Composite client = (Composite) poolerOverallSummarySection.getClient();
		if (client != null && !client.isDisposed()) {
			client.dispose();
		}
		client = toolkit.createComposite(poolerOverallSummarySection, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		client.setLayout(layout);

		Canvas canvas = new Canvas(client, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		gd.heightHint = 300;
		canvas.setLayoutData(gd);
		// The chart and table appear only when counts were requested; otherwise the client holds
		// just the empty canvas.
		if (poolerMain.getPrimerPoolerArgs().getDoCounts()) {
			// Stored in the field because this section's Save Table handler reads selfCount later
			// when it builds the CSV.
			selfCount = poolerMain.getSelfOmitStats();
			// Pool id -1 registers this chart under the overall key in graphs.
			drawPoolerChart(canvas, selfCount, -1);
			Table newTable = toolkit.createTable(client,
					SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);

			gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gd.heightHint = 300;
			newTable.setLayoutData(gd);
			newTable.setHeaderVisible(true);
			newTable.setLinesVisible(true);
			TableViewer tableViewer = new TableViewer(newTable);

			tableViewer.setContentProvider(new ArrayContentProvider());
			TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE, 0);
			TableColumn column = viewerColumn.getColumn();
			column.setText("DeltaG");
			column.setWidth(100);
			column.setResizable(true);
			column.setMoveable(false);
			// Each element is a pair of value and count; the left value fills this column and the
			// right count the next one.
			viewerColumn.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public String getText(Object element) {
					return String.valueOf(((Pair<Double, Double>) element).getLeft());
				}
			});

			viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE, 1);
			column = viewerColumn.getColumn();
			column.setText("Count");
			column.setWidth(100);
			column.setResizable(true);
			column.setMoveable(false);
			viewerColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return String.valueOf(((Pair<Double, Double>) element).getRight());
				}
			});

			// ArrayContentProvider turns each list entry into one row, in list order.
			tableViewer.setInput(selfCount);
		}
		toolkit.paintBordersFor(client);
		// setClient comes after the client is fully built so the section lays out the new
		// composite under its title bar.
		poolerOverallSummarySection.setClient(client);
		poolerOverallSummarySection.layout(true);

	}

	/**
	 * Shows a pop-up menu under a tool item whenever it is selected, and the add overloads fill
	 * that menu. The menu belongs to the tool bar's shell. Every selection event of the item opens
	 * it, whether the arrow or the button part was clicked, since event.detail is not looked at.
	 */
	class DropdownSelectionListener extends SelectionAdapter {
		private ToolItem dropdown;
		private Menu menu;

		public DropdownSelectionListener(ToolItem dropdown) {
			this.dropdown = dropdown;
			// The menu is built once per listener and reused on each selection.
			menu = new Menu(dropdown.getParent().getShell());
		}

		public MenuItem add(String item, Image image) {
			MenuItem menuItem = add(item);
			menuItem.setText(item);
			menuItem.setImage(image);
			return menuItem;
		}

		public MenuItem add(String item) {
			MenuItem menuItem = new MenuItem(menu, SWT.NONE);
			menuItem.setText(item);
			return menuItem;
		}

		public MenuItem add(String item, SelectionAdapter selectionAdapter) {
			MenuItem menuItem = add(item);
			menuItem.addSelectionListener(selectionAdapter);
			return menuItem;
		}

		public MenuItem add(String item, Image image, SelectionAdapter selectionAdapter) {
			MenuItem menuItem = add(item, image);
			menuItem.addSelectionListener(selectionAdapter);
			return menuItem;
		}

		/**
		 * Passing SWT.SEPARATOR as the style adds a separator item; the amplicon section uses this
		 * between its groups of entries.
		 */
		public MenuItem add(String item, int style) {
			MenuItem menuItem = new MenuItem(menu, style);
			menuItem.setText(item);
			return menuItem;
		}

		public MenuItem add(String item, int style, Image image) {
			MenuItem menuItem = add(item, style);
			menuItem.setText(item);
			menuItem.setImage(image);
			return menuItem;
		}

		public MenuItem add(String item, int style, SelectionAdapter selectionAdapter) {
			MenuItem menuItem = add(item, style);
			menuItem.addSelectionListener(selectionAdapter);
			return menuItem;
		}

		public MenuItem add(String item, int style, Image image, SelectionAdapter selectionAdapter) {
			MenuItem menuItem = add(item, style, image);
			menuItem.addSelectionListener(selectionAdapter);
			return menuItem;
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			// Place the menu under the dropdown
			ToolItem item = (ToolItem) event.widget;
			// Item bounds are relative to the tool bar, so the top-left corner is mapped to
			// display coordinates and the menu is placed one item height lower, just under the
			// item.
			Rectangle rect = item.getBounds();
			Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
			menu.setLocation(pt.x, pt.y + rect.height);
			menu.setVisible(true);
		}
	}

	private Section createPoolsSummarySection() {
		poolsSummarySection = toolkit.createSection(detailsFormBody, ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		poolsSummarySection.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		poolsSummarySection.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		poolsSummarySection.setText("Stats Summary of All Pools");

		poolsSummarySection.setExpanded(true);
		poolsSummarySection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				detailsForm.reflow(false);
			}
		});
		ToolBar tbar = new ToolBar(poolsSummarySection, SWT.FLAT | SWT.HORIZONTAL);
		ToolItem titem = new ToolItem(tbar, SWT.DROP_DOWN);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		titem.setToolTipText("Save");
		// add a popup menu to the tools
		DropdownSelectionListener listenerOne = new DropdownSelectionListener(titem);
		listenerOne.add("Save Graph", SharedImages.IMAGEFILE, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {

					// updatePoolsSummary stores its tab folder as the section's data, and tabs are
					// created in pool order, so the selected tab index is the pool index used as
					// the graphs key. Example: the third tab, index 2, saves the chart registered
					// for pool 2 under the default name pool_3_counts.
					TabFolder tabFolder = (TabFolder) poolsSummarySection.getData();
					if (tabFolder != null && tabFolder.getSelectionIndex() >= 0)
						savePoolImage(tabFolder.getSelectionIndex());
					else
						getSite().getShell().getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {
								// asyncExec runs the dialog later on the UI thread, after this
								// menu event has returned.
								MessageDialog.openError(getSite().getShell(), "Error", "No Active Result available.");
							}
						});
				} catch (Exception e2) {
				}
			}
		});
		listenerOne.add("Save Table", SharedImages.TABLE, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// true selects the per-pool CSV layout built from poolsStats.
				saveInteractionsCount(true);
			}
		});

		titem.addSelectionListener(listenerOne);

		titem = new ToolItem(tbar, SWT.PUSH);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_LCL_LINKTO_HELP));
		titem.setToolTipText("Section Help");
		tbar.pack();
		poolsSummarySection.setTextClient(tbar);
		GridData gd = new GridData(GridData.FILL_BOTH);
		poolsSummarySection.setLayoutData(gd);
		poolsSummarySection.setLayout(new GridLayout(1, false));

		return poolsSummarySection;
	}

	/**
	 * Counts for the whole input, set by updateMainPoolerSummary and read by the overall CSV
	 * export.
	 */
	List<Pair<Double, Double>> selfCount;
	/**
	 * Per-pool value/count lists, one per pool index, set by updatePoolsSummary and read by the
	 * per-pool CSV export.
	 */
	List<List<Pair<Double, Double>>> poolsStats;

	private void updatePoolsSummary() {
		Composite client = (Composite) poolsSummarySection.getClient();
		if (client != null && !client.isDisposed()) {
			client.dispose();
		}
		client = toolkit.createComposite(poolsSummarySection, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		client.setLayout(layout);
		final TabFolder tabFolder = new TabFolder(client, SWT.TOP);
		// Kept as section data so the Save Graph handler can find which pool tab is selected.
		poolsSummarySection.setData(tabFolder);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		poolsStats = poolerMain.getPoolsStats();
		// One tab per pool, labelled from 1 while the index i stays 0-based; poolsStats must hold
		// at least getPoolsCount lists.
		for (int i = 0; i < poolerMain.getPoolsCount(); i++) {
			final TabItem tabItem = new TabItem(tabFolder, 0);
			tabItem.setText("Pool #" + (i + 1));
			Composite poolTopComp = new Composite(tabFolder, 0);
			poolTopComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			poolTopComp.setLayout(new GridLayout(2, false));
			tabItem.setControl(poolTopComp);

			// This local list shadows the field of the same name, so the field keeps the overall
			// counts while each tab shows its own pool.
			List<Pair<Double, Double>> selfCount = poolsStats.get(i);
			Canvas canvas = new Canvas(poolTopComp, SWT.BORDER);
			GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gd.heightHint = 300;
			canvas.setLayoutData(gd);
			// Registers the chart under key i, replacing any chart kept for that pool from an
			// earlier refresh.
			drawPoolerChart(canvas, selfCount, i);

			Table newTable = toolkit.createTable(poolTopComp,
					SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);

			gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			gd.heightHint = 300;
			newTable.setLayoutData(gd);
			newTable.setHeaderVisible(true);
			newTable.setLinesVisible(true);
			TableViewer tableViewer = new TableViewer(newTable);

			tableViewer.setContentProvider(new ArrayContentProvider());
			TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE, 0);
			TableColumn column = viewerColumn.getColumn();
			// The value column is headed DeltaG or Score depending on the run arguments, the same
			// choice the chart title and the CSV header make.
			if (poolerMain.getPrimerPoolerArgs().getCalcDeltaG())
				column.setText("DeltaG");
			else
				column.setText("Score");

			column.setWidth(100);
			column.setResizable(true);
			column.setMoveable(false);
			viewerColumn.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public String getText(Object element) {
					return String.valueOf(((Pair<Double, Double>) element).getLeft());
				}
			});

			viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE, 1);
			column = viewerColumn.getColumn();
			column.setText("Count");
			column.setWidth(100);
			column.setResizable(true);
			column.setMoveable(false);
			viewerColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return String.valueOf(((Pair<Double, Double>) element).getRight());
				}
			});

			tableViewer.setInput(selfCount);
		}

		toolkit.paintBordersFor(client);
		poolsSummarySection.setClient(client);
		poolsSummarySection.layout(true);

	}

	private Section createPoolsHighInteractionSection() {
		poolsHighInteractionSection = toolkit.createSection(detailsFormBody, ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		poolsHighInteractionSection.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		poolsHighInteractionSection.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		poolsHighInteractionSection.setText("Pools Highest Interaction");

		poolsHighInteractionSection.setExpanded(true);
		poolsHighInteractionSection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				detailsForm.reflow(false);
			}
		});
		ToolBar tbar = new ToolBar(poolsHighInteractionSection, SWT.FLAT | SWT.HORIZONTAL);
		ToolItem titem;

		titem = new ToolItem(tbar, SWT.NONE);
		titem.setImage(SharedImages.RUNNING);
		titem.setToolTipText("Run with Different Threshold");
		titem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The threshold dialog receives the current result; on OK the per-pool texts are
				// replaced by a waiting message, which stays until this section is rebuilt.
				Dialog dialog = PrimerPoolerDialogHelper.getPrimerPoolerThresholdDialog(toplevel.getShell(),
						poolerMain);
				int res = dialog.open();
				if (res == Dialog.OK) {
					clearPoolsHighInteraction();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		titem = new ToolItem(tbar, SWT.DROP_DOWN);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		titem.setToolTipText("Save");
		// add a popup menu to the tools
		DropdownSelectionListener listenerOne = new DropdownSelectionListener(titem);
		listenerOne.add("Save as One File", SharedImages.FILE);
		listenerOne.add("Save as Multiple Files", SharedImages.TABLE);

		titem.addSelectionListener(listenerOne);

		titem = new ToolItem(tbar, SWT.NONE);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_LCL_LINKTO_HELP));
		titem.setToolTipText("Section Help");
		tbar.pack();
		poolsHighInteractionSection.setTextClient(tbar);
		GridData gd = new GridData(GridData.FILL_BOTH);
		poolsHighInteractionSection.setLayoutData(gd);
		poolsHighInteractionSection.setLayout(new GridLayout(1, false));

		return poolsHighInteractionSection;
	}

	private void updatePoolsHighInteraction() {

		Composite client = (Composite) poolsHighInteractionSection.getClient();
		if (client != null && !client.isDisposed()) {
			client.dispose();
		}
		// The list is emptied before new tabs are made because its entries belonged to the client
		// just disposed; clearPoolsHighInteraction writes into whatever the list holds.
		interactionStyledText.clear();
		client = toolkit.createComposite(poolsHighInteractionSection, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		client.setLayout(layout);
		// Monospaced so the lines of each interaction text keep their column alignment.
		font = SWTFontUtils.getMonospacedFont(client.getDisplay());
		final TabFolder tabFolder = new TabFolder(client, SWT.TOP);

		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		gd.heightHint = 400;
		tabFolder.setLayoutData(gd);

		for (int i = 0; i < poolerMain.getPoolsCount(); i++) {
			final TabItem tabItem = new TabItem(tabFolder, 0);
			tabItem.setText("Pool #" + (i + 1));

			final StyledText styledText = new StyledText(tabFolder,
					SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.READ_ONLY);
			interactionStyledText.add(styledText);
			styledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// Text for pool i comes from the result; the line style listener below colours it as
			// each line is drawn.
			styledText.setText(poolerMain.getHighestInteraction(i));
			styledText.setFont(font);
			tabItem.setControl(styledText);
			styledText.addLineStyleListener(new LineStyleListener() {
				// Built lazily on the first styled line and then reused; each lower-case base
				// letter and its upper-case form share one system colour, and system colours need
				// no disposal.
				HashMap<Character, Color> colors;

				@Override
				public void lineGetStyle(LineStyleEvent event) {
					// set styles for line segments in the visible display text
					String line = (event.lineText.trim());
					if (colors == null) {
						colors = new HashMap<>();
						colors.put('c', WorkspaceUtils.getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
						colors.put('C', colors.get('c'));
						colors.put('g', WorkspaceUtils.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
						colors.put('G', colors.get('g'));
						colors.put('t', WorkspaceUtils.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
						colors.put('T', colors.get('t'));
						colors.put('a', WorkspaceUtils.getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE));
						colors.put('A', colors.get('a'));
					}
					// Leading blanks are trimmed only for the prefix test; the scan then uses the
					// untrimmed lineText so that lineOffset plus i points at the right character
					// in the widget. Example: for the line "  5'-ACG" at offset 100, A at index 5
					// gets a bold blue range at 105, C a red one at 106 and G a dark green one at
					// 107.
					if (line.startsWith("5'-") || line.startsWith("3'-")) {
						line = event.lineText;
						List<StyleRange> styles = new ArrayList<StyleRange>();
						for (int i = 0; i < line.length(); i++) {
							// Only the letters a, c, g and t in either case get a one-character
							// bold range; every other character keeps the default style.
							if ("aAcCtTgG".indexOf(line.charAt(i)) >= 0) {
								StyleRange styleRange = new StyleRange();
								styleRange.start = event.lineOffset + i;
								styleRange.length = 1;
								styleRange.foreground = colors.get(line.charAt(i));
								styleRange.fontStyle = SWT.BOLD;
								styles.add(styleRange);
							}
						}
						event.styles = styles.toArray(new StyleRange[styles.size()]);
					}

					// A line containing a bar is made bold as a whole; this assignment replaces
					// any per-letter styles set above for the same line.
					if (line.contains("|")) {
						StyleRange styleRange = new StyleRange();
						styleRange.start = event.lineOffset;
						styleRange.length = event.lineText.length();
						styleRange.fontStyle = SWT.BOLD;
						event.styles = new StyleRange[] { styleRange };
					}

				}
			});
		}

		toolkit.paintBordersFor(client);
		poolsHighInteractionSection.setClient(client);
		poolsHighInteractionSection.layout(true);

	}

	/**
	 * Styled texts of the current interaction tabs, one per pool in pool order.
	 */
	List<StyledText> interactionStyledText = new ArrayList<>();

	/**
	 * Writes a placeholder into every current tab; before the section has been built the list is
	 * empty and nothing happens.
	 */
	private void clearPoolsHighInteraction() {
		for (int i = 0; i < interactionStyledText.size(); i++) {
			interactionStyledText.get(i).setText("Waiting for result to be ready ..... ");
		}
	}

	private Section createAmplictonsSummarySection() {
		amplictonsSummarySection = toolkit.createSection(detailsFormBody, ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		amplictonsSummarySection.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		amplictonsSummarySection.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		amplictonsSummarySection.setText("Amplicons Summary");

		amplictonsSummarySection.setExpanded(true);
		amplictonsSummarySection.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				detailsForm.reflow(false);
			}
		});
		ToolBar tbar = new ToolBar(amplictonsSummarySection, SWT.FLAT | SWT.HORIZONTAL);
		ToolItem titem = new ToolItem(tbar, SWT.DROP_DOWN);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		titem.setToolTipText("Save");
		// add a popup menu to the tools
		DropdownSelectionListener listenerOne = new DropdownSelectionListener(titem);
		// Entries made with SWT.SEPARATOR split the menu into an amplicon group and a report
		// group.
		listenerOne.add("Amplicons", SWT.SEPARATOR);
		listenerOne.add("Save Table", SharedImages.TABLE);
		listenerOne.add("Save GFF", SharedImages.FILE);
		listenerOne.add("Report", SWT.SEPARATOR);
		listenerOne.add("Save Report file", SharedImages.FILE);

		titem.addSelectionListener(listenerOne);

		titem = new ToolItem(tbar, SWT.PUSH);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_LCL_LINKTO_HELP));
		titem.setToolTipText("Section Help");
		amplictonsSummarySection.setTextClient(tbar);
		GridData gd = new GridData(GridData.FILL_BOTH);
		amplictonsSummarySection.setLayoutData(gd);
		amplictonsSummarySection.setLayout(new GridLayout(1, false));

		return amplictonsSummarySection;
	}

	private void updateAmplictonsSummarySection() {
		Composite client = (Composite) amplictonsSummarySection.getClient();
		if (client != null && !client.isDisposed()) {
			client.dispose();
		}
		client = toolkit.createComposite(amplictonsSummarySection, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		client.setLayout(layout);
		font = SWTFontUtils.getMonospacedFont(client.getDisplay());
		final TabFolder tabFolder = new TabFolder(client, SWT.TOP);

		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
		gd.heightHint = 400;
		tabFolder.setLayoutData(gd);

		TabItem tabItem;
		Composite newTable;
		// Tab order: locations first, then overlaps only when the result reports any, then the
		// report text.
		tabItem = new TabItem(tabFolder, 0);
		tabItem.setText("Amplicons Locations");
		newTable = createAmpliconTable(tabFolder);
		tabItem.setControl(newTable);

		if (poolerMain.hasOverlaps()) {
			tabItem = new TabItem(tabFolder, 0);
			tabItem.setText("Overlapping Amplicons");
			newTable = createOverlappingAmpliconTable(tabFolder);
			tabItem.setControl(newTable);
		}

		tabItem = new TabItem(tabFolder, 0);
		tabItem.setText("Amplicons Report");
		final StyledText styledText = new StyledText(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		styledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		styledText.setText(poolerMain.getAmpliconsReport());
		styledText.setFont(font);
		tabItem.setControl(styledText);

		toolkit.paintBordersFor(client);
		amplictonsSummarySection.setClient(client);
		amplictonsSummarySection.layout(true);

	}

	private Composite createAmpliconTable(Composite parent) {

		Table newTable = toolkit.createTable(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);

		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		gd.heightHint = 300;
		newTable.setLayoutData(gd);
		newTable.setHeaderVisible(true);
		newTable.setLinesVisible(true);
		final TableViewer tableViewer = new TableViewer(newTable);

		tableViewer.setContentProvider(new ArrayContentProvider());
		// These indexes follow the order in which the TableColumns below are created; the label
		// provider compares against them, so reordering the columns means changing these numbers
		// too.
		int AmpNameClmIndex = 0;
		int AmpFwdNameClmIndex = 1;
		int AmpRevNameIndex = 2;
		int AmpSeqNameClmIndex = 3;
		int AmpLocLenClmIndex = 4;
		int AmpLocStartClmIndex = 5;
		int AmpLocEndClmIndex = 6;
		int AmpLocStrandClmIndex = 7;

		TableColumn column;
		column = new TableColumn(newTable, SWT.LEFT);
		column.setText("Name");
		column.setWidth(100);
		column.setResizable(true);

		column = new TableColumn(newTable, SWT.LEFT);
		column.setText("Forward");
		column.setWidth(100);
		column.setResizable(true);

		column = new TableColumn(newTable, SWT.LEFT);
		column.setText("Reverse");
		column.setWidth(100);
		column.setResizable(true);

		column = new TableColumn(newTable, SWT.LEFT);
		column.setText("Sequence Name");
		column.setWidth(100);
		column.setResizable(true);

		column = new TableColumn(newTable, SWT.CENTER);
		column.setText("Length");
		column.setWidth(75);
		column.setResizable(true);

		column = new TableColumn(newTable, SWT.CENTER);
		column.setText("Start");
		column.setWidth(75);
		column.setResizable(true);

		column = new TableColumn(newTable, SWT.CENTER);
		column.setText("End");
		column.setWidth(75);
		column.setResizable(true);

		column = new TableColumn(newTable, SWT.CENTER);
		column.setText("Strand");
		column.setWidth(50);
		column.setResizable(true);

		// A table label provider is used because the columns are made directly as TableColumns,
		// not through TableViewerColumn.
		tableViewer.setLabelProvider(new ITableLabelProvider() {

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				Amplicon amp = (Amplicon) element;
				if (columnIndex == AmpNameClmIndex)
					return amp.getName();
				if (columnIndex == AmpFwdNameClmIndex) {
					// An index of -1 means the amplicon has no primer in that direction; otherwise
					// the index is looked up in the result's primer list to get its name.
					if (amp.fwdIndex != -1)
						return poolerMain.getAllPrimers().getPrimerName(amp.fwdIndex);
					else
						return "Not Found";
				}

				if (columnIndex == AmpRevNameIndex) {
					if (amp.revIndex != -1)
						return poolerMain.getAllPrimers().getPrimerName(amp.revIndex);
					else
						return "Not Found";
				}

				if (columnIndex == AmpSeqNameClmIndex)
					return amp.getSequenceName();
				if (columnIndex == AmpLocLenClmIndex)
					return amp.getLength() + "";
				if (columnIndex == AmpLocStartClmIndex)
					return amp.getStart() + "";
				if (columnIndex == AmpLocEndClmIndex)
					return amp.getEnd() + "";
				if (columnIndex == AmpLocStrandClmIndex)
					return amp.getStrand();
				// Columns beyond the eight known ones get no text.
				return null;
			}

		});

		// Each amplicon from the result becomes one row.
		tableViewer.setInput(poolerMain.getAmpliconsInfo());

		return newTable;
	}

	private Composite createOverlappingAmpliconTable(Composite parent) {

		Table newTable = toolkit.createTable(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);

		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		gd.heightHint = 300;
		newTable.setLayoutData(gd);
		newTable.setHeaderVisible(true);
		newTable.setLinesVisible(true);
		final TableViewer tableViewer = new TableViewer(newTable);

		tableViewer.setContentProvider(new ArrayContentProvider());

		TableColumn column;
		column = new TableColumn(newTable, SWT.LEFT);
		column.setText("1st Amplicon Name");
		column.setWidth(100);
		column.setResizable(true);

		column = new TableColumn(newTable, SWT.LEFT);
		column.setText("2nd Amplicon Name");
		column.setWidth(100);
		column.setResizable(true);

		tableViewer.setLabelProvider(new ITableLabelProvider() {

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				Pair<Amplicon, Amplicon> overlap = (Pair<Amplicon, Amplicon>) element;
				if (columnIndex == 0)
					return overlap.getLeft().getName();
				if (columnIndex == 1)
					return overlap.getRight().getName();
				return null;
			}

		});
		// Flattens each amplicon's overlap list into (amplicon, overlapping amplicon) rows, and
		// amplicons whose list is null add nothing. Example: if A lists B and C, and B lists A,
		// the table gets A-B, A-C and B-A.
		ArrayList<Pair<Amplicon, Amplicon>> overlaps = new ArrayList<>();
		for (Amplicon amp : poolerMain.getAmpliconsInfo()) {
			if (amp.getOverlaps() != null)
				for (Amplicon overlapAmp : amp.getOverlaps()) {
					overlaps.add(new ImmutablePair<Amplicon, Amplicon>(amp, overlapAmp));
				}
		}
		tableViewer.setInput(overlaps);

		return newTable;
	}

	/**
	 * Charts keyed by pool index, with -1 for the overall histogram; savePoolImage reads the chart
	 * under the same key, and each draw replaces the entry.
	 */
	HashMap<Integer, XYGraph> graphs = new HashMap<>();

	/**
	 * Kept in a field so partClosed can remove the same listener instance it registered.
	 */
	IPartListener2 pl;

	private void drawPoolerChart(Canvas canvas, List<Pair<Double, Double>> data, int poolId) {
		// A draw2d lightweight system hosts the graph figure on the SWT canvas.
		LightweightSystem lws = new LightweightSystem(canvas);
		XYGraph xyGraph = new XYGraph();
		graphs.put(poolId, xyGraph);
		if (poolerMain.getPrimerPoolerArgs().getCalcDeltaG())
			xyGraph.setTitle("DeltaG Histogram");
		else
			xyGraph.setTitle("Score Histogram");

		lws.setContents(xyGraph);
		xyGraph.getPrimaryYAxis().setShowMajorGrid(true);

		CircularBufferDataProvider traceDataProvider = new CircularBufferDataProvider(false);
		xyGraph.getPrimaryYAxis().setTitle("Count of Pairs interaction");
		if (poolerMain.getPrimerPoolerArgs().getCalcDeltaG())
			xyGraph.getPrimaryXAxis().setTitle("DeltaG");
		else
			xyGraph.getPrimaryXAxis().setTitle("Score");
		xyGraph.getPrimaryXAxis().setMinorTicksVisible(false);

		// Buffer capacity equals the number of pairs, so no point is pushed out of the circular
		// buffer.
		traceDataProvider.setBufferSize(data.size());
		double[] xData = new double[data.size()];
		double[] yData = new double[data.size()];
		double maxY = 0;

		// Splits the pairs into x values (left) and counts (right) and tracks the largest count;
		// maxY starts at 0, so the y range always starts at zero.
		for (int i = 0; i < data.size(); i++) {
			xData[i] = data.get(i).getLeft();
			yData[i] = data.get(i).getRight();
			maxY = Double.max(maxY, yData[i]);
		}
		// The x range runs from the last pair's value to the first. Example: pairs (-2, 5), (-5,
		// 12), (-8, 3) give an x range from -8 to -2 and a y range from 0 to 12.
		xyGraph.getPrimaryXAxis().setRange(xData[xData.length - 1], xData[0]);
		xyGraph.getPrimaryYAxis().setRange(0, maxY);

		traceDataProvider.setCurrentXDataArray(xData);
		traceDataProvider.setCurrentYDataArray(yData);

		// The trace is named dG unless scores are shown, and it is drawn as blue bars of width 30.
		Trace trace = new Trace("dG", xyGraph.getPrimaryXAxis(), xyGraph.getPrimaryYAxis(), traceDataProvider);
		if (!poolerMain.getPrimerPoolerArgs().getCalcDeltaG())
			trace.setName("Score");

		// set trace property
		trace.setTraceType(TraceType.BAR);

		trace.setLineWidth(30);
		trace.setAreaAlpha(100);

		// set the color for trace
		trace.setTraceColor(XYGraphMediaFactory.getInstance().getColor(XYGraphMediaFactory.COLOR_BLUE));

		// add the trace to xyGraph
		xyGraph.addTrace(trace);

	}

	/**
	 * Tree node for one pool: index is the 0-based pool number that getChildren matches against
	 * primer assignments, and name is the label shown.
	 */
	class Pool {
		public Pool(int index, String name) {
			this.index = index;
			this.name = name;
		}

		int index;
		String name;
	}

	private void createTreeViewFormControls(Composite parent) {
		Form form = toolkit.createForm(parent);
		form.setText("PrimerPooler Result");
		toolkit.decorateFormHeading(form);
		form.getBody().setLayout(new FillLayout());

		treeViewSection = toolkit.createSection(form.getBody(), ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
		// Replaced by the result name once updateInput receives a result.
		treeViewSection.setText("No Result.");
		ToolBar tbar = new ToolBar(treeViewSection, SWT.FLAT | SWT.HORIZONTAL);

		ToolItem titem = new ToolItem(tbar, SWT.DROP_DOWN);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		titem.setToolTipText("Save Pools Result");
		// add a popup menu to the tools
		DropdownSelectionListener listenerOne = new DropdownSelectionListener(titem);
		listenerOne.add("Save as txt", SharedImages.FILE);
		listenerOne.add("Save as csv", SharedImages.TABLE);

		titem.addSelectionListener(listenerOne);
		tbar.pack();
		treeViewSection.setTextClient(tbar);

		Composite client = toolkit.createComposite(treeViewSection, SWT.WRAP);

		client.setLayout(new FillLayout());
		// Only one tab, Pools, is created here, and the tree fills it.
		final TabFolder tabFolder = new TabFolder(client, SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TabItem tabItem;
		tabItem = new TabItem(tabFolder, 0);
		tabItem.setText("Pools");
		Composite poolsClient = toolkit.createComposite(tabFolder, SWT.WRAP);
		poolsClient.setLayout(new FillLayout());
		createPoolsTreeView(poolsClient);
		tabItem.setControl(poolsClient);

		toolkit.paintBordersFor(client);
		treeViewSection.setClient(client);

	}

	private void createPoolsTreeView(Composite poolsClient) {
		Tree poolsTree = toolkit.createTree(poolsClient, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		poolsViewer = new TreeViewer(poolsTree);

		poolsViewer.setContentProvider(new ITreeContentProvider() {
			// Set by getElements from the viewer input and used by getChildren, so children can
			// only be fetched after the viewer has asked for the top-level elements.
			PrimerPooler primerPooler;

			@Override
			public boolean hasChildren(Object element) {
				// Pools and amplicons always report children, so they show an expander before
				// being opened; primer name strings are leaves.
				if (element instanceof Pool)
					return true;
				if (element instanceof Amplicon)
					return true;
				return false;
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// Builds a fresh Pool per pool index on every call; a null input gives no
				// elements.
				primerPooler = (PrimerPooler) inputElement;
				if (primerPooler != null) {
					int nPools = primerPooler.getPoolsCount();
					Pool pools[] = new Pool[nPools];
					for (int i = 0; i < nPools; i++) {
						pools[i] = new Pool(i, "pool #" + (i + 1));
					}
					return pools;
				}
				return null;
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof Pool) {
					HashMap<String, Amplicon> nameToAmps = new HashMap<String, Amplicon>();
					List<Amplicon> amps = new ArrayList<Amplicon>();

					// group the pool's primers into amplicons by name without the two-character direction suffix
					int[] pools = primerPooler.getPools();
					// getPools is indexed by primer, with entry i holding the pool of primer i, so
					// this loop picks the primers assigned to the opened pool.
					for (int i = 0; i < pools.length; i++) {
						if (pools[i] == ((Pool) parentElement).index) {
							String name = primerPooler.getAllPrimers().getPrimerName(i);
							int l = name.length();
							// Example: primers geneA-F and geneA-R both give the key geneA and
							// fill the forward and reverse index of one amplicon; the amps list
							// keeps amplicons in first-seen order.
							String ampName = name.substring(0, l - 2);
							if (!nameToAmps.containsKey(ampName)) {
								Amplicon newAmp = new Amplicon();
								nameToAmps.put(ampName, newAmp);
								newAmp.poolIndex = pools[i];
								newAmp.name = ampName;
								amps.add(newAmp);
							}

							Amplicon amp = nameToAmps.get(ampName);
							// A last character of F or f marks a forward primer and B, b, R or r a
							// reverse one; any other letter sets neither index.
							if (name.charAt(l - 1) == 'F' || name.charAt(l - 1) == 'f')
								amp.fwdIndex = i;
							if ("BbRr".indexOf(name.charAt(l - 1)) >= 0)
								amp.revIndex = i;
						}
					}

					return amps.toArray(new Amplicon[amps.size()]);

				} else
					if (parentElement instanceof Amplicon) {
					// An amplicon's children are exactly two strings, forward first and reverse
					// second, with a message in place of a primer that was not found.
					String[] primers = new String[2];

					if (((Amplicon) parentElement).fwdIndex != -1)
						primers[0] = primerPooler.getAllPrimers().getPrimerName(((Amplicon) parentElement).fwdIndex);
					else
						primers[0] = "No Forward Primer could be found in the input";
					if (((Amplicon) parentElement).revIndex != -1)
						primers[1] = primerPooler.getAllPrimers().getPrimerName(((Amplicon) parentElement).revIndex);
					else
						primers[1] = "No Reverse Primer could be found in the input";

					return primers;
				}

				return null;
			}
		});
		poolsViewer.setLabelProvider(new ILabelProvider() {

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof Pool)
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
				if (element instanceof Amplicon)
					return SharedImages.GENBANK;
				// The icon follows the same last-character rule as the grouping; the not-found
				// messages end in t, so they get no icon.
				if (element instanceof String) {
					String name = (String) element;
					int l = name.length();
					if (name.charAt(l - 1) == 'F' || name.charAt(l - 1) == 'f')
						return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_FORWARD);
					if ("BbRr".indexOf(name.charAt(l - 1)) >= 0)
						return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_BACK);

				}
				return null;
			}

			@Override
			public String getText(Object element) {
				if (element instanceof Pool)
					return ((Pool) element).name;
				else if (element instanceof Amplicon)
					return ((Amplicon) element).name;
				else if (element instanceof String)
					return (String) element;
				return null;
			}

		});

		// Hash lookup maps elements to tree items through a table; Pool uses identity equality,
		// and getElements makes new Pool objects on each call.
		poolsViewer.setUseHashlookup(true);
		hookupTreeViewerListerner();
	}

	private void hookupTreeViewerListerner() {
		poolsViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				boolean toExpand = true;
				// Toggles the first selected element by one level: if it is among the expanded
				// elements, compared by identity, it collapses; otherwise it expands.
				for (Object o : poolsViewer.getExpandedElements()) {
					if (o == selection.getFirstElement()) {
						poolsViewer.collapseToLevel(selection.getFirstElement(), 1);
						toExpand = false;
						break;
					}
				}
				if (toExpand)
					poolsViewer.expandToLevel(selection.getFirstElement(), 1);

			}
		});

		poolsViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				changeSelectedPrimers(selection.toArray());
			}
		});

	}

	private void changeSelectedPrimers(Object[] selectedObjects) {
	}

	private void hookupViewListeners() {

		IWorkbenchPage page = getSite().getPage();
		pl = new IPartListener2() {

			@Override
			public void partActivated(IWorkbenchPartReference ref) {
				// Only editor parts of type TimeEditor are considered; activating views or other
				// editors leaves the display unchanged.
				if (ref instanceof IEditorReference) {
					IWorkbenchPart iWorkbenchPart = ref.getPart(false);
					if (iWorkbenchPart instanceof TimeEditor) {
						System.out.println("Active: " + ref.getTitle());
						TimeEditor newActiveEditor = (TimeEditor) iWorkbenchPart;

						if (activeEditor == newActiveEditor) {
							return;
						}

						activeEditor = (TimeEditor) iWorkbenchPart;

						// An editor with no stored result keeps the previous result on display; a
						// rebuild happens only when the stored result is a different object from
						// the one shown.
						if (poolerMainResults.containsKey(activeEditor.getTimeComposite())) {
							if (poolerMain != poolerMainResults.get(activeEditor.getTimeComposite())) {
								poolerMain = poolerMainResults.get(activeEditor.getTimeComposite());
								updateInput();
							}

						}

					}
				}

			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {

			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				IWorkbenchPart part = partRef.getPart(false);
				// When this view itself closes, the listener is removed from the page it was added
				// to.
				if (part instanceof PrimerPoolerView) {
					page.removePartListener(pl);
				}
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
			}
		};
		page.addPartListener(pl);

	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
	}

	/**
	 * Initialize the toolbar.
	 */
	private void initializeToolBar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();
	}

	/**
	 * Initialize the menu.
	 */
	private void initializeMenu() {
		IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
	}

	public void setFocus() {
	}

	public void updateInput() {
		if (poolerMain != null) {
			treeViewSection.setText("Result : " + poolerMain.getPrimerPoolerArgs().getResultName());
			// Wipes and recreates the details body before any section is added; each create call
			// must precede its update call because the update method reads the section field the
			// create call sets.
			createDetailsFormControls(toplevel);
			// Sections are created in this order, which fixes their top-to-bottom order in the
			// form: overall counts, amplicons, pools, highest interactions.
			if (poolerMain.getPrimerPoolerArgs().getDoCounts()) {
				createSearchSummarySection();
				updateMainPoolerSummary();
			}

			if (poolerMain.hasAmpliconsResult()) {
				createAmplictonsSummarySection();
				updateAmplictonsSummarySection();
			}
			if (poolerMain.getPoolsCount() > 0) {
				createPoolsSummarySection();
				updatePoolsSummary();
			}
			if (poolerMain.getPrimerPoolerArgs().getShowHightestBonds()) {
				createPoolsHighInteractionSection();
				updatePoolsHighInteraction();

			}

			// Setting the input makes the tree call getElements again with the new result.
			poolsViewer.setInput(poolerMain);
			if (ampliconsViewer != null) {
				ampliconsViewer.setInput(poolerMain);
			}
			// Reflow runs after all sections exist so the scrolled form sizes its content to them.
			detailsForm.reflow(true);
		} else { // nothing yet
			// With no result only the header changes; the details form keeps whatever it showed
			// before.
			treeViewSection.setText("No Result.");
		}

	}

	public void updateInput(PrimerPooler poolerMain, TimeMainComposite callbackComposite) {
		// The result is stored for its composite before being shown, so switching to another
		// editor and back restores this result.
		poolerMainResults.put(callbackComposite, poolerMain);
		this.poolerMain = poolerMain;
		updateInput();
	}

	private static MultiStatus createMultiStatus(String msg, Throwable t) {
		// Child statuses come from the current thread's stack at the time of the call, one ERROR
		// entry per frame with the plug-in id com.calvetro.dbeditor; the throwable's toString
		// becomes the top message and the throwable itself is attached.
		List<Status> childStatuses = new ArrayList<>();
		StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
		for (StackTraceElement stackTrace : stackTraces) {
			Status status = new Status(IStatus.ERROR, "com.calvetro.dbeditor", stackTrace.toString());
			childStatuses.add(status);
		}

		MultiStatus ms = new MultiStatus("com.calvetro.dbeditor", IStatus.ERROR,
				childStatuses.toArray(new Status[] {}), t.toString(), t);
		return ms;
	}

	protected void savePoolImage(int i) {
		// Example: i = 2 gives the default file name pool_3_counts, while i = -1 keeps
		// overall_counts.
		String prefix = "overall_counts";
		if (i >= 0)
			prefix = "pool_" + (i + 1) + "_counts";
		try {

			ImageLoader loader = new ImageLoader();

			// The image is taken from the chart registered under key i; if no chart exists for
			// that key, the exception that follows goes to the error dialog below.
			loader.data = new ImageData[] { graphs.get(i).getImage().getImageData() };
			// The dialog is parented to the first shell of the default display.
			FileDialog dialog = new FileDialog(Display.getDefault().getShells()[0], SWT.SAVE);
			dialog.setFilterNames(new String[] { "PNG Files", "All Files (*.*)" });

			dialog.setFileName(prefix);
			dialog.setFilterExtensions(new String[] { "*.png", "*.*" });
			String path = dialog.open();
			// A cancelled dialog returns null and nothing is written; an empty path is skipped as
			// well.
			if (path != null && !path.equals("")) {
				loader.save(path, SWT.IMAGE_PNG);

				getSite().getShell().getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						MessageDialog.openInformation(getSite().getShell(), "File saved sucessfully",
								"Plot image saved sucessfully");

					}
				});
			}
		} catch (Exception exception) {

			// Any failure, from image capture to writing the file, is reported in an error dialog
			// whose details list stack frames.
			getSite().getShell().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					MultiStatus status = createMultiStatus(exception.getLocalizedMessage(), exception);
					ErrorDialog.openError(getSite().getShell(), "Error", "Can not Save plot image", status);

				}
			});

		}

	}

	private void saveInteractionsCount(boolean pools) {
		String defaultName = "overall_counts";
		if (pools)
			defaultName = "pools_stats_count";

		// The CSV dialog suggests overall_counts or pools_stats_count; a cancelled or empty choice
		// ends the method without writing.
		FileDialog exportFastaDialog = FileDialogFactory.getCSVFileDialog(getSite().getShell(), SWT.SAVE, null,
				defaultName);
		String fileName = exportFastaDialog.open();
		if (fileName == null || fileName.equals(""))
			return;

		List<List<String>> rows = new ArrayList<>();
		List<String> row = new ArrayList<>();
		if (poolerMain.getPrimerPoolerArgs().getCalcDeltaG())
			row.add("DeltaG");
		else
			row.add("Score");

		// The header row is added first and extended below, which works because the list added is
		// the same object.
		rows.add(row);
		// Overall layout: a header of value and Count, then one row per pair in list order, both
		// numbers written with Double.toString.
		if (!pools) {
			row.add("Count");
			for (int i = 0; i < selfCount.size(); i++) {
				row = new ArrayList<>();
				rows.add(row);
				row.add(Double.toString(selfCount.get(i).getLeft()));
				row.add(Double.toString(selfCount.get(i).getRight()));
			}
		} else {
			// The per-pool layout adds one count column per pool after the value column.
			for (int i = 0; i < poolsStats.size(); i++) {
				row.add("Count-Pool#" + (i + 1));
			}
			// one row per distinct value, with a count column for each pool
			HashMap<Double, List<String>> rowsByValue = new HashMap<>();
			for (int i = 0; i < poolsStats.size(); i++) {
				List<Pair<Double, Double>> poolCount = poolsStats.get(i);
				for (int j = 0; j < poolCount.size(); j++) {
					double key = poolCount.get(j).getLeft();
					// A new value gets a row of the value followed by "0" for every pool, so pools
					// without that value show 0; the pool's own count then goes into column i + 1.
					// Example: pool 1 with (-5, 3) and pool 2 with (-5, 7) and (-6, 1) give the
					// rows -5.0,3.0,7.0 and -6.0,0,1.0.
					if (!rowsByValue.containsKey(key)) {
						rowsByValue.put(key, new ArrayList<>());
						rowsByValue.get(key).add(Double.toString(key));
						for (int _s = 1; _s <= poolsStats.size(); _s++)
							rowsByValue.get(key).add("0");
					}
					row = rowsByValue.get(key);
					row.set(i + 1, Double.toString(poolCount.get(j).getRight()));
				}
			}
			Double[] keys = rowsByValue.keySet().toArray(new Double[0]);
			// Rows are sorted by value in descending order, so -5.0 comes before -6.0; HashMap
			// order alone would be arbitrary.
			Arrays.sort(keys, new Comparator<Double>() {

				@Override
				public int compare(Double o1, Double o2) {
					return Double.compare(o2, o1);
				}
			});

			for (Double key : keys) {
				rows.add(rowsByValue.get(key));
			}
		}

		// The rows, header first, go to an export job that is scheduled rather than run on the
		// calling thread.
		RowsExportCSVJob exportJob = new RowsExportCSVJob(getSite().getShell(), rows, fileName, true);
		exportJob.schedule();
	}
}
