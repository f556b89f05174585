/*
 * Keeps a name-keyed registry of annotation sets and tracks which sequence and which set are
 * active. Observers are notified when either selection changes. getAnnotationSet resolves the
 * active source to its set and pushes the active sequence into it. adjustAnnotatinoOffset shifts
 * feature locations on an edited sequence across every set and collects overlapped exon, internal
 * or CDS features, which callers read through getNeedRevised.
 */
package com.calvetro.annotations.view;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.time.AnnotationSet;
import com.calvetro.time.IAnnotationSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.biojava.nbio.genome.parsers.gff.Location;

public class AnnotationManager extends Observable {

	private TimeSequence activeSeq = null;
	String activeSource = null;
	IAnnotationSet activaSet =null;
	
	/**
	 * Observers hear only of a real change: null to null or an equal sequence is ignored, while
	 * clearing a non-null selection to null still notifies.
	 */
	public void setActiveSequence(TimeSequence currentSelectedSequence) {
		TimeSequence currentActiveSeq= null;
		if (currentSelectedSequence!=null)
			currentActiveSeq=currentSelectedSequence;
		boolean toBeUpdated=true;
		if (currentActiveSeq==null && getActiveSeq()==null)
			toBeUpdated=false;
		if (currentActiveSeq!=null &&currentActiveSeq.equals(getActiveSeq()))
			toBeUpdated=false;
		if (toBeUpdated){
			setActiveSeq(currentActiveSeq);
			update();
		}
	}
	
	private void update(){
		setChanged();
        notifyObservers();
	}
	/**
	 * Same change test as setActiveSequence, applied to the source name.
	 */
	public void setAnnotationSource(String currentActiveSource) {
		boolean toBeUpdated=true;
		if (currentActiveSource==null && activeSource==null)
			toBeUpdated=false;
		if (currentActiveSource!=null&&currentActiveSource.equals(activeSource))
			toBeUpdated=false;
		if (toBeUpdated){
			activeSource = currentActiveSource;
			update();
		}
	}
	/**
	 * Sets the field directly and does not notify observers.
	 */
	public void setActiveSeq(TimeSequence activeSeq) {
		this.activeSeq = activeSeq;
	}

	public TimeSequence getActiveSeq() {
		return activeSeq;
	}

	public static final int ANNOTATIONS_SEQ=1;
	public static final int ANNOTATIONS_SOURCE=2;
	private HashMap<String, IAnnotationSet> annotationSets = new HashMap<>();
	/**
	 * A set whose name is already registered replaces the earlier one. The first set added becomes
	 * the active source if none exists, without any notification.
	 */
	public void addAnnotationSet(AnnotationSet annotationSet) {
		annotationSets.put(annotationSet.getAnnotationSetName(),annotationSet);
		if (activeSource ==null)
			activeSource = annotationSet.getAnnotationSetName();
	}

	public Set<String> getAnnotationSetsNames() {
		// Returns the map's live key view, so later additions and removals show through it.
		return annotationSets.keySet();
	}

	public boolean isSeqHasAnnotation(String seqName, String keySet) {
		if (annotationSets.containsKey(keySet) && 
				annotationSets.get(keySet).hasAnnotations(seqName))
			return true;
		return false;
	}

	public IAnnotationSet getAnnotationSet() {
		if (this.activeSource != null){
			// The looked-up set is cached in activaSet so removeAnnotationSet can recognise it.
			// The result is null when the active source names no registered set.
			activaSet = annotationSets.get(activeSource);
			if (activaSet != null)
				activaSet.setActiveSequnce(getActiveSeq());
			return  activaSet;
		}
		return null;
	}

	public IAnnotationSet getAnnotationSet(String annotationSetName) {
		return annotationSets.get(annotationSetName);
	}

	public void removeAnnotationSet() {
		// Removes whatever the active source currently resolves to. Nothing is removed when no
		// source is active.
		removeAnnotationSet(this.getAnnotationSet());
			
	}
	public void removeAnnotationSet(IAnnotationSet annotationSet) {
		if (annotationSet!=null){
			annotationSets.remove(annotationSet.getAnnotationSetName());
			// Active state is reset when the removed set is the active source or the one last
			// fetched through getAnnotationSet().
			if (annotationSet == activaSet || (activeSource != null
					&& activeSource.equals(annotationSet.getAnnotationSetName()))){
				activaSet=null;
				activeSource=null;
				activeSeq=null;
			}
		}
	}
	
	/**
	 * Features are added across calls, and getNeedRevised hands out this same set.
	 */
	HashSet<IAnnotatedFeature> needRevising = new HashSet<>();

	public void adjustAnnotatinoOffset(TimeSequence timeSequence, int position, int length) {
		for (IAnnotationSet annotainoSet : annotationSets.values()){
			List<IAnnotatedFeature> featuresColl = annotainoSet.getModel().getFeatureCollection(
					timeSequence.getSequenceName());
			// A set with no features on this sequence has nothing to shift.
			if (featuresColl == null)
				continue;
			for ( IAnnotatedFeature feature : featuresColl){
				if (feature instanceof SequenceFeature){
					try {
						// The attributes are unboxed as Integer; any other type throws and is
						// caught below.
						int start = (int) feature.getAttribute("Start");
						int end = (int) feature.getAttribute("End");
						Location featureLoc=Location.fromBio(start,end,'.');
						// position is 0-based, feature locations are 1-based; a deletion has a negative length
						boolean overlap = featureLoc.overlaps(Location.fromBio(position+1, position+Math.abs(length)+1,'.'));
						if (overlap){
							String featureType=feature.getAttribute("Feature").toString();
							if (featureType != null && ( 
									featureType.equalsIgnoreCase("exon") || 
									featureType.equalsIgnoreCase("internal") 
									|| featureType.equalsIgnoreCase("CDS") )){
								needRevising.add(feature);
							}
						}
					} catch (Exception e) {
						// A failed attribute read only prints the trace; the location shift below
						// still runs for that feature.
						e.printStackTrace();
					}
					((SequenceFeature) feature).shiftLocation(position+1,length);
				}
			}
		}
	}

	public HashSet<IAnnotatedFeature> getNeedRevised() {
		return needRevising;
	}
}
