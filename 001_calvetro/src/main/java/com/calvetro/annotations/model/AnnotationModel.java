/*
 * Holds annotated features in one list and keeps an AttributeInfo per attribute name, in the order
 * the names were registered. Adding a feature attaches it to this model, appends it, and feeds its
 * value for each registered attribute into that attribute's info. Raw values become display values
 * through the handler that each AttributeInfo picks for the value.
 */
package com.calvetro.annotations.model;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.IAnnotationModel;
import com.calvetro.annotations.attributes.AttributeConverter;
import com.calvetro.annotations.attributes.AttributeHandler;
import com.calvetro.annotations.attributes.AttributeInfo;
import com.calvetro.annotations.attributes.StringAttributeHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnnotationModel implements IAnnotationModel{


	protected class FeaturesCollection extends ArrayList<IAnnotatedFeature>{

		private static final long serialVersionUID = -4976435625912994928L;
		
		private IAnnotationModel model;
		
		public FeaturesCollection(IAnnotationModel featureModel) {
			super();
			model = featureModel;
		}

		@Override
		public boolean add(IAnnotatedFeature e) {
			return super.add(e);
		}
		
	}
	
	protected FeaturesCollection collection;

	
	/**
	 * LinkedHashMap, so getAttributesInfo returns infos in registration order.
	 */
	protected Map<String,AttributeInfo> attsInfos = new LinkedHashMap<String,AttributeInfo>();
	
	protected AttributeHandler<?> defaultHandler = new StringAttributeHandler();
	
	
	public AnnotationModel() {
		collection = new  FeaturesCollection(this); 
	}
	
	@Override
	public AttributeInfo getOrCreateAttributeInfo(String key) {
		if(attsInfos.containsKey(key))
			return attsInfos.get(key);
		
		// An info created here sees only features added after this call, because
		// updateAttributesInfo runs only from add.
		AttributeInfo newAttInfo = new AttributeInfo(key);
		
		attsInfos.put(key,newAttInfo);
		
		
	    return newAttInfo;
	}

	@Override
	public Collection<AttributeInfo> getAttributesInfo(){
		return attsInfos.values();
	}

	@Override
	public Object getValue(String key, Object value){
		if(attsInfos.containsKey(key))
		{
			try {
				@SuppressWarnings("unchecked")
				AttributeConverter<Object,?> attcov = (AttributeConverter<Object, ?>) attsInfos.get(key).getHandler(value);
				if(attcov != null)
					value = attcov.getValue(value);
			} catch (Exception e) {
				e.printStackTrace();
			}	

		}
		return value;
	}


	// 1 for numeric attributes, 0 otherwise
	public int detectDataType(String columnName) {
		AttributeInfo info = attsInfos.get(columnName);
		if(info !=null && info.isNumeric())
			return 1;
		return 0;
	}

	@Override
	public List<IAnnotatedFeature> getFeatureCollection() {
		return collection;
	}

	@Override
	public List<IAnnotatedFeature> getFeatureCollection(String seqName) {
		// The sequence name is ignored here and the full list is returned.
		return collection;
	}

	@Override
	public void add(IAnnotatedFeature f) {
		// The model is attached before storing; then each registered attribute gets this feature's
		// value for its name, which is null when the feature lacks it.
		f.setAnnotationModel(this);
		collection.add(f);
		updateAttributesInfo(f);
	}
	
	private void updateAttributesInfo(IAnnotatedFeature f) {
		for (AttributeInfo info : attsInfos.values()) {
			info.updateInfo(f.getAttribute(info.getName()));
		}
		
	}

	
	@Override
	protected void finalize() throws Throwable {
		if(collection != null)
			collection.clear();
		super.finalize();
	}
	
}
