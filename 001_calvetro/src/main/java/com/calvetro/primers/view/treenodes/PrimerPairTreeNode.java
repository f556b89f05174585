/*
 * Represents one primer pair. Its children are the forward primer, the internal probe when the
 * pair has one, and the reverse primer, built once and cached. toAnnotation climbs to the root
 * search to read global settings and the sequence name, then builds and caches a PCR_product
 * feature.
 */
package com.calvetro.primers.view.treenodes;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.Feature;
import com.calvetro.primers.SingleplexPrimerSearch;
import com.calvetro.primers.view.IPrimerTreeViewerNode;

import org.primer3.primer.PrimerPair;

class PrimerPairTreeNode extends PrimerTreeNode<PrimerPair>
{
    public PrimerPairTreeNode(PrimerPair elem)
    {
        super(elem);
    }
    
    @Override
    public IPrimerTreeViewerNode[] getChildrens()
    {
        if (this.childs == null)
        {
            if (this.element instanceof PrimerPair)
            {
                PrimerPair pair = this.element;
                // The internal oligo, when present, sits between the other two, so the child order
                // stays forward, probe, reverse.
                int numOfChilds = 2;
                if(pair.intl != null){
                    numOfChilds = 3;
                }
                IPrimerTreeViewerNode[] cs = new IPrimerTreeViewerNode[numOfChilds];
                // LEFT PRIMER
                int index = 0;
                cs[index] = new PrimerRecordTreeNode(pair.left);
                cs[index].setParent(this);
                cs[index].setDisplayName("Forward Primer ("+new String(pair.left.getOligoSeq())+") ");
                cs[index].setId("forward_"+this.id);
                index++;
                // INTL PRIMER
                if(pair.intl != null){
                    cs[index] = new PrimerRecordTreeNode(pair.intl);
                    cs[index].setParent(this);
                    cs[index].setDisplayName("Probe ("+new String(pair.intl.getOligoSeq())+") ");
                    cs[index].setId("probe_"+this.id);
                    index++;
                }
                // Right         
                cs[index] = new PrimerRecordTreeNode(pair.right);
                cs[index].setElement(pair.right);
                cs[index].setParent(this);
                cs[index].setDisplayName("Reverse Primer ("+new String(pair.right.getOligoRevSeq())+") ");
                cs[index].setId("reverse_"+this.id);
                
                this.childs = cs;
                return this.childs;
            }
        }
        return this.childs;
    }
    
    @Override
    public boolean hasChildrens()
    {
        // This is true unconditionally, since every pair gets at least its forward and reverse
        // children.
        return true;
    }
    
    @Override
    public Annotation toAnnotation()
    {
        if (this.annotation == null)
        {
            if (this.element instanceof PrimerPair)
            {
                PrimerPair pair = this.element;
                // This cast holds only if the node was linked under a search root through its
                // parents' getChildrens.
                BasicPrimerFinder finder = (BasicPrimerFinder) this.getTopParent().getElement();
                String searchSeqID = "";
                // A singleplex search names the product after the search; any other finder uses
                // the name of the sequence the left primer belongs to.
                if (finder instanceof SingleplexPrimerSearch)
                {
                    searchSeqID = finder.getSearchName();
                }
                else
                {
                    searchSeqID = pair.left.sa.getSequenceName();
                }
                // Primer starts are relative, so the included region start and first base index
                // are added. For example, left.start 10 and right.start 209 with both offsets 0
                // give a feature from 10 to 210, since the end is passed one past the reverse
                // position.
                int productStart = pair.left.start + pair.left.sa.getIncludedRegionStart() + finder.getGlobalP3Settings().getFirstBaseIndex();
                int productEnd = pair.right.start + pair.left.sa.getIncludedRegionStart() + finder.getGlobalP3Settings().getFirstBaseIndex();
                String productname = this.displayName;
                Feature product = new Feature(finder.getInputSeqName(searchSeqID), productStart, (productEnd + 1), false, false);
                product.addAttribute("ID", productname.replace(" ", "_"));
                product.addAttribute("Name", productname);
                if (this.getParent() instanceof PrimerMultiplexSetTreeNode)
                {
                    product.addAttribute("Multiplex Set", this.getParent().getId());
                }
                product.addAttribute("Score", String.format("%.2f", pair.pair_quality));
                product.addAttribute("Melting TM", String.format("%.2f", pair.product_tm));
                product.setFeatureType("PCR_product");
                // The lower primer Tm is weighted 0.3 and the product Tm 0.7, minus 14.9. Primer
                // Tms of 60 and 62 with a product Tm of 85 give 18 + 59.5 - 14.9 = 62.6.
                product.addAttribute("Annealing TM", String.format("%.2f", Double.min(pair.left.temp, pair.right.temp) * .30 + 0.70 * pair.product_tm - 14.9));
                this.annotation = product;
            }
        }
        return this.annotation;
    }
}
