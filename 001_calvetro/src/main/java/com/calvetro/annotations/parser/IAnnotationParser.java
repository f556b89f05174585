package com.calvetro.annotations.parser;

import com.calvetro.annotations.IAnnotationModel;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads an annotation file into a new model. Cancelling the monitor stops the read with an
 * OperationCanceledException.
 */
public interface IAnnotationParser {

	/**
	 * AnnotationParser calls the monitor without a null check, so pass a NullProgressMonitor
	 * rather than null.
	 */
	public IAnnotationModel read(String path, IProgressMonitor monitor) throws IOException;

}
