package com.calvetro.annotations.data;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.selection.IColorFilter;
import com.calvetro.annotations.selection.StaticColorFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommand;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByObject;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.LayerUtil;
import org.eclipse.nebula.widgets.nattable.layer.cell.AggregateConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.RGB;

/**
 * Row header data provider that interprets the index parameters as column
 * position and row position of the row header section and returns the row
 * number or the checked state of the according row in the data provider of
 * the body.
 */
public class CustomRowHeaderDataProvider implements IDataProvider {

	public static final String CLM_INDEX = "row_index";
	public static final String CLM_CHECKED = "row_checked";
	/**
	 * The check box column is position 0 and the row-number column is position 1; the corner
	 * provider relies on the same indexes.
	 */
	public static final int CLM_INDEX_INDEX = 1;
	public static final int CLM_CHECKED_INDEX = 0;

	protected ListDataProvider<?> bodyDataProvider;
	/**
	 * This is a copy of the body list taken at construction and when the body provider is
	 * replaced. setCheckByColor and getCheckedItems
	 * walk this copy, while row count and row lookup use the live body provider.
	 */
	List<Object> list;

	/**
	 * Checked state is kept per row object rather than per row index, so it is looked up by
	 * equals/hashCode whatever the row order.
	 */
	Set<Object> rowChecked = Collections
			.synchronizedSet(new HashSet<Object>());

	Map<String, Set<Object>> styles = Collections
			.synchronizedMap(new HashMap<String, Set<Object>>());

	public CustomRowHeaderDataProvider(ListDataProvider<?> bodyDataProvider,
			IConfigRegistry configRegistry_) {
		this.bodyDataProvider = bodyDataProvider;
		list = new ArrayList<Object>();
		list.addAll(bodyDataProvider.getList());
		this.configRegistry = configRegistry_;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return bodyDataProvider.getRowCount();
	}

	@Override
	public Object getDataValue(int columnIndex, int rowIndex) {
		if (columnIndex == CLM_INDEX_INDEX) {
			// Row numbers are 1-based: row index 0 shows 1.
			return rowIndex + 1;
		}

		else {
			Object cur = bodyDataProvider.getRowObject(rowIndex);
			return isChecked(cur);
		}
	}

	/**
	 * A group row counts as checked only if every value in its descriptor is checked; a group with
	 * no values counts as checked, and any other type, including null, as unchecked.
	 */
	public Boolean isChecked(Object cur) {
		if (cur instanceof IAnnotatedFeature) {
			return rowChecked.contains(cur);
		} else if (cur instanceof GroupByObject) {
			for (Object o : ((GroupByObject) cur).getDescriptor().values()) {
				if (isChecked(o) == false)
					return false;
			}
			return true;
		}
		return false;
	}

	private void setChecked(Object cur, boolean selected) {
		if (cur instanceof IAnnotatedFeature) {
			if (selected) {
				rowChecked.add(cur);
			} else {
				rowChecked.remove(cur);
			}
		}

		else if (cur instanceof GroupByObject) {

		}
	}

	@Override
	public void setDataValue(int columnIndex, int rowIndex, Object newValue) {

		if (columnIndex == CLM_CHECKED_INDEX) {
			// newValue must be a Boolean; the cast fails on any other type, and unboxing fails on
			// null.
			boolean value = (boolean) newValue;
			Object cur = bodyDataProvider.getRowObject(rowIndex);
			setChecked(cur, value);
		}
	}

	// ---- helper methods

	/**
	 * Register an {@link IConfigLabelAccumulator} at the given data layer that
	 * applies the column and row indexes.
	 * 
	 * @param rowHeaderDataLayer
	 *            The {@link DataLayer} to register the
	 *            {@link IConfigLabelAccumulator} to.
	 */
	public static void setConfigLabelAccumulator(DataLayer rowHeaderDataLayer) {
		// register an IConfigLabelAccumulator that labels the check box
		// column and the index column

		AggregateConfigLabelAccumulator accumulator = new AggregateConfigLabelAccumulator();

		// Labels are assigned by column position within the row header layer.
		accumulator.add(new IConfigLabelAccumulator() {

			@Override
			public void accumulateConfigLabels(LabelStack configLabels,
					int columnPosition, int rowPosition) {
				if (columnPosition == CLM_CHECKED_INDEX)
					configLabels.addLabel(CLM_CHECKED);
				if (columnPosition == CLM_INDEX_INDEX)
					configLabels.addLabel(CLM_INDEX);
			}
		});
		rowHeaderDataLayer.setConfigLabelAccumulator(accumulator);

	}

