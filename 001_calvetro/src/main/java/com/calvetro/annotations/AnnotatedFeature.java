/*
 * Stores named attribute values in insertion order and keeps an optional annotation model told of
 * every attribute name it holds. setAttribute registers the name with the model before storing the
 * value. setAnnotationModel registers the names already stored, so attributes set before a model
 * was attached are still recorded. Null values are never stored, so hasAttribute is true only for
 * names with a non-null value.
 */
package com.calvetro.annotations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnnotatedFeature implements IAnnotatedFeature {

	protected IAnnotationModel annotationModel;
	/**
	 * Insertion order is kept, so getAttributeKeys lists names in the order they were first set.
	 */
	private Map<String, Object> attributeHashMap = new LinkedHashMap<String, Object>();

	@Override
	public Object getAttribute(String name) {
		return attributeHashMap.get(name);
	}

	@Override
	public boolean hasAttribute(String name) {
		if (attributeHashMap.get(name) != null) {
			return true;
		}
		return false;
	}

	@Override
	public Object setAttribute(String name, Object value) {
		if (annotationModel == null) {
			if (value != null) {
				return attributeHashMap.put(name, value);
			}
		} else {
			// With a model attached, the name is registered even when the value is null and
			// nothing is stored.
			annotationModel.getOrCreateAttributeInfo(name);
			if (value != null) {
				return attributeHashMap.put(name, value);
			}
		}
		// A null value leaves any earlier entry under that name in place and returns null rather
		// than the old value.
		return value;
	}

	@Override
	public void setAnnotationModel(IAnnotationModel annotationModel) {
		this.annotationModel = annotationModel;
		if (attributeHashMap.size() > 0) {
			Set<String> keys = attributeHashMap.keySet();
			for (String key : keys) {
				annotationModel.getOrCreateAttributeInfo(key);
			}
		}
	}

	@Override
	public List<String> getAttributeKeys() {
		return new ArrayList<String>(attributeHashMap.keySet());
	}

}
