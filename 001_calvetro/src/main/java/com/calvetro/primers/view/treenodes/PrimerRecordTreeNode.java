/*
 * Represents a single oligo (forward primer, reverse primer or probe) as a leaf node. It turns the
 * oligo into a feature carrying position, strand, melting temperature, GC content, score and
 * self-complementarity values, built once and cached in annotation.
 */
package com.calvetro.primers.view.treenodes;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.Feature;
import com.calvetro.primers.view.IPrimerTreeViewerNode;

import org.primer3.libprimer3.OligoType;
import org.primer3.primer.PrimerRecord;

class PrimerRecordTreeNode extends PrimerTreeNode<PrimerRecord>
{
    public PrimerRecordTreeNode(PrimerRecord elem)
    {
        super(elem);
    }
    
    @Override
    public IPrimerTreeViewerNode[] getChildrens()
    {
        return this.childs;
    }
    
    @Override
    public Annotation toAnnotation()
    {
        if (this.annotation == null)
        {
            // The root's element must be the BasicPrimerFinder, so the parent chain must already
            // be set.
            BasicPrimerFinder finder = (BasicPrimerFinder) this.getTopParent().getElement();
            PrimerRecord rec = this.element;
            int start = 0;
            int end = 0;
            boolean isComplment = false;
            // With rec.start 10, included region start 100 and first base index 1, start becomes
            // 111.
            start = rec.start + rec.sa.getIncludedRegionStart() + finder.getGlobalP3Settings().getFirstBaseIndex();
            if (rec.rec_type == OligoType.OT_LEFT || rec.rec_type == OligoType.OT_INTL)
            {
                isComplment = false;
                end = start + rec.length;
            }
            // For a reverse primer the end is start minus length, so the span runs backwards on
            // the complement strand. A 20-base reverse primer at 111 ends at 91, while a 20-base
            // forward primer at 111 ends at 131.
            if (rec.rec_type == OligoType.OT_RIGHT)
            {
                end = start - rec.length;
                isComplment = true;
            }
            OligoType rec_type = rec.rec_type;
            OligoType type = OligoType.OT_INTL;
            // start,end for revseq of primer 5'f ........-0>........ (pos-l+1)
            // 5'r ........-0> pos: stop,start:stop-l
            Feature annotation = new Feature(finder.getInputSeqName(rec.sa.getSequenceName()), start, end, isComplment, false);
            annotation.addAttribute("ID", this.id);
            annotation.addAttribute("Name", this.displayName);
            annotation.addAttribute("Melting TM", String.format("%.2f", rec.temp));
            annotation.addAttribute("GC Content", String.format("%.2f", rec.gc_content));
            annotation.addAttribute("Score", String.format("%.2f", rec.quality));
            if (rec.rec_type == OligoType.OT_LEFT)
            {
                annotation.setFeatureType("forward_primer");
            }
            if (rec.rec_type == OligoType.OT_RIGHT)
            {
                annotation.setFeatureType("reverse_primer");
            }
            if (rec.rec_type == OligoType.OT_INTL)
            {
                annotation.setFeatureType("probe");
            }
 
            // The same self_any and self_end values are labelled as scores or as thermodynamic TH
            // values depending on the alignment mode. Hairpin TH is added only in thermodynamic
            // mode.
            if (!finder.getGlobalP3Settings().isThermodynamicOligoAlignment())
            {
                annotation.addAttribute("Self Score", String.format("%.2f", rec.self_any));
                annotation.addAttribute("Self END Score", String.format("%.2f", rec.self_end));
            }
            else
            {
                annotation.addAttribute("Self TH", String.format("%.2f", rec.self_any));
                annotation.addAttribute("Self END TH", String.format("%.2f", rec.self_end));
                annotation.addAttribute("Hairpin TH", String.format("%.2f", rec.hairpin_th));
            }
            annotation.addAttribute("End Stability", String.format("%.2f", rec.end_stability));

            if (rec.rec_type == OligoType.OT_RIGHT)
            {
                annotation.setComplement(true);
            }
            this.annotation = annotation;
        }
        return this.annotation;
    }

    @Override
    public boolean hasChildrens()
    {
        return false;
    }
}
