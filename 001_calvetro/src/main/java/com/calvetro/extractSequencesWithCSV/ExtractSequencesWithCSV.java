/*
 * Pulls chosen sequences out of a FASTA file, using the names listed in one column of a CSV file.
 * run parses the FASTA into records, sorts them by description, reads the CSV into rows of
 * strings, then calls the writer for the chosen mode: all matches into one file, or one file per
 * match. Each writer binary-searches the sorted records for a CSV name, seeks to that record's
 * sequence offset in the FASTA and copies its raw bytes under a new header line. The non-matching
 * writers must run after the matching writer, because they read the sorted name list it fills to
 * write every other record into a non_matching subfolder.
 */
package com.calvetro.extractSequencesWithCSV;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ExtractSequencesWithCSV
{

	/**
	 * run acts only on these two values; any other mode parses both inputs but writes nothing.
	 */
	public static final int		MODE_SINGLE		= 1;
	public static final int		MODE_JOINED		= 2;

	private File				fastaFile;
	private File				csvFile;
	private File				outputFolder;
	/**
	 * Zero-based index of the CSV column holding the names to look up, read with row.get.
	 */
	private int					columnIndex;
	private int					mode;
	/**
	 * Optional CSV column indices, used only in joined mode, whose values replace the header; null
	 * or empty keeps the CSV name.
	 */
	private List<Integer>		listRenameIndices;
	/**
	 * Sorted, duplicate-free list of every CSV name looked up, found or not. Each matching writer
	 * rebuilds it, and the non-matching writers skip records named in it.
	 */
	private List<String>		listExtractedNames;
	private boolean				extractNonMatching;

	private boolean				verbose			= false;


	private String				joinRenameSeparator	= "|";
	/**
	 * Null means the CSV is parsed without a quote character; only the first character of quote
	 * and delimiter is used.
	 */
	private String				quote			= null;
	private String				delimiter		= ";";

	public ExtractSequencesWithCSV( File fastaFile, File csvFile, int columnIndex, File outputFolder, int mode,
			boolean extractNonMatching, String joinRenameSeparator ) {
		this( fastaFile, csvFile, columnIndex, null, outputFolder, mode, extractNonMatching, joinRenameSeparator );
	}

	public ExtractSequencesWithCSV( File fastaFile, File csvFile, int columnIndex, List<Integer> listRenameIndices,
			File outputFolder, int mode, boolean extractNonMatching, String joinRenameSeparator ) {
		this.fastaFile = fastaFile;
		this.csvFile = csvFile;
		this.columnIndex = columnIndex;
		this.listRenameIndices = listRenameIndices;
		this.outputFolder = outputFolder;
		this.mode = mode;
		this.extractNonMatching = extractNonMatching;

		// A null or empty separator keeps the default "|".
		if ( joinRenameSeparator != null && joinRenameSeparator.length() > 0 ) this.joinRenameSeparator = joinRenameSeparator;
	}

	public void setQuote( String quote ) {
		this.quote = quote;
	}

	public void setDelimiter( String delimiter ) {
		this.delimiter = delimiter;
	}

	public void setVerbose( boolean mode ) {
		verbose = mode;
	}

	public void run() throws FileNotFoundException, IOException, FastaReaderNotParsedException, InterruptedException,
			CSVUtils.ColumnCountNotDoneException {
		
		if ( verbose ) System.out.print( "Parsing FASTA file: " + fastaFile.getName() + "..." );

		FASTAReader fastaReader = new FASTAReader( fastaFile );
		fastaReader.parse();
		List<FASTAFileRecord> listRecords = fastaReader.getFastaRecords();

		if( verbose ) System.out.println( "OK" );

		// sort records by description so they can be binary searched
		if( verbose ) System.out.print( "Sorting table of sequences...");

		// Records must be sorted by the plain String order of their descriptions for the
		// binarySearch calls below to work; the search comparators use the same toString ordering.
		Collections.sort( listRecords, new Comparator<FASTAFileRecord>()
		{

			@Override
			public int compare( FASTAFileRecord o1, FASTAFileRecord o2 ) {
				return o1.getDescriptionSB().toString().compareTo( o2.getDescriptionSB().toString() );
			}
		} );

		if ( verbose ) System.out.println( "OK" );

		if ( verbose ) System.out.print( "Parsing CSV file: " + csvFile.getName() + "..." );

		CSVUtils csvUtils = new CSVUtils( csvFile );

		// The column count is parsed first because getRowsBuffered is given the count it produces.
		if ( quote != null ) csvUtils.parseColumnCount( delimiter.charAt( 0 ), quote.charAt( 0 ), new NullProgressMonitor() );
		else csvUtils.parseColumnCount( delimiter.charAt( 0 ), new NullProgressMonitor() );

		int columnCount = csvUtils.getColumnCount();

		List<List<String>> model;
		if ( quote != null ) model = csvUtils.getRowsBuffered( columnCount, delimiter.charAt( 0 ), quote.charAt( 0 ),
				false, false, new NullProgressMonitor() );
		else model = csvUtils.getRowsBuffered( columnCount, delimiter.charAt( 0 ), false, false, new NullProgressMonitor() );

		if ( verbose ) System.out.println( "OK" );
		
		if ( verbose ) System.out.print( "Writing output file/s..." );

		if ( mode == MODE_JOINED )
		{
			this.extractJoined( listRecords, model );
			
			if ( extractNonMatching ) this.extractNonMatchingJoined( listRecords );
		}
		else if ( mode == MODE_SINGLE )
		{
			this.extractSingle( listRecords, model );
			
			if ( extractNonMatching ) this.extractNonMatchingSingle( listRecords );
		}
		
		if ( verbose ) System.out.println( "OK" );

		if ( verbose ) System.out.println( "Finished" );
	}

	private void extractJoined( List<FASTAFileRecord> listRecords, List<List<String>> model ) throws IOException {
		listExtractedNames = new ArrayList<String>();

		String fastaBasename = FilenameUtils.getBaseName( fastaFile.getName() );
		String fastaExtension = FilenameUtils.getExtension( fastaFile.getName() );

		RandomAccessFile raf = new RandomAccessFile( fastaFile, "r" );

		// For example, "genes.fa" gives "genes_extraction.fa" in outputFolder; FileOutputStream
		// truncates an existing file.
		File outputJoined = new File( outputFolder, fastaBasename + "_extraction." + fastaExtension );

		if ( !outputJoined.exists() && !outputJoined.createNewFile() ) throw new IOException( "Cannot create output file" );

		BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( outputJoined ) );

		try
		{
			for ( List<String> row : model )
			{
				String col = row.get( columnIndex );

				// When a name is absent, binarySearch returns -(insertion point) - 1, so a name
				// repeated in later rows is skipped and only its first row is used.
				int resCol = Collections.binarySearch( listExtractedNames, col );
				if ( resCol < 0 )
				{
					// Inserting at the insertion point keeps the list sorted; for [a, c] and "b",
					// resCol is -2 and "b" goes to index 1.
					listExtractedNames.add( -resCol - 1, col );

					// Collections.binarySearch passes the list element first and the key second,
					// hence the casts; a match needs the whole description to equal the untrimmed
					// CSV value.
					int res = Collections.binarySearch( listRecords, col, new Comparator<Object>()
					{
						@Override
						public int compare( Object o1, Object o2 ) {
							return ( ( FASTAFileRecord )o1 ).getDescriptionSB().toString().compareTo( ( String )o2 );
						}
					} );
					if ( res >= 0 )
					{
						FASTAFileRecord ffr = listRecords.get( res );

						raf.seek( ffr.sequenceOffset() );
						// The buffer is sized from the record's byte count and filled with one
						// read; -1 comes back only at end of file.
						byte buffer[] = new byte[( int )ffr.sequenceBytes()];

						int readBytes = raf.read( buffer );
						if ( readBytes != -1 )
						{
							StringBuilder builder = new StringBuilder();

							// Only the header is trimmed; the lookup above used the raw cell
							// value.
							String name = col.trim();
							
							if ( listRenameIndices != null && listRenameIndices.size() > 0 )
							{
								// With indices [2, 0] and separator "|", a row [A, B, C] gives the
								// header ">C|A".
								builder.append( row.get( listRenameIndices.get( 0 ) ) );
								for ( int r = 1; r < listRenameIndices.size(); r++ )
								{
									builder.append( joinRenameSeparator + row.get( listRenameIndices.get( r ) ) );
								}
								
								if ( verbose ) System.out.println( ">" + builder.toString() );

								// getBytes encodes with the platform default charset.
								bos.write( new String( ">" + builder.toString() + "\n" ).getBytes() );
							}
							else
							{
								if ( verbose ) System.out.println( ">" + name );
								
								bos.write( new String( ">" + name + "\n" ).getBytes() );
							}
							bos.write( buffer );
						}
					}
				}
			}
		}
		finally
		{
			raf.close();
			bos.close();
		}
	}

	private void extractSingle( List<FASTAFileRecord> listRecords, List<List<String>> model ) throws IOException {
		listExtractedNames = new ArrayList<String>();

		// Matches the first character other than a letter, digit, underscore, dot or whitespace.
		Pattern patternNotAllowed = Pattern.compile( "[^A-Za-z0-9_\\.\\s]" );
		String fastaExtension = FilenameUtils.getExtension( fastaFile.getName() );

		RandomAccessFile raf = new RandomAccessFile( fastaFile, "r" );

		try
		{
			for ( List<String> row : model )
			{
				String name = row.get( columnIndex );

				int resCol = Collections.binarySearch( listExtractedNames, name );
				if ( resCol < 0 )
				{
					listExtractedNames.add( -resCol - 1, name );

					int res = Collections.binarySearch( listRecords, name, new Comparator<Object>()
					{
						@Override
						public int compare( Object o1, Object o2 ) {
							return ( ( FASTAFileRecord )o1 ).getDescriptionSB().toString().compareTo( ( String )o2 );
						}
					} );
					if ( res >= 0 )
					{
						FASTAFileRecord ffr = listRecords.get( res );

						raf.seek( ffr.sequenceOffset() );
						byte buffer[] = new byte[( int )ffr.sequenceBytes()];

						int readBytes = raf.read( buffer );
						if ( readBytes != -1 )
						{
							Matcher matcher = patternNotAllowed.matcher( name );
							// The name is cut at that character to form a file name, so
							// "gene1|abc" becomes "gene1".
							if ( matcher.find() ) name = name.substring( 0, matcher.start() );

							// The file name keeps surrounding whitespace, while the header below
							// is trimmed.
							File outputFile = new File( outputFolder, name + "." + fastaExtension );

							// Each match opens and closes its own stream, so only the shared
							// reader stays open across rows.
							BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( outputFile ) );

							try
							{
								if ( verbose ) System.out.println( ">" + name.trim() );
								
								bos.write( new String( ">" + name.trim() + "\n" ).getBytes() );
								bos.write( buffer );
							}
							finally
							{
								bos.close();
							}
						}
					}
				}
			}
		}
		finally
		{
			raf.close();
		}

	}

	private void extractNonMatchingJoined( List<FASTAFileRecord> listRecords ) throws IOException {

		String fastaBasename = FilenameUtils.getBaseName( fastaFile.getName() );
		String fastaExtension = FilenameUtils.getExtension( fastaFile.getName() );

		RandomAccessFile raf = new RandomAccessFile( fastaFile, "r" );

		// mkdir creates only this last folder, so outputFolder must already exist.
		File nonMatchingFolder = new File( outputFolder, "non_matching" );
		if ( !nonMatchingFolder.exists() )
		{
			if ( !nonMatchingFolder.mkdir() ) throw new IOException( "Cannot create non matching folder" );
		}

		File outputJoined = new File( nonMatchingFolder, fastaBasename + "_extraction." + fastaExtension );

		if ( !outputJoined.exists() && !outputJoined.createNewFile() ) throw new IOException( "Cannot create output file" );

		// Sorting keeps the list valid for the binarySearch below, which needs sorted input.
		Collections.sort( listExtractedNames );
		
		BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( outputJoined ) );

		try
		{
			// Records come in sorted description order, so the output file follows that order and
			// not the FASTA's.
			for ( FASTAFileRecord ffr : listRecords )
			{
				String name = ffr.getDescriptionSB().toString();

				int res = Collections.binarySearch( listExtractedNames, name );
				// A negative result means no CSV row named this record, so it belongs in the
				// non-matching output.
				if ( res < 0 )
				{
					raf.seek( ffr.sequenceOffset() );
					byte buffer[] = new byte[( int )ffr.sequenceBytes()];

					int readBytes = raf.read( buffer );
					if ( readBytes != -1 )
					{
						if ( verbose ) System.out.println( ">" + name.trim() );
						
						bos.write( new String( ">" + name.trim() + "\n" ).getBytes() );
						bos.write( buffer );
					}
				}
			}
		}
		finally
		{
			raf.close();
			bos.close();
		}
	}

	/**
	 * Writes each record not looked up to its own file in non_matching, naming files as
	 * extractSingle does.
	 */
	private void extractNonMatchingSingle( List<FASTAFileRecord> listRecords ) throws IOException {
		Pattern patternNotAllowed = Pattern.compile( "[^A-Za-z0-9_\\.\\s]" );
		String fastaExtension = FilenameUtils.getExtension( fastaFile.getName() );

		RandomAccessFile raf = new RandomAccessFile( fastaFile, "r" );

		File nonMatchingFolder = new File( outputFolder, "non_matching" );
		if ( !nonMatchingFolder.exists() )
		{
			if ( !nonMatchingFolder.mkdir() ) throw new IOException( "Cannot create non matching folder" );
		}
		
		// Sorting keeps the list valid for the binarySearch below.
		Collections.sort( listExtractedNames );

		try
		{
			for ( FASTAFileRecord ffr : listRecords )
			{
				String name = ffr.getDescriptionSB().toString();

				int res = Collections.binarySearch( listExtractedNames, name );
				if ( res < 0 )
				{
					raf.seek( ffr.sequenceOffset() );
					byte buffer[] = new byte[( int )ffr.sequenceBytes()];

					int readBytes = raf.read( buffer );
					if ( readBytes != -1 )
					{
						Matcher matcher = patternNotAllowed.matcher( name );
						// The same truncation as in extractSingle, applied to the record's
						// description.
						if ( matcher.find() ) name = name.substring( 0, matcher.start() );

						File outputFile = new File( nonMatchingFolder, name + "." + fastaExtension );

						BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( outputFile ) );

						try
						{
							if ( verbose ) System.out.println( ">" + name.trim() );
							
							bos.write( new String( ">" + name.trim() + "\n" ).getBytes() );
							bos.write( buffer );
						}
						finally
						{
							bos.close();
						}
					}
				}
			}
		}
		finally
		{
			raf.close();
		}
	}
}
