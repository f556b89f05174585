package com.calvetro.annotations.data;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.action.MouseEditAction;
import org.eclipse.nebula.widgets.nattable.edit.command.UpdateDataCommand;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.LayerUtil;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.CellPainterMouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.events.MouseEvent;

/**
 * Corner data provider that shows a "#" above the row index column and an
 * "all checked" check box above the row check box column.
 */
public class CustomCornerDataProvider implements IDataProvider {
	public static final String CLM_INDEX = "corner_index";
	public static final String CLM_CHECKED = "corner_checked";
	private final AttributesColumnHeaderDataProvider columnHeaderDataProvider;
	private final CustomRowHeaderDataProvider rowHeaderDataProvider;

	/**
	 * 
	 * @param columnHeaderDataProvider
	 *            The corresponding column header data provider. This is
	 *            needed to know how many rows the column header section
	 *            consists.
	 * @param rowHeaderDataProvider
	 *            The corresponding row header data provider. This is needed to
	 *            know how many columns the row header section consists and to
	 *            read and change the checked state of all rows.
	 */
	public CustomCornerDataProvider(
			AttributesColumnHeaderDataProvider columnHeaderDataProvider,
			CustomRowHeaderDataProvider rowHeaderDataProvider) {
		this.columnHeaderDataProvider = columnHeaderDataProvider;
		this.rowHeaderDataProvider = rowHeaderDataProvider;
	}

	@Override
	public int getColumnCount() {
		// The corner is as wide as the row header (2 columns) and as tall as the column header (1
		// row), so the grid regions line up.
		return rowHeaderDataProvider.getColumnCount();
	}

	@Override
	public int getRowCount() {
		return columnHeaderDataProvider.getRowCount();
	}

	@Override
	public Object getDataValue(int columnIndex, int rowIndex) {

		// Column 1 shows "#" above the row numbers; any other column, including the check box
		// column 0, shows whether every row shown is checked.
		if (columnIndex == CustomRowHeaderDataProvider.CLM_INDEX_INDEX) {
			return "#";
		}

		else {
			return rowHeaderDataProvider.isAllChecked();
		}
	}

	@Override
	public void setDataValue(int columnIndex, int rowIndex, Object newValue) {

		// Only the check box column is writable, and newValue must be a Boolean: any other type
		// fails the cast, and null fails on unboxing.
		if (columnIndex == CustomRowHeaderDataProvider.CLM_CHECKED_INDEX) {
			boolean allSelected = (boolean) newValue;
			// This checks or unchecks the rows shown, as Check All and UnCheck All do.
			rowHeaderDataProvider.setAllChecked(allSelected);
		}
	}

	// ---- helper methods

	/**
	 * Register an {@link IConfigLabelAccumulator} at the given data layer that
	 * applies the column and row indexes.
	 * 
	 * @param cornerDataLayer
	 *            The {@link DataLayer} to register the
	 *            {@link IConfigLabelAccumulator} to.
	 */
	public static void setConfigLabelAccumulator(DataLayer cornerDataLayer) {
		// register an IConfigLabelAccumulator that labels the check box
		// column and the index column of the corner
		final IConfigLabelAccumulator accumulator = new IConfigLabelAccumulator() {

			@Override
			public void accumulateConfigLabels(LabelStack configLabels,
					int columnPosition, int rowPosition) {
				// Labels use the same column indexes as the row header, so the corner check box
				// sits directly above the row check boxes.
				if (columnPosition == CustomRowHeaderDataProvider.CLM_CHECKED_INDEX)
					configLabels.addLabel(CLM_CHECKED);
				if (columnPosition == CustomRowHeaderDataProvider.CLM_INDEX_INDEX)
					configLabels.addLabel(CLM_INDEX);
			}
		};
		cornerDataLayer.setConfigLabelAccumulator(accumulator);
	}

	/**
	 * Creates the entire {@link IConfiguration} for the corner section of the
	 * NatTable. This configuration uses the check box column as displayer and
	 * editor.
	 * 
	 * @param cornerDataLayer
	 *            The corresponding {@link DataLayer}.
	 * 
	 * @return The {@link IConfiguration} for the CornerLayer that uses a check
	 *         box column as displayer and editor.
	 */
	public static IConfiguration getCornerConfig(final DataLayer cornerDataLayer) {

		AbstractRegistryConfiguration cornerConfig = new AbstractRegistryConfiguration() {

			@Override
			public void configureRegistry(IConfigRegistry configRegistry) {
				// A painter is registered for SELECT as well as NORMAL so the check box is still
				// drawn while the corner cell is selected.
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
				// The action runs only for a left double-click that lands on a cell painted by
				// CheckBoxPainter inside the corner region.
				uiBindingRegistry.registerDoubleClickBinding(
						new CellPainterMouseEventMatcher(GridRegion.CORNER,
								MouseEventMatcher.LEFT_BUTTON,
								CheckBoxPainter.class), new MouseEditAction() {

							@Override
							public void run(NatTable natTable, MouseEvent event) {

								int columnPosition = natTable
										.getColumnPositionByX(event.x);
								int rowPosition = natTable.getRowPositionByY(event.y);

								// Positions from NatTable are grid-wide, so they are converted to
								// corner-layer positions before being compared with
								// CLM_CHECKED_INDEX.
								columnPosition = LayerUtil.convertColumnPosition(
										natTable, columnPosition, cornerDataLayer);
								rowPosition = LayerUtil.convertRowPosition(natTable,
										rowPosition, cornerDataLayer);

								if (columnPosition == CustomRowHeaderDataProvider.CLM_CHECKED_INDEX) {

									// handle the editing by using the data
									// provider directly
									CustomCornerDataProvider cornerDataProvider = (CustomCornerDataProvider) cornerDataLayer
											.getDataProvider();
									// The current state is read and its negation is sent as an
									// UpdateDataCommand, which ends up in setDataValue and then
									// setAllChecked.
									boolean targetState = (boolean) cornerDataProvider
											.getDataValue(columnPosition,
													rowPosition);
									cornerDataLayer
											.doCommand(new UpdateDataCommand(
													cornerDataLayer,
													columnPosition, rowPosition,
													!targetState));
								}
							}
						});
			}

		};
		return cornerConfig;
	}

}
