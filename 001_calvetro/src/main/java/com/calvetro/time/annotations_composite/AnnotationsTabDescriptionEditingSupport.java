/*
 * Lets the user edit an annotation's description in place with a text editor over the table. The
 * string is written back onto the Annotation, and the refresh makes labels and description sorting
 * see the new text.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class AnnotationsTabDescriptionEditingSupport extends EditingSupport {
	 
    private final TableViewer viewer;
 
    public AnnotationsTabDescriptionEditingSupport(TableViewer viewer) {
        super(viewer);
        this.viewer = viewer;
    }
 
    @Override
    protected CellEditor getCellEditor(Object element) {
        // A fresh TextCellEditor is created on the table for each edit, rather than one editor
        // being reused.
        return new TextCellEditor(viewer.getTable());
    }
 
    @Override
    protected boolean canEdit(Object element) {
        return true;
    }
 
    @Override
    protected Object getValue(Object element) {
        return ((Annotation)element).getDescription();
    }
 
    @Override
    protected void setValue(Object element, Object value) {
        ((Annotation)element).setDescription((String)value);
        viewer.refresh();
    }
}
