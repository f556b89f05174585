/*
 * Makes the check column editable: a checkbox cell editor toggles the Annotation's checked flag,
 * then the viewer refreshes so the label provider redraws the matching checkbox image.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class AnnotationsTabCheckEditingSupport extends EditingSupport {
	 
    private final TableViewer viewer;
 
    public AnnotationsTabCheckEditingSupport(TableViewer viewer) {
        super(viewer);
        this.viewer = viewer;
    }
 
    @Override
    protected CellEditor getCellEditor(Object element) {
        // A new editor with no parent control is made for each edit; CheckboxCellEditor shows no
        // widget and just flips the value.
        return new CheckboxCellEditor(null, SWT.CHECK);
    }
 
    @Override
    protected boolean canEdit(Object element) {
        return true;
    }
 
    @Override
    protected Object getValue(Object element) {
        return ((Annotation)element).isChecked();
    }
 
    @Override
    protected void setValue(Object element, Object value) {
        ((Annotation)element).setChecked((Boolean)value);
        viewer.refresh();
    }
}
