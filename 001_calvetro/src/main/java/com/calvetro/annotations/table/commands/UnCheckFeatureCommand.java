/*
 * Row command holding just a layer and a single row position; cloneCommand copies both through the
 * protected constructor to keep that row.
 */
package com.calvetro.annotations.table.commands;

import org.eclipse.nebula.widgets.nattable.command.AbstractRowCommand;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

public class UnCheckFeatureCommand extends AbstractRowCommand {

	public UnCheckFeatureCommand(ILayer layer, int rowPosition) {
		super(layer, rowPosition);
	}

	protected UnCheckFeatureCommand(AbstractRowCommand command) {
		super(command);
	}

	@Override
	public ILayerCommand cloneCommand() {
		return new UnCheckFeatureCommand(this);
	}

}
