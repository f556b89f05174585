/*
 * Shows primer search results from the active TimeEditor as a tree on the left and a detail page
 * on the right. A part listener watches for TimeEditor activations and takes the editor's time
 * composite as the IPrimersProvider. updateInput hands that provider to the tree viewer and
 * selects the first root. Each selection change is resolved into its root search and its
 * PrimerPair nodes, which go to the detail page. The toolbar actions call back into this view to
 * refresh, to export through the active editor as CSV, Fasta or GFF, and to schedule more
 * searches.
 */
package com.calvetro.primers.view;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.IPrimersProvider;
import com.calvetro.primers.MultiplexPrimerSearch;
import com.calvetro.primers.SingleplexPrimerSearch;
import com.calvetro.primers.jobs.PrimerMoreSearchJob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.primer3.primer.PrimerPair;
import org.primer3.primer.PrimerRecord;

public class PrimersView extends ViewPart {

	public static final String ID = "com.calvetro.primers.view.PrimersView";

	
	
	private TreeViewer viewer;
	
	/**
	 * Set when a TimeEditor is activated, and replaced on each later activation; export and
	 * searchMore call into it.
	 */
	TimeEditor activeEditor = null;
	
	/**
	 * Input for the tree viewer; while it is null or has no primer sets, updateInput shows an
	 * empty tree.
	 */
	IPrimersProvider currentProvider;
	
	PrimerSearchDetailPage detailPage;
	
	FormToolkit toolkit;
	
	Section treeViewSection;

	/**
	 * Kept in a field so partClosed can remove this same listener instance from the page.
	 */
	IPartListener2 pl;
	
	public PrimersView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		
		parent.setLayout(new FillLayout());
		
		createActions();
		initializeToolBar();
		initializeMenu();
		
		hookupViewListeners();
		
		
		// The tree form is created first and the detail page second, so the tree is the left pane
		// and the details the right.
		SashForm toplevel = new SashForm(parent, SWT.HORIZONTAL | SWT.BORDER);
		toplevel.setBackground(parent.getDisplay().getSystemColor(
				SWT.COLOR_BLUE));
		
		// Create the toolkit required by certain widgets
		toolkit = new FormToolkit(parent.getDisplay());
		
		createTreeViewFormControls(toplevel);

		// The detail page gets this view so it can call back into it.
		detailPage = new PrimerSearchDetailPage(this, toplevel, toolkit);

