/*
 * Opens the annotation view. When an editor reference for the time editor is found, it makes that
 * editor the view's current annotation provider.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class AnnotationViewerCloseAction extends Action {

    public AnnotationViewerCloseAction(){
        super("Show Annotation Viewer", IAction.AS_PUSH_BUTTON);

    }

    public void run(){
                try {

            // The view is shown before it is looked up, so findView can return the opened
            // instance.
            WorkspaceUtils.showView("com.calvetro.annotations.view.AnnotationView");
            final AnnotationView annotationViewer = (AnnotationView) WorkspaceUtils.findView("com.calvetro.annotations.view.AnnotationView");

            final IEditorReference ref=WorkspaceUtils.getActiveEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
                if (ref!=null){
                    // getEditor(true) asks the workbench to restore the editor if it has not yet
                    // been created.
                    final TimeEditor editor = (TimeEditor)ref.getEditor(true);
                    if (annotationViewer!=null){
                        annotationViewer.setCurrentAnnotatationProvider(editor);
                    }
                }

        } catch (PartInitException e) {
            // A failure to open the view is only printed; the action then ends without setting a
            // provider.
            e.printStackTrace();
        }

    }
}
