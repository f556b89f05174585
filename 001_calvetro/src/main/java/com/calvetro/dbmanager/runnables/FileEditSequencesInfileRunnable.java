/*
 * Rewrites the sequence names in a list of FASTA or FASTQ files, keeping chosen columns of each
 * name split on one separator and joining them with another. Each file is written to
 * "<base>_edit.<ext>" in its own folder. When createCopy is false and the run was not cancelled,
 * that file is copied over the input and then deleted. One index counter is shared across all
 * files, and progress advances one unit every stepSize names out of the total count for the list.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * 
 * Edit Sequence names using a list of columns and a separation string to create a new file
 *
 */
public class FileEditSequencesInfileRunnable implements IRunnableWithProgress
{
	private List<SequenceFileInfo> listFileInfo;
	private String oldSeparator;
	private String newSeparator;
	private List<Integer> columnIndices;
	private int	itemCount;
	/**
	 * Not reset between files, so progress runs across the whole list rather than per file.
	 */
	private int index=0;
	private int stepSize = 1;
	private final char fastaStart = '>';
	private boolean createCopy = true;
	
	/**
	 * Sample run on one FASTQ file, keeping columns 0 and 1 of ":"-separated names, joining them
	 * with "|", and keeping the edited copy.
	 */
	public static void main(String[] args)
	{
		try
		{
			System.out.println("Scanning file");

			List<SequenceFileInfo> listFileInfo = new ArrayList<SequenceFileInfo>();
			listFileInfo.add(new SequenceFileInfo(new File("/data/temp/C3NBNACXX_6_6_1.fastq")));
			List<Integer> listIndices = new ArrayList<Integer>();
			listIndices.add(0);
			listIndices.add(1);
			FileEditSequencesInfileRunnable runnable = new FileEditSequencesInfileRunnable(listFileInfo, ":", "|", listIndices, true);
			runnable.run(new NullProgressMonitor());
		}
		catch(IOException ioex)
		{
			ioex.printStackTrace();
		}
		catch(InvocationTargetException ivex)
		{
			ivex.printStackTrace();
		}
		catch(InterruptedException iex)
		{
			iex.printStackTrace();
		}
	}

	public FileEditSequencesInfileRunnable(List<SequenceFileInfo> listFileInfo, String oldSeparator, String newSeparator, List<Integer> columnIndices, boolean createCopy)
	{
		this.listFileInfo = listFileInfo;
		this.oldSeparator = oldSeparator;
		this.newSeparator = newSeparator;
		this.columnIndices = columnIndices;
		this.createCopy = createCopy;
		itemCount = DBManagerEditorUtils.getTotalSequenceCount(listFileInfo);
		if(itemCount>100)
		{
			// For example, 2500 sequences give a stepSize of 25, so about 100 units are reported;
			// 100 or fewer give a step of 1, with one unit per name.
			stepSize = itemCount/100;
		}
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		// Cancelling stops the current file and skips the remaining files.
		monitor.beginTask("Edit sequence names", 100);
		for(SequenceFileInfo fileInfo : listFileInfo)
		{
			if(monitor.isCanceled())
				break;
			try
			{
				if(fileInfo.isFASTA())
				{
					editFasta(fileInfo, monitor);
				}
				//FASTQ
				else
				{
					editFastq(fileInfo, monitor);
				}
			}
			catch(IOException ioex)
			{
				// An I/O error stops the whole run, and files later in the list are not processed.
				throw new InvocationTargetException(ioex);
			}
		}

		monitor.done();
	}

	private void editFasta(SequenceFileInfo fileInfo, IProgressMonitor monitor) throws IOException
	{
		File inputFile = fileInfo.getInputFile();
		// For example, reads.fasta becomes reads_edit.fasta in the same folder; FileWriter
		// replaces any existing file with that name.
		File outputFile = new File(inputFile.getParentFile(), FilenameUtils.getBaseName(inputFile.getName())+"_edit."+FilenameUtils.getExtension(inputFile.getName()));
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		try
		{
			String line = null;
			while(( line = reader.readLine()) != null)
			{
				// Empty lines and sequence lines are copied unchanged; only lines starting with
				// '>' are edited.
				if(!line.isEmpty() && line.charAt(0) == fastaStart)
				{
					//Sequence name (Fasta)
					writer.write(doEdit(line, ">")+"\n");
					index++;
					if(index%stepSize==0)
						monitor.worked(1);
				}
				else
				{
					//Sequence data
					writer.write(line+"\n");
				}

				if(monitor.isCanceled())
				{
					monitor.done();
					break;
				}
			}
		}
		finally
		{
			reader.close();
			writer.close();
		}

		// The copy is skipped after a cancel, so a cancelled run never replaces the input with a
		// truncated file.
		if(!createCopy && !monitor.isCanceled())
		{
			FileUtils.copyFile(outputFile, inputFile);
			FileUtils.deleteQuietly(outputFile);
		}
	}

	private void editFastq(SequenceFileInfo fileInfo, IProgressMonitor monitor) throws IOException
	{
		File inputFile = fileInfo.getInputFile();
		File outputFile = new File(inputFile.getParentFile(), FilenameUtils.getBaseName(inputFile.getName())+"_edit."+FilenameUtils.getExtension(inputFile.getName()));
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		try
		{
			String line = null;
			while(( line = reader.readLine()) != null)
			{
				//Sequence name (Fastq)
				writer.write(doEdit(line, "@")+"\n");
				//Sequence data
				writer.write(reader.readLine() + "\n");
				//Name2
				writer.write(reader.readLine() + "\n");
				//Sequence quality
				writer.write(reader.readLine() + "\n");
				
				index++;
				if(index%stepSize==0)
					monitor.worked(1);

				if(monitor.isCanceled())
				{
					monitor.done();
					break;
				}
			}
		}
		finally
		{
			reader.close();
			writer.close();
		}

		if(!createCopy && !monitor.isCanceled())
		{
			FileUtils.copyFile(outputFile, inputFile);
			FileUtils.deleteQuietly(outputFile);
		}
	}

	private String doEdit(String sequenceName, String prefix)
	{
		// For example, "@A:B:C" with separator ":" and columns [0,2] gives parts A and C, which
		// join with "|" to "@A|C". A column index beyond the parts is skipped.
		if(sequenceName.startsWith(prefix))
			sequenceName = sequenceName.substring(prefix.length());
		// String.split drops trailing empty parts, so a name ending in the separator yields fewer
		// columns.
		String[] parts = sequenceName.split(Pattern.quote(oldSeparator));
		List<String> listColumns = new ArrayList<String>();
		for(int i:columnIndices)
		{
			try
			{
				listColumns.add(parts[i]);
			}
			catch(Exception ubex)
			{
				//NOP
			}
		}
		// The header line starts with the prefix, which is removed before splitting so the first
		// column does not repeat it.
		return prefix+joinColumns(listColumns, newSeparator);
	}

	/**
	 * Same rule as the table editor: one part is trimmed, and an empty list gives an empty name.
	 */
	private String joinColumns(List<String> parts, String glue)
	{
		// A null glue joins the parts with nothing between them.
		if(glue==null)
			glue="";

		StringBuilder builder = new StringBuilder();
		if(parts.isEmpty())
		{
			return "";
		}
		else if(parts.size()==1)
		{
			return parts.get(0).trim();
		}
		else
		{
			builder.append(parts.get(0));
			for(int i=1; i<parts.size(); i++)
			{
				builder.append(glue + parts.get(i));
			}
			return builder.toString();
		}
	}
}
