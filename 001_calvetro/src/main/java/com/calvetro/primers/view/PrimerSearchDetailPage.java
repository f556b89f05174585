/*
 * Builds and refreshes a scrolled form with three collapsible sections: a search summary, a table
 * of PCR products and a table of primers. The constructor creates every control once, and the
 * summary section must exist before updateSearchSummaryDesc runs, because that method swaps its
 * client. basicPrimerFinderChanged sets the title and message for the current finder and rebuilds
 * the summary rows from its primer3 settings and results. setSelectedProducts turns tree nodes
 * into annotation rows for the two tables. Actions in the table context menus send the selected
 * rows to primersView.activeEditor, either to select them or to export them.
 */
package com.calvetro.primers.view;

import com.calvetro.commons.SharedImages;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.MultiplexPrimerSearch;
import com.calvetro.primers.SingleplexPrimerSearch;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.libprimer3.P3RetVal;

public class PrimerSearchDetailPage {

	/**
	 * Owning view; it supplies activeEditor for the context menu actions and handles Search More.
	 */
	PrimersView primersView;

	/**
	 * Parent composite that the scrolled form is created in.
	 */
	Composite toplevel;

	FormToolkit toolkit;
	ScrolledForm detailsForm;
	/**
	 * Kept as a field because updateSearchSummaryDesc disposes and replaces this section's client
	 * each time the finder changes.
	 */
	Section searchSummaryDescription;
	/**
	 * Viewer of the PCR product rows, fed by setSelectedProducts with one annotation per selected
	 * pair node.
	 */
	AnnotationTableViewer productTableViewer;
	/**
	 * Viewer of the primer rows, fed with one annotation per child of each selected node.
	 */
	AnnotationTableViewer primersTableViewer;

	public PrimerSearchDetailPage(PrimersView primersView, Composite toplevel, FormToolkit toolkit) {
		this.primersView = primersView;
		this.toolkit = toolkit;
		this.toplevel = toplevel;
		// Widgets are built right away, so the table viewers exist before any call to
		// setSelectedProducts.
		createDetailsViewFormControls();
	}

	private void createDetailsViewFormControls() {
		this.detailsForm = toolkit.createScrolledForm(toplevel);
		detailsForm.setText("Details Primer View");
		// The plain HyperlinkAdapter reacts to no events, so clicking the header message link does
		// nothing.
		detailsForm.getForm().addMessageHyperlinkListener(new HyperlinkAdapter());

		GridLayout layout = new GridLayout();
		// A single equal-width column stacks the three sections vertically, each taking the full
		// width.
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;
		detailsForm.getBody().setLayout(layout);

		Dialog.applyDialogFont(detailsForm.getBody());
		// Created before the other two sections, so the summary appears at the top of the body.
		createSearchSummarySection();
		Section pairsSection = createPairsDetailSection();
		Section primersSection = createPrimersDetailSection();
		// Gives the primers section the same description spacing as the products section's text
		// client height, so the two descriptions sit at matching heights below their toolbars.
		primersSection.descriptionVerticalSpacing = pairsSection.getTextClientHeightDifference();
		primersSection.descriptionVerticalSpacing = pairsSection.getTextClientHeightDifference();
		// A full reflow after building lets the scrolled form compute its scrollbars from all
		// three sections.
		detailsForm.reflow(true);
	}

