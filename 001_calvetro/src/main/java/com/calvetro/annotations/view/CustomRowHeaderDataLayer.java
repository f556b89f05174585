/*
 * NatTable row-header data layer that keeps a typed reference to the custom provider it passes to
 * its superclass, so callers can get that provider back without casting; command handling is
 * passed unchanged to the superclass.
 */
package com.calvetro.annotations.view;

import com.calvetro.annotations.data.CustomRowHeaderDataProvider;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;

public class CustomRowHeaderDataLayer extends DefaultRowHeaderDataLayer{
	CustomRowHeaderDataProvider rowHeaderDataProvider;

	public CustomRowHeaderDataLayer(
			CustomRowHeaderDataProvider rowHeaderDataProvider) {
		super(rowHeaderDataProvider);
		this.rowHeaderDataProvider = rowHeaderDataProvider;
	}

	@Override
	public boolean doCommand(ILayerCommand command) {
		return super.doCommand(command);
	}

	public CustomRowHeaderDataProvider getCustomRowHeaderDataProvider() {
		return rowHeaderDataProvider;
	}
}
