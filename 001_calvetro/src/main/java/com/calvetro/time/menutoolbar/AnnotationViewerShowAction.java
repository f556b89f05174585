/*
 * Shows or hides the annotation view and, when the view ends up open, connects it to the active
 * time editor as its annotation provider. The no-argument constructor makes each run flip
 * visibility: an open view is hidden, and a closed view is opened. The boolean constructor fixes
 * the outcome instead: false always hides the view, and true opens it only if it is not already
 * open.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class AnnotationViewerShowAction extends Action {
    /**
     * True only for the no-argument constructor; with toggle set, the show field is ignored.
     */
    boolean toggle = true;
    boolean show = true;

    public AnnotationViewerShowAction(){
        super("Show Annotation Viewer", IAction.AS_PUSH_BUTTON);

    }

    public AnnotationViewerShowAction(boolean show){
        super("Show Annotation Viewer", IAction.AS_PUSH_BUTTON);
        toggle = false;
        this.show = show;
    }

    public void run(){
        try {

            AnnotationView annotationViewer = (AnnotationView) WorkspaceUtils.findView("com.calvetro.annotations.view.AnnotationView");

            if (toggle){
                // Hiding returns at once, so no provider is set for a view that is being closed.
                if (annotationViewer != null) {
                    WorkspaceUtils.hideView("com.calvetro.annotations.view.AnnotationView");
                    return;
                } else {
                    WorkspaceUtils.showView("com.calvetro.annotations.view.AnnotationView");
                    annotationViewer = (AnnotationView) WorkspaceUtils.findView("com.calvetro.annotations.view.AnnotationView");
                }
            } else {
                // The fixed mode does not check whether the view is open before hiding it.
                if (!show) {
                    WorkspaceUtils.hideView("com.calvetro.annotations.view.AnnotationView");
                    return;
                }else{
                    if (annotationViewer == null) {
                        WorkspaceUtils.showView("com.calvetro.annotations.view.AnnotationView");
                        annotationViewer = (AnnotationView) WorkspaceUtils.findView("com.calvetro.annotations.view.AnnotationView");
                    }
                }
            }

            // Every path that is still running, including one where the view was already open,
            // reaches this second showView call.
            WorkspaceUtils.showView("com.calvetro.annotations.view.AnnotationView");

            final IEditorReference ref=WorkspaceUtils.getActiveEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
                if (ref!=null){
                    final TimeEditor editor = (TimeEditor)ref.getEditor(true);
                    if (annotationViewer!=null){
                        annotationViewer.setCurrentAnnotatationProvider(editor);
                    }
                }

        } catch (PartInitException e) {
            e.printStackTrace();
        }

    }
}
