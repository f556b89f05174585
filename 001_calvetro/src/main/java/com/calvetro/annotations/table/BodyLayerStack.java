/*
 * Declares the parts a table body stack must expose, so that header stacks can attach to it
 * without knowing how it is built.
 */
package com.calvetro.annotations.table;

import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;

import com.calvetro.annotations.IAnnotatedFeature;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;

public abstract class BodyLayerStack extends AbstractLayerTransform{

	abstract public SelectionLayer getSelectionLayer();
	/**
	 * ColumnHeaderLayerStack filters through this list, sorts through getSortedList, follows
	 * selection through getSelectionLayer and sends repaint events to getBodyDataLayer.
	 */
	abstract public FilterList<IAnnotatedFeature> getFilterList();
	abstract public TreeLayer getTreeLayer();
	abstract public SortedList<IAnnotatedFeature> getSortedList();
	abstract public GlazedListsEventLayer<IAnnotatedFeature> getGlazedListsEventLayer();
	abstract public IDataProvider getBodyDataProvider();
	abstract public DataLayer getBodyDataLayer();
		
}