	void basicPrimerFinderChanged(BasicPrimerFinder topSearchElem) {
		if (topSearchElem != null) {
			detailsForm.setText("Search Result For " + topSearchElem.getSearchName());
			// Clears any message left from a previous finder. Without it, an error message would
			// stay on screen for a later successful search.
			detailsForm.getForm().setMessage("");
			detailsForm.setImage(SharedImages.ACCEPT);
			if (!topSearchElem.isFinished()) {
				detailsForm.getForm().setMessage("In Progress", IMessageProvider.INFORMATION);
			}
			// This check follows the progress check, so an invalid search shows the error message
			// in place of "In Progress", since each setMessage replaces the last one.
			if (!topSearchElem.isValid()) {
				detailsForm.getForm().setMessage("Search Ended With Error", IMessageProvider.ERROR);
			}
			updateSearchSummaryDesc(topSearchElem);
			// The current finder is stored as the form's data, and the else branch clears it.
			detailsForm.setData(topSearchElem);
		} else {
			detailsForm.setText("No Current Active Search Result");
			detailsForm.getForm().setMessage("");
			updateSearchSummaryDesc(null);
			detailsForm.setData(null);
		}
		// The summary client has just been replaced, so the layout is recomputed and the scrolled
		// area resized.
		detailsForm.reflow(true);
	}

