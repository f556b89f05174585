package org.eclipse.nebula.widgets.opal.duallist;

/**
 * Stand-in for Nebula Opal's {@code SelectionChangeListener}: told each time items move between
 * the two lists of a {@link DualList}.
 */
public interface SelectionChangeListener {

	void widgetSelected(SelectionChangeEvent e);
}
