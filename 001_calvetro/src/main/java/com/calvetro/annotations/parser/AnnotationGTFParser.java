package com.calvetro.annotations.parser;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.GTFModel;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.dbeditor.editors.TimeEditorInput;

/**
 * Reads a GTF file into a GTFModel. Column 9 is key "value"; pairs (the reverse of
 * GTFModelWriter). GTFModel builds the hierarchy from ID and Parent, so these are set from the GTF
 * ids: a gene gets ID = gene_id; a transcript (or mRNA) ID = transcript_id and Parent = gene_id;
 * any other feature Parent = transcript_id, or gene_id when it has no transcript.
 */
public class AnnotationGTFParser extends AnnotationParser {

	static final String GENE_ID = "gene_id";
	static final String TRANSCRIPT_ID = "transcript_id";

	public AnnotationGTFParser(TimeEditorInput input) {
		super(input);
	}

	@Override
	protected SequenceFeaturesModel createModel() {
		return new GTFModel();
	}

	@Override
	protected void parseAttributes(SequenceFeature feature, String type, String attributes) {
		// Parsed first, so that gene_id and transcript_id can be read back below.
		parseGTFAttributes(feature, attributes);
		Object geneId = feature.getAttribute(GENE_ID);
		Object transcriptId = feature.getAttribute(TRANSCRIPT_ID);
		// Type names match case-insensitively, so "GENE" and "mrna" count too.
		if ("gene".equalsIgnoreCase(type)) {
			feature.setAttribute("ID", geneId);
		} else if ("transcript".equalsIgnoreCase(type) || "mRNA".equalsIgnoreCase(type)) {
			feature.setAttribute("ID", transcriptId);
			feature.setAttribute("Parent", geneId);
		} else {
			// An exon with transcript_id "g1.t1"; gene_id "g1"; gets Parent g1.t1. With only
			// gene_id "g1" it gets Parent g1.
			feature.setAttribute("Parent", transcriptId != null ? transcriptId : geneId);
		}
	}
}
