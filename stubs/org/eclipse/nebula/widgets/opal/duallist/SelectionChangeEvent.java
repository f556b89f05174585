package org.eclipse.nebula.widgets.opal.duallist;

import org.eclipse.swt.events.TypedEvent;

/**
 * Stand-in for Nebula Opal's {@code SelectionChangeEvent}: sent by a {@link DualList} after items
 * moved between its lists. The source and widget are the dual list; its
 * {@link DualList#getSelectionAsList()} holds the new selection.
 */
public class SelectionChangeEvent extends TypedEvent {

	private static final long serialVersionUID = 1L;

	public SelectionChangeEvent(DualList source) {
		super(source);
		this.widget = source;
		this.display = source.getDisplay();
	}
}
