/*
 * Declares a model that keeps attribute metadata by name and holds a feature list that can be
 * filtered by type.
 */
package com.calvetro.annotations;

import com.calvetro.annotations.attributes.AttributeInfo;

import java.util.Collection;
import java.util.List;

public interface IAnnotationModel {

	public AttributeInfo getOrCreateAttributeInfo(String key);

	public Collection<AttributeInfo> getAttributesInfo();

	public Object getValue(String name, Object defaultValue);

	public List<IAnnotatedFeature> getFeatureCollection();

	public List<IAnnotatedFeature> getFeatureCollection(String type);

	public void add(IAnnotatedFeature feature);

}
