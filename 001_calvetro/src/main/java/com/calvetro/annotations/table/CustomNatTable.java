/*
 * Runs NatTable commands through its own doCommand. For a copy-to-clipboard command, the base
 * table copies first, and then the clipboard text is rewritten so that cells holding exactly null
 * show a dot. Every other command goes straight to the base table on the calling thread.
 * paintControl hands painting to the base class and moves it onto the display thread with syncExec
 * when called from another thread. Eight icon images are loaded once and drawn in turn, one per
 * paint, while layout is deferred and a snapshot image exists.
 */
package com.calvetro.annotations.table;

import com.calvetro.commons.SharedImages;
import com.calvetro.dbeditor.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.copy.command.CopyDataToClipboardCommand;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.command.GroupByColumnIndexCommand;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.command.UngroupByColumnIndexCommand;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.sort.command.SortColumnCommand;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class CustomNatTable extends NatTable {

	static ImageDescriptor[] imgDescList = {
            Activator.getImageDescriptor("icons/1@2x.png"), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/2@2x.png"), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/3@2x.png"), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/4@2x.png"), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/5@2x.png"), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/6@2x.png"), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/7@2x.png"), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/8@2x.png") //$NON-NLS-1$
    };
	
	/**
	 * The images are created once, when the class loads, and all table instances share them.
	 * cutImage indexes into this array.
	 */
	static Image imgList[] = {
            Activator.getImageDescriptor("icons/1@2x.png").createImage(), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/2@2x.png").createImage(), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/3@2x.png").createImage(), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/4@2x.png").createImage(), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/5@2x.png").createImage(), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/6@2x.png").createImage(), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/7@2x.png").createImage(), //$NON-NLS-1$
            Activator.getImageDescriptor("icons/8@2x.png").createImage() //$NON-NLS-1$
	};
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	/**
	 * b goes to NatTable's autoconfigure parameter, which decides whether the default
	 * configuration is added.
	 */
	public CustomNatTable(Composite tableParent, CompositeLayer compositeGridLayer, boolean b) {
		super(tableParent,compositeGridLayer,b);
	}
	
	
	/**
	 * Runs one command through the base NatTable doCommand, skipping this class's override, and
	 * stores the outcome in res. Any exception is printed and leaves res false.
	 */
	class nRun implements Runnable{
		
		ILayerCommand command;
		boolean res;


		@Override
		public void run() {
			Thread thread = Thread.currentThread();
			System.out.println("sub sleep");
			try {
				res = CustomNatTable.super.doCommand(command);
			} catch(SWTException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("sub UP");
		}
	};
	
	@Override
	public void paintControl(PaintEvent event) {
		// This path needs both a deferred layout and a snapshot. It draws the snapshot at the
		// origin and the current icon at the centre of the client area, then advances cutImage.
		// For example, with eight images, 7 wraps back to 0.
		if( getLayoutDeferred() && staticImage != null ) {
			Rectangle natRect = getClientArea();
			event.gc.drawImage(staticImage, 0, 0);
			event.gc.drawImage(imgList[cutImage], natRect.width/2, natRect.height/2);
			cutImage = (cutImage+1) % imgList.length;
			return;
		}
		// Base painting has to run on the display thread. From any other thread, syncExec blocks
		// until the paint has run there.
		if(getDisplay().getThread().equals(Thread.currentThread())) {
			super.paintControl(event);
		} else {
			getDisplay().syncExec( ()-> {
				System.out.println("painting" + Thread.currentThread());
				super.paintControl(event);	
			});
		}
	}

	/**
	 * Snapshot of the table drawn under the icon while layout is deferred. While it is null,
	 * paintControl always paints normally.
	 */
	Image staticImage = null;
	/**
	 * Index of the next icon to draw. The modulo in paintControl keeps it within 0 to 7.
	 */
	int cutImage = 0;
	@Override
	public boolean doCommand(ILayerCommand command) {
		Object o = this;
		
		try {
			IProgressService service = PlatformUI.getWorkbench().getProgressService();
			ImageDescriptor newImage = SharedImages.ARROWLEFT_DESC;
			service.registerIconForFamily(newImage, o);
			service.registerIconForFamily(newImage,o);
		} catch(Exception e) {
			
		}
		
		System.out.println("doCommand "+command+" "+Thread.currentThread()+" "+System.currentTimeMillis() );
		boolean doParrallel=command instanceof SortColumnCommand
				|| command instanceof GroupByColumnIndexCommand
				|| command instanceof UngroupByColumnIndexCommand ;
		doParrallel = false;
		if(doParrallel && getDisplay().getThread().equals(Thread.currentThread())) {
			if(staticImage == null) {
				Point sz = getSize();
				GC gc = new GC(this);
				staticImage = new Image(getDisplay(), sz.x, sz.y);
				gc.copyArea(staticImage, 0,0);
				gc.dispose();
			}

			IWorkbenchSiteProgressService s = ((IWorkbenchSiteProgressService) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite().getAdapter(IWorkbenchSiteProgressService.class));
			nRun update = new nRun();
			update.command = command;
			this.setLayoutDeferred(true);
			s.schedule(new Job("Sorting in Progress") {
				{
					setPriority(Job.LONG);
				}
				@Override
				public boolean belongsTo(Object family) {
					if (family == o) {
						return true;
					}
					return false;
				}
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						monitor.beginTask("Opertation in Progress", IProgressMonitor.UNKNOWN);
						Future<?> submit = scheduler.submit(update);
						while(!submit.isDone()) {
							if(monitor.isCanceled())
								submit.cancel(true);
							try { Thread.sleep(1000); } catch(Exception e) { e.printStackTrace();}
						}
						staticImage = null;
						getDisplay().asyncExec(()->{
							CustomNatTable.this.setLayoutDeferred(false);
							if(monitor.isCanceled()) 
								try {
									s.busyCursorWhile((mon)->{
										mon.beginTask("Restoring Table", IProgressMonitor.UNKNOWN);
										CustomNatTable.this.refresh(true);
										mon.done();
									});
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							else 
								CustomNatTable.this.refresh(false);
						});
					} catch(Exception e) {
						
					}finally {
						monitor.done();
					}
					return Status.OK_STATUS;
				}	
			},0,true);
			return update.res;
		} else {
			// Copy is the only command handled specially here. The base table puts the selection
			// on the clipboard, and the text is then read back, rewritten and written again.
			if ( command instanceof CopyDataToClipboardCommand) {
				boolean retValue = super.doCommand(command);
				// The new Clipboard must be disposed on every path, so both the early return and
				// the finally below dispose it.
				Clipboard clipboard = new Clipboard(Display.getDefault());
				TextTransfer textTransfer = TextTransfer.getInstance();
				Object dataCopy = clipboard.getContents(textTransfer);
				// If the clipboard holds no text, the base result is returned without touching
				// anything.
				if (dataCopy == null) {
					clipboard.dispose();
					return retValue;
				}
				dataCopy = processCopyContent(dataCopy);
				try {
					clipboard.setContents(new Object[] { dataCopy.toString() },
							new Transfer[] { textTransfer });
				} finally {
					clipboard.dispose();
				}
				// The return value is always the base table's result; the clipboard rewrite never
				// changes it.
				return retValue;
			}else
				return super.doCommand(command);
		} 
	}

	/**
	 * The value is cast to String, so callers must pass clipboard text. (?m) makes ^ and $ match
	 * at every line, so the first and last cells of each row are covered too. For example,
	 * "a\tnull\nnull" becomes "a\t.\n.".
	 */
	private Object processCopyContent(Object dataCopy) {
		String data = (String)dataCopy;
		// Every cell whose whole text is "null" becomes "."; "null" inside longer cell text is
		// kept.
		return data.replaceAll("(?m)(?<=^|\t)null(?=\t|$)", ".");
	}

}
