/*
 * GFF variant of the annotation writer: it supplies only the ninth column, written as key=value
 * pairs joined by ";", skipping the eight fixed columns and null values.
 */
package com.calvetro.annotations.writer;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.IAnnotationModel;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Class to write an annotation model in to a GFF file
 *
 */
public class GFFModelWriter extends AnnotationModelWriter
{

	public GFFModelWriter(File saveToFile, IAnnotationModel model) {
		super(saveToFile, model);
	}

	@Override
	protected String getAttStr(IAnnotatedFeature feature) {
		List<String> keys = feature.getAttributeKeys();
		String attValues = "";
		for (int i=0; i<keys.size(); i++){
			String attKey = keys.get(i);
			if (!gffBasics.contains(attKey)){
				Object valueObj = feature.getAttribute(attKey);
				if (valueObj!=null){
					if (valueObj instanceof Collection){
						String listValue="";
						for (Object listObj : (Collection<?>)valueObj){
							// Each element is URL-encoded with spaces as %20 and prefixed by a
							// comma, e.g. [a b, c] gives ",a%20b,c" before the first character is
							// cut.
							listValue+=","+encode(listObj.toString());
						}
						// Strips the leading comma; an empty collection leaves the value empty.
						if (!listValue.isEmpty())
							listValue = listValue.substring(1);
						attValues+=attKey+"="+listValue;
					}else{
						attValues+=attKey+"="+encode(valueObj.toString());
					}
					if (i < keys.size()-1)
						attValues+=attSep;
				}
			}
		}
		return attValues;
	}

}
