/*
 * Builds the NatTable body layers that show annotated features as an expandable tree. Features
 * flow from the given collection into a thread-safe event list, then through a SortedList and a
 * FilterList into a TreeList. That TreeList takes its parent-child links from each feature's ID
 * and Parent attributes and feeds the data provider and DataLayer. Above the data, an event layer
 * and then column reorder, hide/show, selection, tree and viewport layers are stacked in that
 * order, and the viewport becomes the layer this stack wraps. The getters expose the shared lists
 * and layers, so other code can sort, filter and select the same rows.
 */
package com.calvetro.annotations.table;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.TreeList;

import com.calvetro.annotations.IAnnotatedFeature;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByModel;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.tree.GlazedListTreeData;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.tree.GlazedListTreeRowModel;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.layer.event.IStructuralChangeEvent;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.tree.ITreeRowModel;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.nebula.widgets.nattable.viewport.event.ViewportEventHandler;
import org.eclipse.ui.PlatformUI;

public class TreeBodyLayerStack extends BodyLayerStack {
	/**
	 * FeaturesTreeFormat also scans this list when a parent has not been recorded yet, so a parent
	 * is still found when the filter hides it.
	 */
	private final SortedList<IAnnotatedFeature> sortedList;
	private final FilterList<IAnnotatedFeature> filterList;
	private final IDataProvider bodyDataProvider;
	private final DataLayer bodyDataLayer;
	private final SelectionLayer selectionLayer;
	private final TreeList<IAnnotatedFeature> treeList;
	private final TreeLayer treeLayer;
	/**
	 * Tree rows nest each feature under the feature whose ID equals its Parent attribute;
	 * parentMapping caches every feature seen so far by ID, so most lookups skip the scan.
	 */
	private class FeaturesTreeFormat implements TreeList.Format<IAnnotatedFeature> {
		String parentIDAttName = "Parent";
		String idAttName = "ID";
		private Map<String, IAnnotatedFeature> parentMapping = new HashMap<>();

		/**
		 * A parent not yet recorded here, because it comes after its child in the list, is looked up
		 * among all features. Every Parent chain must end at a feature with no Parent.
		 */
		public void getPath(List<IAnnotatedFeature> path, IAnnotatedFeature element) {
			String id = (String) element.getAttribute(idAttName);
			// A later feature with the same ID replaces the earlier one here, so a child is
			// attached to whichever one was recorded last.
			parentMapping.put(id, element);
			String parentId = (String) element.getAttribute(parentIDAttName);
			path.add(element);
			IAnnotatedFeature feature;
			// Each ancestor is inserted at index 0, so the path runs from root to element: if C's
			// Parent is B, and B's Parent is A with no Parent of its own, the path is [A, B, C].
			while (parentId != null) {
				feature = parentMapping.get(parentId);
				// The scan stops at the first match; if no feature matches, feature stays null and
				// reading its Parent throws a NullPointerException.
				for (int i = 0; feature == null && i < sortedList.size(); i++) {
					if (parentId.equals(sortedList.get(i).getAttribute(idAttName)))
						feature = sortedList.get(i);
				}
				path.add(0, feature);
				parentId = (String) feature.getAttribute(parentIDAttName);
			}
		}

		public boolean allowsChildren(IAnnotatedFeature element) {
			return true;
		}

		@Override
		public Comparator<? super IAnnotatedFeature> getComparator(int depth) {
			// Depth is ignored, so siblings at every level sort by ID as plain strings: "g10"
			// comes before "g2".
			return new Comparator<IAnnotatedFeature>() {

				@Override
				public int compare(IAnnotatedFeature o1, IAnnotatedFeature o2) {
					String o1id = (String) o1.getAttribute(idAttName);
					String o2id = (String) o2.getAttribute(idAttName);
					// Features without an ID, often child features, sort before those with one.
					return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(o1id, o2id);
				}

			};
		}
	};
	GlazedListsEventLayer<IAnnotatedFeature> glazedListsEventLayer;
	private final GroupByModel groupByModel = new GroupByModel();

