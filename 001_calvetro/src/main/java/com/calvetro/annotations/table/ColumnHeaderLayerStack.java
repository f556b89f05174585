/*
 * Builds the column header region on top of a body stack. The layers are a header data layer fed
 * by the column accessor, a ColumnHeaderLayer tied to the body's selection, a SortHeaderLayer that
 * reorders the body's SortedList, and a FilterRowHeaderComposite that filters the body's
 * FilterList. The composite becomes this transform's underlying layer. A click binding flips a
 * column's selected flag through an UpdateDataCommand, and a custom handler then tells the body to
 * repaint. The painter and the two configurations are built here but not registered by this class.
 */
package com.calvetro.annotations.table;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.data.AttributesColumnHeaderDataProvider;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommand;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommandHandler;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsSortModel;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.filterrow.DefaultGlazedListsStaticFilterStrategy;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowHeaderComposite;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.LayerUtil;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.CellVisualChangeEvent;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.BeveledBorderDecorator;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.config.SingleClickSortConfiguration;
import org.eclipse.nebula.widgets.nattable.sort.painter.SortableHeaderTextPainter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.swt.events.MouseEvent;

public class ColumnHeaderLayerStack extends AbstractLayerTransform{

	AttributesColumnHeaderDataProvider columnHeaderDataProvider;
	DataLayer columnHeaderDataLayer;
	ILayer columnHeaderLayer;
	DefaultGlazedListsStaticFilterStrategy<IAnnotatedFeature> filterStrategy;
	FilterRowHeaderComposite<IAnnotatedFeature> filterRowHeaderLayer;	
	
	public ColumnHeaderLayerStack(final AnnotatedFeatureModelColumnAccessor columnPropertyAccessor,
			final BodyLayerStack bodyLayerStack, final ConfigRegistry configRegistry) 
	{
		
		// The provider supplies the header labels and the ColumnInfo whose selected flag the
		// checkbox painter and the click action read.
		columnHeaderDataProvider = new AttributesColumnHeaderDataProvider(columnPropertyAccessor);
		columnHeaderDataLayer = new DefaultColumnHeaderDataLayer(columnHeaderDataProvider);
		columnHeaderDataLayer.setDefaultRowHeight(30);
		// Passing the body stack lets header columns follow the body's column positions, and the
		// selection layer lets the header show which columns are selected.
		columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, bodyLayerStack, bodyLayerStack.getSelectionLayer());
		// ColumnLabelAccumulator labels each header cell "COLUMN_" plus its column index, and
		// those are the labels the styling loop below registers painters for.
		columnHeaderDataLayer.setConfigLabelAccumulator(new ColumnLabelAccumulator());

		// The final false leaves out the default sort configuration, so sorting responds to clicks
		// only once sortConfiguration is registered.
		SortHeaderLayer<IAnnotatedFeature> sortHeaderLayer = new SortHeaderLayer<IAnnotatedFeature>(columnHeaderLayer,
				new GlazedListsSortModel<IAnnotatedFeature>(
						bodyLayerStack.getSortedList(),
						columnPropertyAccessor, configRegistry, columnHeaderDataLayer), false);

		// The strategy reads cell values through the same accessor and applies filter-row entries
		// to the body's FilterList.
		filterStrategy = new DefaultGlazedListsStaticFilterStrategy<IAnnotatedFeature>(
				bodyLayerStack.getFilterList(),
				columnPropertyAccessor, configRegistry);
		
		filterRowHeaderLayer = new FilterRowHeaderComposite<IAnnotatedFeature>(filterStrategy, sortHeaderLayer, columnHeaderDataLayer.getDataProvider(),
				configRegistry);
		setUnderlyingLayer(filterRowHeaderLayer);
		
		// Work-around for updating the Body on changes in the Header
		// TODO check if this can be solved better
		columnHeaderDataLayer.registerCommandHandler(new UpdateDataCommandHandler(columnHeaderDataLayer) {
			@Override
			protected boolean doCommand(UpdateDataCommand command) {
				// Positions are read before delegating, so the event names the same cell the
				// command updated.
				final int columnPosition = command.getColumnPosition();
				final int rowPosition = command.getRowPosition();
				
				if (super.doCommand(command)) {
					bodyLayerStack.getBodyDataLayer().fireLayerEvent(new CellVisualChangeEvent(columnHeaderDataLayer, columnPosition, rowPosition));
					return true;
				} else {
					return false;
				}
			}
		});
		
