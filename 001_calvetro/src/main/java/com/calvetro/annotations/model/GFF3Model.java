/*
 * Links features through their ID and Parent attributes: each feature with an ID is indexed under
 * it, and each feature with a Parent is listed under that value. Parent and child lookups then
 * read these two maps.
 */
package com.calvetro.annotations.model;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.attributes.AttributeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GFF3Model extends SequenceFeaturesModel {

	static final String PARENT_ATT = "Parent";
	static final String ID_ATT = "ID";
	
	HashMap<String, SequenceFeature> feauresIdIndex = new HashMap<String, SequenceFeature>();
	HashMap<String, List<SequenceFeature>> parentToChilds = new HashMap<String, List<SequenceFeature>>();
	
	@Override
	public AttributeInfo getOrCreateAttributeInfo(String key) {		
		return super.getOrCreateAttributeInfo( key);
	}



	@Override
	public void add(IAnnotatedFeature feature) {
		// Base storage runs first, so a non-SequenceFeature throws before it is indexed; a
		// repeated ID replaces the earlier entry.
		super.add(feature);
		
		
		Object featureId = feature.getAttribute(ID_ATT);
		if(featureId != null)
			feauresIdIndex.put(featureId.toString(), (SequenceFeature)feature);
		// The Parent value is used whole as one key, and a child is listed even when its parent is
		// added later.
		Object parentId = feature.getAttribute(PARENT_ATT);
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
		Object parentId = feature.getAttribute(PARENT_ATT);
		if(parentId != null){
			// Null when the feature has no Parent or no feature with that ID has been added.
			return feauresIdIndex.get(parentId);
		}
		return null;
	}



	@Override
	public List<SequenceFeature> getChilds(IAnnotatedFeature feature) {

		Object featureId = feature.getAttribute(ID_ATT);
		if(featureId != null){
			return parentToChilds.get(featureId);
		}
		return null;
	}
	
	
}
