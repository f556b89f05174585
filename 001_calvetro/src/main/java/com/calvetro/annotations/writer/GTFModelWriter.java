package com.calvetro.annotations.writer;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.IAnnotationModel;
import com.calvetro.annotations.model.GTFModel;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Class to write an annotation model in to a GTF file
 *
 */
public class GTFModelWriter extends AnnotationModelWriter
{

	public GTFModelWriter(File saveToFile, IAnnotationModel model) {
		super(saveToFile, model);
	}

	/**
	 * Formats attributes as key "value" pairs joined by ";"; values are neither encoded nor
	 * escaped, so embedded quotes pass through.
	 */
	@Override
	protected String getAttStr(IAnnotatedFeature feature) {
		List<String> keys = feature.getAttributeKeys();
		String attValues = "";
		for (int i=0; i<keys.size(); i++){
			String attKey = keys.get(i);
			// ID and Parent of a GTF set were added by AnnotationGTFParser for the model, not read.
			if (!gffBasics.contains(attKey) && !(model instanceof GTFModel && (attKey.equals("ID") || attKey.equals("Parent")))){
				Object valueObj = feature.getAttribute(attKey);
				if (valueObj!=null){
					if (valueObj instanceof Collection){
						// A key read several times (tag "a"; tag "b";) is written back once per value.
						String listValue="";
						for (Object listObj : (Collection<?>)valueObj){
							listValue+=attSep+attKey+" \""+listObj+"\"";
						}
						if (!listValue.isEmpty())
							attValues+=listValue.substring(1);
					}else{
						attValues+=attKey+" \""+valueObj.toString()+"\"";
					}
					// The separator follows list position, so a skipped last key can leave a
					// trailing ";".
					if (i < keys.size()-1)
						attValues+=attSep;
				}
			}
		}
		return attValues;
	}
}
