/*
 * Contract for a primer tree node that wraps an element with a display name and id, links to its
 * parent, children and top parent, and converts to an Annotation.
 */
package com.calvetro.primers.view;

import com.calvetro.javabiotoolkit.Annotation;

public interface IPrimerTreeViewerNode {

	public void setElement(Object element);

	public Object getElement();

	public void setDisplayName(String displayName);

	public String getDisplayName();

	public void setParent(IPrimerTreeViewerNode parent);

	public IPrimerTreeViewerNode getParent();

	public IPrimerTreeViewerNode[] getChildrens();

	public Annotation toAnnotation();

	public IPrimerTreeViewerNode getTopParent();

	public String getId();

	public void setId(String id);

	public boolean hasChildrens();

}
