package org.eclipse.nebula.widgets.opal.duallist;

import org.eclipse.swt.graphics.Color;

/**
 * Stand-in for Nebula Opal's {@code DLItem}: one entry of a {@link DualList}, with its text, an
 * optional background colour and the last move made on it.
 */
public class DLItem {

	/** The last move of an item: none yet, into the selected list, or back out of it. */
	public enum LAST_ACTION {
		NONE, SELECTION, DESELECTION
	}

	private final String text;
	private Color background;
	private LAST_ACTION lastAction = LAST_ACTION.NONE;

	public DLItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/** Background of the item's row in either list; null keeps the list's own. */
	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getBackground() {
		return background;
	}

	public LAST_ACTION getLastAction() {
		return lastAction;
	}

	public void setLastAction(LAST_ACTION lastAction) {
		this.lastAction = lastAction;
	}
}
