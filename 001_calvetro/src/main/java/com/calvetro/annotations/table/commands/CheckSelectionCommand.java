/*
 * Selection command holding one checked flag, read by getChecked, with the shift and control
 * modifiers both passed as false.
 */
package com.calvetro.annotations.table.commands;

import org.eclipse.nebula.widgets.nattable.selection.command.AbstractSelectionCommand;

public class CheckSelectionCommand extends AbstractSelectionCommand {
	boolean checked = false;

	public CheckSelectionCommand(boolean checked) {
		super(false, false);
		this.checked = checked;
	}

	public boolean getChecked() {
		return this.checked;
	}
}