		// Weights follow the creation order of the sash children: 20 for the tree form and 80 for
		// the detail page.
		toplevel.setWeights(new int[] { 20, 80 });
	}
	
	private void createTreeViewFormControls(Composite parent)
	{
		Form form = toolkit.createForm(parent);
		form.setText("Primers Result");
		toolkit.decorateFormHeading(form);
		
		form.getBody().setLayout(new FillLayout());
		
		treeViewSection =  toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.DESCRIPTION);
		treeViewSection.setText("No Search result.");
		treeViewSection.setDescription("....");

		Composite client = toolkit.createComposite(treeViewSection,
				SWT.WRAP);
		client.setLayout(new FillLayout());

		Tree t = toolkit.createTree(client, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		toolkit.paintBordersFor(client);
		treeViewSection.setClient(client);
		
		
		// The content provider builds node wrappers, and hash lookup maps those nodes to tree
		// items through their equals and hashCode.
		viewer = new TreeViewer(t);
		viewer.setContentProvider(new PrimersViewerContentProvider());
		viewer.setLabelProvider(new PrimersViewerLabelProvider());
		viewer.setUseHashlookup(true);
		hookupTreeViewerListerner();
	}
	
	private void hookupTreeViewerListerner()
	{
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				
				// Double-click toggles the first selected element: it collapses one level if that
				// element is already expanded, otherwise it expands one level. Expanded elements
				// are matched by identity (==).
				boolean toExpand = true;
				for (Object o : viewer.getExpandedElements()) {
					if(o == selection.getFirstElement()){
						viewer.collapseToLevel(selection.getFirstElement(), 1);
						toExpand = false;
						break;
					}
				}
				
				if(toExpand)
				{
					viewer.expandToLevel(selection.getFirstElement(), 1);
				}
			}
		});
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Every selection change is pushed to the detail page, including a selection that
				// has just been emptied.
				changeSelectedPrimers(selection.toArray());
			}
		});

	}
	
	/**
	 * Walks each selected node up to its root search node. Two selected nodes under the same
	 * search give that root once.
	 */
	private List<IPrimerTreeViewerNode> getRootSelectedElement()
	{
		List<IPrimerTreeViewerNode> selection = new ArrayList<IPrimerTreeViewerNode>();
		Object[] selectedObjects = viewer.getStructuredSelection().toArray();
		if(selectedObjects != null){
			for (Object o : selectedObjects) {
				// Objects that are not tree nodes are skipped, and duplicates are dropped with
				// contains, which uses equals.
				if(o instanceof IPrimerTreeViewerNode){
					while(o!=null){
						if(((IPrimerTreeViewerNode)o).getParent() == null){
							if(!selection.contains(o))
								selection.add((IPrimerTreeViewerNode)o);
							break;
						}
						else{
							o = ((IPrimerTreeViewerNode)o).getParent();
						}
					}
				}
			}
		}
		return selection;
	}
	
	/**
	 * Collects PrimerPair nodes at or below e, depth first. A pair node returns only itself, any
	 * other node recurses into its children, and a childless non-pair returns an empty list. For a
	 * multiplex root, this gathers every pair under each of its sets, in tree order.
	 */
	private List<IPrimerTreeViewerNode> getPCRProduct(IPrimerTreeViewerNode e)
	{
		List<IPrimerTreeViewerNode> selection = new ArrayList<IPrimerTreeViewerNode>();

		if(e.getElement() instanceof PrimerPair)
		{
			selection.add(e);
			return selection;
		}
		else if(e.hasChildrens())
		{
			for (IPrimerTreeViewerNode c : e.getChildrens()) {
				
				if(c.getElement() instanceof PrimerPair)
				{
					selection.add(c);
				}
				else 
				{
					selection.addAll(getPCRProduct(c));
				}
			}
			return selection;
		}
		else
		{
			return selection;
		}
	}
	
	/**
	 * Returns only the direct children that wrap a PrimerRecord. For a pair node these are its
	 * primers, and deeper descendants are ignored.
	 */
	private List<IPrimerTreeViewerNode> getSelectedPrimers(IPrimerTreeViewerNode e)
	{
		List<IPrimerTreeViewerNode> selection = new ArrayList<IPrimerTreeViewerNode>();

		for (IPrimerTreeViewerNode c : e.getChildrens()) {
			if(c.getElement() instanceof PrimerRecord)
			{
				selection.add(c);
			}
		}
		return selection;
	}

	/**
	 * The root search comes from the first selected node only, while pairs are gathered from all
	 * selected nodes. So selecting a pair under search A and a pair under search B shows A's
	 * finder together with both pairs.
	 */
	private void changeSelectedPrimers(Object[] selectedObjects) {
		IPrimerTreeViewerNode topSearchElem = null;
		ArrayList<IPrimerTreeViewerNode> selectedPairs = new ArrayList<IPrimerTreeViewerNode>();
		try {
			if(selectedObjects != null){
				for (Object o: selectedObjects)
				{
					if(o instanceof IPrimerTreeViewerNode){
						if(topSearchElem == null)
						{
							topSearchElem = ((IPrimerTreeViewerNode)o).getTopParent();
						}
						selectedPairs.addAll(getPCRProduct(((IPrimerTreeViewerNode)o)));
					}
				}
			}
		} catch (Exception e) {
		}

		if (topSearchElem != null) {

			// The root's element is cast to BasicPrimerFinder, so every top-level node must wrap
			// one, which is how the content provider builds them.
			detailPage.basicPrimerFinderChanged((BasicPrimerFinder)topSearchElem.getElement());
			// When the selection holds no pair, such as when only a root is selected, the whole
			// search is shown. For a singleplex search that means its direct children; for a
			// multiplex search it means the children of each of its children. Any other finder
			// type leaves the list empty.
			if (selectedPairs.isEmpty()) {
				// add all primers
				if (topSearchElem.getElement() instanceof SingleplexPrimerSearch) {
					for (IPrimerTreeViewerNode o : topSearchElem.getChildrens()) {
						selectedPairs.add(o);
					}
				} else if (topSearchElem.getElement() instanceof MultiplexPrimerSearch) {
					for (IPrimerTreeViewerNode retO : topSearchElem.getChildrens()) {
						for (IPrimerTreeViewerNode o : retO.getChildrens()) {
							selectedPairs.add(o);
						}
					}
				}
			}
			detailPage.setSelectedProducts(selectedPairs);
		} else {
			// Reached when the selection is null, empty or holds no tree nodes; both calls clear
			// the detail page.
			detailPage.basicPrimerFinderChanged(null);
			detailPage.setSelectedProducts(null);
		}
	}
	
	private void hookupViewListeners()
	{
		
		IWorkbenchPage page = getSite().getPage();
		
		pl = new IPartListener2() {
			
			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
				
			}
			
			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
				
			}
			
			
			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
				
			}
			
			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
				
			}
			
			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				// A closing part of any PrimersView type unregisters this listener from the page.
				IWorkbenchPart part = partRef.getPart(false);
				if(part instanceof PrimersView)
				{
					page.removePartListener(pl);
				}
				
			}
			
			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
				
			}
			
			@Override
			public void partActivated(IWorkbenchPartReference ref) {
				// Only editor activations count here. Activating a view, or an editor that is not
				// a TimeEditor, leaves the previous editor and provider in place.
				if(ref instanceof IEditorReference){
					IWorkbenchPart part = ref.getPart(false);
				
					if(part instanceof TimeEditor){
						System.out.println("Active: " + ref.getTitle());
						activeEditor = (TimeEditor) part;
						currentProvider = activeEditor.getTimeComposite();
						updateInput();
					}
				}
			}
			
			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
				
			}
		};
		
		page.addPartListener(pl);
		
	}
	
	private void createActions() {
	}
	
	private void initializeToolBar() {
		IToolBarManager toolbarManager = getViewSite().getActionBars()
				.getToolBarManager();
		// The refresh button is added first and the export drop-down second, and the toolbar shows
		// them in that order.
		toolbarManager.add(new PrimersViewRefreshAction(this));
		toolbarManager.add(new PrimersViewExportAction(this));
	}
	
	private void initializeMenu() {
		getViewSite().getActionBars()
				.getMenuManager();
		
	}

	@Override
	public void setFocus() {
		// Each time the view gains focus, the input is rebuilt and the selection is reset to the
		// first root.
		updateInput();
	}
	
	
	public void updateInput()
	{
		if(currentProvider != null && currentProvider.hasPrimersSet())
		{
			treeViewSection.setText("Current Selected Search Result");
			// setInput calls the content provider's getElements, which creates new root node
			// objects on every call.
			viewer.setInput(currentProvider);
			
			if(viewer.getTree().getItems().length>0){
				viewer.getTree().setSelection(viewer.getTree().getItems()[0]);
				// Setting the selection on the SWT tree directly does not notify the viewer's
				// selection listeners, so the detail page is updated here by hand.
				changeSelectedPrimers(viewer.getStructuredSelection().toArray());
			}
		}
		else
		{
			treeViewSection.setText("No Search result.");
			viewer.setInput(null);
			changeSelectedPrimers(null);
		}
	}
	
	
	/**
	 * Takes e only when no editor has been set yet. A later call with a different editor keeps the
	 * current one and only refreshes.
	 */
	public void updateInput(TimeEditor e)
	{
		if(e != null){
			if(activeEditor == null){
				activeEditor = e;
				currentProvider = activeEditor.getTimeComposite();
			}
		}
		updateInput();
	}
	
	/**
	 * Exports every primer record under the whole of each selected root search, not just the
	 * selected nodes: root, then each pair in tree order, then that pair's direct PrimerRecord
	 * children.
	 */
	private List<Annotation> exportSelectionToAnnotation()
	{
		List<Annotation> allAnnotation = new ArrayList<Annotation>();
		Collection<IPrimerTreeViewerNode> e = getRootSelectedElement();
		for (IPrimerTreeViewerNode node : e) {
			Collection<IPrimerTreeViewerNode> pcrProductList = getPCRProduct(node);
			for (IPrimerTreeViewerNode pcrProduct : pcrProductList) {
				Collection<IPrimerTreeViewerNode> pcrPrimersList = getSelectedPrimers(pcrProduct);
				for (IPrimerTreeViewerNode primer : pcrPrimersList) {
					allAnnotation.add(primer.toAnnotation());
				}					
			}
		}
		return allAnnotation;
	}
	
	/**
	 * Same walk as exportSelectionToAnnotation, but each pair's own annotation is added just
	 * before the annotations of its primers.
	 */
	private List<Annotation> exportSelectionToGFFAnnotation()
	{
		List<Annotation> allAnnotation = new ArrayList<Annotation>();
		Collection<IPrimerTreeViewerNode> e = getRootSelectedElement();
		for (IPrimerTreeViewerNode node : e) {
			Collection<IPrimerTreeViewerNode> pcrProductList = getPCRProduct(node);
			for (IPrimerTreeViewerNode pcrProduct : pcrProductList) {
				
				allAnnotation.add(pcrProduct.toAnnotation());
				
				Collection<IPrimerTreeViewerNode> pcrPrimersList = getSelectedPrimers(pcrProduct);
				for (IPrimerTreeViewerNode primer : pcrPrimersList) {
					allAnnotation.add(primer.toAnnotation());
				}					
			}
		}
		return allAnnotation;
	}
	
	/**
	 * With exactly one selected root, its display name is used. For example, a root shown as "S1
	 * (in Progress)" gives "primers_S1 (in Progress)_". No selection or several roots give the
	 * generic prefix.
	 */
	private String suggestResultExportName()
	{
		List<IPrimerTreeViewerNode> e = getRootSelectedElement();
		if(e.size()==1){
			return "primers_" + e.get(0).getDisplayName()+ "_";
		}else{
			return "primers_result_";
		}
	}
	
	public void exportToCsv()
	{
		Collection<Annotation> allAnnotation = exportSelectionToAnnotation();
		// The editor writes the file, and the suggested name is passed along as a prefix.
		activeEditor.exportCSV(allAnnotation, suggestResultExportName());
	}
	
	public void exportToFasta()
	{
		Collection<Annotation> allAnnotation = exportSelectionToAnnotation();
		activeEditor.exportFasta(allAnnotation, suggestResultExportName(), false);
	}
	
	public void exportToGFF()
	{
		Collection<Annotation> allAnnotation = exportSelectionToGFFAnnotation();
		activeEditor.exportGFF(allAnnotation, suggestResultExportName());
	}
		
	/**
	 * Starts one background job per selected root search.
	 */
	public void searchMore()
	{
		// Does nothing while the tree is empty.
		if(viewer.getTree().getItems().length>0){
			Collection<IPrimerTreeViewerNode> e = getRootSelectedElement();
			for (IPrimerTreeViewerNode node : e) {
				// Each selected root's element is cast to BasicPrimerFinder and handed to its own
				// job, together with the editor's time composite and this view.
				BasicPrimerFinder finder = (BasicPrimerFinder)node.getElement();
				PrimerMoreSearchJob searchMoreJob = new PrimerMoreSearchJob();
				searchMoreJob.setInput(finder);
				searchMoreJob.setMainEditor(activeEditor.getTimeComposite());
				searchMoreJob.setPrimerView(this);
				searchMoreJob.schedule();
			}
		}
	}

}
