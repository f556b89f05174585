/*
 * Builds features from tabular GFF-like records, groups them by sequence name and collects every
 * attribute key seen. createFeature turns one record into a Feature, and addFeature files it and
 * links it back to this model. getHeader then orders the columns: ID-like and name-like keys
 * first, then the fixed columns, then any other collected keys.
 */
package com.calvetro.primers;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.time.AnnotationSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeaturesModel {
    String modelName;
    HashMap<String,List<Annotation>> annotations = new HashMap<String,List<Annotation>>();
    Set<String> addtionalAttributes = new HashSet<String>();
    public FeaturesModel(String modelName) {
        this.modelName = modelName;
    }
    
    /**
     * Expects column 0 as sequence name, 2 as type, 3 as start, 4 as end and 6 as strand. A record
     * with fewer than seven fields throws IndexOutOfBoundsException, and non-numeric positions
     * throw NumberFormatException.
     */
    public static  Feature createFeature(List<String> record,List<String> modelHeader) {
        String seqName = record.get(0);
        int start  = Integer.parseInt(record.get(3));
        int end  = Integer.parseInt(record.get(4));
        boolean isComplement = record.get(6).equals("-");
        // The 1-based start becomes 0-based while end is kept, so a record with start 10 and end
        // 20 gives start 9 and end 20.
        Feature ann = new Feature(seqName, start-1, end,isComplement,false);
        for (int i=0;i<modelHeader.size();i++) {
            // Sequence name, start and end live in the feature's fields, so they are skipped here.
            // Every other header column, strand included, is stored under its header name.
            if ( i==0 || i==4 || i==3) continue;
            ann.addAttribute(modelHeader.get(i), record.get(i));
        }
        if (modelHeader.contains("Feature") ) {
            String featureType = record.get(2);
            // The type is read from column 2 whatever position Feature has in the header.
            if (featureType.equalsIgnoreCase("CDS")) {
                ann.setProteinProduct(true);
            }
        }
        return ann;
    }
    
    public void addFeature(Feature feature) {
        String seqName = feature.getSeqName();
        if (!annotations.containsKey(seqName)) {
            annotations.put(seqName, new ArrayList<Annotation>());
        }
        annotations.get(seqName).add(feature);
        addtionalAttributes.addAll(feature.getAttributesKeys());
        feature.setFeatureModel(this);
    }
    
    /**
     * Case-insensitive lookup that returns the key as spelled in the model, or an empty string
     * when nothing matches.
     */
    public String hasAttribute( String idAttribute) {
        for (String att: addtionalAttributes) {
            if (idAttribute.equalsIgnoreCase(att))
                return att;
        }
        return "";
    }

    public AnnotationSet getAnnotationSet() {
        return null;
    }

    public String[] getHeader() {
        ArrayList<String> titles = new ArrayList<String>();
        Set<String> reservedAttributes = new HashSet<String>();
        String attName = hasAttribute("id");
        if (!attName.isEmpty()) {
            titles.add(attName);
            reservedAttributes.add(attName);
        }
        attName = hasAttribute("name");
        if (!attName.isEmpty()) {
            titles.add(attName);
            reservedAttributes.add(attName);
        }
        titles.add("SeqName");
        titles.add("Source");
        titles.add("Feature");
        titles.add("Start");
        titles.add("End");
        titles.add("Strand");
        titles.add("Score");
        reservedAttributes.add("SeqName");
        reservedAttributes.add("Source");
        reservedAttributes.add("Feature");
        reservedAttributes.add("Start");
        reservedAttributes.add("End");
        reservedAttributes.add("Strand");
        reservedAttributes.add("Score");
        
        // Remaining keys, Phase included, follow in HashSet iteration order, which is not fixed.
        for (String attName2: addtionalAttributes) {
            if ( !reservedAttributes.contains(attName2))
                titles.add(attName2);
        }
        return titles.toArray(new String[titles.size()]);
    }
}
