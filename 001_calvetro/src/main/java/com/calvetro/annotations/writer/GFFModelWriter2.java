/*
 * Self-contained GFF writer that carries its own copy of the temp-file flow rather than inheriting
 * it: open creates a temporary file next to the target, each write appends one tab-separated row
 * of eight fixed columns plus a key=value attribute column, and close copies the temporary file
 * over the target and deletes it. The attribute column and missing-value handling are private
 * here, so changes to the shared base class do not reach this writer.
 */
package com.calvetro.annotations.writer;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.IAnnotationModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Class to write an annotation model in to a GFF file
 *
 */
public class GFFModelWriter2 extends ModelWriter
{

	/**
	 * Column names excluded from the attribute column; a separate static set from the one in
	 * AnnotationModelWriter, filled by the static block below.
	 */
	static HashSet<String> gffBasics = new HashSet<String>();
	File tmpFile;
	private BufferedWriter writer;

	public GFFModelWriter2(File saveToFile, IAnnotationModel model) {
		super(saveToFile, model);
	}

	@Override
	public void open() throws IOException {
		// The temporary name starts with ".tmp." and has no suffix; when the target has no parent
		// directory the system temporary directory is used instead.
		tmpFile = File.createTempFile(".tmp.", "",saveToFile.getParentFile());
		writer = new BufferedWriter(new FileWriter(tmpFile));
	}

	@Override
	public void close() throws IOException {
		if (writer!=null){
			FileChannel src = null;
			FileChannel dest = null;
			try {

				// Flushing and closing before the channels open ensures every buffered row is in
				// the temporary file before the copy starts.
				writer.flush();
				writer.close();
				src = (new FileInputStream(tmpFile)).getChannel();
				dest = (new FileOutputStream(saveToFile)).getChannel();
				dest.transferFrom(src, 0, src.size());
				dest.force(true);

			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException("IO Errors : Could not finilize saving output file.", e);
			} finally {
				if (src != null) {
					src.close();
				}
				if (dest != null) {
					dest.close();
				}
				// Runs whether or not the copy succeeded, so the temporary file is removed even
				// when the copy fails.
				tmpFile.delete();
				if (writer != null) {
					writer.close();
					writer = null;
				}
			}
		}
	}

	String clmSep = "\t";
	String attSep = ";";
	String fieldQuate = "\"";
	String rowEnd = "\n";

	static {
		gffBasics.add("SeqName");
		gffBasics.add("Source");
		gffBasics.add("Feature");
		gffBasics.add("Start");
		gffBasics.add("End");
		gffBasics.add("Score");
		gffBasics.add("Strand");
		gffBasics.add("Phase");
	}

	@Override
	public void write(IAnnotatedFeature feature, boolean addNewLine)
			throws IOException {
		String seqName = getValue(feature, "SeqName");
		String source = getValue(feature, "Source");
		String featureType = getValue(feature, "Feature");
		String start = getValue(feature, "Start");
		String end =   getValue(feature, "End"); 
		String score =   getValue(feature, "Score"); 
		String strand = getValue(feature, "Strand");
		String phase =  getValue(feature, "Phase");

		String attValue = getAttStr(feature);

		this.writer.append(seqName+clmSep);
		this.writer.append(source+clmSep);
		this.writer.append(featureType+clmSep);
		this.writer.append(start+clmSep);
		this.writer.append(end+clmSep);
		this.writer.append(score+clmSep);
		this.writer.append(strand+clmSep);
		this.writer.append(phase+clmSep);
		this.writer.append(attValue);
		if (addNewLine){
			this.writer.newLine();
		}
	}

	private String getAttStr(IAnnotatedFeature feature) {
		List<String> keys = feature.getAttributeKeys();
		String attValues = "";
		for (int i=0; i<keys.size(); i++){
			String attKey = keys.get(i);
			if (!gffBasics.contains(attKey)){
				Object valueObj = feature.getAttribute(attKey);
				if (valueObj!=null){
					if (valueObj instanceof Collection){
						String listValue="";
						for (Object listObj : (Collection<?>)valueObj){
							listValue+=","+encode(listObj.toString());
						}
						// Drops the leading comma; an empty collection leaves an empty value.
						if (listValue.length() > 0)
							listValue = listValue.substring(1);
						attValues+=attKey+"="+listValue;
					}else{
						attValues+=attKey+"="+encode(valueObj.toString());
					}
					// A ";" follows each written pair whose key is not the last in the list, e.g.
					// keys [ID, Name] with values g1 and x give "ID=g1;Name=x".
					if (i < keys.size()-1)
						attValues+=attSep;
				}
			}
		}
		return attValues;
	}

	private String getValue(IAnnotatedFeature feature, String attKey) {
		Object valueObj = feature.getAttribute(attKey);
		// Missing values become ".", e.g. a feature lacking Phase gets "." in the eighth column.
		if (valueObj== null)
			return ".";
		else
			return valueObj.toString();
	}

	@Override
	public void write(Collection<IAnnotatedFeature> features)
			throws IOException {
		// Delegates to the inherited single-feature write, which appends a line break after each
		// row.
		for (IAnnotatedFeature feature: features){
			write(feature);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
	}

	@Override
	public void cancel() {
		tmpFile.delete();
		try {
			writer.close();
			writer = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		tmpFile = null;


	}
}