	/**
	 * Whether every shown row is checked, as a boxed Boolean, so the corner can return it from
	 * getDataValue as it is and cast it back when toggling.
	 */
	public Object isAllChecked() {
		return rowChecked.containsAll(bodyDataProvider.getList());
	}

	// Styling
	public static final String Yellow_LABEL = "Yellow_LABEL";

	/**
	 * Creates the entire {@link IConfiguration} for the row header section of
	 * the NatTable using a checkbox displayer and editor for the check box
	 * column.
	 * 
	 * @param rowHeaderDataLayer
	 *            The corresponding {@link DataLayer}.
	 * 
	 * @return The {@link IConfiguration} for the row header section that uses a
	 *         check box column as displayer and editor.
	 */
	public static IConfiguration getRowHeaderConfig(
			final DataLayer rowHeaderDataLayer) {

		AbstractRegistryConfiguration rowHeaderConfig = new AbstractRegistryConfiguration() {

			@Override
			public void configureRegistry(IConfigRegistry configRegistry) {
				configRegistry.registerConfigAttribute(
						CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(),
						DisplayMode.SELECT, CLM_CHECKED);
				configRegistry.registerConfigAttribute(
						CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(),
						DisplayMode.NORMAL, CLM_CHECKED);

				// register check box editor
				configRegistry.registerConfigAttribute(
						EditConfigAttributes.CELL_EDITOR, new CheckBoxCellEditor(),
						DisplayMode.EDIT, CLM_CHECKED);
				configRegistry.registerConfigAttribute(
						CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(),
						DisplayMode.NORMAL, CLM_CHECKED);

			}

			@Override
			public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
				uiBindingRegistry.registerDoubleClickBinding(
						new CellPainterMouseEventMatcher(GridRegion.ROW_HEADER,
								MouseEventMatcher.LEFT_BUTTON,
								CheckBoxPainter.class), new MouseEditAction() {

							@Override
							public void run(NatTable natTable, MouseEvent event) {

								int columnPosition = natTable
										.getColumnPositionByX(event.x);
								int rowPosition = natTable.getRowPositionByY(event.y);

								columnPosition = LayerUtil.convertColumnPosition(
										natTable, columnPosition,
										rowHeaderDataLayer);
								rowPosition = LayerUtil.convertRowPosition(natTable,
										rowPosition, rowHeaderDataLayer);

								if (columnPosition == CLM_CHECKED_INDEX) {

									// handle the editing by using the data
									// provider directly
									CustomRowHeaderDataProvider rowHeaderDataProvider = (CustomRowHeaderDataProvider) rowHeaderDataLayer
											.getDataProvider();
									boolean targetState = (boolean) rowHeaderDataProvider
											.getDataValue(columnPosition,
													rowPosition);
									rowHeaderDataLayer
											.doCommand(new UpdateDataCommand(
													rowHeaderDataLayer,
													columnPosition, rowPosition,
													!targetState));
								}
							}
						});
			}

		};
		return rowHeaderConfig;
	}

	/**
	 * Row-level label: checked features get Yellow_LABEL and all others get an empty string.
	 */
	public String getStyleLabel(IAnnotatedFeature f) {
		if (isChecked(f))
			return Yellow_LABEL;

		return "";
	}

	ArrayList<IColorFilter> appliedFilters = new ArrayList<IColorFilter>();
	IConfigRegistry configRegistry;

	public void getStyleLabel(IAnnotatedFeature f, String columnName,
			LabelStack configLabels) {
		// Filters are visited newest first, so the label of the most recently added filter is
		// added to the stack first.
		for (int i = appliedFilters.size() - 1; i >= 0; i--) {
			IColorFilter iColorFilter = appliedFilters.get(i);
			if (iColorFilter.applyFilter(f)) {
				// A StaticColorFilter adds its label only when it filters by column and the column
				// name matches; if it does not filter by column, it adds nothing.
				if (iColorFilter instanceof StaticColorFilter) {
					StaticColorFilter sF = (StaticColorFilter) iColorFilter;
					if (sF.getFilterByColumn()
							&& sF.getColumnName().equals(columnName))
						configLabels.addLabel(iColorFilter.getFilterName());

				} else {
					configLabels.addLabel(iColorFilter.getFilterName());
				}
			}

		}
	}

	public void setAllChecked(boolean b) {
		if (b) {
			// Every body row object is put into rowChecked so that unchecking one row later leaves
			// the others checked.
			rowChecked.addAll(bodyDataProvider.getList());
		} else {
			// Only the rows shown are unchecked; rows hidden by a filter keep their checks.
			rowChecked.removeAll(bodyDataProvider.getList());
		}
	}

	public void setAllChecked(List<IAnnotatedFeature> features,
			boolean clearChecked) {
		if (clearChecked)
			rowChecked.clear();
		// The features are merged into the existing checks, or replace them when clearChecked
		// is true.
		rowChecked.addAll(features);

	}

	// Color Filtering

	public void addColorFilter(IColorFilter colorFilter) {
		// The style is registered under the filter's name, so the labels produced by getStyleLabel
		// select this background color. configRegistry must be set first.
		appliedFilters.add(colorFilter);
		IStyle newStyle = new Style();
		newStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR,
				colorFilter.getColor());
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
				newStyle, DisplayMode.NORMAL, colorFilter.getFilterName());

	}

	/**
	 * Re-registers the styles of all kept filters, for example after removeConfig or after
	 * setConfigRegistry swaps the registry.
	 */
	public void restoreConfig() {

		for (IColorFilter iColorFilter : appliedFilters) {
			IStyle newStyle = new Style();
			newStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR,
					iColorFilter.getColor());
			configRegistry.registerConfigAttribute(
					CellConfigAttributes.CELL_STYLE, newStyle,
					DisplayMode.NORMAL, iColorFilter.getFilterName());
		}
	}

	public void removeConfig() {
		// Only the registry entries are removed; appliedFilters keeps the filters so restoreConfig
		// can bring them back.
		for (IColorFilter iColorFilter : appliedFilters) {
			configRegistry.unregisterConfigAttribute(
					CellConfigAttributes.CELL_STYLE, DisplayMode.NORMAL,
					iColorFilter.getFilterName());
		}

	}

	public void setCheckByColor(RGB rgbRow, boolean selection) {
		if (this.appliedFilters.isEmpty()) {
			return;
		}

		// Every object in the copied list is cast to IAnnotatedFeature. The first filter whose
		// color matches and that accepts the row decides, and break stops a row from being set
		// more than once.
		for (Object o : list) {
			for (IColorFilter iColorFilter : this.appliedFilters) {
				if (iColorFilter.getColor().getRGB().equals(rgbRow)
						&& iColorFilter.applyFilter((IAnnotatedFeature) o)) {

					setChecked(o, selection);
					break;
				}
			}
		}

	}

	public Set<IAnnotatedFeature> getCheckedItems() {
		Set<IAnnotatedFeature> result = new HashSet<IAnnotatedFeature>();
		// Only IAnnotatedFeature rows from the copied list that are in rowChecked are returned.
		for (Object o : list) {
			if (o instanceof IAnnotatedFeature) {
				if (rowChecked.contains(o))
					result.add((IAnnotatedFeature) o);
			}
		}
		return result;
	}

	public void setConfigRegistry(ConfigRegistry configRegistry) {
		this.configRegistry = configRegistry;

	}

	/**
	 * Points a cached provider at the body of the new table that reuses it.
	 */
	public void setBodyDataProvider(ListDataProvider<?> bodyDataProvider) {
		this.bodyDataProvider = bodyDataProvider;
		list = new ArrayList<Object>(bodyDataProvider.getList());
	}
}
