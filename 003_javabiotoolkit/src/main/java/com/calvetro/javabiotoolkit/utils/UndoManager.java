package com.calvetro.javabiotoolkit.utils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Undo and redo stacks of editing actions. Each action id is registered first with the types of
 * the parameters it is pushed with; popping an undo action moves it to the redo stack and popping
 * a redo action moves it back, so an action can be undone and redone any number of times.
 */
public class UndoManager {

	/**
	 * One recorded edit: its registered id, the data it changed and its parameters.
	 */
	public static class UndoableAction {

		private String actionId;

		private Object data;

		private Object[] parameters;

		private UndoableAction(String actionId, Object data, Object[] parameters) {
			this.actionId = actionId;
			this.data = data;
			this.parameters = parameters;
		}

		public String getActionId() {
			return actionId;
		}

		public Object getData() {
			return data;
		}

		public Object[] getParameters() {
			return parameters;
		}
	}

	private String appName;

	/**
	 * Each id maps to the array passed at registration, stored as given.
	 */
	private Map<String, Class<?>[]> registeredActions = new HashMap<String, Class<?>[]>();

	private Deque<UndoableAction> undoStack = new ArrayDeque<UndoableAction>();

	private Deque<UndoableAction> redoStack = new ArrayDeque<UndoableAction>();

	/**
	 * @param appName name of the application whose edits are recorded
	 */
	public UndoManager(String appName) {
		this.appName = appName;
	}

	/**
	 * Registering an id again replaces its parameter types.
	 */
	public void registerUndoableAction(String actionId, Class<?>[] parameterTypes) {
		// Registering again affects only later pushes. Actions already on the stacks are not
		// checked again.
		registeredActions.put(actionId, parameterTypes);
	}

	/**
	 * Records a new edit. The redo stack is cleared, since the undone edits no longer follow from
	 * the current state.
	 * 
	 * @throws IllegalArgumentException if the id is not registered or the parameters do not match
	 *             its registered types
	 */
	public void pushUndoAction(String actionId, Object data, Object[] params) {
		Class<?>[] types = registeredActions.get(actionId);
		if (types == null)
			throw new IllegalArgumentException(appName + ": undoable action \"" + actionId + "\" is not registered");
		// A null params array is rejected even for an action registered with no parameters.
		if (params == null || params.length != types.length)
			throw new IllegalArgumentException(appName + ": undoable action \"" + actionId + "\" takes " + types.length + " parameters");
		for (int i = 0; i < types.length; i++) {
			// isInstance is false for null, so a null parameter never matches its type.
			if (!types[i].isInstance(params[i]))
				throw new IllegalArgumentException(appName + ": parameter " + i + " of undoable action \"" + actionId + "\" must be a "
						+ types[i].getSimpleName());
		}
		undoStack.push(new UndoableAction(actionId, data, params));
		// Every new edit empties the redo stack, so redo is only possible right after undo.
		redoStack.clear();
	}

	/**
	 * @return the last recorded edit, now moved to the redo stack, or null if there is none
	 */
	public UndoableAction popUndoAction() {
		// poll returns null on an empty stack, where pop would throw.
		UndoableAction action = undoStack.poll();
		if (action != null)
			redoStack.push(action);
		return action;
	}

	/**
	 * @return the last undone edit, now moved back to the undo stack, or null if there is none
	 */
	public UndoableAction popRedoAction() {
		UndoableAction action = redoStack.poll();
		if (action != null)
			undoStack.push(action);
		return action;
	}

	public boolean emptyUndoStack() {
		return undoStack.isEmpty();
	}

	public boolean emptyRedoStack() {
		return redoStack.isEmpty();
	}
}
