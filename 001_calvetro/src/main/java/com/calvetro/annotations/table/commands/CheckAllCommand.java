/*
 * Selection command holding one checked flag, read through getChecked; the superclass gets false
 * for both the shift and control modifiers.
 */
package com.calvetro.annotations.table.commands;

import org.eclipse.nebula.widgets.nattable.selection.command.AbstractSelectionCommand;

public class CheckAllCommand extends AbstractSelectionCommand {
	boolean checked = false;

	public CheckAllCommand(boolean checked) {
		super(false, false);
		this.checked = checked;
	}

	public boolean getChecked() {
		return this.checked;
	}
}
