package com.calvetro.annotations.parser;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.AugustusModel;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.dbeditor.editors.TimeEditorInput;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads AUGUSTUS output (GTF-like) into an AugustusModel. Gene and transcript rows carry a bare id
 * in column 9 (g1, g1.t1), kept as gene_id and transcript_id; other rows carry
 * transcript_id "..."; gene_id "...". The rows are added in incremental mode, in which the model
 * links each transcript to the gene before it.
 */
public class AnnotationAugustusParser extends AnnotationParser {

	static final String GENE_ID = "gene_id";
	static final String TRANSCRIPT_ID = "transcript_id";

	public AnnotationAugustusParser(TimeEditorInput input) {
		super(input);
	}

	@Override
	protected SequenceFeaturesModel createModel() {
		return new AugustusModel();
	}

	@Override
	protected void readFeatures(File file, SequenceFeaturesModel model, IProgressMonitor monitor) throws IOException {
		AugustusModel augustusModel = (AugustusModel) model;
		// Incremental mode is ended in finally, so a parse error or a cancelled monitor never
		// leaves the model in it.
		augustusModel.startIncrementalAdd();
		try {
			super.readFeatures(file, model, monitor);
		} finally {
			augustusModel.endIncrementalAdd();
		}
	}

	@Override
	protected void parseAttributes(SequenceFeature feature, String type, String attributes) {
		// A bare id is non-empty and has no quote, space or ';', as in g1 or g1.t1. Only gene and
		// transcript rows take it as their id. Any other row, or a gene row written as GTF pairs,
		// goes to parseGTFAttributes.
		boolean bareId = !attributes.isEmpty() && attributes.indexOf('"') < 0 && attributes.indexOf(' ') < 0
				&& attributes.indexOf(';') < 0;
		if (bareId && "gene".equalsIgnoreCase(type)) {
			feature.setAttribute(GENE_ID, attributes);
		} else if (bareId && "transcript".equalsIgnoreCase(type)) {
			feature.setAttribute(TRANSCRIPT_ID, attributes);
		} else {
			parseGTFAttributes(feature, attributes);
		}
	}
}
