/*
 * Shows one sequence feature with its ancestors, siblings and descendants in a five-column tree.
 * When built with new start and end values, it also moves that feature, plus any ancestor or
 * matching CDS sharing one of its old edges. consturcteTree gathers the rows to show in
 * onlyToInclude and the CDS features under the top ancestor in cdsFeatures. It then calls
 * initChangeCoordinate before building any row, so the rows already show the new coordinates. Each
 * moved feature's previous coordinates go into oldData, which feeds the Note column and lets
 * cancel restore them.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.view.AnnotationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Dialog showing the feature tree around a selected sequence feature, with the
 * coordinate changes applied to it and to its related features.
 */
public class EditAnnotationCoordinateeDialog extends TitleAreaDialog {

	
	
boolean withEdit = false;
AnnotationManager annaotationManager;
/**
 * newStart and newEnd matter only when withEdit is true; topParent is the highest ancestor reached
 * from targetFeature.
 */
SequenceFeature targetFeature, topParent; int newStart, newEnd;
public EditAnnotationCoordinateeDialog(Shell parentShell)
{
	super(parentShell);
	setShellStyle(getShellStyle() | SWT.RESIZE);
}

public EditAnnotationCoordinateeDialog(Shell parentShell, AnnotationManager annaotationManager, SequenceFeature targetFeature)
{
	this(parentShell);
	this.annaotationManager = annaotationManager;
	this.targetFeature = targetFeature;
}

public EditAnnotationCoordinateeDialog(Shell parentShell, AnnotationManager annaotationManager, SequenceFeature targetFeature, int start, int end)
{
	this(parentShell, annaotationManager, targetFeature);
	this.newStart = start;
	this.newEnd  = end;
	
	// Only this constructor turns editing on; the other constructors show the tree without
	// changing any coordinates.
	withEdit = true;
}


@Override
protected Control createDialogArea(Composite parent) {
	setMessage("View revise selected sequence feature for coordinate change");
	setTitle("Edit Sequence Features");

	Composite area = (Composite) super.createDialogArea(parent);
	Composite container = new Composite(area, SWT.NONE);
	container.setLayout(new FillLayout());
	GridData gd = new GridData(GridData.FILL_BOTH);
	container.setLayoutData(gd);
	createGeneModelComposite(container);
	return area;
}

       
private void createGeneModelComposite(Composite container) {
	final Tree tree = new Tree(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	tree.setHeaderVisible(true);
	createTreeColumns(tree);
	consturcteTree(tree);
	// Redraw is suspended while every root item is expanded recursively, so the tree repaints once
	// at the end.
	tree.setRedraw(false);
	for(TreeItem item : tree.getItems()) {
		expandAll(item);
	}
	tree.setRedraw(true);
	
	
}

private void expandAll(TreeItem item) {
	TreeItem[] items = item.getItems();
	item.setExpanded(true);
	for(TreeItem subItem : items) {
		expandAll(subItem);
	}
	
}

/**
 * onlyToInclude lists every feature allowed to appear as a row; cdsFeatures lists CDS features
 * that appear only beneath an exon with identical coordinates.
 */
HashSet<SequenceFeature> cdsFeatures = new HashSet<SequenceFeature>(); HashSet<SequenceFeature> onlyToInclude = new HashSet<SequenceFeature>();
private void consturcteTree(Tree tree) {
	// Both sets are cleared so that a rebuilt area starts afresh; getTopParent needs onlyToInclude
	// to be empty to add the target's siblings.
	cdsFeatures.clear(); onlyToInclude.clear();
	
	topParent = getTopParent (targetFeature);
	
	getAllChilds(targetFeature);
	populateCDSChilds(topParent);
	
	// Runs before any TreeItem exists, so getFeatureClms reads the edited coordinates and getNote
	// finds the oldData entries.
	initChangeCoordinate(targetFeature);
	
	TreeItem item = new TreeItem(tree, SWT.NONE);
	String[] itemClms = getFeatureClms(topParent);
	item.setText(itemClms);
	item.setExpanded(true);
	  
	if(topParent.getChilds()!=null)
	for(SequenceFeature child : topParent.getChilds())
	{
		// CDS children are skipped here and attached under their matching exon by createSubItem
		// instead.
		if(!cdsFeatures.contains(child))
			createSubItem(item, child);
	}

}

private void getAllChilds(SequenceFeature feature) {
	

	// Adds the feature and then, depth first, every descendant, CDS features included.
	onlyToInclude.add(feature);
	
	 
	if(feature.getChilds()!=null)
	for(SequenceFeature child : feature.getChilds())
	{
		getAllChilds(child);
	} 
	
	
}

private SequenceFeature getCDS(SequenceFeature exon) {
	// The Start and End attributes are cast to int, so they must hold Integer values. The method
	// returns the first CDS whose coordinates equal the exon's exactly.
	int start = (int) exon .getAttribute("Start"), end = (int) exon .getAttribute("End");
	for(SequenceFeature cds: cdsFeatures)
	{
		int cdsStart = (int) cds.getAttribute("Start"), cdsEnd= (int) cds.getAttribute("End");
		if(cdsStart == start &&  cdsEnd == end)
			return cds; 
	} 
	return null;
}

private void createSubItem(TreeItem item, SequenceFeature child) {


			// A feature outside onlyToInclude is dropped together with its whole subtree.
			if(onlyToInclude.contains(child)) {
				TreeItem subItem = new TreeItem(item, SWT.NONE);
				String[] itemClms = getFeatureClms(child );
				subItem.setText(itemClms);
				
				if(child.getChilds()!=null)
					for(SequenceFeature subChild : child.getChilds())
					{ 
						if(!cdsFeatures.contains(subChild))
						createSubItem(subItem, subChild); 
					} 
				
				 // After its regular children, an exon gets the CDS with identical coordinates as
				 // an extra child row.
				 if(isExon(child)) {
					SequenceFeature cds = this.getCDS(child);
					 if(cds!=null)
						this.createSubItem(subItem, cds);
				}
				
			}
}

boolean isExon(SequenceFeature feature) {
	
	// Types are compared ignoring case, and "internal" also counts as an exon.
	String featureType = feature.getAttribute("Feature").toString();
	
	if(featureType!=null && (featureType.equalsIgnoreCase("exon")||featureType.equalsIgnoreCase("internal"))) 
		return true;
	
	return false;
}

boolean isCDS(SequenceFeature feature) {
	
	String featureType = feature.getAttribute("Feature").toString();
	
	if(featureType!=null && (featureType.equalsIgnoreCase("cds"))) 
		return true;
	
	return false;
}


boolean isGene(SequenceFeature feature) {
	
	String featureType = feature.getAttribute("Feature").toString();
	
	if(featureType!=null && (featureType.equalsIgnoreCase("gene")||featureType.equalsIgnoreCase("orf"))) 
		return true;
	
	return false;
}

boolean isTranscript(SequenceFeature feature) {
	
	String featureType = feature.getAttribute("Feature").toString();
	
	if(featureType!=null && (featureType.equalsIgnoreCase("transcript")||featureType.equalsIgnoreCase("mrna"))) 
		return true;
	
	return false;
}

/**
 * Descends only through children that are not CDS, so the children of a CDS are never examined.
 */
private void populateCDSChilds(SequenceFeature feature) {
	
	if(feature.getChilds()!=null)
		for(SequenceFeature child : feature.getChilds())
		{
			String childType = child.getAttribute("Feature").toString();
			if(childType!=null && (childType.equalsIgnoreCase("cds"))) 
				cdsFeatures.add(child);
			else
				populateCDSChilds(child);
		}
}

private String[] getFeatureClms(SequenceFeature feature) {
	
	// Column order matches createTreeColumns: id, type, start, end, note.
	String[] clmsTxt = new String[5];
	clmsTxt[0] = getFeatureID(feature);
	clmsTxt[1] = feature.getAttribute("Feature").toString();
	clmsTxt[2] = feature.getAttribute("Start").toString();
	clmsTxt[3] = feature.getAttribute("End").toString();
	clmsTxt[4] = getNote(feature); 
	
	
	return clmsTxt;
}

private String getFeatureID(SequenceFeature feature) {
	 Object id = feature.getAttribute("ID"); 
	
		if (id == null) {
			
			String featureType = feature.getAttribute("Feature").toString();
			
			if ("gene".equalsIgnoreCase ( featureType)) {
				id = feature.getAttribute("gene_id"); 
			}
			
			// Only the exact lower-case type "transcript" falls back to transcript_id; when no id
			// is found the result is an empty string.
			if ("transcript".equals(featureType)) {
				id = feature.getAttribute("transcript_id");
			}
		}
		if ( id != null)
			return id.toString();
	
	return "";
}

private String getNote(SequenceFeature feature) {
	String note =  "";
	if ( oldData.containsKey(feature)) { 
		Integer [] coor = oldData.get(feature);
		// E.g. a transcript moved from 100–500 shows "changed from [100:500]".
		note =  "changed from [" +coor[0] +":"+coor[1]+"]";
	}
	return note;
}

/**
 * Maps each feature moved by the edit to its previous {start, end}; it is read by getNote and by
 * cancelPressed.
 */
HashMap<SequenceFeature, Integer[]> oldData = new HashMap<SequenceFeature, Integer[]>();

int oldStart, oldEnd;
private SequenceFeature getTopParent(SequenceFeature feature) {
	
	SequenceFeature featureToReturn = feature;
	SequenceFeature parnet  =feature.getParent();
	if(parnet!=null) {
		// Only on the first step, while onlyToInclude is still empty, are the parent's children
		// (the target and its siblings) added; higher levels add just the ancestor.
		if(onlyToInclude.size() == 0 && parnet.getChilds()!=null)
			for(SequenceFeature child : parnet.getChilds()) {
				onlyToInclude.add(child);
			}
		onlyToInclude.add(parnet);
		
		featureToReturn =  getTopParent(parnet);
	}
	
	
	return featureToReturn;
}

private void initChangeCoordinate(SequenceFeature feature) {
	
	// Without an edit nothing moves and oldData stays empty, so no notes appear and cancel
	// restores nothing.
	if( !withEdit)return;
	
	boolean adjustCDS = false;
	
	if( withEdit && feature == targetFeature) {
		//initialise old data first-  which will then be passed to the lower level
		oldData.put(feature, new Integer[] {feature.getStart(), feature.getEnd()});
		
		// These must be set before recursing upward, because setCoordinate on each ancestor
		// compares against them.
		oldStart =  feature.getStart() ;
		oldEnd =  feature.getEnd() ;
		if(isExon(targetFeature))
			adjustCDS  = true;
	}
	
	
	SequenceFeature parnet  =feature.getParent();
	if(parnet!=null) {
		// The recursion reaches the top ancestor first, so setCoordinate runs from the root down
		// to the parent before the target itself is handled.
		initChangeCoordinate(parnet);
	}
	
	if(adjustCDS) {
		
		// The CDS lookup happens before the target receives newStart and newEnd below, so it
		// matches against the exon's old coordinates.
		SequenceFeature cds = getCDS(targetFeature);
		if(cds!=null)
			setCoordinate(cds);
	}
	else
		setCoordinate(feature);
	
	if( withEdit && feature == targetFeature) { 
		
		// The target always takes both new values; for an exon, the CDS was adjusted above instead
		// of the exon going through setCoordinate.
		feature.setStart(newStart);
		feature.setEnd(newEnd);
		

	} 
	
}

void setCoordinate(SequenceFeature feature) {
	int featureOldStart = feature.getStart() ;
	int featureOldEnd =  feature.getEnd();
	boolean didChanged = false;
	// Each edge moves on its own. If target exon 100–200 is edited to 120–200, a transcript at
	// 100–500 becomes 120–500 and is recorded, while a gene at 50–500 matches neither edge and is
	// left unrecorded.
	if( oldStart == featureOldStart ) {   // detect exon and cds edge change
		feature.setStart(newStart);
		didChanged = true;
		
		
	}
	if(oldEnd == featureOldEnd) {
		feature.setEnd(newEnd);
		didChanged = true;
	}
	
	if(didChanged)
		oldData .put(feature, new Integer[] {featureOldStart, featureOldEnd});
}

String  clm1Name = "Name",  clm2Name = "Type", clm3Name = "Start", clm4Name ="End", clm5Name = "Note";
private void createTreeColumns(Tree tree) {
	TreeColumn column = new TreeColumn(tree, SWT.LEFT);
	column.setText( clm1Name);
	column.setWidth(200);
	column = new TreeColumn(tree, SWT.CENTER);
	column.setText(clm2Name);
	column.setWidth(100);
	column = new TreeColumn(tree, SWT.CENTER);
	column.setText(clm3Name);
	column.setWidth(100);
	column = new TreeColumn(tree, SWT.CENTER);
	column.setText(clm4Name);
	column.setWidth(100);
	column = new TreeColumn(tree, SWT.CENTER);
	column.setText(clm5Name);
	column.setWidth(200);
	}

@Override
protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
      true);
    createButton(parent, IDialogConstants.CANCEL_ID,
      IDialogConstants.CANCEL_LABEL, false);
  }

@Override
protected Point getInitialSize() {
    return new Point(800, 600);
  }

/**
 * The new coordinates are applied while the dialog is built; Cancel puts the old ones back.
 */
@Override
protected void cancelPressed() {
    for (SequenceFeature feature : oldData.keySet()) {
      // Every feature changed in initChangeCoordinate, the target included, has an entry here, so
      // restoring all entries undoes the whole edit.
      feature.setStart(oldData.get(feature)[0]);
      feature.setEnd(oldData.get(feature)[1]);
    }
    super.cancelPressed();
  }

/**
 * Closing the window puts the old coordinates back, as Cancel does.
 */
@Override
protected void handleShellCloseEvent() {
    cancelPressed();
  }

}
