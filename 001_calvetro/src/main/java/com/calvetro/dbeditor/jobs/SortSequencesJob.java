package com.calvetro.dbeditor.jobs;

import com.calvetro.dbmanager.SequenceItemNaturalOrderComparator;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.SequenceItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Groups FASTA records by the header text before the first "_" when a part number follows it,
 * then writes them in key order,
 * either keeping numbered parts apart or joining them.
 */
public class SortSequencesJob extends Job {

	private String[] fileList;
	private File outputDir;
	private boolean naturalSort;
	private boolean concatenateSeqs;
	private boolean useSortList = false;
	private List<String> sortList;
	
	//need for some way to sort the sequences.
	private class FastaRec{
		public String name;
		public String Key;
		/**
		 * Counts every part added, so a repeated part number raises it without adding a new map
		 * entry.
		 */
		public int numOfParts = 0;
		public HashMap<Integer, String> parts = new HashMap<Integer, String>();
		public int sequenceLen = 0;

		public String toString(){
			return ">"+name+" ("+sequenceLen+")";
		}
	}

	public SortSequencesJob(String jobName, String[] fileList, boolean naturalSort, boolean concatenateSeqs,String outputdDir) {
		super(jobName);
		this.fileList = fileList;
		this.outputDir = new File(outputdDir);

		this.concatenateSeqs = concatenateSeqs;
		this.naturalSort = naturalSort;
		
		addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Sort Sequences", "Sort sequences finished");
						refreshFileExplorer();
					}
				});
			}
		});
	}
	
	/**
	 * Writes keys in the given list order; concatenation and natural sort are turned off.
	 */
	public SortSequencesJob(String jobName, String[] fileList, ArrayList<String> sortList,String outputdDir) {
		super(jobName);
		this.useSortList = true;
		this.concatenateSeqs = false;
		this.naturalSort = false;
		this.fileList = fileList;
		this.sortList = sortList;
		this.outputDir = new File(outputdDir);

		addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Sort Sequences", "Sort sequences finished");
						refreshFileExplorer();
					}
				});
			}
		});
	}


	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(super.getName(), fileList.length);
		
		for(int i = 0; i < fileList.length;i++) {
			monitor.subTask("Sorting: " + fileList[i]);
			// Read and write errors are printed, not returned, so the job still ends with
			// OK_STATUS.
			ReadFastaFile(fileList[i]);
			
			// Cancellation is only checked between files.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			
			monitor.worked(1);
		}
		
		monitor.done();
		
		return Status.OK_STATUS;
	}

	private void ReadFastaFile(String pathname){

		File fastaFile = new File(pathname);
		Map<String, FastaRec> recs = new HashMap<String, FastaRec>();

		try {
			BufferedReader br = new BufferedReader(new FileReader(fastaFile));
			String line = br.readLine();
			String seqHead=null;
			FastaRec newRec=null;
			StringBuilder sb=new StringBuilder();
			boolean isaPart=false;
			while (line!=null){
				// A new header first stores the sequence gathered for the previous header.
				if (line.startsWith(">")){
					isaPart=false;
					if (seqHead!=null){
						String seqData= sb.toString();
						sb=new StringBuilder();
						// For "gene_2", key[0] is "gene" and the part is 2; a header whose second
						// field is not a number is kept whole as its key.
						String[] key = splitHeader(seqHead);
						//check if this is a new sequence or a part of a previous one.
						int partId = 0;
						if (recs.containsKey(key[0])){
							//then add the parts.
							newRec=recs.get(key[0]);
						}else{
							//adding a new one
							newRec = new FastaRec();
							// name keeps the full header of the first part seen; output uses Key, or
							// name for a single record.
							newRec.name = seqHead;
							newRec.Key = key[0];
							recs.put(key[0], newRec);
						}
						if (key.length>1){
							partId = Integer.parseInt(key[1]);
						}
						newRec.parts.put(partId, seqData);
						newRec.sequenceLen += seqData.length();
						newRec.numOfParts++;
					}
					seqHead = line.substring(1);
					if (splitHeader(seqHead).length>1){
						isaPart=true;
					}
					newRec = new FastaRec();
				}else{
					sb.append(line);
					// When joining, part lines get no newline so they merge into one sequence;
					// other records keep their line breaks.
					if (!concatenateSeqs || !isaPart){
						sb.append("\n");
					}
				}
				line = br.readLine();
			}
			// Stores the last record, which has no following header to trigger the step above.
			if (seqHead!=null){
				String seqData= sb.toString();
				sb=new StringBuilder();
				String[] key = splitHeader(seqHead);
				//check if this is a new sequence or a part of a previous one.
				int partId = 0;
				if (recs.containsKey(key[0])){
					//then add the parts.
					newRec=recs.get(key[0]);
				}else{
					//adding a new one
					newRec = new FastaRec();
					newRec.name = seqHead;
					newRec.Key = key[0];
					recs.put(key[0], newRec);
				}
				if (key.length>1){
					partId = Integer.parseInt(key[1]);
				}
				newRec.parts.put(partId, seqData);
				newRec.sequenceLen += seqData.length();
				newRec.numOfParts++;
			}
			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace(System.out);
			e.printStackTrace();
		} catch (IOException ioe){
			ioe.printStackTrace(System.out);
			ioe.printStackTrace();
		}

		// Now we have all the data as records in a map that can be sorted.
		//Collect the keys
		String[] keys = null;
		// Sort-list keys that are missing from this file are skipped when writing.
		if (this.useSortList){
			keys = sortList.toArray(new String[0]);
		}else{
			keys = recs.keySet().toArray(new String[0]);
			if (naturalSort){
				Arrays.sort(keys,new Comparator<String>(){
					@Override
					public int compare(String o1, String o2) {
						SequenceItemNaturalOrderComparator comparator = new SequenceItemNaturalOrderComparator();
						return comparator.compare(new SequenceItem(0, o1), new SequenceItem(0, o2));
					}
				});
			}else{
				Arrays.sort(keys, new Comparator<String>(){
					@Override
					public int compare(String o1, String o2) {
						return o1.compareTo(o2);
					}
				});
			}
		}
		BufferedWriter writer;
		try {
			// The output has the same file name as the input, so it overwrites the input when
			// outputDir is the input's folder.
			writer = new BufferedWriter( new FileWriter(new File(outputDir + "/" +fastaFile.getName())) );

			for(String key : keys){
				//Now get the values, sort them and build suitable output.
				FastaRec curRec = recs.get(key);
				//a key from the sort list may not be present in this file
				if (curRec == null){
					continue;
				}

				if (curRec.numOfParts>1){
					if (this.concatenateSeqs){
						//Create the concatenated sequence as a single record.
						StringBuilder sb = new StringBuilder();
						// Joins the stored parts in part number order.
						Integer[] partsKeys = curRec.parts.keySet().toArray(new Integer[0]);
						Arrays.sort(partsKeys);
						for(int partKey : partsKeys){
							sb.append(curRec.parts.get(partKey));
						}
						writer.write(">"+curRec.Key+"_C"+"\n");
						int maxCharPerLine = 100;

						//write the single fasta record.
						int len = sb.length();
						// Wraps the joined sequence at 100 characters; e.g. 250 gives two full
						// lines and a 50-character line.
						int numberOfLines = len / maxCharPerLine;
						for(int lineIndex=0; lineIndex< numberOfLines; lineIndex++ ) {
							String seqLine = sb.substring(lineIndex*maxCharPerLine, (lineIndex*maxCharPerLine)+maxCharPerLine);
							writer.write(seqLine+"\n");
						}

						if ((numberOfLines*maxCharPerLine) < len) {
							String seqLine = sb.substring(numberOfLines*maxCharPerLine, len);
							writer.write(seqLine+"\n");
						}
					}else{
						//Sort the parts
						Integer[] partsKeys = curRec.parts.keySet().toArray(new Integer[0]);
						Arrays.sort(partsKeys);
						for(int partKey : partsKeys){
							writer.write(">"+curRec.Key+"_"+partKey+"\n");
							writer.write(curRec.parts.get(partKey));
						}
					}
				}else{
					// A single record holds exactly one stored part, whatever its number, and keeps
					// its own header.
					writer.write(">"+curRec.name+"\n");
					writer.write(curRec.parts.values().iterator().next());
				}
			}

			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String[] splitHeader(String seqHead){
		String[] key = seqHead.split("_");
		if (key.length>1){
			try {
				Integer.parseInt(key[1]);
			} catch (NumberFormatException e) {
				return new String[]{seqHead};
			}
		}
		return key;
	}

	private void refreshFileExplorer() {

		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		if(viewPart != null) 
		{
			FileExplorerBasic fileExplorer = (FileExplorerBasic)viewPart;
			// Refreshes the folder itself, or its parent when the path is not an existing
			// directory.
			if (outputDir.isDirectory()){
				fileExplorer.getFileViewer().refresh(outputDir);
			}else{
				fileExplorer.getFileViewer().refresh(outputDir.getParentFile());
			}
		}
	}
}
