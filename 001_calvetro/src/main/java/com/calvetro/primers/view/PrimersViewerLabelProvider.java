/*
 * Gives each tree node its label and icon. The text is the node's display name, and objects that
 * are not nodes show "+". The icon depends on the wrapped element's type; primer records choose
 * theirs by oligo type, and unmatched types get no icon. The listener methods do nothing, and
 * isLabelProperty always returns false, so labels change only when the viewer is refreshed or
 * given new input.
 */
package com.calvetro.primers.view;

import com.calvetro.commons.SharedImages;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.IPrimersProvider;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.primer3.libprimer3.OligoType;
import org.primer3.primer.PrimerPair;
import org.primer3.primer.PrimerRecord;
import org.primer3.search.multiplex.MultiplexSet;

public class PrimersViewerLabelProvider implements ILabelProvider {

	IPrimersProvider provider;
	
	
	public PrimersViewerLabelProvider(IPrimersProvider provider) {
		this.provider = provider;
	}
	
	public PrimersViewerLabelProvider() {
		
	}
	@Override
	public void addListener(ILabelProviderListener listener) {
		
	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		
		// Returning false means no property update ever triggers a relabel; labels change only on
		// a refresh or a new input.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		
	}

	@Override
	public Image getImage(Object node) {
		
		if(node instanceof IPrimerTreeViewerNode)
		{
			Object element = ((IPrimerTreeViewerNode)node).getElement();
		
			if(element instanceof IPrimersProvider)
			{
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
			}
			else if(element instanceof BasicPrimerFinder)
			{
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
			}
			else if(element instanceof PrimerPair)
			{
				// Pairs and multiplex sets use the application's own shared images, while searches
				// and providers share the workbench element icon.
				return SharedImages.ALIGNMENT;
			}
			else if(element instanceof MultiplexSet)
			{
				return SharedImages.CODE;
			}
			else if(element instanceof PrimerRecord)
			{
				// Left primers get the forward arrow, right primers the back arrow and internal
				// oligos the synced icon. Any other oligo type falls through to null, which means
				// no icon.
				if(((PrimerRecord)element).rec_type == OligoType.OT_LEFT)
				{
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_FORWARD);
				}
				else if(((PrimerRecord)element).rec_type == OligoType.OT_RIGHT)
				{
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_BACK);
				}
				else if(((PrimerRecord)element).rec_type == OligoType.OT_INTL)
				{
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ELCL_SYNCED);
				}
			}
		}
		return null;
	}

	@Override
	public String getText(Object node) {
		
		if(node instanceof IPrimerTreeViewerNode)
		{
			return ((IPrimerTreeViewerNode)node).getDisplayName();
		}

		// Placeholder text for any object that is not an IPrimerTreeViewerNode.
		return "+";
	}

}