		final CheckBoxPainter columnHeaderCheckBoxPainter = new CheckBoxPainter(false) {
			@Override
			protected Boolean convertDataType(ILayerCell cell, IConfigRegistry configRegistry) {
				// The checked state comes from the column's ColumnInfo selected flag rather than
				// from the cell's data value.
				return columnHeaderDataProvider.getColumnInfo(cell.getColumnIndex()).isSelected();
			}
		};
		
		
		final ModernNatTableThemeConfiguration theme = new ModernNatTableThemeConfiguration(); 
		// NatTable 2 creates the theme's painters only in createPainterInstances.
		theme.createPainterInstances();
		// One painter instance is shared by the per-column styling and the sort configuration, so
		// header cells look the same whatever their label.
		headerPainter = new BeveledBorderDecorator(new CellPainterDecorator(
				new SortableHeaderTextPainter(theme.cHeaderCellPainter), CellEdgeEnum.LEFT, null));

		// Because this is a constant true, the styling loop always runs and the decorated sort
		// configuration is the one created.
		final boolean addCheckColumns = true;
		
		columnNatTableThemeConfiguration = new AbstractRegistryConfiguration() {

			public void configureRegistry(IConfigRegistry configRegistry) {
				if(addCheckColumns){
				// column header styling
				for (int i = 0; i < columnHeaderDataProvider.getColumnCount(); i++) {
					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerPainter,
							DisplayMode.NORMAL, "COLUMN_" + i);
					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerPainter,
							DisplayMode.SELECT, "COLUMN_" + i);
					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerPainter,
							DisplayMode.SELECT_HOVER, "COLUMN_" + i);
				}
				}
			}

			@Override
			public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
				// register the Click events to toggle the checkbox values
				uiBindingRegistry.registerFirstSingleClickBinding(
						new CellPainterMouseEventMatcher(GridRegion.COLUMN_HEADER, MouseEventMatcher.LEFT_BUTTON, columnHeaderCheckBoxPainter),
						new MouseEditAction() {

							public void run(NatTable natTable, MouseEvent event) {
								// The X coordinate gives a position in the whole table, and
								// converting it to the header data layer accounts for reordered or
								// hidden columns. For example, a column shown at position 3 may be
								// data position 1.
								int sourceColumnPosition = natTable.getColumnPositionByX(event.x);
								int columnPosition = LayerUtil.convertColumnPosition(natTable, sourceColumnPosition, columnHeaderDataLayer);
								boolean targetState = columnHeaderDataProvider.getColumnInfo(columnPosition).isSelected();
								// The negated flag is sent for row 0, the only header row. If a
								// column is selected, the command sends FALSE, and the handler
								// above then notifies the body.
								columnHeaderDataLayer.doCommand(new UpdateDataCommand(columnHeaderDataLayer, columnPosition, 0, Boolean.valueOf(!targetState)));
							}
						}
				);
			}			
		};
		
		if(!addCheckColumns)
			
			sortConfiguration = new SingleClickSortConfiguration();
		else		
			sortConfiguration = new SingleClickSortConfiguration(headerPainter){
	
			// prevent the sort triangle and number from being drawn when hovering the column header
			@Override
			public void configureRegistry(IConfigRegistry configRegistry) {
				// The superclass registers first, so these two registrations replace its SELECT
				// painters for the SORT_DOWN and SORT_UP labels.
				super.configureRegistry(configRegistry);
	
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerPainter, DisplayMode.SELECT, "SORT_DOWN");
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, headerPainter, DisplayMode.SELECT, "SORT_UP");
			}
		};
          
	}
	
	public SingleClickSortConfiguration sortConfiguration;
	/**
	 * Declared final, so the constructor must assign it exactly once, before the anonymous
	 * configurations use it.
	 */
	final public ICellPainter headerPainter;
	public AbstractRegistryConfiguration columnNatTableThemeConfiguration;
	public AttributesColumnHeaderDataProvider getColumnHeaderDataProvider() {
		return columnHeaderDataProvider;
	}

	/**
	 * The composite is returned without its type parameter, so callers lose the IAnnotatedFeature
	 * typing.
	 */
	@SuppressWarnings("rawtypes")
	public FilterRowHeaderComposite getFilterRowHeaderLayer() {
		return filterRowHeaderLayer;
	}

	public DefaultGlazedListsStaticFilterStrategy<IAnnotatedFeature> getFilterStrategy() {
		return filterStrategy;
	}
}
