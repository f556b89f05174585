/*
 * Builds a new FASTA output from sequences held by the active sequence editor, using the
 * annotation features that were checked in the view and the options chosen in the dialog. The
 * constructor takes a snapshot of the checked features and of the active provider. run then takes
 * one of two paths: copying whole reference sequences, one per distinct SeqName, or cutting one
 * subsequence per feature with optional flanks and reverse complement. Both paths create the
 * output, add the sequences, save through a sub-monitor and then may open the result in an editor.
 * The provider must be a TimeEditor whose input is a TimeEditorInput, or the casts fail.
 */
package com.calvetro.dbeditor.jobs;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.IAnnotatedProvider;
import com.calvetro.annotations.view.dialog.ExrtactSequencesDialog;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ExtractSequencesJob extends Job {

	ExrtactSequencesDialog.ExtractSequencesOptions extractOptions;

	Collection<IAnnotatedFeature> selections;
	IAnnotatedProvider annotatedProvider;
	/**
	 * Replaced by the number of checked features in the constructor, and used as the task size by
	 * runExtractFeatures.
	 */
	int totalWork = 100;

	/**
	 * The checked features and the provider are read once here, so changes made in the view after
	 * scheduling do not reach the job.
	 */
	public ExtractSequencesJob(ExrtactSequencesDialog.ExtractSequencesOptions extractOptions, AnnotationView annotationView) {
		super("Extract Sequences");
		selections = annotationView.getCheckedAnnotations();
		annotatedProvider =  annotationView.getActiveAnnotatedProvider();
		totalWork = selections.size();
		this.extractOptions = extractOptions;
	}


	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if(extractOptions.onlyRefSequences)
			return runExtractRef(monitor);
		else 
			return runExtractFeatures(monitor); 		
	}


	/**
	 * Writes each referenced sequence in full under its own name, whatever the feature coordinates
	 * are.
	 */
	private IStatus runExtractRef(IProgressMonitor monitor) {

		List<IAnnotatedFeature> hasErrors = new ArrayList<IAnnotatedFeature>();
		// The set removes duplicates and the list keeps the order of first appearance, so features
		// on chr1, chr2, chr1 give the outputs chr1, chr2.
		HashSet<String> refSeqsSet = new HashSet<String>();
		List<String> refSeqsList = new ArrayList<String>();
		for(IAnnotatedFeature feature: selections) {
			String seqName = feature.getAttribute("SeqName").toString();
			if(!refSeqsSet.contains(seqName)) {
				refSeqsList.add(seqName);
				refSeqsSet.add(seqName);
			}
		}

		// The total work is the number of distinct sequences, not the number of features.
		monitor.beginTask("Extract References Sequences : "+extractOptions.saveTo, refSeqsList.size());

		TimeEditor editor = (TimeEditor) annotatedProvider;
		TimeEditorInput input = (TimeEditorInput) editor.getEditorInput();
		TimeEditorInput newOutput = null;
		try {
			newOutput = TimeEditorInput.createNewFastaInput(extractOptions.saveTo);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Can not create output fasta file : "+extractOptions.saveTo, ioe);
		}
		TimeEditorInput finalNewOutput = newOutput;
		for(String seqName: refSeqsList) {
			try {
				TimeSequence seq = input.getSequnce(seqName);
				// A name with no matching sequence in the input is skipped, and nothing is
				// reported for it.
				if(seq != null) { 
					BioSequence bioSeq = seq.getBioSequence();
					// With 1-based from 1 and to the length, the call gets 0 and the length, so a
					// 500-base sequence is requested as (0, 500), which is the whole sequence.
					int fromIndex = 1;
					int toIndex = bioSeq.getLength();
					BioSequence subSeq =  bioSeq.getSubsequence(fromIndex-1, toIndex);
					String featureSeqName = seqName;
					subSeq.setDescription(featureSeqName);
					newOutput.addSequence(subSeq);
				}
			} catch (IOException | InvalidSequenceCharacterException | SequenceTooLongException  | FastaReaderNotParsedException e) {
				e.printStackTrace();
			}
			// Cancellation is checked after each sequence and returns before the save step.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
		}
		// The save has no known size, so it reports in UNKNOWN mode.
		SubMonitor subMonitor = SubMonitor.convert(monitor,"Saving", SubMonitor.UNKNOWN);
		try {
			finalNewOutput.saveToFile(subMonitor);
		} catch (OperationCanceledException | InvocationTargetException
				| IllegalArgumentException | IOException
				| FastaWriterIllegalWrapException
				| FastaReaderNotParsedException
				| FastaWriterMultipleSequenceException
				| SequenceTooLongException
				| InvalidSequenceCharacterException
				| InterruptedException e) {
			e.printStackTrace();
			return new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Can not Save output fasta file : "+extractOptions.saveTo, e);
		}
		monitor.done();
		openInEditor(finalNewOutput);
		return Status.OK_STATUS;
	}

	/**
	 * Opens the output in a new editor when the options ask for it.
	 */
	private void openInEditor(TimeEditorInput output) {
		if(extractOptions.openInEditor) {
			// The job runs off the UI thread, and editors must be opened on the display thread, so
			// the open is posted there and the job does not wait for it.
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				try {
					WorkspaceUtils.openEditor(output,"com.calvetro.gydbpro.editors.TimeEditor");
				} catch (PartInitException e1) {
					e1.printStackTrace();
				}
			});
		}
	}

	/**
	 * Writes one record per checked feature, cut from its sequence by the feature's Start and End,
	 * widened by the flanks and oriented by its strand, and named from its attributes.
	 */
	protected IStatus runExtractFeatures(IProgressMonitor monitor) {

		List<IAnnotatedFeature> hasErrors = new ArrayList<IAnnotatedFeature>();
		monitor.beginTask("Extract Sequences : "+extractOptions.saveTo, totalWork);

		TimeEditor editor = (TimeEditor) annotatedProvider;
		TimeEditorInput input = (TimeEditorInput) editor.getEditorInput();
		TimeEditorInput newOutput = null;
		try {
			newOutput = TimeEditorInput.createNewFastaInput(extractOptions.saveTo);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Can not create output fasta file : "+extractOptions.saveTo, ioe);
		}
		TimeEditorInput finalNewOutput = newOutput;
		HashSet<TimeSequence> sequenceToclean = new HashSet<TimeSequence>();
		for(TimeSequence seq: input.getSequences()) {
			if(!seq.readyInMem())
				sequenceToclean.add(seq);
		}
		for(IAnnotatedFeature feature: selections) {
			String seqName = feature.getAttribute("SeqName").toString();
			try {
				// The sequence is found by the feature's SeqName; a missing one counts the feature
				// as an error.
				TimeSequence seq = input.getSequnce(seqName);
				if(seq != null) { 
					BioSequence bioSeq = seq.getBioSequence();
					bioSeq.getAnnotationSubsequence(IAnnotatedFeature.toAnnotation(feature));
					// Start and End are 1-based inclusive coordinates and must be Integer values,
					// or the casts throw.
					int fromIndex = (Integer)feature.getAttribute("Start");
					int toIndex = (Integer)feature.getAttribute("End");
					String strand = feature.getAttribute("Strand").toString();
					boolean isReverse = "-".equals(strand);
					int maxLen= bioSeq.getLength();
					// Downstream follows the strand: on "+" it extends End, on "-" it lowers
					// Start. Upstream does the reverse. Both are clamped to 1..length. For
					// example, a feature at 100..200 on a 220-base sequence with downstream 50 and
					// upstream 30 gives 70..220 on "+" and 50..220 on "-".
					if(extractOptions.addDownstram) {
						if(isReverse) {
							fromIndex -= extractOptions.downStreamLen;
							if(fromIndex < 1)
								fromIndex = 1;
						} else {
							toIndex += extractOptions.downStreamLen;
							if(toIndex > maxLen )
								toIndex = maxLen;
						}
					}
					if(extractOptions.addUpstream) {
						if(isReverse) {
							toIndex += extractOptions.upStreamLen;
							if(toIndex > maxLen )
								toIndex = maxLen;
						} else {
							fromIndex -= extractOptions.upStreamLen;
							if(fromIndex < 1)
								fromIndex = 1;
						}
					}
					// need to reveres
					BioSequence subSeq =  bioSeq.getSubsequence(fromIndex-1, toIndex);
					// Reversing and then complementing gives the reverse complement for DNA and
					// RNA; any other sequence type is only reversed.
					if(isReverse) {
						subSeq.reverse(monitor);
						if( subSeq instanceof DNASequence )	((DNASequence)subSeq).complement(monitor);
						if( subSeq instanceof RNASequence)	((RNASequence)subSeq).complement(monitor);
					}
					// The name comes from name or Name when useName is set, otherwise from id, ID
					// or Id when useId is set. Failing both, it becomes SeqName_from_to with the
					// widened coordinates, for example chr1_70_220.
					String featureSeqName = null;
					if(extractOptions.useName) {
						Object nameValue = feature.getAttribute("name");
						if(nameValue == null) nameValue = feature.getAttribute("Name");
						if(nameValue != null) featureSeqName = nameValue.toString();
					}
					if(featureSeqName == null && extractOptions.useId) {
						Object idValue = feature.getAttribute("id");
						if(idValue == null) idValue = feature.getAttribute("ID");
						if(idValue == null) idValue = feature.getAttribute("Id");
						if(idValue != null) featureSeqName = idValue.toString();
					}
					if(featureSeqName == null) featureSeqName = seqName+'_'+fromIndex+'_'+toIndex;// 1-based index
					// The extra fields follow a space, and each one ends with "|". For example,
					// ["Location Info", "score"] with score 5 gives "gene1 chr1_70_220|5|". A
					// missing attribute leaves an empty field.
					if(extractOptions.addtionalInfo.size() > 0) {
						featureSeqName = featureSeqName+" ";
						for(String addAtt: extractOptions.addtionalInfo) {
							if(addAtt.equals("Location Info")) {
								featureSeqName+= seqName+'_'+fromIndex+'_'+toIndex;// 1-based index
							}
							else {
								Object value = feature.getAttribute(addAtt);
								if(value != null) featureSeqName += value; 
							}
							featureSeqName += "|" ;
						}
					}
					subSeq.setDescription(featureSeqName);
					newOutput.addSequence(subSeq);
				} else {
					hasErrors.add(feature);
				}
			} catch (IOException | InvalidSequenceCharacterException | SequenceTooLongException  | FastaReaderNotParsedException e) {
				e.printStackTrace();
				hasErrors.add(feature);
			}
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
		}
		SubMonitor subMonitor = SubMonitor.convert(monitor,"Saving", SubMonitor.UNKNOWN);
		try {
			finalNewOutput.saveToFile(subMonitor);
		} catch (OperationCanceledException | InvocationTargetException
				| IllegalArgumentException | IOException
				| FastaWriterIllegalWrapException
				| FastaReaderNotParsedException
				| FastaWriterMultipleSequenceException
				| SequenceTooLongException
				| InvalidSequenceCharacterException
				| InterruptedException e) {
			e.printStackTrace();
			return new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Can not Save output fasta file : "+extractOptions.saveTo, e);
		}
		monitor.done();
		openInEditor(finalNewOutput);
		// The file has already been saved at this point; the warning only reports how many
		// features were left out.
		if(!hasErrors.isEmpty())
			return new Status(IStatus.WARNING, "com.calvetro.dbeditor", hasErrors.size()+" selected feature(s) could not be extracted to : "+extractOptions.saveTo);
		return Status.OK_STATUS;
	}

	/**
	 * A progress demonstration. It runs 50 steps of 100 ms, each worth 100 of 5000 units, sets
	 * subtask labels at steps 10, 25 and 40, and hands step 12 to checkDozen.
	 */
	protected IStatus run2(IProgressMonitor monitor) {

		try {
			SubMonitor subMonitor = SubMonitor.convert(monitor,"Preparing", 5000);
			int totalWork = 50;
			for(int i = 0 ; i < totalWork && !subMonitor.isCanceled();i++) {
				switch (i) {
				case 10:
					// update a sub tast
					subMonitor.subTask("Doing something");
					break;
				case 12:
					SubMonitor child2 = subMonitor.newChild(100);
					checkDozen(child2);
					// continue skips the sleep and worked(100), so the child's 100 units stand in
					// for that step: 49 × 100 + 100 = 5000.
					continue;
				case 25:
					subMonitor.subTask("Doing something else");
					break;
				case 40:
					subMonitor.subTask("Nearly there");
					break;
				}
				Thread.sleep(100);
				subMonitor.worked(100);
			}
		}
		catch (InterruptedException e) {
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;

	}


	/**
	 * 1000 steps of 100 ms, which is about 100 seconds, each reporting one unit of the child's
	 * share.
	 */
	private void checkDozen(IProgressMonitor monitor) {

		try {
			monitor.beginTask("Checking a dozen", 1000);
			for (int i = 0; i < 1000; i++) {
				Thread.sleep(100);
				monitor.worked(1);
			}
		} catch (InterruptedException e) {
		} finally {
			monitor.done();
		}
	}
}
