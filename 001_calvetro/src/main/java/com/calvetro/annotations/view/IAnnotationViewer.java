/*
 * Declares the annotation viewer's surface: its table, shell, current model and column names,
 * checking rows by color, for all rows or for given features, mapping a filter name to a column
 * index, and adding color filters.
 */
package com.calvetro.annotations.view;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.IAnnotationModel;
import com.calvetro.annotations.selection.IColorFilter;

import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;

public interface IAnnotationViewer {

	AnnotationTable getAnnotationTable();

	Shell getShell();

	void checkByColor(RGB color, boolean checked);

	String[] getColumnNames();

	void checkAllRows(boolean b);

	int getColumnIndexForName(String colorFilterName);

	IAnnotationModel getCurrentModel();

	void checkAllRows(List<IAnnotatedFeature> visibleFeatures, boolean b);

	void addColorFilter(IColorFilter colorFilter);
	
}
