/*
 * Base for models of features placed on sequences: besides the overall list it keeps one feature
 * list per sequence object, and it registers the eight standard columns up front. Sequence and
 * source names can be mapped to dense integer indexes, which getSequence and getSource turn back
 * into names. Subclasses supply the id, parent and child lookups and build their indexes after
 * calling add here.
 */
package com.calvetro.annotations.model;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.attributes.AttributeInfo;
import com.calvetro.annotations.attributes.DoubleToStringAttributeConverter;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SequenceFeaturesModel extends AnnotationModel {

	protected static final String LATT_PARENT = "lparent_key";
	protected static final String LATT_ID = "lid_key";
	protected static final String LATT_NAME = "lname_key";
	
	
	protected HashMap<String, String> general_attsKeyMapping = new HashMap<String, String>();

	List<Object> sequences = new ArrayList<Object>();
	HashMap<Object, Integer> seqsToIndex = new HashMap<Object, Integer>();
	
	
	List<String>  sources = new ArrayList<String>();
	HashMap<String, Integer> sourcesToIndex = new HashMap<String, Integer>();
	
	/**
	 * A fresh Object equals only itself, so the overall list cannot clash with any sequence key in
	 * collectionSet.
	 */
	private static final Object ALL_SEQS_KEY = new Object();

	HashMap<Object,FeaturesCollection> collectionSet = new HashMap<Object, AnnotationModel.FeaturesCollection>();
	
	public SequenceFeaturesModel() {
		// The inherited list already exists because the AnnotationModel constructor has run; the
		// standard infos are added in this order, so they come first in getAttributesInfo.
		collectionSet.put(ALL_SEQS_KEY,collection);
		
		AttributeInfo newAtt = new AttributeInfo("SeqName");
		attsInfos.put(newAtt.getName(), newAtt);
		
		newAtt = new AttributeInfo("Source");
		attsInfos.put(newAtt.getName(), newAtt);
		
		newAtt = new AttributeInfo("Feature");
		attsInfos.put(newAtt.getName(), newAtt);
		
		newAtt = new AttributeInfo("Start");
		attsInfos.put(newAtt.getName(), newAtt);
		
		newAtt = new AttributeInfo("End");
		attsInfos.put(newAtt.getName(), newAtt);
		
		newAtt = new AttributeInfo("Score");
		// Score and Phase, unlike the other standard columns, get a double-to-string converter
		// built with "." as their default handler.
		newAtt.setDefaultAttributeHandler(new DoubleToStringAttributeConverter("."));
		attsInfos.put(newAtt.getName(), newAtt);
	
		newAtt = new AttributeInfo("Strand");
		attsInfos.put(newAtt.getName(), newAtt);
		
		newAtt = new AttributeInfo("Phase");
		newAtt.setDefaultAttributeHandler(new DoubleToStringAttributeConverter("."));
		attsInfos.put(newAtt.getName(), newAtt);
	}
	
	@Override
	public void add(IAnnotatedFeature f) {
		if(f instanceof SequenceFeature){
			// Features are grouped under whatever getSequance returns, which may be an index from
			// addSequence or some other object.
			Object seqObject = ((SequenceFeature) f).getSequance();
			if(!collectionSet.containsKey(seqObject)){
				collectionSet.put(seqObject,new FeaturesCollection(this));
			}
			collectionSet.get(seqObject).add(f);
			super.add(f);
		}else
			throw new InvalidParameterException("Only SequenceFeature can be add to this Model");
	}
	
	/**
	 * @param seqIndex
	 * @return the sequence object stored at the given index, or the argument itself if it is not an index
	 */
	public Object getSequence(Object seqIndex){
		if(seqIndex instanceof Integer)
			return sequences.get((Integer)seqIndex);
		else
			return seqIndex;
	}
	
	public Object getType(Object type){
		return type;
	}
	
	public int addSequence(Object seqname){
		// A repeated name returns its first index: chr1 gives 0, chr2 gives 1, and chr1 again
		// gives 0.
		if(seqsToIndex.containsKey(seqname))
			return seqsToIndex.get(seqname);
		int newIndex = sequences.size();
		sequences.add(seqname);
		seqsToIndex.put(seqname,newIndex);
		return newIndex;
	}
	
	public int addSource(String source){
		if(sourcesToIndex.containsKey(source))
			return sourcesToIndex.get(source);
		int newIndex = sources.size();
		sources.add(source);
		sourcesToIndex.put(source,newIndex);
		return newIndex;
	}
	
	public Object getSource(Object source){
		if(source instanceof Integer)
			return sources.get((Integer)source);
		else
			return source;
	}

	@Override
	public List<IAnnotatedFeature> getFeatureCollection(String seqName) {
		// Name to sequence object to index, then the per-sequence list stored under that Integer;
		// an unknown name gives null.
		Object seqObject = getSequenceByName(seqName);
		Object seqIndex = seqsToIndex.get(seqObject);
		return collectionSet.get(seqIndex);
	}
	
	private Object getSequenceByName(String seqName){
		for (Object seq : sequences) {
			if(seq.toString().equals(seqName))
				return seq;
		}
		
		return null;
	}

	public boolean hasAnnotations(String seqName) {
		// Tries the name as a key first, then any key whose toString matches.
		Integer seqIndex = seqsToIndex.get(seqName);
		if(seqIndex == null)
		{
			for (Object seqKey : seqsToIndex.keySet()) {
				if(seqName.equals(seqKey.toString()))
				{
					seqIndex = seqsToIndex.get(seqKey);
					break;
				}
			}
		}
		return collectionSet.containsKey(seqIndex);
	}
	
	
	/**
	 * Lookups each subclass answers from the indexes it builds in add.
	 */
	public abstract SequenceFeature getFeatureById(String id);
	
	public abstract SequenceFeature getParent(IAnnotatedFeature feature);
	
	public abstract List<SequenceFeature> getChilds(IAnnotatedFeature feature);
	

}
