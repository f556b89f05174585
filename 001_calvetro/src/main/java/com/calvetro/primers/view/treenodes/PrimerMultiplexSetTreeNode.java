/*
 * Expands one multiplex result set into one pair node per entry of its pairs map. Each child takes
 * its name and id from the map key plus this set's id, and the array is built once and cached.
 */
package com.calvetro.primers.view.treenodes;

import com.calvetro.primers.view.IPrimerTreeViewerNode;

import java.util.Map;

import org.primer3.primer.PrimerPair;
import org.primer3.search.multiplex.MultiplexSet;

class PrimerMultiplexSetTreeNode extends PrimerTreeNode<MultiplexSet>
{
    public PrimerMultiplexSetTreeNode(MultiplexSet elem)
    {
        super(elem);
    }
    
    @Override
    public IPrimerTreeViewerNode[] getChildrens()
    {
        if (this.childs == null)
        {
            if (this.element instanceof MultiplexSet)
            {
                MultiplexSet mSet = this.element;
                int i=0;
                // The array is sized by the target count and filled in the map's iteration order.
                // A set with id S0 and key K gives a child with display name PCR Product K S0 and
                // id K_S0.
                IPrimerTreeViewerNode[] nodes = new IPrimerTreeViewerNode[mSet.getNTargets()];
                for(Map.Entry<String, PrimerPair> tPair:mSet.getPairs().entrySet()){
                 IPrimerTreeViewerNode childNode = new PrimerPairTreeNode(tPair.getValue());
                 childNode.setDisplayName("PCR Product "+ tPair.getKey()+" "+this.id);
                 childNode.setParent(this);
                 childNode.setId(tPair.getKey()+"_"+ this.id);
                 nodes[i]=childNode;
                 i++;
                }
                this.childs = nodes;
            }
            return this.childs;
        }
        return this.childs;
    }
    
    @Override
    public boolean hasChildrens()
    {
        // A null or empty pairs map makes this set a leaf.
        if (this.element.getPairs() != null && this.element.getPairs().size() > 0)
        {
            return true;
        }
        return false;
    }
}
