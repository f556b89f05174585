/*
 * Closes the selected tab, first offering to save it when it holds savable data. Reader tabs and
 * tabs that cannot save close at once. For other tabs, the confirm dialog's button index decides
 * between saving under a new name, saving in place, discarding, or cancelling. Cancelling throws
 * OperationCanceledException so callers such as the quit action can stop. Saving sets the tab's
 * file and reuses FileSaveAction before the tab is closed.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.FileDialog;

public class FileCloseAction extends Action {
	private TimeEditor timeEditor;


	public FileCloseAction(TimeEditor timeEditor) {
		super("Close",IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}
	
	@Override
	public void run() {
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		if(callbackComposite.getSelectedTabControl()!=null){
			// Reader tabs close without any prompt, whatever canSave reports.
			if(callbackComposite.getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite){
				callbackComposite.closeSelectedTabItem();
			} else if (callbackComposite.getSelectedTabControl().canSave() && callbackComposite.getSelectedTabControl().getFile()==null) {
				MessageDialog confirmDialog = ConvenienceDialogs.closeUnsavedConfirm(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getDescription());
				switch (confirmDialog.open()) {
				case 0: {
					FileDialog saveAsDialog = null;
					// The kind of save-as dialog follows the tab type: nucleic acid for
					// GeneticSequenceSashForm and amino acid for ProteinSequenceSashForm.
					if (callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm) {
						saveAsDialog = ConvenienceDialogs.saveAsNucleicAcidFasta(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getFile(),
								callbackComposite.getSelectedTabControl().getDescription());
					}
					else if (callbackComposite.getSelectedTabControl() instanceof ProteinSequenceSashForm) {
						saveAsDialog = ConvenienceDialogs.saveAsAminoAcidFasta(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getFile(),
								callbackComposite.getSelectedTabControl().getDescription());
					}
					String fileName = saveAsDialog.open();
					// The name is trimmed, so an all-blank entry counts as empty. A null or empty
					// name leaves the tab open with nothing saved.
					if (fileName != null) {
						fileName = fileName.trim();
					}
					if (fileName != null && !fileName.isEmpty()) {
						
						callbackComposite.getSelectedTabControl().setFile(new File(fileName));
						// FileSaveAction reads the selected tab's file, so it writes to the file
						// just set. The tab must still be selected at this point.
						new FileSaveAction(timeEditor).run();
						callbackComposite.closeSelectedTabItem();
					}
				} break;
				case 1: {
					callbackComposite.closeSelectedTabItem();
				} break;
				default: {
					throw new OperationCanceledException();
				}
				}
			}
			else if (callbackComposite.getSelectedTabControl().canSave() && callbackComposite.getSelectedTabControl().getFile()!=null) {
				MessageDialog confirmDialog = ConvenienceDialogs.closeSavedConfirm(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getDescription());
				switch (confirmDialog.open()) {
				case 0: {
					FileDialog saveAsDialog = null;
					if (callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm) {
						saveAsDialog = ConvenienceDialogs.saveAsNucleicAcidFasta(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getFile(),
								callbackComposite.getSelectedTabControl().getDescription());
					}
					else if (callbackComposite.getSelectedTabControl() instanceof ProteinSequenceSashForm) {
						saveAsDialog = ConvenienceDialogs.saveAsAminoAcidFasta(callbackComposite.getShell(), callbackComposite.getSelectedTabControl().getFile(),
								callbackComposite.getSelectedTabControl().getDescription());
					}
					String fileName = saveAsDialog.open();
					// Here the name is not trimmed: only a null or exactly empty name leaves the
					// tab open.
					if (fileName != null && !fileName.equals("")) {
						callbackComposite.getSelectedTabControl().setFile(new File(fileName));
						new FileSaveAction(timeEditor).run();
						callbackComposite.closeSelectedTabItem();
					}
				} break;
				case 1: {
					// Saving in place goes through FileSaveAction, which writes only when the
					// editor is dirty, and then the tab closes.
					new FileSaveAction(timeEditor).run();
					callbackComposite.closeSelectedTabItem();
				} break;
				case 2: {
					callbackComposite.closeSelectedTabItem();
				} break;
				default: {
					throw new OperationCanceledException();
				}
				}
			}
			else if (!callbackComposite.getSelectedTabControl().canSave()){
				callbackComposite.closeSelectedTabItem();
			}
		}
	}
}
