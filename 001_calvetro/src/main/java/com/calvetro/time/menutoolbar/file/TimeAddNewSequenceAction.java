package com.calvetro.time.menutoolbar.file;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * New Sequence action.
 * TimeAddNewSequenceAction asks the user for a description
 * and adds a new sequence with it to the time editor.
 * 
 * @see TimeEditor#addNewSequnce(String)
 *
 */
public class TimeAddNewSequenceAction extends Action
{
	/** Reference to the time editor */
	TimeEditor timeEditor;

	/**
	 * Public constructor setting the source time editor
	 * 
	 * @param timeEditor The source time editor
	 */
	public TimeAddNewSequenceAction(TimeEditor timeEditor)
	{
		// Registers the menu label and makes this a push button action.
		super("Add New sequence...", IAction.AS_PUSH_BUTTON);

		this.timeEditor = timeEditor;
	}

	/**
	 * Asks for a new nucleotide or peptide sequence, as the editor's file holds (the record
	 * list's right-click menu runs this).
	 */
	@Override
	public void run()
	{
		if (timeEditor.getTimeComposite().isNucleotideSequence())
			runN();
		else
			runP();
	}

	/**
	 * Asks for the description of a new nucleotide sequence and adds it to the editor.
	 */
	public void runN()
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();

		try
		{
			InputDialog sequenceDescriptionDialog = new InputDialog(
					callbackComposite.getShell(),
					"New nucleotide sequence",
					"Enter a name or description for the new sequence:",
					"New nucleotide sequence",
					new IInputValidator()
					{
						public String isValid(String newText)
						{
							// A blank or whitespace-only description is rejected and the OK button
							// stays disabled until a name is entered.
							if (!newText.trim().isEmpty())
								return null;

							return "Description cannot be empty. Please enter an identifier for your sequence.";
						}
					});

			// Anything other than CANCEL is taken as confirmation, so OK adds the sequence under
			// the entered description.
			if(	sequenceDescriptionDialog.open() != InputDialog.CANCEL)
			{
				timeEditor.addNewSequnce(sequenceDescriptionDialog.getValue());
			}
		}
		catch(Exception exception)
		{
			MessageDialog.openError(callbackComposite.getShell(), "Error creating new sequence: " + exception.getClass().getName(),
					String.format("Cause:%n" + exception.getCause() + "%n%nMessage:%n" + exception.getMessage() +
							"%n%nStack trace:%n" + Arrays.deepToString(exception.getStackTrace())));
		}
	}

	/**
	 * Peptide counterpart of runN. It differs only in its texts and calls the same addNewSequnce,
	 * so the sequence type is not passed on here.
	 */
	public void runP()
	{
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();

		try
		{
			InputDialog sequenceDescriptionDialog = new InputDialog(
					callbackComposite.getShell(),
					"New peptide sequence",
					"Enter a name or description for the new sequence:",
					"New peptide sequence",
					new IInputValidator()
					{
						public String isValid(String newText)
						{
							if (!newText.trim().isEmpty())
								return null;

							return "Description cannot be empty. Please enter a valid name.";
						}
					});

			if(	sequenceDescriptionDialog.open() != InputDialog.CANCEL)
			{
				timeEditor.addNewSequnce(sequenceDescriptionDialog.getValue());
			}
		}
		catch(Exception exception)
		{
			MessageDialog.openError(callbackComposite.getShell(),
					"Error creating new sequence: " + exception.getClass().getName(),
					String.format("Cause:%n" + exception.getCause() + "%n%nMessage:%n" + exception.getMessage() +
							"%n%nStack trace:%n" + Arrays.deepToString(exception.getStackTrace())));
		}
	}
}