	private Section createSearchSummarySection() {
		searchSummaryDescription = toolkit.createSection(detailsForm.getBody(), Section.TWISTIE | Section.EXPANDED);
		searchSummaryDescription.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		searchSummaryDescription.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		searchSummaryDescription.setText("Search Summary ");
		searchSummaryDescription.setExpanded(true);

		searchSummaryDescription.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// Reflow after a collapse or expand, so the other sections move up or down and the
				// scrollbars follow the new height.
				detailsForm.reflow(false);
			}
		});

		ToolBar tbar = new ToolBar(searchSummaryDescription, SWT.FLAT | SWT.HORIZONTAL);
		ToolItem titem = new ToolItem(tbar, SWT.NONE);
		titem.setImage(SharedImages.RUNNING);
		titem.setToolTipText("Restart Search");

		titem = new ToolItem(tbar, SWT.NONE);
		titem.setImage(SharedImages.SEARCH);
		titem.setToolTipText("Search More");
		// Search More passes the click to the owning view; widgetDefaultSelected is left empty.
		titem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				primersView.searchMore();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// The toolbar goes into the section header as its text client, next to the title, and is
		// not part of the collapsible body.
		searchSummaryDescription.setTextClient(tbar);

		GridData gd = new GridData(GridData.FILL_BOTH);
		searchSummaryDescription.setLayoutData(gd);
		return searchSummaryDescription;
	}

	private Section createPairsDetailSection() {
		final Section section = toolkit.createSection(detailsForm.getBody(), Section.TWISTIE | Section.EXPANDED);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		section.setText("PCR Prodcut Set");
		ToolBar tbar = new ToolBar(section, SWT.FLAT | SWT.HORIZONTAL);

		ToolItem titem = new ToolItem(tbar, SWT.NONE);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK));
		titem.setToolTipText("Product Properties");

		section.setTextClient(tbar);

		FormText description = toolkit.createFormText(section, false);
		// The flags ask FormText to parse the form markup and not to turn plain URLs into links.
		description.setText("<form><p><b>PCR Products</b> Information.</p></form>", true, false);

		section.setDescriptionControl(description);
		Composite client = toolkit.createComposite(section, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		client.setLayout(layout);

		// SWT.VIRTUAL makes rows load lazily through the AnnotationTableViewer; MULTI allows
		// several rows, but Select Feature acts only on the first.
		Table newTable = toolkit.createTable(client,
				SWT.VIRTUAL | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Preferred size hints only; FILL_BOTH still lets the table grow with the section.
		gd.heightHint = 200;
		gd.widthHint = 100;
		newTable.setLayoutData(gd);
		toolkit.paintBordersFor(client);
		productTableViewer = new AnnotationTableViewer(newTable);
		section.setClient(client);
		section.setExpanded(true);

		section.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				detailsForm.reflow(false);
			}
		});
		// The section itself also fills both directions within the form body's single column.
		gd = new GridData(GridData.FILL_BOTH);
		section.setLayoutData(gd);

		Action selectInEditor = new Action() {
			@Override
			public void run() {
				try {
					IStructuredSelection isSelection = productTableViewer.getStructuredSelection();
					// An empty selection or a row that is not an Annotation does nothing. A null
					// activeEditor throws, and the catch below prints that to stderr.
					if (isSelection != null) {
						Object selectedAnnotation = isSelection.getFirstElement();
						if (selectedAnnotation instanceof Annotation) {
							primersView.activeEditor.selectAnnotation((Annotation) selectedAnnotation);
						}
					}
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			}
		};
		selectInEditor.setText("Select Feature");
		selectInEditor.setToolTipText("Select/View PCR Product in the Sequence Editor");

		// Extracts the selected rows through the active editor's FASTA export of features and opens
		// the written file in a sequence editor.
		Action extractToEditor = new Action() {
			@Override
			public void run() {
				extractToEditor(productTableViewer);
			}
		};

		extractToEditor.setText("Extract Feature In Editors");
		extractToEditor.setToolTipText("Extract Selected Features to a new window.");

		MenuManager contextMenuManager = new MenuManager();
		contextMenuManager.add(selectInEditor);
		contextMenuManager.add(extractToEditor);

		// The menu is created with the section as its parent but attached to the table, so a
		// right-click on the rows opens it.
		Menu contextMenu = contextMenuManager.createContextMenu(section);
		productTableViewer.getTable().setMenu(contextMenu);
		return section;
	}

	/**
	 * Writes the selected rows of the table through the active editor's FASTA export of features,
	 * then opens the written file in a sequence editor. A missing active editor or any other
	 * failure is printed to stderr, as for Select Feature.
	 */
	private void extractToEditor(AnnotationTableViewer tableViewer) {
		try {
			ArrayList<Annotation> selectedAnnotations = new ArrayList<Annotation>();
			// Only Annotation elements are kept, in selection order, so other element types are
			// skipped without error.
			for (Object selectedAnnotation : tableViewer.getStructuredSelection().toList()) {
				if (selectedAnnotation instanceof Annotation) {
					selectedAnnotations.add((Annotation) selectedAnnotation);
				}
			}
			// An empty selection skips the export entirely instead of writing an empty file.
			if (!selectedAnnotations.isEmpty()) {
				primersView.activeEditor.exportFasta(selectedAnnotations, null, true);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	private Section createPrimersDetailSection() {
		// Builds the same layout, menu and actions as the products section, but wired to
		// primersTableViewer.
		final Section section = toolkit.createSection(detailsForm.getBody(), Section.TWISTIE | Section.EXPANDED);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		section.setText("Primers Details");
		ToolBar tbar = new ToolBar(section, SWT.FLAT | SWT.HORIZONTAL);

		ToolItem titem = new ToolItem(tbar, SWT.NONE);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK));
		titem.setToolTipText("Show Primer Properties");

		titem = new ToolItem(tbar, SWT.PUSH);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_COPY));
		titem.setToolTipText("Primers Structure (Dimers/Hairpin)");

		// A separator item is added as the last toolbar entry.
		titem = new ToolItem(tbar, SWT.SEPARATOR);

		section.setTextClient(tbar);

		FormText description = toolkit.createFormText(section, false);
		description.setText("<form><p><b>Primers</b> Details.</p></form>", true, false);

		section.setDescriptionControl(description);
		Composite client = toolkit.createComposite(section, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		client.setLayout(layout);
		Table newTable = toolkit.createTable(client,
				SWT.VIRTUAL | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 200;
		gd.widthHint = 100;
		newTable.setLayoutData(gd);
		toolkit.paintBordersFor(client);
		// Replaces any earlier primers viewer, so setSelectedProducts always feeds the table built
		// here.
		primersTableViewer = new AnnotationTableViewer(newTable);
		section.setClient(client);
		section.setExpanded(true);

		section.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				detailsForm.reflow(false);
			}
		});
		gd = new GridData(GridData.FILL_BOTH);
		section.setLayoutData(gd);

		Action selectInEditor = new Action() {
			@Override
			public void run() {
				try {
					IStructuredSelection isSelection = primersTableViewer.getStructuredSelection();
					if (isSelection != null) {
						Object selectedAnnotation = isSelection.getFirstElement();
						if (selectedAnnotation instanceof Annotation) {
							primersView.activeEditor.selectAnnotation((Annotation) selectedAnnotation);
						}
					}
				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			}
		};
		selectInEditor.setText("Select Feature");
		selectInEditor.setToolTipText("Select/View Primer in the Sequence Editor");

		Action extractToEditor = new Action() {
			@Override
			public void run() {
				extractToEditor(primersTableViewer);
			}
		};

		extractToEditor.setText("Extract Feature In Editors");
		extractToEditor.setToolTipText("Extract Selected Features to a new window.");

		MenuManager contextMenuManager = new MenuManager();
		contextMenuManager.add(selectInEditor);
		contextMenuManager.add(extractToEditor);

		Menu contextMenu = contextMenuManager.createContextMenu(section);
		primersTableViewer.getTable().setMenu(contextMenu);
		return section;
	}

	private void updateSearchSummaryDesc(BasicPrimerFinder topSearchElem) {
		// The old client is disposed before a new one is built, so repeated calls do not pile up
		// widgets. An SWTException during disposal is printed and the rebuild goes on.
		Composite client = (Composite) searchSummaryDescription.getClient();
		try {
			if (client != null && !client.isDisposed())
				client.dispose();
		} catch (SWTException swtEx) {
			swtEx.printStackTrace();
		}
		// A new composite is made on every call; with a null finder it stays empty, and the
		// summary section shows nothing.
		client = toolkit.createComposite(searchSummaryDescription, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		client.setLayout(layout);
		if (topSearchElem != null) {
			if (!topSearchElem.isValid()) {
				// In the two-column grid, the 100-wide "Errors :" label and the 600-wide wrapped
				// message form one row.
				Label lbl = toolkit.createLabel(client, "Errors :", 1);
				GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				layoutData.widthHint = 100;
				lbl.setLayoutData(layoutData);
				String txt = topSearchElem.getErrorsMsg();
				lbl = toolkit.createLabel(client, txt, SWT.WRAP);
				layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				layoutData.widthHint = 600;
				lbl.setLayoutData(layoutData);
			} else {
				// A valid single-plex search puts its rows straight into the client. A finder that
				// is neither single-plex nor multiplex leaves the client empty.
				if (topSearchElem instanceof SingleplexPrimerSearch) {
					createSummeryFormTexts(client, topSearchElem.getGlobalP3Settings(),
							((SingleplexPrimerSearch) topSearchElem).getRetValue());
				} else if (topSearchElem instanceof MultiplexPrimerSearch) {
					// The tab folder fills one cell of the two-column client and holds one tab per
					// result, titled with that result's sequence name.
					TabFolder tabFolder = new TabFolder(client, SWT.TOP);
					tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

					for (P3RetVal retValue : ((MultiplexPrimerSearch) topSearchElem).getRetVals()) {
						TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
						tabItem.setText(retValue.sa.getSequenceName());
						Composite composite = new Composite(tabFolder, SWT.NONE);
						composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
						// Each tab gets its own two-column grid, so createSummeryFormTexts lays
						// out label/value rows there just as it does in the single-plex client.
						composite.setLayout(new GridLayout(2, false));
						createSummeryFormTexts(composite, topSearchElem.getGlobalP3Settings(), retValue);
						tabItem.setControl(composite);
					}

				}
			}
		}
		toolkit.paintBordersFor(client);
		searchSummaryDescription.setClient(client);
		// layout(true) makes the section measure the new client, and the caller then reflows the
		// form.
		searchSummaryDescription.layout(true);
	}

	/**
	 * Fills a two-column composite with header/explanation row pairs: a 100-wide bold FormText
	 * header, then a 600-wide wrapping Label with primer3's explanation text. Rows follow the
	 * settings; for example, with left and right primers picked and no internal oligo it adds
	 * Forward, Reverse and Pairs, which is three rows and six cells.
	 */
	private void createSummeryFormTexts(Composite client, P3GlobalSettings globalP3Settings, P3RetVal retValue) {
		{
			if (globalP3Settings.isPickLeftPrimer()) {
				FormText ft = toolkit.createFormText(client, false);
				GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				layoutData.widthHint = 100;
				ft.setLayoutData(layoutData);
				ft.setText("<form><p><b>Forward</b> :</p></form>", true, false);

				String txt = retValue.p3_get_rv_fwd().p3_get_oligo_array_explain_string();
				Label lbl = toolkit.createLabel(client, txt, SWT.WRAP);
				layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				layoutData.widthHint = 600;
				lbl.setLayoutData(layoutData);

			}
			if (globalP3Settings.isPickRightPrimer()) {
				FormText ft = toolkit.createFormText(client, false);
				GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				layoutData.widthHint = 100;
				ft.setLayoutData(layoutData);
				ft.setText("<form><p><b>Reverse</b> :</p></form>", true, false);

				String txt = retValue.p3_get_rv_rev().p3_get_oligo_array_explain_string();
				Label lbl = toolkit.createLabel(client, txt, SWT.WRAP);
				layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				layoutData.widthHint = 600;
				lbl.setLayoutData(layoutData);
			}
			if (globalP3Settings.isPickInternalOligo()) {
				FormText ft = toolkit.createFormText(client, false);
				GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				layoutData.widthHint = 100;
				ft.setLayoutData(layoutData);
				ft.setText("<form><p><b>Probes</b> :</p></form>", true, false);

				String txt = retValue.p3_get_rv_intl().p3_get_oligo_array_explain_string();
				Label lbl = toolkit.createLabel(client, txt, SWT.WRAP);
				layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				layoutData.widthHint = 600;
				lbl.setLayoutData(layoutData);
			}
			// The Pairs row appears only when both left and right primers are picked, because only
			// then are primer pairs formed.
			if (globalP3Settings.isPickLeftPrimer() && globalP3Settings.isPickRightPrimer()) {
				FormText ft = toolkit.createFormText(client, false);
				GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				layoutData.widthHint = 100;
				ft.setLayoutData(layoutData);
				ft.setText("<form><p><b>Pairs</b> :</p></form>", true, false);

				String txt = retValue.p3_get_rv_best_pairs().p3_get_pair_array_explain_string();
				Label lbl = toolkit.createLabel(client, txt, SWT.WRAP);
				layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				layoutData.widthHint = 600;
				lbl.setLayoutData(layoutData);
			}
		}
	}

	public void setSelectedProducts(ArrayList<IPrimerTreeViewerNode> selectedPairs) {
		// A null list clears both tables, while an empty list sets empty inputs.
		if (selectedPairs == null) {
			this.productTableViewer.setInput(null);
			this.primersTableViewer.setInput(null);
			return;
		}
		ArrayList<Annotation> selectedPairsAnnotation = new ArrayList<>();
		ArrayList<Annotation> selectedPrimersAnnotation = new ArrayList<>();
		// Each selected node adds one product row and each of its children adds one primer row,
		// flattened in node order. For example, two pair nodes with two children each give two
		// product rows and four primer rows. A node selected twice is not deduplicated, so its
		// rows appear twice.
		for (IPrimerTreeViewerNode node : selectedPairs) {
			selectedPairsAnnotation.add(node.toAnnotation());
			for (IPrimerTreeViewerNode cNode : node.getChildrens()) {
				selectedPrimersAnnotation.add(cNode.toAnnotation());
			}
		}

		// The inputs are new lists on each call, so the tables show only the latest selection.
		this.productTableViewer.setInput(selectedPairsAnnotation);
		this.primersTableViewer.setInput(selectedPrimersAnnotation);
	}

}
