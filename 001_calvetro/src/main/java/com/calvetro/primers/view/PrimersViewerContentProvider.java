/*
 * Maps an IPrimersProvider to tree nodes. getElements wraps each BasicPrimerFinder in a new
 * BasicSearchTreeNode, and children and parents are then read from the nodes themselves.
 * hasChildren decides which nodes show an expand arrow from the type of element they wrap. Any
 * input that is not a provider gives an empty tree.
 */
package com.calvetro.primers.view;

import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.IPrimersProvider;
import com.calvetro.primers.view.treenodes.BasicSearchTreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.primer3.primer.PrimerPair;
import org.primer3.search.multiplex.MultiplexSet;

public class PrimersViewerContentProvider implements ITreeContentProvider {


	IPrimersProvider provider;

	TreeViewer primersViewer;

	
	public PrimersViewerContentProvider(IPrimersProvider provider, TreeViewer primersViewer) {
		this.provider = provider;
		this.primersViewer = primersViewer;
	}
	
	public PrimersViewerContentProvider() {
		
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if(inputElement instanceof IPrimersProvider){
			provider = (IPrimersProvider) inputElement;
			// Fresh root nodes are built on every call. The display name gets " (in Progress)"
			// appended while the search is unfinished, but the id stays the plain name. For
			// example, an unfinished search "run1" shows "run1 (in Progress)" with id "run1".
			BasicPrimerFinder[] elements = ((IPrimersProvider)inputElement).getPrimerSearch();
		
		
			IPrimerTreeViewerNode[] nodes = new IPrimerTreeViewerNode[elements.length];
		
			int nodeIndex = 0;
		
			for(BasicPrimerFinder elem : elements){
				IPrimerTreeViewerNode node = new BasicSearchTreeNode(elem);
				node.setDisplayName(elem.getSearchName() + (elem.isFinished() ? "" : " (in Progress)"));
				node.setId(elem.getSearchName());
				
				nodes[nodeIndex] = node;
				nodeIndex++;
			}
		
		
			return nodes;
		}
		else
		{
			return new Object[0];
		}
	}

	@Override
	public Object[] getChildren(Object node) {
		
		if(node instanceof IPrimerTreeViewerNode)
		{
			return ((IPrimerTreeViewerNode)node).getChildrens();
		}
		// Objects that are not tree nodes have no children.
		return null;
	}

	@Override
	public Object getParent(Object node) {
		if (node instanceof IPrimerTreeViewerNode) {
			return ((IPrimerTreeViewerNode) node).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object node) {
		if (node instanceof IPrimerTreeViewerNode) {
			Object element = ((IPrimerTreeViewerNode) node).getElement();

			// A finder is expandable only once it has a result. MultiplexSet and PrimerPair nodes
			// always report children, even if their list is empty. PrimerRecord and every other
			// element are leaves.
			if (element instanceof IPrimersProvider) {
				provider = (IPrimersProvider) element;
				return (((IPrimersProvider) element).hasPrimersSet());
			} else if (element instanceof BasicPrimerFinder) {
				return ((BasicPrimerFinder) element).hasResult();
			} else if (element instanceof MultiplexSet) {
				return true;
			} else if (element instanceof PrimerPair) {
				return true;
			}

		}
		return false;
	}

}
