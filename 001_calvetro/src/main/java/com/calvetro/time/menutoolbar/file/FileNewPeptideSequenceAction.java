/*
 * Same flow as the nucleotide action, but the new sequence is an empty protein read N to C. It
 * asks for a non-blank description, picks the directory from the selected tab or the composite,
 * and opens the result in the main composite. Failures appear as an error dialog.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;

public class FileNewPeptideSequenceAction extends Action
{
	/**
	 * Main window providing the shell, directories and openSequence, fixed at construction.
	 */
	private TimeMainComposite callbackComposite;

	public FileNewPeptideSequenceAction(TimeMainComposite mainComposite)
	{
		super("New peptide sequence...",AS_PUSH_BUTTON);
		this.callbackComposite=mainComposite;
	}

	@Override
	public void run()
	{
		try{
			// First figure out which directory to use
			File directory;
			try{
				// If the tab lookup throws NullPointerException, the composite's own directory is
				// used instead.
				directory=callbackComposite.getSelectedTabControl().getDirectory();
			}catch(NullPointerException exception){
				directory=callbackComposite.getDirectory();
			}
			InputDialog sequenceDescriptionDialog=new InputDialog(callbackComposite.getShell(),"New peptide sequence","Enter a name or description for the new sequence:","New peptide sequence",new IInputValidator(){
				public String isValid(String newText)
				{
					// Trimming first means input such as three spaces is rejected like an empty
					// string.
					if(!newText.trim().isEmpty())
						return null;
					else
						return "Description cannot be empty. Please enter a valid name.";
				}});
			// OK returns a code other than CANCEL, and only then is the sequence built.
			if(sequenceDescriptionDialog.open()!=InputDialog.CANCEL)
			{
				// The empty residue string yields a protein with a name but no residues.
				BioSequence ps=new ProteinSequence(sequenceDescriptionDialog.getValue(), PeptideSequenceDirectionality.N_C, "");
				callbackComposite.openSequence(new TimeSequence(ps), directory, null);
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
