/*
 * Extends the NatTable row header so that three check commands write Boolean values into column 0
 * of the row header data layer. doCommand sends each of these commands to its own handler and
 * hands any other command to the RowHeaderLayer parent. Each handler writes through
 * setDataValueByPosition, then fires a DataUpdateEvent carrying the old and new value so listeners
 * can refresh. Each handler returns true, so the command is not passed on. A failure on one row is
 * logged and the loop goes on with the next row.
 */
package com.calvetro.annotations.view;

import com.calvetro.annotations.table.BodyLayerStack;
import com.calvetro.annotations.table.commands.CheckAllCommand;
import com.calvetro.annotations.table.commands.CheckRevertCommand;
import com.calvetro.annotations.table.commands.CheckSelectionCommand;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionUtil;
import org.eclipse.nebula.widgets.nattable.edit.event.DataUpdateEvent;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomRowHeaderLayer extends RowHeaderLayer {

	final static Logger LOG = LoggerFactory.getLogger(CustomRowHeaderLayer.class);
	/**
	 * Supplies the selected row positions read by the check-selection handler; the same instance
	 * is also given to the parent constructor.
	 */
	SelectionLayer selectionLayer;
	/**
	 * Kept with its custom type so the handlers can read, write and fire events on the checkbox
	 * column directly.
	 */
	CustomRowHeaderDataLayer rowHeaderDataLayer;

	public CustomRowHeaderLayer(CustomRowHeaderDataLayer rowHeaderDataLayer, BodyLayerStack bodyLayerStack,
			SelectionLayer selectionLayer) {
		super(rowHeaderDataLayer, bodyLayerStack, selectionLayer);
		this.selectionLayer = selectionLayer;
		this.rowHeaderDataLayer = rowHeaderDataLayer;
	}

	@Override
	public boolean doCommand(ILayerCommand command) {
			// Only the selection command must convert to this layer; if that conversion fails, the
			// other branches don't match it either, so it falls through to super.doCommand.
			if (command instanceof CheckSelectionCommand && command.convertToTargetLayer(this)) {
				return handleCheckFeatureCommand((CheckSelectionCommand) command);
			} else if (command instanceof CheckAllCommand) {
				return handleCheckAllFeatureCommand((CheckAllCommand) command);
			}
			else if (command instanceof CheckRevertCommand) {
				return handleCheckRevertFeatureCommand();
			}
		return super.doCommand(command);
	}

	/**
	 * Inverts the checked state of every row and fires an update event for each row.
	 */
	private boolean handleCheckRevertFeatureCommand() {
		for (int rowIndex = 0; rowIndex < rowHeaderDataLayer.getRowCount(); rowIndex++) {
			try {
				int rowPosition = rowIndex;
				// A row whose value cannot be read as a Boolean throws, is logged and is skipped;
				// otherwise values true,false become false,true with two events fired.
				Boolean currentValue = (Boolean) rowHeaderDataLayer.getDataValueByPosition(0, rowPosition);
				rowHeaderDataLayer.setDataValueByPosition(0, rowPosition, !currentValue);
				rowHeaderDataLayer.fireLayerEvent(new DataUpdateEvent(rowHeaderDataLayer, 0, rowPosition,
						currentValue, !currentValue));
			} catch (Exception e) {
				LOG.error("Failed to update value.", e);
			}
		}
		return true;		
	}
	
	/**
	 * Handles the update of the hidden model behind a checkbox cell.
	 * Updates all rows in the background model and fires update events for each
	 * changed value.
	 */
	private boolean handleCheckAllFeatureCommand(CheckAllCommand command) {
		boolean newValue = command.getChecked();
		for (int rowIndex = 0; rowIndex < rowHeaderDataLayer.getRowCount(); rowIndex++) {
			try {
				int rowPosition = rowIndex;
				Object currentValue = rowHeaderDataLayer.getDataValueByPosition(0, rowPosition);
				// Rows that already hold the target value, or hold null, are left alone and fire
				// no event: with values true,false,true and getChecked() true, only row 1 is
				// written and one event fires.
				if (currentValue != null && !currentValue.equals(newValue)) {
					rowHeaderDataLayer.setDataValueByPosition(0, rowPosition, newValue);
					rowHeaderDataLayer.fireLayerEvent(new DataUpdateEvent(rowHeaderDataLayer, 0, rowPosition,
							currentValue, newValue));
				}
			} catch (Exception e) {
				LOG.error("Failed to update value to: " + newValue , e);
			}
		}
		return true;
	}
	
	/**
	 * Handles the update of the hidden model behind a checkbox cell.
	 * Updates the selected rows in the background model and fires update events for each
	 * changed value.
	 */
	private boolean handleCheckFeatureCommand(CheckSelectionCommand command) {

		// Positions from the selection layer are used directly as row positions in the row header
		// data layer, always in column 0.
		int[] selectedRowPositions = PositionUtil.getPositions(selectionLayer.getSelectedRowPositions());
		int columnPosition = 0;
		boolean newValue = command.getChecked();
		for (int rowPosition : selectedRowPositions) {
			try {
				Object currentValue = rowHeaderDataLayer.getDataValueByPosition(columnPosition, rowPosition);
				if (currentValue != null && !currentValue.equals(newValue)) {
					rowHeaderDataLayer.setDataValueByPosition(columnPosition, rowPosition, newValue);
					rowHeaderDataLayer.fireLayerEvent(new DataUpdateEvent(rowHeaderDataLayer, columnPosition, rowPosition,
							currentValue, newValue));
				}
			} catch (Exception e) {
				LOG.error("Failed to update value to: " + newValue, e);
			}
		}
		return true;
	}
}
