/*
 * Eclipse view that lists the annotations of the annotated editor it follows and passes table
 * actions back to that editor. The view registers as an Observer on that editor's annotation
 * manager. Each notification runs update(), which reads the manager's current annotation set and
 * hands it to setAnnotationModel() to reload or refilter the table, or to hide the view when there
 * is no set. A per-instance part listener moves that registration to each newly activated
 * annotated editor unless the view is pinned. A static listener and the static currentActive set
 * reopen the view for editors it has already served.
 */
package com.calvetro.annotations.view;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.IAnnotationModel;
import com.calvetro.annotations.selection.IColorFilter;
import com.calvetro.annotations.view.actions.PinViewAction;
import com.calvetro.annotations.view.actions.ViewRefreshAction;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.time.IAnnotationSet;

import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.wb.swt.SWTResourceManager;

public class AnnotationView extends ViewPart implements IAnnotationViewer,
		Observer {
	/**
	 * Property id that updateToolBar() sends through firePropertyChange, so part property
	 * listeners can refresh toolbar state.
	 */
	public static final int TOOLBAR_STATUS = 1200;
	AnnotationTable table;
	Composite parent;
	/**
	 * Editor whose annotation manager this view observes; it stays null until an annotated editor
	 * is activated or assigned, and the editor-facing methods below need it to be set.
	 */
	IAnnotatedProvider currentAnnotatationProvider = null;
	/**
	 * Set currently loaded in the table; setAnnotationModel compares it by identity to choose
	 * between refiltering and reloading.
	 */
	IAnnotationSet activeAnnotationSet;
	public final static String ID = "com.calvetro.annotations.view.AnnotationView"; //$NON-NLS-1$
	StyledText messagesLabel;

	/*
	 * Builds the toolbar, a read-only message line framed by separators and
	 * the annotation table below it.
	 */
	public void createPartControl(Composite parent) {
		this.parent = parent;
		Composite composite = new Composite(parent, SWT.NONE);
		// The actions must exist before the toolbar is built, because initializeToolBar adds
		// actions.refreshTable and actions.pinView to the view's toolbar.
		createActions();
		initializeToolBar(composite);
		initializeMenu();

		GridLayout layout = new GridLayout(1, false);
		GridData layoutData = new GridData();
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(layoutData);

		// A disabled, read-only StyledText on the widget background colour serves as the status
		// line; setAnnotationModel and setReviseEditsViewMode write into it.
		messagesLabel = new StyledText(composite, SWT.READ_ONLY);
		messagesLabel.setBackground(SWTResourceManager
				.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		messagesLabel.setEnabled(false);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		messagesLabel.setLayoutData(layoutData);

		label = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(layoutData);

		// The table takes the remaining space under the message line and its separators.
		table = new AnnotationTable(this, composite);
		layoutData = new GridData(GridData.FILL_BOTH);
		table.getCompsite().setLayoutData(layoutData);
		// Listeners are attached last because their callbacks reach the table through update() and
		// setAnnotationModel().
		hookupViewListeners();

	}

	private void initializeMenu() {
		getViewSite().getActionBars().getMenuManager();
	}

	AnnotationViewToolBar annotationToolBar = null;
	ActionsSet actions;
	IAnnotationModel currentModel;

	/**
	 * This gives the view two toolbars: an SWT toolbar inside the view's composite, filled by
	 * AnnotationViewToolBar, and the view site's own toolbar, which gets the refresh and pin
	 * actions.
	 */
	private void initializeToolBar(Composite parent) {
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.WRAP
				| SWT.RIGHT);
		ToolBarManager manager = new ToolBarManager(toolBar);

		ActionContributionItem actionItem = null;

		annotationToolBar = new AnnotationViewToolBar(this, manager);

		manager.update(true);
		toolBar.pack();

		IToolBarManager toolbarManager = getViewSite().getActionBars()
				.getToolBarManager();
		toolbarManager.add(actions.refreshTable);
		toolbarManager.add(actions.pinView);
	}

	/**
	 * Holds the actions for the view site's toolbar; createActions() fills refreshTable and
	 * pinView, each bound to the enclosing view.
	 */
	class ActionsSet {
		Action refreshTable;
		Action showHideFilters;
		Action showhideGroupBy;
		Action collapseAll;
		Action expandAll;
		Action pinView;

		void createActions() {
			refreshTable = new ViewRefreshAction(AnnotationView.this);
			pinView = new PinViewAction(AnnotationView.this);
		}
	}

	private void createActions() {
		actions = new ActionsSet();
		actions.createActions();
	}

	public void setFocus() {
	}

	public AnnotationTable getAnnotationTable() {
		return table;
	}

	public IAnnotationModel getCurrentModel() {
		return currentModel;
	}

	/**
	 * Returns null until createPartControl has stored the parent composite.
	 */
	public Shell getShell() {
		if (parent != null) {
			return parent.getShell();
		}
		return null;
	}

	public void checkByColor(RGB rgbRow, boolean selection) {
		table.setCheckByColor(rgbRow, selection);
	}

	public String[] getColumnNames() {
		return table.getColumnNames();
	}

	public void checkAllRows(boolean b) {
		table.checkAllRows(b);
	}

	public int getColumnIndexForName(String columnName) {
		return table.getColumnIndexForName(columnName);
	}

	/**
	 * Loads or refilters the table for the given set and records the current provider in
	 * currentActive. If the same set is already loaded, only the sequence filter is refreshed,
	 * using the active sequence's name, or null when there is none. A different set becomes the
	 * table input, and the method then calls itself once; that call takes the first branch because
	 * activeAnnotationSet now matches. For example, passing set S while T is loaded sets the input
	 * to S's model, and the recursive call filters S by the active sequence. A null set clears the
	 * table, shows a message and hides the view.
	 */
	public void setAnnotationModel(IAnnotationSet annotationSet) {
		this.messagesLabel.setText("");
		if (annotationSet != null && activeAnnotationSet == annotationSet) {
			// A non-null set needs currentAnnotatationProvider to be set, since its manager
			// supplies the active sequence.
			if (this.currentAnnotatationProvider.getAnnotationManager()
					.getActiveSeq() != null) {
				table.updateInputSetFilterByName(this.currentAnnotatationProvider
						.getAnnotationManager().getActiveSeq()
						.getSequenceName());
			} else {
				table.updateInputSetFilterByName(null);
			}
			// currentActive is a HashSet, so adding the provider again on every refresh still
			// leaves a single entry.
			currentActive.add(currentAnnotatationProvider);
		} else if (annotationSet != null) {
			this.activeAnnotationSet = annotationSet;
			this.currentModel = activeAnnotationSet.getModel();
			table.setInput(activeAnnotationSet.getModel());
			currentActive.add(currentAnnotatationProvider);
			// Once built, the table is filtered to the active sequence by the branch above.
			setAnnotationModel(annotationSet);
		} else {
			this.activeAnnotationSet = null;
			this.currentModel = null;
			table.setInput(null);
			this.messagesLabel.setText("No Annotation attached to this file.");
			WorkspaceUtils.hideView(ID);
		}
	}

	public void checkAllRows(List<IAnnotatedFeature> features,
			boolean clearChecked) {
		table.checkSet(features, clearChecked);
	}

	public void addColorFilter(IColorFilter colorFilter) {
		this.table.addColorFilter(colorFilter);
	}

	public void updateToolBar() {
		firePropertyChange(TOOLBAR_STATUS);
	}

	/**
	 * Shared by all view instances, it holds the editors whose annotations a view has loaded. The
	 * global listener reopens the view when one of them is activated. An entry is removed when its
	 * editor closes, or when this view closes while that editor is active.
	 */
	static HashSet<IAnnotatedProvider> currentActive = new HashSet<>();
	/**
	 * Starts false; while it is true, editor activation and manager notifications leave the table
	 * as it is.
	 */
	boolean pinCurrentView;
	public static final boolean PIN_CURRENT_VIEW_INIT = true;

	/**
	 * Registers two part listeners on this view's page. The static one is created only by the
	 * first view to get here and is shared by every later instance. The per-instance one is kept
	 * in partListener so that partClosed can remove it.
	 */
	private void hookupViewListeners() {
		IWorkbenchPage page = this.getSite().getPage();
		if (globalPartListener == null) {
			globalPartListener = new IPartListener2() {
				@Override
				public void partActivated(IWorkbenchPartReference ref) {
					if (ref instanceof IEditorReference) {
						IWorkbenchPart part = ref.getPart(false);
						if (part instanceof IAnnotatedProvider) {
							// check if has been active before
							if (currentActive.contains(part)) {
								AnnotationView annotationViewer = (AnnotationView) WorkspaceUtils
										.findView(AnnotationView.ID);
								if (annotationViewer == null) {
									try {
										WorkspaceUtils
												.showView(AnnotationView.ID);
										annotationViewer = (AnnotationView) WorkspaceUtils
												.findView(AnnotationView.ID);
										if (annotationViewer != null) {
											annotationViewer
													.setCurrentAnnotatationProvider((IAnnotatedProvider) part);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}

				@Override
				public void partBroughtToTop(IWorkbenchPartReference partRef) {
				}

				@Override
				public void partClosed(IWorkbenchPartReference partRef) {
					IWorkbenchPart part = partRef.getPart(false);
					boolean isAnnotationView = (part instanceof AnnotationView);
					if (part instanceof IAnnotatedProvider) {
						// A closed annotated editor leaves currentActive, so activating it again
						// later does not reopen the view.
						currentActive.remove(part);
					}
					System.out.println("Annotation View partClosed");
				}

				@Override
				public void partDeactivated(IWorkbenchPartReference partRef) {
					System.out.println("Annotation View partDeactivated");
				}

				@Override
				public void partOpened(IWorkbenchPartReference partRef) {
				}

				@Override
				public void partHidden(IWorkbenchPartReference partRef) {
					System.out.println("Annotation View partHidden");
				}

				@Override
				public void partVisible(IWorkbenchPartReference partRef) {
				}

				@Override
				public void partInputChanged(IWorkbenchPartReference partRef) {
					System.out.println("Annotation View partInputChanged");
				}
			};
			page.addPartListener(globalPartListener);
		}

		// Per-instance listener that moves the observer registration to whichever annotated editor
		// becomes active while unpinned, so only one annotation manager notifies this view at a time.
		partListener = new IPartListener2() {

			public void partActivated(IWorkbenchPartReference ref) {
				System.out.println("Annotation View partActivated");
				if (ref instanceof IEditorReference) {
					IWorkbenchPart part = ref.getPart(false);
					if (part instanceof IAnnotatedProvider && !pinCurrentView) {
						if (currentAnnotatationProvider != null) {
							// The previous manager is detached first, so notifications from the
							// old editor no longer reach this view.
							currentAnnotatationProvider
									.getAnnotationManager().deleteObserver(
											AnnotationView.this);
						}
						System.out.println("Active: " + ref.getTitle());
						IAnnotatedProvider annotatationProvider = (IAnnotatedProvider) part;
						annotatationProvider.getAnnotationManager().addObserver(
								AnnotationView.this);
						currentAnnotatationProvider = annotatationProvider;
						// Calling update() directly loads the new editor's set without waiting for
						// a manager notification.
						update(annotatationProvider.getAnnotationManager(), null);
					}
				}

			}

			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}

			public void partClosed(IWorkbenchPartReference partRef) {
				IWorkbenchPart part = partRef.getPart(false);
				// Closing this view drops its listener and observer registration and, when the active
				// editor is the current provider, forgets it so a later activation does not reopen the view.
				if (part instanceof AnnotationView) {
					page.removePartListener(partListener);
					IEditorPart editorActive = WorkspaceUtils.getActiveEditor();
					if (editorActive instanceof IAnnotatedProvider) {
						if (editorActive == currentAnnotatationProvider) {
							currentActive.remove(currentAnnotatationProvider);
						}
					}
					if (currentAnnotatationProvider != null) {
						currentAnnotatationProvider
								.getAnnotationManager()
								.deleteObserver(AnnotationView.this);
					}
				}
				if (part instanceof IAnnotatedProvider) {
					// Closing the followed editor removes this listener, hides the view, forgets
					// the editor in currentActive and detaches from its manager.
					if (part == currentAnnotatationProvider) {
						page.removePartListener(partListener);
						WorkspaceUtils
								.hideView(AnnotationView.ID);

						currentActive.remove(currentAnnotatationProvider);
						currentAnnotatationProvider.getAnnotationManager()
								.deleteObserver(AnnotationView.this);
					}
				}

				System.out.println("Annotation View partClosed");
			}

			public void partDeactivated(IWorkbenchPartReference partRef) {
				System.out.println("Annotation View partDeactivated");
			}

			public void partOpened(IWorkbenchPartReference partRef) {
			}

			public void partHidden(IWorkbenchPartReference partRef) {
				System.out.println("Annotation View partHidden");
			}

			public void partVisible(IWorkbenchPartReference partRef) {
			}

			public void partInputChanged(IWorkbenchPartReference partRef) {
				System.out.println("Annotation View partInputChanged");
			}
		};
		page.addPartListener(partListener);
	}

	/**
	 * Moves observation to the given non-null provider and loads its set at once; update() still
	 * leaves the table alone while the view is pinned. The global listener calls this after
	 * reopening the view, and togglePinView calls it after unpinning.
	 */
	public void setCurrentAnnotatationProvider(IAnnotatedProvider provider) {
		if (this.currentAnnotatationProvider != null) {
			this.currentAnnotatationProvider.getAnnotationManager()
					.deleteObserver(this);
		}
		provider.getAnnotationManager().addObserver(this);
		currentAnnotatationProvider = provider;
		update(provider.getAnnotationManager(), null);
	}

	/**
	 * Flips the pin flag and returns its new value.
	 */
	public boolean togglePinView() {
		pinCurrentView = !pinCurrentView;
		// Unpinning follows the annotated editor that became active while pinned.
		IEditorPart editorActive = WorkspaceUtils.getActiveEditor();
		// For example, while pinned on editor A, activating editor B is ignored by the
		// per-instance listener. Unpinning with B active then switches to B, while unpinning with
		// A still active reloads nothing.
		if (!pinCurrentView && editorActive instanceof IAnnotatedProvider
				&& editorActive != currentAnnotatationProvider) {
			setCurrentAnnotatationProvider((IAnnotatedProvider) editorActive);
		}
		return pinCurrentView;
	}
	IPartListener2 partListener;
	/**
	 * Static, so the workbench-wide reopen listener is created once for all view instances.
	 */
	static IPartListener2 globalPartListener;

	/**
	 * Observer callback that ignores the Observable and argument and rereads the followed
	 * provider's current set; it does nothing when pinned or when there is no provider.
	 */
	public void update(Observable o, Object arg) {
		if (!pinCurrentView && currentAnnotatationProvider != null) {
			IAnnotationSet annotationSet = currentAnnotatationProvider
					.getAnnotationManager().getAnnotationSet();
			setAnnotationModel(annotationSet);
		}
	}

	/**
	 * This and the other editor-facing calls forward to currentAnnotatationProvider, so a provider
	 * must be set first.
	 */
	public void setFeatureInEditor(IAnnotatedFeature f, boolean forceView) {
		currentAnnotatationProvider.viewAnnotation(f, forceView);
	}

	public void adjustFeatureCorrdinatesInEditor(IAnnotatedFeature f) {
		currentAnnotatationProvider.editAnnotationCoordinatee(f);
	}

	public void applyColoringToEditor() {
	}

	public Set<IAnnotatedFeature> getCheckedAnnotations() {
		return table.getCheckedSelected();
	}

	public IAnnotatedProvider getActiveAnnotatedProvider() {
		return currentAnnotatationProvider;
	}

	public void find() {
		table.find();
	}

	/**
	 * Schedules the job with no delay through the progress service of the active part in the
	 * active workbench window, which may be a part other than this view.
	 */
	public void runThis(Job runnJob) {
		IWorkbenchSiteProgressService siteService = (IWorkbenchSiteProgressService) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActivePart().getSite()
				.getAdapter(IWorkbenchSiteProgressService.class);
		siteService.schedule(runnJob, 0, true /* use half-busy cursor */);
	}

	public void maskFeatureInEditor(IAnnotatedFeature f) {
		currentAnnotatationProvider.maskAnnotation(f);
	}

	boolean reviseEditsViewMode = false;

	/**
	 * Revise mode disables the other toolbar actions and limits the table to the manager's
	 * need-revised features. The message line shows their count, so 3 features give "Revising
	 * total (3) Features". Turning the mode off clears the message and the static filter, and the
	 * parent is laid out again afterwards.
	 */
	public void setReviseEditsViewMode(boolean active) {
		reviseEditsViewMode = active;
		annotationToolBar.toggleReviseEditsView(active);
		table.setReviseEditsViewMode(active);
		if (active) {
			int count = currentAnnotatationProvider.getAnnotationManager()
					.getNeedRevised().size();
			messagesLabel.setText("Revising total ("
					+ count+") Features");
			table.addStaticFilterShowOnlyFeatureSet(currentAnnotatationProvider
					.getAnnotationManager().getNeedRevised());
		}
		if (!active) {
			messagesLabel.setText("");
			table.removeStaticFilterShowOnlyFeatureSet();
		}
		parent.layout(true);
	}

	public boolean getReviseEditsViewMode() {
		return reviseEditsViewMode;
	}

	/**
	 * Saving is possible only when there is a followed provider, and that provider's
	 * canSaveAnnotation() decides.
	 */
	public boolean canSave() {
		if (this.currentAnnotatationProvider != null) {
			return currentAnnotatationProvider.canSaveAnnotation();
		}
		return false;
	}
}
