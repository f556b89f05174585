/*
 * Base class for every node of the primer results tree. It holds the wrapped element, parent link,
 * display name, id, and lazily filled child and annotation caches. Parents set each child's
 * parent, name and id right after constructing it, and getTopParent follows those links to the
 * search at the root.
 */
package com.calvetro.primers.view.treenodes;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primers.view.IPrimerTreeViewerNode;

import org.primer3.libprimer3.P3RetVal;
import org.primer3.primer.PrimerPair;

public abstract class PrimerTreeNode<T> implements IPrimerTreeViewerNode
{
    protected T element;
    protected IPrimerTreeViewerNode parent;
    protected String displayName;
    /**
     * This stays null until a subclass's getChildrens fills it; a non-null value means the
     * children were built.
     */
    protected IPrimerTreeViewerNode[] childs = null;
    protected Annotation annotation = null;
    protected String id = "";
    
    public PrimerTreeNode(T elem)
    {
        this.element = elem;
    }
    
    public IPrimerTreeViewerNode getTopParent()
    {
        // The node with no parent is the root, and the recursion climbs one link per call.
        if (this.parent == null)
        {
            return this;
        }
        return this.parent.getTopParent();
    }
    
    public void setElement(Object elem)
    {
        // The cast to the erased T is unchecked, so a wrong type is not rejected here but only
        // where the element is later used as T.
        this.element = (T) elem;
    }
    
    public void setDisplayName(String name)
    {
        this.displayName = name;
    }
    
    public T getElement()
    {
        return this.element;
    }
    
    public String getDisplayName()
    {
        return this.displayName;
    }
    
    public void setParent(IPrimerTreeViewerNode node)
    {
        this.parent = node;
    }
    
    public IPrimerTreeViewerNode getParent()
    {
        return this.parent;
    }
    
    public abstract IPrimerTreeViewerNode[] getChildrens();
    
    protected IPrimerTreeViewerNode[] populateChildFromRetVal(P3RetVal retValue)
    {
        // One pair node is made per best pair, named PCR Product 0, 1 and so on, with ids 0, 1 and
        // so on. An empty pairs list yields an empty array.
        IPrimerTreeViewerNode[] nodes = new IPrimerTreeViewerNode[retValue.best_pairs.pairs.size()];
        for (int i = 0; i < retValue.best_pairs.pairs.size(); i++)
        {
            PrimerPair pair = retValue.best_pairs.pairs.get(i);
            IPrimerTreeViewerNode childNode = new PrimerPairTreeNode(pair);
            childNode.setParent(this);
            childNode.setDisplayName("PCR Product " + i);
            childNode.setId("" + i);
            nodes[i] = childNode;
        }
        return nodes;
    }


    @Override
    public Annotation toAnnotation()
    {
        return this.annotation;
    }
    
    @Override
    public void setId(String id)
    {
        this.id = id;
    }
    
    @Override
    public String getId()
    {
        return this.id;
    }

    public abstract boolean hasChildrens();
}
