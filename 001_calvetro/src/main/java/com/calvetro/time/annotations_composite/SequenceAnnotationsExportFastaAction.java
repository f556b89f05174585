package com.calvetro.time.annotations_composite;

import com.calvetro.time.BioSequenceSashForm;

import org.eclipse.jface.action.Action;

/**
 * {@link Action} self defined for exporting {@link Annotation}s to a FASTA file
 * 
 */
public class SequenceAnnotationsExportFastaAction extends Action
{

	/**
	 * The {@link BioSequenceSashForm} containing
	 * the {@link AnnotationList}s
	 */
	private BioSequenceSashForm bioSeqSash;

	/**
	 * Constructor
	 * 
	 * @param bioSeqSash
	 *            {@link BioSequenceSashForm} containing the {@link Annotation}
	 *            elements
	 */
	public SequenceAnnotationsExportFastaAction(
			final BioSequenceSashForm bioSeqSash)
	{
		// AS_PUSH_BUTTON makes this a plain action with no toggle state.
		super("Export FASTA...", Action.AS_PUSH_BUTTON);
		this.bioSeqSash = bioSeqSash;
		this.setToolTipText("Save results as a FASTA file");
	}

	/**
	 * Run method for this {@link Action}. Starts a dialog that will export the
	 * selected {@link Annotation}s to FASTA
	 */
	@Override
	public void run()
	{
		// All FASTA export work happens in the dialog; this action only opens it.
		SequenceAnnotationsExportFastaDialog exportDialog = new SequenceAnnotationsExportFastaDialog(
				this.bioSeqSash);
		// create() builds the dialog's widgets before open() shows it.
		exportDialog.create();
		exportDialog.open();
	}

}
