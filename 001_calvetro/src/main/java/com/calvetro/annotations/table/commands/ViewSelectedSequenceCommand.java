/*
 * Row command that carries only a layer and one row position; cloneCommand makes the copy through
 * the protected constructor, so the copy refers to the same row.
 */
package com.calvetro.annotations.table.commands;

import org.eclipse.nebula.widgets.nattable.command.AbstractRowCommand;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;

public class ViewSelectedSequenceCommand extends AbstractRowCommand {

	public ViewSelectedSequenceCommand(ILayer layer, int rowPosition) {
		super(layer, rowPosition);
	}

	protected ViewSelectedSequenceCommand(AbstractRowCommand command) {
		super(command);
	}

	@Override
	public ILayerCommand cloneCommand() {
		return new ViewSelectedSequenceCommand(this);
	}

}
