/*
 * Represents one GFF-style feature on a sequence. The standard columns (source, type, score,
 * strand and phase) are stored as entries in the inherited attribute map, while the sequence name
 * is read from the inherited description buffer. Getters return "." when a column is absent, and
 * getGFFAttributes yields the keys left once the standard column names are removed.
 */
package com.calvetro.primers;

import com.calvetro.javabiotoolkit.Annotation;

import java.util.Collection;
import java.util.Set;

public  class Feature extends Annotation {
    private static final long serialVersionUID = 8568988445026858317L;
    public static final String ATTRIBUTE_ID = "ID";
    public static final String ATTRIBUTE_NAME = "Name";
    
    
    /**
     * The eight standard column names that getGFFAttributes strips from the attribute keys.
     */
    String[] basicsAttKeys = {"SeqName","Source","Feature","Start","End","Score","Strand","Phase"};

    /**
     * Back-reference set by FeaturesModel.addFeature; it stays null until the feature is added to
     * a model.
     */
    FeaturesModel model = null;
    
    public void setFeatureModel( FeaturesModel model) {
        this.model = model;
    }
    
    public FeaturesModel getFeatureModel() {
        return this.model;
    }
    

    public Feature(String seqName, int start, int end, boolean isComplement,boolean proteinProduct) {
        super(seqName, start, end, isComplement,proteinProduct);
        attributes.put("SeqName", seqName);
        // The strand comes from the complement flag as "-" or "+"; FeaturesModel.createFeature
        // later overwrites it with the record's own strand column.
        if (isComplement)
            setStrand("-");
        else
            setStrand("+");
    }
    public String getSeqName() {
        return this.descriptionSB.toString();
    }

    /**
     * Replaces only the description buffer and leaves the SeqName attribute at its old value.
     * getAttribute("SeqName") reads through getSeqName, so it still sees the new name.
     */
    public void setSeqName(String seqName) {
        this.descriptionSB = new StringBuilder(seqName);
    }

    public String getSource() {
        if ( attributes.containsKey("Source")) {
            return (String)attributes.get("Source");
        }
        return ".";
    }
    public void setSource(String sourceValue) {
        attributes.put("Source", sourceValue);
    }
    public String getPhase() {
        if ( attributes.containsKey("Phase")) {
            return (String)attributes.get("Phase");
        }
        return ".";
    }
    public void setPhase(String phaseValue) {
        attributes.put("Phase", phaseValue);
    }
    public String getScore() {
        if ( attributes.containsKey("Score")) {
            return (String)attributes.get("Score");
        }
        return ".";
    }
    public void setScore(String scoreValue) {
        attributes.put("Score", scoreValue);
    }
    public String getStrand() {
        if ( attributes.containsKey("Strand")) {
            return (String)attributes.get("Strand");
        }
        return ".";
    }
    public void setStrand(String strandValue) {
        attributes.put("Strand", strandValue);
    }
    public String getFeatureType() {
        if ( attributes.containsKey("Feature")) {
            return (String)attributes.get("Feature");
        }
        return ".";
    }
    public void setFeatureType(String typeValue) {
        attributes.put("Feature", typeValue);
    }
    
    
    @Override
    public String getAttribute(String key) {
        // SeqName, Start and End are answered from the feature's own fields instead of the
        // attribute map, so stored attributes with those keys are ignored here.
        if ("SeqName".equals(key)) {
            return getSeqName();
        } else if ("Start".equals(key)) {
            return ""+humanReadableStart();
        } else if ("End".equals(key)) {
            return ""+humanReadableEnd();
        }
        return super.getAttribute(key);
    }
    
    
    public Collection<String> getGFFAttributes() {
        Set<String> listOfGFFKey = this.getAttributesKeys();
        for (String basicKey: this.basicsAttKeys) {
            listOfGFFKey.remove(basicKey);
        }
        return listOfGFFKey;    
    }
}
