/*
 * Multi-row command carrying a checked flag for one or more row positions. The single-position
 * constructor wraps its row in an array, and the copy constructor copies the flag, so clones made
 * by cloneCommand keep it.
 */
package com.calvetro.annotations.table.commands;

import org.eclipse.nebula.widgets.nattable.command.AbstractMultiRowCommand;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

public class CheckFeaturesCommand extends AbstractMultiRowCommand {
	boolean checked = false;

	public CheckFeaturesCommand(ILayer layer, boolean checked, int rowPosition) {
		this(layer, checked, new int[] { rowPosition });
	}

	public CheckFeaturesCommand(ILayer layer, boolean checked, int... rowPositions) {
		super(layer, rowPositions);
		this.checked = checked;
	}

	protected CheckFeaturesCommand(CheckFeaturesCommand command) {
		super(command);
		this.checked = command.checked;
	}

	@Override
	public CheckFeaturesCommand cloneCommand() {
		return new CheckFeaturesCommand(this);
	}

}
