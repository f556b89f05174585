/*
 * Shows the features of an annotation model in a NatTable grid and rebuilds that grid each time
 * setInput gets a new model. The grid stacks a drag-to-group header above a grid of sortable,
 * filterable body rows, a checkable row header and a spanning corner. Row header data providers
 * are cached per model and per feature collection, so check and style state can be restored when a
 * collection is shown again. Commands on body rows and single-row selections are turned into
 * features and passed to the owning view. Filter, check and colour calls are forwarded to the
 * filter menu or to the current row header provider.
 */
package com.calvetro.annotations.view;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.IAnnotationModel;
import com.calvetro.annotations.data.CustomCornerDataProvider;
import com.calvetro.annotations.data.CustomRowHeaderDataProvider;
import com.calvetro.annotations.selection.IColorFilter;
import com.calvetro.annotations.table.AnnotatedFeatureModelColumnAccessor;
import com.calvetro.annotations.table.BodyLayerStack;
import com.calvetro.annotations.table.ColumnHeaderLayerStack;
import com.calvetro.annotations.table.CustomNatTable;
import com.calvetro.annotations.table.FilterFeatureConfiguration;
import com.calvetro.annotations.table.GroupByBodyLayerStack;
import com.calvetro.annotations.table.StaticFilterHeaderMenu;
import com.calvetro.annotations.table.commands.AdjustSelectedSequenceFeatureCommand;
import com.calvetro.annotations.table.commands.MaskSelectedSequenceCommand;
import com.calvetro.annotations.table.commands.ViewSelectedSequenceCommand;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByConfigAttributes;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByHeaderLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByHeaderMenuConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.AggregateConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.cell.LayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.painter.NatTableBorderOverlayPainter;
import org.eclipse.nebula.widgets.nattable.persistence.command.DisplayPersistenceDialogCommandHandler;
import org.eclipse.nebula.widgets.nattable.search.action.SearchAction;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.theme.IThemeExtension;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeCollapseAllCommand;
import org.eclipse.nebula.widgets.nattable.tree.command.TreeExpandAllCommand;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AnnotationTable {

	/**
	 * Outer key is the model; inner key is the feature list that was shown, matched by that list's
	 * equals and hashCode. The value is the row header provider that held that list's state.
	 */
	HashMap<Object, HashMap<Object, CustomRowHeaderDataProvider>> cache = new HashMap<Object, HashMap<Object, CustomRowHeaderDataProvider>>();

	Composite mainComposite;
	Composite parent;
	Control tableBody;
	NatTable natTable;

	/**
	 * Feature list last read from currentModel; it is also the inner cache key under which the
	 * current row header provider is stored.
	 */
	List<IAnnotatedFeature> data;

	IAnnotationModel currentModel;

	AnnotationView view;

	ConfigRegistry configRegistry;

	BodyLayerStack bodyLayerStack;

	ColumnHeaderLayerStack columnHeaderLayerStack;

	/**
	 * Its data provider is replaced by updateInput, so every method reads the provider from this
	 * layer at call time rather than keeping its own reference.
	 */
	CustomRowHeaderDataLayer rowHeaderDataLayer;

	AnnotatedFeatureModelColumnAccessor columnPropertyAccessor;

	GroupByHeaderLayer groupByHeaderLayer;

	ModernNatTableThemeConfiguration theme;

	private StaticFilterHeaderMenu staticFilterHeaderMenu;

	/**
	 * Builds only the outer composite and an empty placeholder body; no grid exists until setInput
	 * gets a non-null model.
	 */
	public AnnotationTable(AnnotationView view, Composite parent) {
		this.view = view;
		this.parent = parent;
		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout());
		tableBody = new Composite(mainComposite, SWT.NONE);
	}

	/**
	 * Makes sure the model has an inner cache map before createTable runs, because createTable
	 * dereferences cache.get(currentModel) without a check.
	 */
	public void setInput(IAnnotationModel currentModel) {
		if (currentModel != null) {
			if (!cache.containsKey(currentModel)) {
				cache.put(currentModel, new HashMap<Object, CustomRowHeaderDataProvider>());
			}
		}
		// The old grid or placeholder is disposed before its replacement is created, so
		// mainComposite only ever holds one body child.
		if (tableBody != null && !tableBody.isDisposed()) {
			tableBody.dispose();
			tableBody = null;
		}
		clearTable();
		if (currentModel != null) {
			data = currentModel.getFeatureCollection();
			this.currentModel = currentModel;
			tableBody = createTable(mainComposite);
		} else {
			this.data = null;
			this.currentModel = null;
			tableBody = new Composite(mainComposite, SWT.NONE);
		}
		// Lets the new body take all spare width and height in the parent's GridLayout;
		// layout(true) then lays it out again.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableBody);
		mainComposite.layout(true);
	}

	/**
	 * Does nothing until a grid exists; a null name removes the sequence-name filter instead of
	 * adding one.
	 */
	public void updateInputSetFilterByName(String seqName) {
		if (natTable != null && !natTable.isDisposed()) {
			if (seqName != null) {
				staticFilterHeaderMenu.addSeqNameFilter(seqName);
			} else {
				staticFilterHeaderMenu.removeSeqNameFilter();
			}
		}
	}

	/**
	 * Needs a grid that was already built by setInput with a non-null model. The current provider
	 * is cached under the old list before data is re-read, so going back to that list later brings
	 * its state back.
	 */
	public void updateInput() {
		CustomRowHeaderDataProvider dataprovider = (CustomRowHeaderDataProvider) rowHeaderDataLayer.getDataProvider();
		cache.get(currentModel).put(data, dataprovider);
		dataprovider.removeConfig();
		data = currentModel.getFeatureCollection();
		// The sorted list is cleared and refilled under its write lock, with the GlazedLists event
		// layer turned off. The finally block unlocks the list and turns the event layer back on
		// even if the refill throws.
		bodyLayerStack.getSortedList().getReadWriteLock().writeLock().lock();
		try {
			bodyLayerStack.getGlazedListsEventLayer().deactivate();
			bodyLayerStack.getSortedList().clear();
			bodyLayerStack.getSortedList().addAll(currentModel.getFeatureCollection());
		} finally {
			bodyLayerStack.getSortedList().getReadWriteLock().writeLock().unlock();
			bodyLayerStack.getGlazedListsEventLayer().activate();
		}
		// A list seen before gets its cached provider back and its config restored. A new provider
		// made in the else branch is not put in the cache here; that happens at the top of the
		// next updateInput call.
		if (cache.get(currentModel).containsKey(data)) {
			dataprovider = cache.get(currentModel).get(data);
			rowHeaderDataLayer.setDataProvider(dataprovider);
			dataprovider.restoreConfig();
		} else {
			CustomRowHeaderDataProvider rowHeaderDataProvider = new CustomRowHeaderDataProvider(
					(ListDataProvider) bodyLayerStack.getBodyDataProvider(), natTable.getConfigRegistry());
			rowHeaderDataLayer.setDataProvider(rowHeaderDataProvider);
		}
	}

	public Control getCompsite() {
		return mainComposite;
	}

	private void clearTable() {
	}

	/**
	 * Builds the layers from the inside out: body stack with group-by support, column headers, row
	 * header, corner, grid, then a composite. It wires listeners, command handling and
	 * configurations, and runs configure last.
	 */
	private Control createTable(Composite tableParent) {
		columnPropertyAccessor = new AnnotatedFeatureModelColumnAccessor(currentModel);
		configRegistry = new ConfigRegistry();
		bodyLayerStack = new GroupByBodyLayerStack(data, columnPropertyAccessor, configRegistry);

		columnHeaderLayerStack = new ColumnHeaderLayerStack(columnPropertyAccessor, bodyLayerStack, configRegistry);

		CustomRowHeaderDataProvider rowHeaderDataProvider = null;

		// A cached provider outlives the grid it was made for, so it is rebound to this build's
		// new registry and body data provider before use.
		if (cache.get(currentModel).containsKey(data)) {
			rowHeaderDataProvider = cache.get(currentModel).get(data);
			rowHeaderDataProvider.setConfigRegistry(configRegistry);
			rowHeaderDataProvider.setBodyDataProvider((ListDataProvider) bodyLayerStack.getBodyDataProvider());
		} else {
			rowHeaderDataProvider = new CustomRowHeaderDataProvider(
					(ListDataProvider) bodyLayerStack.getBodyDataProvider(), configRegistry);
			cache.get(currentModel).put(data, rowHeaderDataProvider);
		}

		rowHeaderDataLayer = new CustomRowHeaderDataLayer(rowHeaderDataProvider);
		ILayer rowHeaderLayer = new CustomRowHeaderLayer(rowHeaderDataLayer, bodyLayerStack,
				bodyLayerStack.getSelectionLayer());

		CustomRowHeaderDataProvider.setConfigLabelAccumulator(rowHeaderDataLayer);

		AggregateConfigLabelAccumulator labelAccumulator = new AggregateConfigLabelAccumulator();

		// Labels each body cell from the row object and the column's property name. Row position
		// can be used as an index because this accumulator sits on the body data layer, where
		// positions and indexes are the same.
		labelAccumulator.add(new IConfigLabelAccumulator() {

			public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
				@SuppressWarnings("unchecked")
				ListDataProvider<IAnnotatedFeature> bodyDataProvider = (ListDataProvider<IAnnotatedFeature>) bodyLayerStack
						.getBodyDataProvider();
				// A grouped table also holds GroupByObject rows, which get no feature labels.
				Object feature = bodyDataProvider.getRowObject(rowPosition);
				String columnName = columnPropertyAccessor.getColumnProperty(columnPosition);
				if (feature instanceof IAnnotatedFeature) {
					// The provider is read from the layer on each call, so after updateInput swaps
					// it the new one supplies the labels.
					CustomRowHeaderDataProvider rowHeaderDataProvider = (CustomRowHeaderDataProvider) rowHeaderDataLayer
							.getDataProvider();
					rowHeaderDataProvider.getStyleLabel((IAnnotatedFeature) feature, columnName, configLabels);
				}
			}
		});

		bodyLayerStack.getBodyDataLayer().setConfigLabelAccumulator(labelAccumulator);

		IDataProvider cornerDataProvider = new CustomCornerDataProvider(columnHeaderLayerStack.getColumnHeaderDataProvider(), rowHeaderDataProvider);
		DataLayer cornerDataLayer = new DataLayer(cornerDataProvider);

		ILayer cornerLayer = new CornerLayer(cornerDataLayer, rowHeaderLayer, columnHeaderLayerStack){

			/**
			 * Each corner column is a single cell spanning all column header rows.
			 */
			public ILayerCell getCellByPosition(int columnPosition, int rowPosition) {
				// Out-of-range coordinates return null, as a layer does for cells it does not
				// have.
				if (columnPosition < 0 || columnPosition >= this.getColumnCount() || rowPosition < 0 || rowPosition >= this.getRowCount()) {
					return null;
				}
				// For example, if the column header has two rows, the cell at column 1, row 1
				// starts at column 1, row 0 and spans 1 column by 2 rows.
				return new LayerCell(this, columnPosition, 0, columnPosition, rowPosition, 1, this.getVerticalLayerDependency().getRowCount());
			}
			
		};
		
		CustomCornerDataProvider.setConfigLabelAccumulator(cornerDataLayer);
		
		GridLayer gridLayer = new GridLayer(bodyLayerStack, columnHeaderLayerStack, rowHeaderLayer, cornerLayer);

		// One column and two rows: the group-by region sits in row 0 above the grid in row 1.
		CompositeLayer compositeGridLayer = new CompositeLayer(1, 2);
		groupByHeaderLayer = new GroupByHeaderLayer(((GroupByBodyLayerStack) bodyLayerStack).getGroupByModel(), gridLayer,
				columnHeaderLayerStack.getColumnHeaderDataProvider());
		compositeGridLayer.setChildLayer(GroupByHeaderLayer.GROUP_BY_REGION, groupByHeaderLayer, 0, 0);
		compositeGridLayer.setChildLayer("Grid", gridLayer, 0, 1);

		natTable = new CustomNatTable(tableParent, compositeGridLayer, false) {

			// Each of the three row commands is converted to the body stack, turned from row
			// position to row index to feature, and passed to the view. Exceptions are printed
			// rather than thrown. super.doCommand is still called, so normal handling goes on for
			// every command.
			public boolean doCommand(ILayerCommand command) {

				if (command instanceof ViewSelectedSequenceCommand) {
					try {
						command.convertToTargetLayer(bodyLayerStack);
						int rowPosition = ((ViewSelectedSequenceCommand) command).getRowPosition();
						int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);
						@SuppressWarnings("unchecked")
						IAnnotatedFeature f = ((ListDataProvider<IAnnotatedFeature>) bodyLayerStack.getBodyDataProvider())
								.getRowObject(rowIndex);
						// Passes true here, while the selection listener below passes false for
						// the same view call.
						view.setFeatureInEditor(f, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (command instanceof AdjustSelectedSequenceFeatureCommand) {
					try {
						command.convertToTargetLayer(bodyLayerStack);
						int rowPosition = ((AdjustSelectedSequenceFeatureCommand) command).getRowPosition();
						int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);
						@SuppressWarnings("unchecked")
						IAnnotatedFeature f = ((ListDataProvider<IAnnotatedFeature>) bodyLayerStack.getBodyDataProvider())
								.getRowObject(rowIndex);
						view.adjustFeatureCorrdinatesInEditor(f);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (command instanceof MaskSelectedSequenceCommand) {
					try {
						command.convertToTargetLayer(bodyLayerStack);
						int rowPosition = ((MaskSelectedSequenceCommand) command).getRowPosition();
						int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);
						@SuppressWarnings("unchecked")
						IAnnotatedFeature f = ((ListDataProvider<IAnnotatedFeature>) bodyLayerStack.getBodyDataProvider())
								.getRowObject(rowIndex);
						view.maskFeatureInEditor(f);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return super.doCommand(command);
			}

		};
		natTable.addLayerListener(new ILayerListener() {

			public void handleLayerEvent(ILayerEvent event) {
				// Reacts only when exactly one range is selected. It reads the object at the range
				// start and passes it to the view only if the range is one row long and the object
				// is a feature, not a group row.
				if (event instanceof RowSelectionEvent) {
					Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
					if (selections.size() == 1) {
						Range r;
						for (Iterator iterator = selections.iterator(); iterator.hasNext();) {
							r = (Range) iterator.next();
							Object f = ((ListDataProvider<?>) bodyLayerStack.getBodyDataProvider()).getRowObject(r.start);
							if (r.size() == 1 && f instanceof IAnnotatedFeature) {
								view.setFeatureInEditor((IAnnotatedFeature) f, false);
							}
						}
					}
				}
			}
		});
		natTable.setConfigRegistry(configRegistry);
		// The instance initializer makes the corner use the row header painter instead of the
		// column header style.
		theme = new ModernNatTableThemeConfiguration() {
			{
				styleCornerLikeColumnHeader = false;
				cornerCellPainter = rHeaderCellPainter;
			}
		};
		// Configurations are applied in the order they are added, so the theme's registrations
		// come after the default style's.
		natTable.addConfiguration(new DefaultNatTableStyleConfiguration());
		natTable.addConfiguration(theme);
		natTable.addConfiguration(new AbstractRegistryConfiguration() {

			public void configureRegistry(IConfigRegistry configRegistry) {
				// The count pattern is a MessageFormat with the group value as {0} and the number
				// of children as {1}, for example "[CDS] - (12)".
				configRegistry.registerConfigAttribute(GroupByConfigAttributes.GROUP_BY_CHILD_COUNT_PATTERN, "[{0}] - ({1})");
				configRegistry.registerConfigAttribute(GroupByConfigAttributes.GROUP_BY_HINT, "Drag columns here");
				Style hintStyle = new Style();
				hintStyle.setAttributeValue(CellStyleAttributes.FONT, GUIHelper.getFont(new FontData("Arial", 10, SWT.ITALIC)));
				configRegistry.registerConfigAttribute(GroupByConfigAttributes.GROUP_BY_HINT_STYLE, hintStyle);
			}
		});
		natTable.addConfiguration(new GroupByHeaderMenuConfiguration(natTable, groupByHeaderLayer));
		natTable.addConfiguration(new FilterFeatureConfiguration(columnPropertyAccessor));

		// The filter menu holds the row header provider made or reused in this build, together
		// with the column header filter strategy.
		staticFilterHeaderMenu = new StaticFilterHeaderMenu(natTable, columnHeaderLayerStack.getFilterStrategy(), rowHeaderDataProvider);
		natTable.addConfiguration(staticFilterHeaderMenu);

		natTable.addConfiguration(CustomRowHeaderDataProvider.getRowHeaderConfig(rowHeaderDataLayer));
		natTable.addConfiguration(CustomCornerDataProvider.getCornerConfig(cornerDataLayer));
		natTable.addConfiguration(columnHeaderLayerStack.columnNatTableThemeConfiguration);
		natTable.addConfiguration(columnHeaderLayerStack.sortConfiguration);

		// Added before natTable.configure() so it is applied with the rest of the configurations.
		bodyLayerStack.getSelectionLayer().addConfiguration(new DefaultSelectionLayerConfiguration());

		// configure applies every configuration added above, so any further configuration has to
		// be added before this call.
		natTable.configure();
		natTable.registerCommandHandler(new DisplayPersistenceDialogCommandHandler(natTable));
		natTable.addOverlayPainter(new NatTableBorderOverlayPainter());

		groupByHeaderLayer.setVisible(true);
		// The filter row starts hidden; toggleFilters shows or hides it.
		columnHeaderLayerStack.getFilterRowHeaderLayer().setFilterRowVisible(false);

		// Called after configure, so the restored state is applied on a fully configured table.
		rowHeaderDataProvider.restoreConfig();
		return natTable;
	}

	/**
	 * Flips the filter row's visibility and returns the new state; it needs a built grid.
	 */
	public boolean toggleFilters() {
		columnHeaderLayerStack.getFilterRowHeaderLayer()
				.setFilterRowVisible(!columnHeaderLayerStack.getFilterRowHeaderLayer().isFilterRowVisible());
		return columnHeaderLayerStack.getFilterRowHeaderLayer().isFilterRowVisible();
	}

	public boolean toggleGroupBy() {
		groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
		return groupByHeaderLayer.isVisible();
	}

	/**
	 * A null display makes BusyIndicator use the current thread's display. This method and
	 * collapseAll both always return false.
	 */
	public boolean expandAll() {
		BusyIndicator.showWhile(null, () -> natTable.doCommand(new TreeExpandAllCommand()));
		return false;
	}

	IThemeExtension lastThemeExt = null;

	public boolean collapseAll() {
		BusyIndicator.showWhile(null, () -> natTable.doCommand(new TreeCollapseAllCommand()));
		return false;
	}

	/**
	 * Shared empty result, returned before any grid has been built.
	 */
	final static String[] emptyArray = new String[] {};

	public String[] getColumnNames() {
		if (columnPropertyAccessor != null) {
			return columnPropertyAccessor.getColumnNames();
		} else {
			return emptyArray;
		}
	}

	/**
	 * Returns -1 while no grid has been built; otherwise the accessor maps the name to its index.
	 */
	public int getColumnIndexForName(String columnName) {
		if (columnPropertyAccessor != null) {
			return columnPropertyAccessor.getColumnIndex(columnName);
		} else {
			return -1;
		}
	}

	/**
	 * This method and the other row-header methods after it need rowHeaderDataLayer, so they can
	 * only be called after a grid has been built.
	 */
	public void checkAllRows(boolean b) {
		CustomRowHeaderDataProvider dataprovider = (CustomRowHeaderDataProvider) rowHeaderDataLayer.getDataProvider();
		dataprovider.setAllChecked(b);
	}

	public void checkSet(List<IAnnotatedFeature> features, boolean clearChecked) {
		CustomRowHeaderDataProvider dataprovider = (CustomRowHeaderDataProvider) rowHeaderDataLayer.getDataProvider();
		dataprovider.setAllChecked(features, clearChecked);
	}

	public void addColorFilter(IColorFilter colorFilter) {
		CustomRowHeaderDataProvider dataprovider = (CustomRowHeaderDataProvider) rowHeaderDataLayer.getDataProvider();
		dataprovider.addColorFilter(colorFilter);
	}

	public void setCheckByColor(RGB rgbRow, boolean selection) {
		CustomRowHeaderDataProvider dataprovider = (CustomRowHeaderDataProvider) rowHeaderDataLayer.getDataProvider();
		dataprovider.setCheckByColor(rgbRow, selection);

	}

	/**
	 * Returns the checked features held by the current row header provider.
	 */
	public Set<IAnnotatedFeature> getCheckedSelected() {
		CustomRowHeaderDataProvider dataprovider = (CustomRowHeaderDataProvider) rowHeaderDataLayer.getDataProvider();
		return dataprovider.getCheckedItems();
	}

	/**
	 * Runs NatTable's search action on this table with no triggering event.
	 */
	public void find() {
		SearchAction searchAction = new SearchAction();
		searchAction.run(natTable, null);
	}

	/**
	 * Filters are applied again before the refresh, so the redrawn rows match the current filter
	 * settings.
	 */
	public void refresh() {
		if (natTable != null && !natTable.isDisposed()) {
			staticFilterHeaderMenu.applyFilters();
			natTable.refresh(false);
		}
	}

	/**
	 * Same as refresh() but passes the caller's flag to natTable.refresh instead of false.
	 */
	public void refresh(boolean force) {
		if (natTable != null && !natTable.isDisposed()) {
			staticFilterHeaderMenu.applyFilters();
			natTable.refresh(force);
		}
	}

	/**
	 * Uses staticFilterHeaderMenu without a null check, so a grid must have been built first.
	 */
	public void addStaticFilterShowOnlyFeatureSet(HashSet<IAnnotatedFeature> featureSet) {
		staticFilterHeaderMenu.showOnlyFeatureSet(featureSet);
	}

	public void removeStaticFilterShowOnlyFeatureSet() {
		staticFilterHeaderMenu.removeShowOnlyFeatureSet();
	}

	/**
	 * Forwards the mode to the filter menu's lock mode.
	 */
	public void setReviseEditsViewMode(boolean active) {
		staticFilterHeaderMenu.setLockMode(active);
	}

}
