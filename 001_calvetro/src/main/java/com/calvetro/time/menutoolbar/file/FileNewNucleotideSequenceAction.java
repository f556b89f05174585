/*
 * Menu action that asks for a description and opens a new, empty 5'-to-3' DNA sequence with it in
 * the main composite. The directory comes from the selected tab, or from the composite when the
 * tab lookup fails. Any exception along the way is shown in an error dialog rather than
 * propagated.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;

public class FileNewNucleotideSequenceAction extends Action
{
	/**
	 * Main window that supplies the shell, both directories and openSequence; it is set once in
	 * the constructor.
	 */
	private TimeMainComposite callbackComposite;

	public FileNewNucleotideSequenceAction(TimeMainComposite mainComposite)
	{
		super("New nucleotide sequence...",AS_PUSH_BUTTON);
		this.callbackComposite=mainComposite;
	}

	@Override
	public void run()
	{
		try{
			// First figure out which directory to use
			File directory;
			// A NullPointerException from the tab lookup makes the composite-wide directory the
			// fallback.
			try{
				directory=callbackComposite.getSelectedTabControl().getDirectory();
			}catch(NullPointerException exception){
				directory=callbackComposite.getDirectory();
			}
			InputDialog sequenceDescriptionDialog=new InputDialog(callbackComposite.getShell(),"New nucleotide sequence","Enter a name or description for the new sequence:","New nucleotide sequence",new IInputValidator(){
				public String isValid(String newText)
				{
					// Returning null marks the text as acceptable; a blank or whitespace-only
					// entry returns the message, which keeps OK disabled.
					if(!newText.trim().isEmpty())
						return null;
					else
						return "Description cannot be empty. Please enter an identifier for your sequence.";
				}});
			// Any return code other than CANCEL counts as confirmation, and getValue still holds
			// the text after the dialog has closed.
			if(sequenceDescriptionDialog.open()!=InputDialog.CANCEL)
			{
				// The residue string is empty, so the user starts from a named sequence with no
				// content.
				BioSequence ds=new DNASequence(sequenceDescriptionDialog.getValue(), NucleotideSequenceDirectionality.C5_C3, "");
				// null goes where the FASTA open action passes the source file.
				callbackComposite.openSequence(new TimeSequence(ds), directory, null);
			}
		}
		catch(Exception exception)
		{
			MessageDialog.openError(callbackComposite.getShell(), "Error creating new sequence: "+exception.getClass().getName(),
				String.format(
				"Cause:%n"+exception.getCause()+"%n%nMessage:%n"+exception.getMessage()+"%n%nStack trace:%n"+Arrays.deepToString(exception.getStackTrace()))
				);
		}
	}

}
