/*
 * Indexes AUGUSTUS genes, transcripts and their sub-features by the gene_id and transcript_id
 * attributes, so that parent and child lookups are map reads. Indexing happens only between
 * startIncrementalAdd and endIncrementalAdd, and only for features whose Source is AUGUSTUS in any
 * letter case. Within that window the model remembers the last gene seen, so each transcript is
 * tied to the gene before it, and input must list a gene ahead of its transcripts.
 */
package com.calvetro.annotations.model;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.attributes.AttributeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  This model store field in original name without converting to GFF3 standard format,
 *  it just use AUGUSTUS standard to extract parent from childs. 
 */
public class AugustusModel extends SequenceFeaturesModel {

	static final String TRANSCRIPT_ID = "transcript_id";
	static final String GENE_ID = "gene_id";
	
	/**
	 * Maps a gene_id or transcript_id string to its gene or transcript; no other feature type is
	 * entered.
	 */
	HashMap<String, SequenceFeature> feauresIdIndex = new HashMap<String, SequenceFeature>();
	HashMap<String, List<SequenceFeature>> parentToChilds = new HashMap<String, List<SequenceFeature>>();
	
	@Override
	public AttributeInfo getOrCreateAttributeInfo(String key) {
		return super.getOrCreateAttributeInfo( key);
	}




	@Override
	public void add(IAnnotatedFeature feature) {
		// Storing in the base model first means a non-SequenceFeature throws before any indexing.
		super.add(feature);
		
		Object featureId = null;
		Object parentId = null;
		if(incrementalAdd){
			// when reading new file from reader first transcript features should add then exons
			String source = feature.getAttribute("Source").toString();
			if ("AUGUSTUS".equalsIgnoreCase(source)) {
				String featureType = feature.getAttribute("Feature").toString();
				if ("gene".equalsIgnoreCase(featureType)) {
					currentGene = (SequenceFeature)feature;
					featureId = feature.getAttribute(GENE_ID);
				}else if ("transcript".equalsIgnoreCase(featureType)) {
					currentTranscript = (SequenceFeature)feature;
					featureId =feature.getAttribute(TRANSCRIPT_ID);
					// The transcript copies the current gene's gene_id onto itself and is filed as
					// that gene's child: after gene g1, a transcript with transcript_id g1.t1 is
					// indexed under g1.t1 and listed under g1.
					if(this.currentGene!=null)
					{
						Object currentGeneID = currentGene.getAttribute(GENE_ID);
						if(currentGeneID != null)
							feature.setAttribute(GENE_ID,currentGeneID);
						parentId = currentGeneID;
					}
						
				}
				else {
					// Other features, such as exons, go under their transcript_id, or under
					// gene_id when it is missing.
					parentId =feature.getAttribute(TRANSCRIPT_ID);
					if(parentId == null)
					 parentId = feature.getAttribute(GENE_ID);
				}
			}
		}
		if(featureId != null)
			feauresIdIndex.put(featureId.toString(), (SequenceFeature)feature);
		if(parentId != null){
			if(!parentToChilds.containsKey(parentId)){
				parentToChilds.put(parentId.toString(), new ArrayList<SequenceFeature>());
			}
			parentToChilds.get(parentId).add((SequenceFeature)feature);
		}
	}


	@Override
	public SequenceFeature getFeatureById(String id){
		return feauresIdIndex.get(id);
	}
	
	@Override
	public SequenceFeature getParent(IAnnotatedFeature feature) {
		String featureType = feature.getAttribute("Feature").toString();
		if ("gene".equalsIgnoreCase(featureType)) {
			return null;
		}
		Object parentId = null;
		// Case-sensitive here, unlike in add: an exact transcript resolves through its gene_id
		// only, while other features try transcript_id first.
		if("transcript".equals(featureType))
		{
	
		}else
		 parentId = feature.getAttribute(TRANSCRIPT_ID);
		if(parentId == null)
		 parentId = feature.getAttribute(GENE_ID);
		
		if(parentId != null){
			return feauresIdIndex.get(parentId);
		}
		return null;
	}



	@Override
	public List<SequenceFeature> getChilds(IAnnotatedFeature feature) {

		Object featureId = null;
		
		String featureType = feature.getAttribute("Feature").toString();
		if ("gene".equalsIgnoreCase(featureType)) {
			featureId = feature.getAttribute(GENE_ID);
		}
		if("transcript".equals(featureType))
		{
			featureId = feature.getAttribute(TRANSCRIPT_ID);
		}
		if(featureId != null){
			// Returns the live child list, or null when nothing was filed under the id.
			return parentToChilds .get(featureId);
		}
		return null;
	}
	
	boolean incrementalAdd = false;
	SequenceFeature currentGene;
	 SequenceFeature currentTranscript;
	
	public void startIncrementalAdd() {
		incrementalAdd = true;
	}
	
	/**
	 * Clearing the remembered gene keeps the next file's transcripts from attaching to a gene of
	 * the previous one.
	 */
	public void endIncrementalAdd() {
		incrementalAdd = false;
		currentGene = null;
		currentTranscript = null;
	}
}
