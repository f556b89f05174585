package com.calvetro.annotations.writer;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.IAnnotationModel;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * Abstract class to write/save an annotation model to a specific annotation file
 *
 */
public abstract class ModelWriter{
	
	File saveToFile;
	IAnnotationModel model;

	/**
	 * Holds the target file and model; open must be called before any write.
	 */
	public ModelWriter(File saveToFile, IAnnotationModel model){
		this.saveToFile = saveToFile;
		this.model = model;
	}
	
	/**
	 * Open the file to save to. throw IOException if any error occurred.
	 * @throws IOException
	 */
	public abstract void open() throws IOException;
	
	/**
	 * Save and close the file. Throw IOException if any error occurred.
	 * This function is called when all the data is added.
	 * @throws IOException
	 */
	public abstract void close() throws IOException;
	
	/** 
	 * Write the feature followed by a new line. Throw IOException if any error occurred.
	 * @param feature
	 * @throws IOException
	 */
	public void write(IAnnotatedFeature feature) throws IOException{
		// Every feature written this way ends with a line break.
		write(feature, true);
	}
	
	public abstract void write(Collection<IAnnotatedFeature> features) throws IOException;

	/**
	 * encode the string using UTF8 encoding
	 * @param value
	 * @return the encoded string
	 */
	protected static String encode(String value) {
		try {
			// URLEncoder turns spaces into "+", so they are replaced with "%20"; e.g. "a b"
			// becomes "a%20b".
			return URLEncoder.encode(value, "UTF-8").replace("+","%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// On failure the raw value is returned unencoded.
			return value;
		}
	}

	public abstract void write(IAnnotatedFeature feature, boolean _newLine) throws IOException;

	public abstract void cancel();
}
