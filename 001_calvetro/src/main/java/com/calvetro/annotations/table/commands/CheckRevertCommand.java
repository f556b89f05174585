/*
 * Selection command that carries no data of its own, with the shift and control modifiers both
 * off.
 */
package com.calvetro.annotations.table.commands;

import org.eclipse.nebula.widgets.nattable.selection.command.AbstractSelectionCommand;

public class CheckRevertCommand extends AbstractSelectionCommand {

	public CheckRevertCommand() {
		super(false, false);

	}

}
