/*
 * Builds the body layer stack for a table of IAnnotatedFeature rows. The input list is wrapped in
 * a Glazed Lists event list and made thread-safe. It then passes through a SortedList and a
 * FilterList, and the filtered result feeds a GroupByDataLayer driven by the shared GroupByModel.
 * Above that the layers stack from bottom to top: event layer, column reorder, hide/show,
 * selection, tree and viewport. The viewport becomes the underlying layer this stack delegates to.
 * The getters expose the lists and layers so that sort, filter and group-by setup elsewhere can
 * attach to them.
 */
package com.calvetro.annotations.table;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TransformedList;

import com.calvetro.annotations.IAnnotatedFeature;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByDataLayer;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByConfigLabelModifier;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByModel;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.layer.event.IStructuralChangeEvent;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.nebula.widgets.nattable.viewport.event.ViewportEventHandler;
import org.eclipse.ui.PlatformUI;

/**
 * Creates the body layer stack with group by, column reordering, column
 * hide/show, selection and tree support.
 *
 */
public class GroupByBodyLayerStack extends BodyLayerStack {

	GlazedListsEventLayer<IAnnotatedFeature> glazedListsEventLayer;
    private final EventList<IAnnotatedFeature> eventList;
    private final SortedList<IAnnotatedFeature> sortedList;
    private final FilterList<IAnnotatedFeature> filterList;
    private final IDataProvider bodyDataProvider;
    private final GroupByDataLayer<IAnnotatedFeature> bodyDataLayer;
    private final SelectionLayer selectionLayer ;
	private final TreeLayer treeLayer ;
	/**
	 * Initialised at declaration, so it already exists when the constructor body calls
	 * getGroupByModel().
	 */
	private final GroupByModel groupByModel = new GroupByModel();;
	
	public GroupByBodyLayerStack(List<IAnnotatedFeature> values, AnnotatedFeatureModelColumnAccessor columnPropertyAccessor, ConfigRegistry configRegistry) {

		eventList = GlazedLists.eventList(values);
		// The sorted and filtered lists read through this thread-safe wrapper rather than through
		// eventList directly.
		TransformedList<IAnnotatedFeature, IAnnotatedFeature> rowObjectsGlazedList = GlazedLists.threadSafeList(eventList);

		// use the SortedList constructor with 'null' for the Comparator
		sortedList = new SortedList<IAnnotatedFeature>(rowObjectsGlazedList, null);
		// A FilterList built without a matcher lets every row through until a matcher is set.
		filterList = new FilterList<IAnnotatedFeature>(sortedList);
		
        // Rows come from filterList, so grouping sees only rows that pass the filter, in sorted
        // order.
        bodyDataLayer = new GroupByDataLayer<IAnnotatedFeature>(getGroupByModel(), filterList, columnPropertyAccessor, configRegistry);
        bodyDataProvider = bodyDataLayer.getDataProvider();

		// Turns changes in filterList into layer events, so the layers above refresh when the list
		// changes.
		glazedListsEventLayer = new GlazedListsEventLayer<IAnnotatedFeature>(bodyDataLayer, filterList);
		// build the column reorder layer
	    ColumnReorderLayer columnReorderLayer = new ColumnReorderLayer(glazedListsEventLayer);
	    
	    // build the column hide/show layer
	    ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer(columnReorderLayer);
	
	    // build the selection layer
	    selectionLayer = new SelectionLayer(columnHideShowLayer);
		addSelectionLayerHandlers();

	    // Uses the data layer's tree row model so that group rows can be expanded and collapsed.
	    // Both overrides only call super.
	    treeLayer = new TreeLayer(selectionLayer, bodyDataLayer.getTreeRowModel()) {
			public void fireLayerEvent(ILayerEvent event) {
				super.fireLayerEvent(event);
			}
			@Override
			public boolean doCommand(ILayerCommand command) {
				return super.doCommand(command);
			}
		};
	
	    // build the viewport layer; structural changes are handled on the UI thread
	    ViewportLayer viewportLayer = new ViewportLayer(treeLayer) {
	    		{
	    			// Structural change events can arrive off the UI thread when the lists change.
	    			// This handler reposts each one with asyncExec, so the viewport update runs
	    			// later on the display thread and not inside the caller.
	    			registerEventHandler(new ViewportEventHandler(this) {
	    				@Override
	    				public void handleLayerEvent(IStructuralChangeEvent event) {
	    					PlatformUI.getWorkbench().getDisplay().asyncExec(()-> {
	    						super.handleLayerEvent(event);
	    					});
	    				}
    				});
	    		}
	    		public void handleLayerEvent(ILayerEvent event) {
	    			super.handleLayerEvent(event);
	    		}
	    };
	    
	    // Attached at the top of the stack, so group-by labels reach every body cell that the
	    // viewport shows.
	    viewportLayer.setConfigLabelAccumulator(new GroupByConfigLabelModifier(getGroupByModel()));
	
	    // Commands and events for the body go through this viewport and down the stack built
	    // above.
	    setUnderlyingLayer(viewportLayer);
	}

	private void addSelectionLayerHandlers() {
	}

	@Override
	public TreeLayer getTreeLayer() {
		return treeLayer;
	}

	@Override
	public SelectionLayer getSelectionLayer() {
		return selectionLayer;
	}

	public EventList<IAnnotatedFeature> getEventList() {
		return eventList;
	}

	@Override
	public SortedList<IAnnotatedFeature> getSortedList() {
		return sortedList;
	}

	@Override
	public FilterList<IAnnotatedFeature> getFilterList() {
		return filterList;
	}

	@Override
	public IDataProvider getBodyDataProvider() {
		return bodyDataProvider;
	}

	@Override
	public DataLayer getBodyDataLayer() {
		return bodyDataLayer;
	}

	public GroupByModel getGroupByModel() {
		return groupByModel;
	}
	
	@Override
	public GlazedListsEventLayer<IAnnotatedFeature> getGlazedListsEventLayer() {
		return glazedListsEventLayer;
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
}
