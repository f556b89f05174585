/*
 * Writes annotation features as nine tab-separated columns: eight fixed columns are read by name
 * from each feature, and the ninth holds the remaining attributes as formatted by the subclass
 * through getAttStr. open must run first, creating a temporary file beside the target; each write
 * appends to it, and close copies its bytes over the target and deletes it, so the target is only
 * overwritten at close. cancel deletes the temporary file without touching the target.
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

/**
 * Base class to write an annotation model as tab separated feature rows;
 * subclasses format the attribute column.
 *
 */
public abstract class AnnotationModelWriter extends ModelWriter
{

	/**
	 * Names of the eight fixed columns, filled once by the static block below; subclasses skip
	 * these keys when building the attribute column.
	 */
	static HashSet<String> gffBasics = new HashSet<String>();
	File tmpFile;
	private BufferedWriter writer;

	public AnnotationModelWriter(File saveToFile, IAnnotationModel model) {
		super(saveToFile, model);
	}

	@Override
	public void open() throws IOException {
		// If the target has no parent directory, getParentFile returns null and createTempFile
		// falls back to the system temporary directory.
		tmpFile = File.createTempFile(".tmp.", "",saveToFile.getParentFile());
		writer = new BufferedWriter(new FileWriter(tmpFile));
	}

	@Override
	public void close() throws IOException {
		if (writer!=null){
			FileChannel src = null;
			FileChannel dest = null;
			try {

				writer.flush();
				writer.close();
				src = (new FileInputStream(tmpFile)).getChannel();
				dest = (new FileOutputStream(saveToFile)).getChannel();
				// Copies src.size() bytes from position 0 of the temporary file into the target,
				// which FileOutputStream has already truncated; force(true) pushes content and
				// metadata to the storage device.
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

		this.writer.append(seqName+clmSep);
		this.writer.append(source+clmSep);
		this.writer.append(featureType+clmSep);
		this.writer.append(start+clmSep);
		this.writer.append(end+clmSep);
		this.writer.append(score+clmSep);
		this.writer.append(strand+clmSep);
		this.writer.append(phase+clmSep);
		String attValue = getAttStr(feature);
		this.writer.append(attValue);
		if (addNewLine){
			this.writer.newLine();
		}
	}

	protected abstract String getAttStr(IAnnotatedFeature feature);

	protected String getValue(IAnnotatedFeature feature, String attKey) {
		// A null attribute becomes ".", the placeholder for an empty column, so every row keeps
		// nine columns; e.g. a feature without Score gives "." in the sixth.
		Object valueObj = feature.getAttribute(attKey);
		if (valueObj== null)
			return ".";
		else
			return valueObj.toString();
	}

	@Override
	public void write(Collection<IAnnotatedFeature> features)
			throws IOException {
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
