/*
 * Checks the undo and redo stacks of UndoManager. Popping an undo action puts that same object on
 * the redo stack, popping it from redo returns it to the undo stack, and pushing a new action
 * discards anything left to redo.
 */
package com.calvetro.javabiotoolkit.utils;

import org.junit.Assert;
import org.junit.Test;

public class UndoManagerTest {

	/**
	 * Both action ids are registered with their parameter types before any push uses them.
	 */
	private static UndoManager manager() {
		UndoManager undoManager = new UndoManager("TIME");
		undoManager.registerUndoableAction("InsertResidue", new Class[] { Integer.class });
		undoManager.registerUndoableAction("RemoveSubsequence", new Class[] { Integer.class, Integer.class });
		return undoManager;
	}

	@Test
	public void undoneActionsCanBeRedoneAndUndoneAgain() {
		UndoManager undoManager = manager();
		undoManager.pushUndoAction("InsertResidue", "A", new Object[] { 3 });
		undoManager.pushUndoAction("RemoveSubsequence", "CG", new Object[] { 5, 7 });

		UndoManager.UndoableAction undone = undoManager.popUndoAction();
		Assert.assertEquals("RemoveSubsequence", undone.getActionId());
		Assert.assertEquals("CG", undone.getData());
		Assert.assertEquals(7, undone.getParameters()[1]);
		Assert.assertFalse(undoManager.emptyRedoStack());

		// assertSame proves the object is moved between the stacks, not copied.
		Assert.assertSame(undone, undoManager.popRedoAction());
		Assert.assertTrue(undoManager.emptyRedoStack());
		Assert.assertSame(undone, undoManager.popUndoAction());
		Assert.assertEquals("InsertResidue", undoManager.popUndoAction().getActionId());
		Assert.assertTrue(undoManager.emptyUndoStack());
	}

	@Test
	public void aNewActionClearsTheRedoStack() {
		UndoManager undoManager = manager();
		undoManager.pushUndoAction("InsertResidue", "A", new Object[] { 3 });
		undoManager.popUndoAction();
		// This push follows an undo, so the redo stack that undo filled must now be empty.
		undoManager.pushUndoAction("InsertResidue", "C", new Object[] { 4 });
		Assert.assertTrue(undoManager.emptyRedoStack());
	}
}
