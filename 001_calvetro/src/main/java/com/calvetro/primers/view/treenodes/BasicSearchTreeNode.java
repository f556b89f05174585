/*
 * Supplies the top-level children for a primer search. A singleplex search yields one pair node
 * per best pair in its return value, and a multiplex search yields one set node per result set.
 * Children are cached in childs only once the search reports finished.
 */
package com.calvetro.primers.view.treenodes;

import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.MultiplexPrimerSearch;
import com.calvetro.primers.SingleplexPrimerSearch;
import com.calvetro.primers.view.IPrimerTreeViewerNode;

import org.primer3.search.multiplex.MultiplexSet;

public class BasicSearchTreeNode extends PrimerTreeNode<BasicPrimerFinder>
{
    public BasicSearchTreeNode(BasicPrimerFinder elem)
    {
        super(elem);
    }
    
    @Override
    public IPrimerTreeViewerNode[] getChildrens()

    {
        if (this.childs == null)
        {
            // An unfinished singleplex search falls through and returns null, so a later call
            // tries again.
            if (this.element instanceof SingleplexPrimerSearch)
            {
                SingleplexPrimerSearch singleplexPrimerSearch = (SingleplexPrimerSearch) this.element;
                if(singleplexPrimerSearch.isFinished()){
                    IPrimerTreeViewerNode[] nodes = populateChildFromRetVal(singleplexPrimerSearch.getRetValue()); 
                    this.childs = nodes;
                    return nodes;
                }
            }
            if(this.element instanceof MultiplexPrimerSearch)
            {
                MultiplexPrimerSearch multiplexPrimerSearch = (MultiplexPrimerSearch) this.element;
                int i=0;
                // While the search is still running this array is rebuilt on each call, so sets
                // added since the last call appear. Set ids run S0, S1 and so on, in the order the
                // result sets are iterated.
                IPrimerTreeViewerNode[] nodes = new IPrimerTreeViewerNode[multiplexPrimerSearch.getResultSets().size()];
                for(MultiplexSet set: multiplexPrimerSearch.getResultSets()){
                 IPrimerTreeViewerNode childNode = new PrimerMultiplexSetTreeNode(set);
                 childNode.setDisplayName("Multiplex Set " + i);
                 childNode.setParent(this);
                 childNode.setId("S"+i);
                 nodes[i]=childNode;
                 i++;
                }
                if(!multiplexPrimerSearch.isFinished())return nodes;
                this.childs = nodes;
            }
        }
        return this.childs;
    }
    
    @Override
    public boolean hasChildrens()
    {
        // Whether this node shows an expander depends only on the finder having a result, not on
        // whether children were built.
        return this.element.hasResult();

    }
}
