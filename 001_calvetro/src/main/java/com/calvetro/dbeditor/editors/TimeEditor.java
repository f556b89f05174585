/*
 * Eclipse editor part that hosts a TimeMainComposite for the sequences of a TimeEditorInput, saves
 * them, exports annotations to FASTA, GFF or CSV through file dialogs and background jobs, and
 * keeps annotation offsets in step with sequence edits. Saving runs doSave, then startSaving, then
 * editorInput.saveToFile, with widget reads and the clearing of the dirty flag moved to the
 * display thread through syncExec. Each insertion or deletion is queued on one
 * AnnotationUpdateTask that runs on a single-thread scheduler, shifts annotations while holding
 * the annotationManager lock, and refreshes the annotation view once the queue is empty. The
 * status line manager and its items are static and shared by all open editors of this class.
 * createPartControl must run before the save, sort and status methods, since they use
 * timeComposite and the status items it sets up.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.view.AnnotationManager;
import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.IAnnotatedProvider;
import com.calvetro.annotations.view.dialog.EditAnnotationCoordinateeDialog;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.primers.Feature;
import com.calvetro.time.AnnotationSet;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.file_dialogs.FileDialogFactory;
import com.calvetro.time.jobs.FeaturesExportCSVJob;
import com.calvetro.time.jobs.FeaturesExportFastaJob;
import com.calvetro.time.jobs.FeaturesExportGFFJob;
import com.calvetro.time.menutoolbar.file.FileSaveAsAction;
import com.calvetro.utils.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.handlers.SaveAllHandler;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class TimeEditor extends EditorPart implements IAnnotatedProvider
{
	/**
	 * Passed to TimeMainComposite.editAnnotationCoordinate, which reports the new start and end of
	 * the edited annotation through finishEdits.
	 */
	public interface ICallBack
	{
		void finishEdits(int start, int end);
	}

	/**
	 * getOpened passes this id to WorkspaceUtils.getEditorReference to find this editor's open
	 * instances.
	 */
	public static final String ID = "com.calvetro.gydbpro.editors.TimeEditor";

	private TimeMainComposite timeComposite;
	/**
	 * Set in init from getEditorInput(); used by saving, sorting and getSequences.
	 */
	TimeEditorInput editorInput;

	public enum SortBy
	{
		SequenceName, SequenceLength
	};

	public enum SortDirection
	{
		Descending, Ascending
	};

	public enum SortType
	{
		Aplha, AlphaNumeric, Natural
	};

	/**
	 * Part names longer than this are cut: a 50-character name becomes its first 37 characters
	 * plus "...", 40 characters in all.
	 */
	public static int MAX_STR_LEN_TITLE = 40;

	/**
	 * Save.
	 */
	@Override
	public void doSave(IProgressMonitor progressMonitor)
	{
		// On the UI thread the save is scheduled as a job and waited for. From any other thread (a
		// progress runnable) it runs at once on that thread.
		if (timeComposite.getDisplay().getThread().equals(Thread.currentThread()))
		{
			// The progress service comes from whichever part is active at the moment of the call.
			final IWorkbenchSiteProgressService siteService = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().getActivePart().getSite()
					.getAdapter(IWorkbenchSiteProgressService.class);
			Job saving = new Job("Saving")
			{
				{
					setPriority(LONG);
				}

				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					startSaving(monitor);
					return Status.OK_STATUS;
				}
			};
			// Scheduled with no delay; true asks the service for a half-busy cursor while the job
			// runs.
			siteService.schedule(saving, 0/* now */, true);
			// The workbench takes the editor as saved once doSave returns (Save All then asks
			// for the editors still dirty), so the job is joined while the UI runs its events.
			try
			{
				siteService.busyCursorWhile(monitor -> saving.join());
			} catch (InvocationTargetException | InterruptedException e)
			{
				// If the wait is interrupted, doSave returns while the job may still be writing.
				e.printStackTrace();
			}
		} else
			startSaving(progressMonitor);
	}

	/**
	 * Writes the whole input, then marks the editor clean on the UI thread. With a sequence tab
	 * selected, fatal writer errors are wrapped in InvocationTargetException and shown in an
	 * error dialog.
	 */
	protected void startSaving(IProgressMonitor progressMonitor)
	{
		try
		{
			// Read once, before either branch; it is used only in the status message.
			File filePath = editorInput.getSequenceFile();

			// Single-element arrays let the syncExec lambda pass results back, because captured
			// locals must be effectively final.
			final Boolean[] saveAll = { true };
			final TimeSequence[] sequences = new TimeSequence[1];
			// Widgets may only be read on the display thread. If the selected tab is a sequence
			// view, the whole input is saved with that sequence.
			timeComposite.getDisplay().syncExec(() ->
			{
				if (timeComposite.getSelectedTabControl() instanceof BioSequenceSashForm)
				{
					saveAll[0] = false;
					sequences[0] = ((BioSequenceSashForm) timeComposite.getSelectedTabControl()).getTimeSequence();
				}
			});

			if (!saveAll[0])
			{
				try
				{
					editorInput.saveToFile(sequences[0], progressMonitor);
					// Reached only when saveToFile returned without an exception.
					sequences[0].removeRenameEvent();
					timeComposite.getDisplay().syncExec(() ->
					{
						try
						{
							timeComposite.updateMultipleFastaFile();
							timeComposite.setStatusMessage("Sequence saved to " + filePath.getPath());
							// Clearing the dirty flag fires PROP_DIRTY, so this runs inside the
							// display-thread block.
							setAsModified(false);
						} catch (FastaReaderNotParsedException e)
						{
							e.printStackTrace();
						}
					});

					// In this branch the monitor is marked done only when the write succeeded.
					progressMonitor.done();
				} catch (FastaWriterIllegalWrapException e)
				{
					// Fatal writer and reader errors are wrapped and rethrown to the outer catch,
					// which opens the error dialog.
					throw new InvocationTargetException(e);
				} catch (FastaReaderNotParsedException e)
				{
					throw new InvocationTargetException(e);
				} catch (FileNotFoundException e)
				{
					// If the target file cannot be opened, the user is offered Save As instead of
					// an error dialog. This runs in the "Saving" job, so the dialog is opened on
					// the display thread.
					timeComposite.getDisplay().syncExec(() -> new FileSaveAsAction(this).run());
				} catch (IOException e)
				{
					throw new InvocationTargetException(e);
				} catch (FastaWriterMultipleSequenceException e)
				{
					throw new InvocationTargetException(e);
				} catch (SequenceTooLongException e)
				{
					// These failures are only printed: no dialog is shown, and the editor stays
					// dirty because setAsModified(false) is not reached.
					e.printStackTrace();
				} catch (InvalidSequenceCharacterException e)
				{
					e.printStackTrace();
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			} else
			{
				try
				{
					editorInput.saveToFile(progressMonitor);
					// The editor may have been closed while the job was writing, so the widgets
					// are touched only if the composite still exists.
					if (!timeComposite.isDisposed())
					{
						timeComposite.getDisplay().syncExec(() ->
						{

							try
							{
								timeComposite.updateMultipleFastaFile();
								timeComposite.setStatusMessage("Sequence saved to " + filePath.getPath());
								setAsModified(false);
							} catch (FastaReaderNotParsedException e)
							{
								e.printStackTrace();
							}

						});
					}
				} catch (OperationCanceledException | IllegalArgumentException | IOException
						| FastaWriterIllegalWrapException | FastaReaderNotParsedException
						| FastaWriterMultipleSequenceException | SequenceTooLongException
						| InvalidSequenceCharacterException | InterruptedException e)
				{
					e.printStackTrace();
					// A cancelled save is only printed; every other failure also gets an error
					// dialog, unless the composite has been disposed.
					if (!(e instanceof OperationCanceledException) && !timeComposite.isDisposed())
						timeComposite.getDisplay().syncExec(() -> MessageDialog
								.openError(timeComposite.getShell(), "Error: " + e, e.getMessage()));
				}

				// In the save-all branch the monitor is marked done after success and after
				// failure alike.
				progressMonitor.done();
			}
		} catch (InvocationTargetException e)
		{

			Throwable cause = e.getCause();
			// A duplicate sequence gets its own message. Every other failure shows the cause in
			// the title. This runs in the "Saving" job, so the dialog is opened on the display
			// thread.
			timeComposite.getDisplay().syncExec(() ->
			{
				// The cause is captured before the lambda runs, so the dialog can test its type on
				// the display thread.
				if (cause instanceof FastaWriterMultipleSequenceException)
				{
					MessageDialog.openError(timeComposite.getShell(), "Error: Multiple instances of the sequence",
							cause.getMessage());
				} else
				{
					MessageDialog.openError(timeComposite.getShell(), "Error: " + e.getCause(),
							e.getMessage() + "\n" + e.getCause().getStackTrace());
				}
			});
			e.printStackTrace();
		}
	}

	@Override
	public void doSaveAs()
	{
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		setSite(site);
		setInput(input);
		// The cast fails with ClassCastException when the input is not a TimeEditorInput.
		editorInput = (TimeEditorInput) getEditorInput();
		if (input.getName().length() > MAX_STR_LEN_TITLE)
		{
			setPartName(input.getName().substring(0, MAX_STR_LEN_TITLE - 3) + "...");
		} else
			setPartName(input.getName());
	}

	@Override
	public boolean isDirty()
	{
		// Backed by the modified field, which setAsModified sets and reports to the workbench.
		return modified;
	}

	boolean modified = false;

	public void setAsModified()
	{
		setAsModified(true);
	}

	public void setAsModified(boolean isModified)
	{
		modified = isModified;
		// The property change tells the workbench to update the dirty marker in the tab and the
		// state of the Save actions.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	@Override
	public boolean isSaveAsAllowed()
	{
		// The workbench's Save As stays disabled; this editor runs FileSaveAsAction itself from
		// the Save All key and from a failed save.
		return false;
	}

	@Override
	public void createPartControl(Composite parent)
	{
		// The composite must exist before openMultipleFastaFile, which loads the sequences into
		// it.
		timeComposite = new TimeMainComposite(parent, this);
		timeComposite.createTimeMainComposite();

		try
		{
			openMultipleFastaFile();
		} catch (FastaReaderNotParsedException e)
		{
			e.printStackTrace();
		}

		addPartListener();
		// The status line manager, and the two items below, are static and shared by every open
		// TimeEditor. Once the last editor is closed its status line is gone, and the next editor
		// gets a new one.
		getEditorSite().getActionBarContributor();

		// A different manager means the previous shared status line is gone, so its items are
		// dropped and are created again below.
		if (statusLine != getEditorSite().getActionBars().getStatusLineManager())
		{
			statusLine = getEditorSite().getActionBars().getStatusLineManager();
			TimeEditor.lockedStatus = null;
		}

		// The Locked and position items are added to the shared status line only once, by the
		// first editor that gets it. Later editors reuse them.
		if (TimeEditor.lockedStatus == null)
		{
			TimeEditor.lockedStatus = new StatusLineContributionItem("1");
			TimeEditor.seqPosition = new StatusLineContributionItem("2");

			statusLine.add(TimeEditor.lockedStatus);
			statusLine.add(TimeEditor.seqPosition);

		}
		// Each new editor starts by showing Locked, even when it reuses the shared items.
		TimeEditor.lockedStatus.setText("Locked");

		statusLine.update(true);

		// The editor's own key listeners (TimeMainComposite) serve these keys. While the editor is
		// active the workbench's commands bound to the same keys are left unhandled, so the keys
		// reach the listeners.
		IHandlerService handlerService = getSite().getService(IHandlerService.class);
		for (String commandId : new String[] { "org.eclipse.ui.edit.cut", "org.eclipse.ui.edit.copy", "org.eclipse.ui.edit.paste",
				"org.eclipse.ui.file.close", "org.eclipse.ui.newWizard", "org.eclipse.ui.window.maximizePart" })
			handlerService.activateHandler(commandId, new AbstractHandler()
			{
				@Override
				public Object execute(ExecutionEvent event)
				{
					// Never called, because isHandled returns false and the command is left
					// unhandled.
					return null;
				}

				@Override
				public boolean isHandled()
				{
					return false;
				}
			});
		// Save All keeps its menu item; its key (Ctrl+Shift+S) saves the selected sequence to
		// another FASTA file, as the editor's key listener does.
		handlerService.activateHandler("org.eclipse.ui.file.saveAll", new SaveAllHandler()
		{
			@Override
			public Object execute(ExecutionEvent event) throws ExecutionException
			{
				// Only a key press opens Save As; a menu or toolbar trigger falls through to the
				// normal Save All.
				if (event.getTrigger() instanceof Event && ((Event) event.getTrigger()).type == SWT.KeyDown)
				{
					new FileSaveAsAction(TimeEditor.this).run();
					return null;
				}
				return super.execute(event);
			}
		});
	}

	@Override
	public void setFocus()
	{
		// Refreshes the shared status line so it shows the items of the editor gaining focus.
		statusLine.update(true);

	}

	private void addPartListener()
	{

		IPartService partService = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getService(IPartService.class);
		// Every callback of this listener is empty.
		partService.addPartListener(new IPartListener2()
		{

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef)
			{
			}

			@Override
			public void partActivated(IWorkbenchPartReference partRef)
			{
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef)
			{
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef)
			{
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef)
			{
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef)
			{
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef)
			{
			}

			@Override
			public void partVisible(IWorkbenchPartReference partRef)
			{
			}
		});

	}

	public TimeMainComposite getTimeComposite()
	{
		return timeComposite;
	}

	public static TimeEditor getActive()
	{
		return null;
	}

	public static List<TimeEditor> getOpened()
	{
		ArrayList<TimeEditor> currentOpened = new ArrayList<TimeEditor>();
		// getPart(false) does not create parts that have not been restored yet; it returns null
		// for them, and the instanceof test skips them.
		for (IEditorReference ref : WorkspaceUtils.getEditorReference(ID))
		{
			IWorkbenchPart part = ref.getPart(false);
			if (part instanceof TimeEditor)
			{
				currentOpened.add((TimeEditor) part);
			}
		}
		return currentOpened;
	}

	public void selectAnnotation(Annotation selectedAnnotation)
	{

		selectAnnotation(selectedAnnotation, true);

	}

	public void selectAnnotation(Annotation selectedAnnotation, boolean forceView)
	{
		timeComposite.selectAnnotation(selectedAnnotation, forceView);
	}

	public void maskAnnotation(Annotation selectedAnnotation)
	{
		timeComposite.maskAnnotation(selectedAnnotation);
	}

	public void exportFasta(Collection<Annotation> allAnnotation)
	{
		// With a null prefix, the default file name gets "exported_" and the written file is not
		// opened in an editor.
		exportFasta(allAnnotation, null, false);
	}

	/**
	 * The default file name is the prefix, or "exported_" when it is null or empty, followed by
	 * the input file's base name. Without a sequence file, the base name is "exported_Seqs".
	 * With openInEditor the written file is then opened in a sequence editor.
	 */
	public void exportFasta(Collection<Annotation> allAnnotation, String namePrefix, boolean openInEditor)
	{

		String filePathFilter = "";
		String defaultName = "exported_Seqs";
		TimeEditorInput editorInput = (TimeEditorInput) getEditorInput();
		if (editorInput.getSequenceFile() != null)
		{
			// The dialog filter is the input file's full path, while exportCSV uses its parent
			// directory.
			filePathFilter = editorInput.getSequenceFile().getPath();
			defaultName = editorInput.getSequenceFile().getName();
			defaultName = FilenameUtils.getBasename(defaultName);
		}
		if (namePrefix == null || namePrefix.isEmpty())
		{
			namePrefix = "exported_";
		}
		defaultName = namePrefix + defaultName;

		FileDialog exportFastaDialog = FileDialogFactory.getNucleicAcidFastaFileDialog(this.getSite().getShell(),
				SWT.SAVE, filePathFilter, defaultName);
		String fileName = exportFastaDialog.open();
		// A cancelled dialog returns null, and an empty name is ignored too, so no job is
		// scheduled in either case.
		if (fileName != null && !fileName.equals(""))
		{
			// The export itself runs in the background job; this method returns once the job is
			// scheduled.
			FeaturesExportFastaJob exportJob = new FeaturesExportFastaJob(this, allAnnotation, fileName, openInEditor);
			exportJob.schedule();
		}
	}

	public void exportGFF(Collection<Annotation> allAnnotation)
	{
		exportGFF(allAnnotation, null);
	}

	/**
	 * Same naming rules as exportFasta; without a sequence file the default is "exported_" plus
	 * "exported_Features".
	 */
	public void exportGFF(Collection<Annotation> allAnnotation, String namePrefix)
	{

		String filePathFilter = "";
		String defaultName = "exported_Features";
		TimeEditorInput editorInput = (TimeEditorInput) getEditorInput();
		if (editorInput.getSequenceFile() != null)
		{
			filePathFilter = editorInput.getSequenceFile().getPath();
			defaultName = editorInput.getSequenceFile().getName();
			defaultName = FilenameUtils.getBasename(defaultName);
		}
		if (namePrefix == null || namePrefix.isEmpty())
		{
			namePrefix = "exported_";
		}
		defaultName = namePrefix + defaultName;

		FileDialog exportGFFDialog = FileDialogFactory.getGFFFileDialog(this.getSite().getShell(), SWT.SAVE,
				filePathFilter, defaultName);
		String fileName = exportGFFDialog.open();
		if (fileName != null && !fileName.equals(""))
		{
			FeaturesExportGFFJob exportJob = new FeaturesExportGFFJob(this, allAnnotation, fileName);
			exportJob.schedule();
		}
	}

	public void exportCSV(Collection<Annotation> allAnnotation)
	{
		exportCSV(allAnnotation, null);
	}

	/**
	 * Unlike FASTA and GFF, a null prefix adds nothing and an empty prefix adds an empty string,
	 * so without a sequence file the default name is plain "annotations".
	 */
	public void exportCSV(Collection<Annotation> allAnnotation, String namePrefix)
	{
		String filePathFilter = "";
		String defaultName = "annotations";
		TimeEditorInput editorInput = (TimeEditorInput) getEditorInput();
		if (editorInput.getSequenceFile() != null)
		{
			// The filter is the folder that holds the input file, not the file itself.
			filePathFilter = editorInput.getSequenceFile().getParent();
			defaultName = editorInput.getSequenceFile().getName();
			defaultName = FilenameUtils.getBasename(defaultName);
		}
		if (namePrefix != null)
		{
			defaultName = namePrefix + defaultName;
		}

		FileDialog exportFastaDialog = FileDialogFactory.getCSVFileDialog(this.getSite().getShell(), SWT.SAVE,
				filePathFilter, defaultName);
		String fileName = exportFastaDialog.open();
		if (fileName != null && !fileName.equals(""))
		{

			FeaturesExportCSVJob exportJob = new FeaturesExportCSVJob(this, allAnnotation, fileName);
			exportJob.schedule();
		}

	}

	/**
	 * Only a Feature is looked up, by its "SeqName" attribute; any other annotation, or a Feature
	 * without that attribute lookup succeeding in the composite, may give null.
	 */
	public BioSequence getSequence(Annotation annotation)
	{
		String seqName = null;
		if (annotation instanceof Feature)
		{
			seqName = annotation.getAttribute("SeqName");
			return getSequence(seqName);
		}
		return null;
	}

	public BioSequence getSequence(String seqName)
	{
		return timeComposite.getSequence(seqName);
	}

	public void openMultipleFastaFile() throws FastaReaderNotParsedException
	{
		timeComposite.openMultipleFastaFile(this);
	}

	public void addNewSequnce(String value)
	{
		timeComposite.addNewSequnce(value);
	}

	public void deleteSelection()
	{
		timeComposite.deleteSelection();
	}

	public void doRename()
	{
		timeComposite.doRename();
	}

	/**
	 * Sorts the input, redraws the composite, then marks the editor dirty. Any exception is only
	 * printed; if the redraw throws, the sort has already happened but the editor is not marked
	 * dirty.
	 */
	public void doSort(SortBy sortBy, SortType sortType, SortDirection sortDirection)
	{
		try
		{
			editorInput.doSort(sortBy, sortType, sortDirection);
			timeComposite.updateMultipleFastaFile();
			setAsModified(true);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Also serves as the lock under which AnnotationUpdateTask shifts annotation offsets.
	 */
	AnnotationManager annotationManager = new AnnotationManager();

	@Override
	public AnnotationManager getAnnotationManager()
	{
		return annotationManager;
	}

	public List<TimeSequence> getSequences()
	{
		return editorInput.getSequences();
	}

	class PosItem extends ContributionItem
	{

		/**
		 * Hides the static lockedStatus inside this class; fill creates a disabled text that shows
		 * "Locked".
		 */
		Text lockedStatus;

		public PosItem(String id)
		{
			super(id);
		}

		@Override
		public void fill(Composite parent)
		{
			// The separator label puts a divider before the text in the status line.
			new Label(parent, SWT.SEPARATOR);
			lockedStatus = new Text(parent, SWT.CENTER);
			lockedStatus.setText("Locked");
			lockedStatus.setEnabled(false);

		}
	}

	/**
	 * Shared by every TimeEditor; createPartControl replaces them when the workbench hands out a
	 * new status line manager.
	 */
	static IStatusLineManager statusLine;
	static StatusLineContributionItem lockedStatus;
	static StatusLineContributionItem seqPosition;

	public void setStatusMessage(String statusMessage)
	{
		// Does nothing before any editor has set statusLine, or when the message is null.
		if (statusLine != null)
			if (statusMessage != null)
				statusLine.setMessage(statusMessage);
	}

	public void updateLockedStatus(boolean locked)
	{

		// Requires createPartControl to have created the shared items; before that, lockedStatus
		// is null.
		if (locked)
			lockedStatus.setText("Locked");
		else
			lockedStatus.setText("UnLocked");
	}

	public void updatePositionStatus(Object status)
	{

		// A null status clears the position item instead of showing "null".
		if (status == null)
			seqPosition.setText("");
		else
			seqPosition.setText(status.toString());
	}

	// Annotation update
	static final JobGroup updateGroup = new JobGroup("Annotation Update", 1, 1);

	/**
	 * Worker that applies queued edit events to annotation offsets, one at a time and in queue
	 * order, on the scheduler thread. While events keep arriving less than 100 ms apart, it sleeps
	 * 100 ms before each one; once a gap is found it sets started and applies the rest without
	 * pausing until the queue drains.
	 */
	class AnnotationUpdateTask implements Runnable
	{
		Thread activeThread;

		@Override
		public void run()
		{
			// An interrupted take or wait ends the worker.
			activeThread = Thread.currentThread();
			boolean started = false;
			do
			{
				InsertionEventData eventData = null;
				try
				{
					// take() blocks until an event is queued; shutdownNow in dispose interrupts
					// it, which ends the loop.
					eventData = subJobs.take();
				} catch (InterruptedException e)
				{
					return;
				}
				// wait a little while events are still arriving in quick succession
				if (!started && System.currentTimeMillis() - lastAddedInsertionEventData <= 100)
				{
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						return;
					}
				} else
				{
					started = true;
				}
				synchronized (annotationManager)
				{
					// A deletion shifts by minus the text length: removing "ACG" at position 10
					// moves the annotations by -3 from there.
					if (eventData.isDel)
					{
						annotationManager.adjustAnnotatinoOffset(eventData.timeSequence, eventData.position,
								-eventData.instertedStr.length());
					} else
					{
						annotationManager.adjustAnnotatinoOffset(eventData.timeSequence, eventData.position,
								eventData.instertedStr.length());
					}
				}
				// The table is refreshed only when the queue is empty, so a burst of edits causes
				// one refresh; started is reset so the next burst waits again.
				if (subJobs.isEmpty())
				{
					started = false;
					// syncExec blocks the worker until the display thread has refreshed the table.
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
					{
						@Override
						public void run()
						{
							AnnotationView annotatinoView = (AnnotationView) WorkspaceUtils
									.findView("com.calvetro.annotations.view.AnnotationView");
							if (annotatinoView != null)
							{
								annotatinoView.getAnnotationTable().refresh();
							}
						}
					});
				}
			} while (lastAddedInsertionEventData >= 0);
		}

		BlockingQueue<InsertionEventData> subJobs = new LinkedBlockingQueue<InsertionEventData>();
		/**
		 * Time in milliseconds of the latest addUpdate; 0 until the first event is added.
		 */
		long lastAddedInsertionEventData = 0;

		public AnnotationUpdateTask()
		{
		}

		public void addUpdate(InsertionEventData updateRun) throws InterruptedException
		{
			// The queue is unbounded, so put does not wait for space.
			subJobs.put(updateRun);
			lastAddedInsertionEventData = System.currentTimeMillis();
		}

	}

	/**
	 * Used for deletions too: isDel marks them, and instertedStr then holds the deleted text. Only
	 * its length is used.
	 */
	class InsertionEventData
	{
		TimeSequence timeSequence;
		int position;
		String instertedStr;

		public InsertionEventData(TimeSequence timeSequence, int position, String instertedStr, boolean isDel)
		{
			super();
			this.timeSequence = timeSequence;
			this.instertedStr = instertedStr;
			this.position = position;
			this.isDel = isDel;
		}

		boolean isDel = false;
	}

	/**
	 * Created on the first edit event and reused afterwards, so each editor has at most one
	 * worker.
	 */
	AnnotationUpdateTask currentUpdateJob = null;

	/**
	 * One thread, so edit events are applied in the order they were queued.
	 */
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	@Override
	public void dispose()
	{
		// shutdownNow interrupts the worker, whose blocked take or sleep then returns.
		scheduler.shutdownNow();
		super.dispose();
	}

	protected void handleInsertaionEvent(InsertionEventData event)
	{

		boolean scheduleNow = false;
		if (currentUpdateJob == null)
		{
			currentUpdateJob = new AnnotationUpdateTask();
			scheduleNow = true;
		}

		// The event is never dropped: if put is interrupted, the error is printed and the put is
		// tried again.
		while (true)
		{
			try
			{
				currentUpdateJob.addUpdate(event);
				break;
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		// The task is submitted only once, when it is first created; later events just join its
		// queue.
		if (scheduleNow)
		{

			scheduler.submit(currentUpdateJob);

		}
	}

	public void insertionEvent(TimeSequence timeSequence, int position, String instertedStr)
	{
		handleInsertaionEvent(new InsertionEventData(timeSequence, position, instertedStr, false));
	}

	public void deletionEvent(TimeSequence timeSequence, int position, String deletedStr)
	{
		handleInsertaionEvent(new InsertionEventData(timeSequence, position, deletedStr, true));
	}

	public void addAnnotationSet(AnnotationSet annotationSet)
	{
		this.annotationManager.addAnnotationSet(annotationSet);
	}

	@Override
	public void viewAnnotation(IAnnotatedFeature feature)
	{
		viewAnnotation(feature, true);
	}

	@Override
	public void viewAnnotation(IAnnotatedFeature feature, boolean forceView)
	{
		// Converts the feature to an Annotation so the composite's Annotation-based selection can
		// be used.
		Annotation featureAsAnnotation = IAnnotatedFeature.toAnnotation(feature);
		selectAnnotation(featureAsAnnotation, forceView);
	}

	@Override
	public void maskAnnotation(IAnnotatedFeature feature)
	{
		Annotation featureAsAnnotation = IAnnotatedFeature.toAnnotation(feature);
		maskAnnotation(featureAsAnnotation);
	}

	@Override
	public void editAnnotationCoordinatee(IAnnotatedFeature feature)
	{

		EditAnnotationCoordinateeDialog editAnnotationCoordinateeDialog = new EditAnnotationCoordinateeDialog(
				timeComposite.getShell(), annotationManager, (SequenceFeature) feature);
		// The composite edit starts only if the first dialog is confirmed; its callback then opens
		// a second dialog with the new coordinates.
		if (editAnnotationCoordinateeDialog.open() == Window.OK)
		{
			Annotation featureAsAnnotation = IAnnotatedFeature.toAnnotation(feature);
			timeComposite.editAnnotationCoordinate(featureAsAnnotation, new ICallBack()
			{
				@Override
				public void finishEdits(int start, int end)
				{
					// The edited Annotation starts 0-based (see toAnnotation); the feature's Start is 1-based.
					EditAnnotationCoordinateeDialog editAnnotationCoordinateeDialog = new EditAnnotationCoordinateeDialog(
							timeComposite.getShell(), annotationManager, (SequenceFeature) feature, start + 1, end);
					editAnnotationCoordinateeDialog.open();

				}
			});

		}
	}

	@Override
	public boolean canSaveAnnotation()
	{
		// Annotations can always be saved from this editor.
		return true;
	}
}
