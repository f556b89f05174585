/*
 * Builds the workbench window's menu bar. makeActions creates the standard quit, about and save
 * actions plus the directory actions once and keeps them in fields. fillMenuBar then lays out the
 * menus left to right: Directory first, then the File, Sequences, ORFs, Motifs and Statistics
 * menus from insertMenus, then an empty Preferences menu and Help. The workbench's
 * ActionBarAdvisor calls makeActions before fillMenuBar, so the fields are set by the time the
 * menus read them. The menu-specific actions are not stored; insertMenus constructs new instances
 * on each call.
 */
package com.calvetro.dbeditor;

import com.calvetro.dbeditor.actions.editor.CurationMaskPercentageAction;
import com.calvetro.dbeditor.actions.editor.TimeFindMotifsAction;
import com.calvetro.dbeditor.actions.editor.TimeFindOrfsAction;
import com.calvetro.dbeditor.actions.editor.TimeInferSequenceSizesAction;
import com.calvetro.dbeditor.actions.editor.TimeOverallMetricsAction;
import com.calvetro.dbeditor.actions.editor.TimeTranslateToProteinsAction;
import com.calvetro.dbeditor.actions.management.ManagementJoinSeqsAction;
import com.calvetro.dbmanager.actions.GeometryFolderAction;
import com.calvetro.dbmanager.actions.OrientationFolderAction;
import com.calvetro.dbmanager.actions.SortFolderAction;
import com.calvetro.dbmanager.actions.SplitFolderAction;
import com.calvetro.e3utils.actions.DirectoryHideAction;
import com.calvetro.e3utils.actions.DirectorySelectAction;
import com.calvetro.e3utils.actions.DirectoryShowAction;
import com.calvetro.time.editor.actions.TimeEditorCloseAction;
import com.calvetro.time.editor.actions.TimeEditorCloseAllAction;
import com.calvetro.time.editor.actions.TimeEditorNewNucFileAction;
import com.calvetro.time.editor.actions.TimeEditorNewProtFileAction;
import com.calvetro.time.editor.actions.TimeEditorOpenAction;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	protected IWorkbenchAction exitAction;
	protected IWorkbenchAction aboutAction;
	protected DirectoryShowAction directoryShowAction;
	protected DirectoryHideAction directoryHideAction;
	protected DirectorySelectAction directorySelectAction;
	IWorkbenchAction saveAction, saveAllAction, saveASAction;
	/**
	 * Kept as a field so the Preferences menu stays reachable after fillMenuBar returns; it is
	 * created here with no items.
	 */
	protected MenuManager menuPreferences;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * make the needed actions
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		// register hands the action to the advisor, which activates its key binding and disposes
		// it with the window.
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);

		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);

		// These three are constructed without the window, unlike the ActionFactory actions, and go
		// into the Directory menu.
		directoryShowAction = new DirectoryShowAction();
		directoryHideAction = new DirectoryHideAction();
		directorySelectAction = new DirectorySelectAction();

		// Window-bound save actions that fillMenuBar places in the File menu through insertMenus.
		saveAction = ActionFactory.SAVE.create(window);
		saveAllAction = ActionFactory.SAVE_ALL.create(window);
		saveASAction = ActionFactory.SAVE_AS.create(window);
	}

	/**
	 * Appends File, Sequences, ORFs, Motifs and Statistics in that order. Because fillMenuBar
	 * calls it after adding Directory and before Preferences, these menus sit between the two.
	 */
	protected void insertMenus(IMenuManager menuBar) {

		// Insert File menu
		MenuManager menuEditor = new MenuManager("File");
		menuBar.add(menuEditor);
		// The New submenu holds the nucleotide-file and protein-file variants, ahead of Open.
		MenuManager menuFileNew = new MenuManager("New");
		menuEditor.add(menuFileNew);
		menuFileNew.add(new TimeEditorNewNucFileAction());
		menuFileNew.add(new TimeEditorNewProtFileAction());
		menuEditor.add(new TimeEditorOpenAction());

		// Separators split the File menu into four groups: create/open, save, close, and exit.
		menuEditor.add(new Separator());
		menuEditor.add(saveAction);
		menuEditor.add(saveASAction);
		menuEditor.add(saveAllAction);
		menuEditor.add(new Separator());
		menuEditor.add(new TimeEditorCloseAction());
		menuEditor.add(new TimeEditorCloseAllAction());
		menuEditor.add(new Separator());
		menuEditor.add(exitAction);

		// Insert Sequences menu
		MenuManager menuSequences = new MenuManager("Sequences");
		menuBar.add(menuSequences);
		// Insert Sub menu Orientation and geometry
		MenuManager menuSequencesOrientationAndGeometry = new MenuManager("Orientation and geometry");
		menuSequencesOrientationAndGeometry.add(new OrientationFolderAction());
		menuSequencesOrientationAndGeometry.add(new GeometryFolderAction());
		menuSequences.add(menuSequencesOrientationAndGeometry);
		
		// The submenu is labelled "Filter and sort" and holds the join and sort folder actions.
		MenuManager menuSequencesJoinAndSort = new MenuManager("Filter and sort");
		menuSequencesJoinAndSort.add(new ManagementJoinSeqsAction());
		// Insert Sort by 
		menuSequencesJoinAndSort.add(new SortFolderAction());
		menuSequences.add(menuSequencesJoinAndSort);
	
		// Split and mask-percentage sit directly in Sequences, after the two submenus.
		menuSequences.add(new SplitFolderAction());
		menuSequences.add(new CurationMaskPercentageAction());
		
		// Insert ORFs
		MenuManager menuFindORFs = new MenuManager("ORFs");
		menuBar.add(menuFindORFs);
		menuFindORFs.add(new TimeFindOrfsAction());
		menuFindORFs.add(new TimeTranslateToProteinsAction());
		
		// Insert Motifs
		MenuManager menuMotifs = new MenuManager("Motifs");
		menuBar.add(menuMotifs);
		menuMotifs.add(new TimeFindMotifsAction());
				
		// Insert Statistics menu
		MenuManager menuStats = new MenuManager("Statistics");
		menuBar.add(menuStats);
		menuStats.add(new TimeInferSequenceSizesAction());
		menuStats.add(new TimeOverallMetricsAction());
	}

	/**
	 * The Directory menu is added before insertMenus runs, so it is the leftmost menu; Preferences
	 * and Help follow every inserted menu.
	 */
	protected void fillMenuBar(IMenuManager menuBar) {
		// Insert Directory menu
		MenuManager menuDesktop = new MenuManager("Directory");
		menuBar.add(menuDesktop);
		menuDesktop.add(directorySelectAction);
		menuDesktop.add(directoryShowAction);
		menuDesktop.add(directoryHideAction);
		
		insertMenus(menuBar);
				
		// Insert Preferences menu
		menuPreferences = new MenuManager("Preferences");
		menuBar.add(menuPreferences);

		// Insert Help menu
		MenuManager menuHelp = new MenuManager("&Help");
		menuBar.add(menuHelp);
		menuHelp.add(aboutAction);
	}
}