	public TreeBodyLayerStack(Collection<IAnnotatedFeature> values,
			AnnotatedFeatureModelColumnAccessor columnPropertyAccessor, ConfigRegistry configRegistry) {
		TreeList.Format<IAnnotatedFeature> treeFormat = new FeaturesTreeFormat();
		// GlazedLists.eventList copies the collection's contents, so later changes to values do
		// not reach the table.
		EventList<IAnnotatedFeature> eventList = GlazedLists.eventList(values);
		TransformedList<IAnnotatedFeature, IAnnotatedFeature> rowObjectsGlazedList = GlazedLists
				.threadSafeList(eventList);


		// A null comparator keeps the source order until a comparator is set on the list returned
		// by getSortedList.
		this.sortedList = new SortedList<IAnnotatedFeature>(rowObjectsGlazedList, null);

		// wrap the SortedList with the FilterList
		this.filterList = new FilterList<IAnnotatedFeature>(sortedList);

		// All nodes start expanded, and the tree is built over the filtered rows, so changing the
		// filter changes which rows the tree holds.
		this.treeList = new TreeList<IAnnotatedFeature>(filterList, treeFormat, TreeList.NODES_START_EXPANDED);
		// Row indexes in the data provider are positions in treeList, which shrinks and grows as
		// nodes collapse and expand.
		this.bodyDataProvider = new ListDataProvider<IAnnotatedFeature>(treeList, columnPropertyAccessor);

		this.bodyDataLayer = new DataLayer(bodyDataProvider);
		// Listens to treeList and turns its changes into NatTable events that travel up through
		// the layers above it.
		glazedListsEventLayer = new GlazedListsEventLayer<>(bodyDataLayer, treeList);

		// construct the body layer stack
		ColumnReorderLayer columnReorderLayer = new ColumnReorderLayer(glazedListsEventLayer);
		ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer(columnReorderLayer);
		selectionLayer = new SelectionLayer(columnHideShowLayer);

		GlazedListTreeData<IAnnotatedFeature> treeData = new GlazedListTreeData<IAnnotatedFeature>(
				treeList);

		final ITreeRowModel<IAnnotatedFeature> treeRowModel = new GlazedListTreeRowModel<IAnnotatedFeature>(treeData);
		// The tree row model works on treeList, so expanding or collapsing a node changes that
		// list, and the event layer then reports the change.
		this.treeLayer = new TreeLayer(selectionLayer, treeRowModel);
		ViewportLayer viewportLayer = new ViewportLayer(treeLayer) {

			{
				// Configuring an event handler for this viewport to trigger refresh when
				// something changes in data body
				registerEventHandler(new ViewportEventHandler(this) {

					// A running workbench is needed, since PlatformUI.getWorkbench is called
					// whenever a structural change arrives.
					@Override
					public void handleLayerEvent(IStructuralChangeEvent event) {

						// Structural changes are handled later, asynchronously on the UI thread.
						PlatformUI.getWorkbench().getDisplay().asyncExec(() -> super.handleLayerEvent(event));

					}
				});

			}

			// Only delegates to the superclass, so the viewport handles all other events as usual.
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				super.handleLayerEvent(event);
			}

		};
		// Sets the viewport as the layer beneath this stack, so it sits above every layer built
		// here.
		setUnderlyingLayer(viewportLayer);
	}

	@Override
	public TreeLayer getTreeLayer() {
		return treeLayer;
	}

	@Override
	public SelectionLayer getSelectionLayer() {
		return this.selectionLayer;
	}

	/**
	 * Callers sort the rows by setting a comparator here; filterList and treeList then update from
	 * it.
	 */
	@Override
	public SortedList<IAnnotatedFeature> getSortedList() {
		return this.sortedList;
	}

	@Override
	public FilterList<IAnnotatedFeature> getFilterList() {
		return this.filterList;
	}

	@Override
	public IDataProvider getBodyDataProvider() {
		return this.bodyDataProvider;
	}

	private static ColumnHideShowLayer createColumnHideShowLayer(IUniqueIndexLayer preLayer) {
		return new ColumnHideShowLayer(preLayer);
	}

	private static SelectionLayer createSelectionLayer(IUniqueIndexLayer preLayer) {
		return new SelectionLayer(preLayer);
	}

	private static ViewportLayer createViewportLayer(IUniqueIndexLayer preLayer) {
		return new ViewportLayer(preLayer);
	}

	private static ColumnReorderLayer createColumnReorderLayer(IUniqueIndexLayer preLayer) {
		return new ColumnReorderLayer(preLayer);
	}

	@Override
	public GlazedListsEventLayer<IAnnotatedFeature> getGlazedListsEventLayer() {

		return glazedListsEventLayer;
	}

	@Override
	public DataLayer getBodyDataLayer() {
		return this.bodyDataLayer;
	}

}
