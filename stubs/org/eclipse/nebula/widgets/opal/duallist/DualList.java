package org.eclipse.nebula.widgets.opal.duallist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Stand-in for Nebula Opal's {@code DualList}: an "available" list on the left, a "selected" list
 * on the right and buttons between them that move the highlighted items (or all items) across.
 * Double-clicking an item moves it too. Listeners are told after every move.
 */
public class DualList extends Composite {

	private final List<DLItem> items = new ArrayList<>();
	private final List<DLItem> selection = new ArrayList<>();
	private final List<SelectionChangeListener> selectionChangeListeners = new ArrayList<>();
	private Table itemsTable;
	private Table selectionTable;

	public DualList(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(3, false));

		itemsTable = createTable();

		// Only the four move buttons are built here; Opal's DualList also has buttons that reorder
		// the selected list.
		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		createButton(buttons, ">", "Select the highlighted items", () -> move(itemsTable, items, selection, DLItem.LAST_ACTION.SELECTION, false));
		createButton(buttons, ">>", "Select all items", () -> move(itemsTable, items, selection, DLItem.LAST_ACTION.SELECTION, true));
		createButton(buttons, "<", "Deselect the highlighted items", () -> move(selectionTable, selection, items, DLItem.LAST_ACTION.DESELECTION, false));
		createButton(buttons, "<<", "Deselect all items", () -> move(selectionTable, selection, items, DLItem.LAST_ACTION.DESELECTION, true));

		selectionTable = createTable();

		itemsTable.addListener(SWT.DefaultSelection, e -> move(itemsTable, items, selection, DLItem.LAST_ACTION.SELECTION, false));
		selectionTable.addListener(SWT.DefaultSelection, e -> move(selectionTable, selection, items, DLItem.LAST_ACTION.DESELECTION, false));
	}

	/**
	 * Replaces the content: all given items become available and the selected list is emptied.
	 */
	public void setItems(List<DLItem> items) {
		this.items.clear();
		this.items.addAll(items);
		selection.clear();
		refreshTables();
	}

	/** The items of the selected list, in their order there. */
	public List<DLItem> getSelectionAsList() {
		return new ArrayList<>(selection);
	}

	public void addSelectionChangeListener(SelectionChangeListener listener) {
		selectionChangeListeners.add(listener);
	}

	private Table createTable() {
		Table table = new Table(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 120;
		gd.heightHint = 100;
		table.setLayoutData(gd);
		return table;
	}

	private void createButton(Composite parent, String text, String toolTip, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setToolTipText(toolTip);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addListener(SWT.Selection, e -> action.run());
	}

	/**
	 * Moves the highlighted rows of the table (or all of them) from one list to the end of the
	 * other, marks them with the action and tells the listeners.
	 */
	private void move(Table table, List<DLItem> from, List<DLItem> to, DLItem.LAST_ACTION action, boolean all) {
		List<DLItem> moved = new ArrayList<>();
		if (all) {
			moved.addAll(from);
		} else {
			for (int index : table.getSelectionIndices())
				moved.add(from.get(index));
		}
		if (moved.isEmpty())
			return;
		// Rows are removed by identity, so items with equal texts stay distinct.
		for (DLItem item : moved) {
			for (int i = 0; i < from.size(); i++) {
				if (from.get(i) == item) {
					from.remove(i);
					break;
				}
			}
			item.setLastAction(action);
			to.add(item);
		}
		refreshTables();
		SelectionChangeEvent event = new SelectionChangeEvent(this);
		for (SelectionChangeListener listener : new ArrayList<>(selectionChangeListeners))
			listener.widgetSelected(event);
	}

	private void refreshTables() {
		fillTable(itemsTable, items);
		fillTable(selectionTable, selection);
	}

	private static void fillTable(Table table, List<DLItem> list) {
		table.removeAll();
		for (DLItem item : list) {
			TableItem row = new TableItem(table, SWT.NONE);
			row.setText(item.getText());
			if (item.getBackground() != null)
				row.setBackground(item.getBackground());
		}
	}
}
