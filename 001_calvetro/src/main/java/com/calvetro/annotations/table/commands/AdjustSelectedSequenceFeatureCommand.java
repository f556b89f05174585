/*
 * Row command that carries only a layer and one row position; cloneCommand copies both through the
 * protected constructor, so each clone points at the same row.
 */
package com.calvetro.annotations.table.commands;

import org.eclipse.nebula.widgets.nattable.command.AbstractRowCommand;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

public class AdjustSelectedSequenceFeatureCommand extends AbstractRowCommand {

	public AdjustSelectedSequenceFeatureCommand(ILayer layer, int rowPosition) {
		super(layer, rowPosition);
	}

	protected AdjustSelectedSequenceFeatureCommand(AbstractRowCommand command) {
		super(command);
	}

	@Override
	public ILayerCommand cloneCommand() {
		return new AdjustSelectedSequenceFeatureCommand(this);
	}

}
