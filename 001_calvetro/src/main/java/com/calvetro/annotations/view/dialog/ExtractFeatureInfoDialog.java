/*
 * Lays out a resizable dialog of export options for feature information on a single "Options" tab.
 * It holds a save-location field with a Browse button, a format combo offering GFF, CSV and BED,
 * an "Export Only Selected Columns" checkbox and a dual list. A FormToolkit adapts each widget for
 * forms styling. Only the text field is kept in a field; the other widgets are locals of
 * createDialogArea.
 */
package com.calvetro.annotations.view.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.nebula.widgets.opal.duallist.DualList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("unused")
public class ExtractFeatureInfoDialog extends TitleAreaDialog {
    public class ExtractFeatureInfoOptions {
    }

    ExtractFeatureInfoOptions extractOptions = new ExtractFeatureInfoOptions();
    /**
     * Created on the default display when the dialog is constructed; adapt and paintBordersFor
     * give the widgets forms colours and borders.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Save-location field, the only widget kept in a field beyond createDialogArea.
     */
    private Text text;


    public ExtractFeatureInfoDialog(Shell parentShell) {
        super(parentShell);
        // No error message is set at construction, so the title area shows none when the
        // dialog opens, before any export is attempted.
        setErrorMessage(null);
        // DIALOG_TRIM gives the shell a title bar, close box and border, and RESIZE lets the user
        // change its size.
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
        setHelpAvailable(false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setMessage("Options to export features information.");
        setTitle("Export Feature Information");
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The tab folder holds one "Options" tab, and setControl makes the scrolled composite that
        // tab's content.
        TabFolder tabFolder = new TabFolder(container, SWT.NONE);
        formToolkit.adapt(tabFolder);
        formToolkit.paintBordersFor(tabFolder);

        TabItem tbtmNewItem = new TabItem(tabFolder, SWT.NONE);
        tbtmNewItem.setText("Options");

        ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        tbtmNewItem.setControl(scrolledComposite);
        formToolkit.paintBordersFor(scrolledComposite);

        // Both expand flags make the content fill the viewport, and the minimum size set at the
        // end decides when scroll bars appear.
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Composite composite = new Composite(scrolledComposite, SWT.NONE);

        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        // Two columns: the label spans both, then the text field and Browse share one row.
        composite.setLayout(new GridLayout(2, false));

        Label lblNewLabel = new Label(composite, SWT.NONE);
        lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        formToolkit.adapt(lblNewLabel, true, true);
        lblNewLabel.setText("Save Location :");

        text = new Text(composite, SWT.BORDER);
        GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        // Indents the field 25 pixels from the left edge of its cell.
        gd_text.horizontalIndent = 25;
        text.setLayoutData(gd_text);
        formToolkit.adapt(text, true, true);

        Button btnNewButton = new Button(composite, SWT.NONE);
        // The composite's grid layout sets the button's bounds again when it lays out its
        // children.
        btnNewButton.setBounds(0, 0, 93, 29);
        formToolkit.adapt(btnNewButton, true, true);
        btnNewButton.setText("Browse");

        // A nested two-column composite spanning both outer columns holds the Format label and
        // combo on one row.
        Composite composite_1 = new Composite(composite, SWT.NONE);
        composite_1.setLayout(new GridLayout(2, false));
        composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        formToolkit.adapt(composite_1);
        formToolkit.paintBordersFor(composite_1);

        Label lblNewLabel_1 = new Label(composite_1, SWT.NONE);
        GridData gd_lblNewLabel_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblNewLabel_1.widthHint = 100;
        gd_lblNewLabel_1.minimumWidth = 150;
        lblNewLabel_1.setLayoutData(gd_lblNewLabel_1);
        formToolkit.adapt(lblNewLabel_1, true, true);
        lblNewLabel_1.setText("Format");

        CCombo combo = new CCombo(composite_1, SWT.BORDER | SWT.READ_ONLY);
        // Read-only, so only these three values can be chosen; none is selected at first.
        combo.setItems(new String[]{"GFF", "CSV", "BED"});
        GridData gd_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_combo.widthHint = 150;
        combo.setLayoutData(gd_combo);
        formToolkit.adapt(combo);
        formToolkit.paintBordersFor(combo);

        // The separator takes the first column and the empty label the second, so the next group
        // starts on a new row.
        Label label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(label, true, true);
        new Label(composite, SWT.NONE);

        // Spans both columns and grabs the spare space; its one-column grid stacks the checkbox
        // above the dual list.
        Group grpAttributescolumns = new Group(composite, SWT.NONE);
        grpAttributescolumns.setText("Attributes/Columns");
        grpAttributescolumns.setLayout(new GridLayout(1, false));
        grpAttributescolumns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        formToolkit.adapt(grpAttributescolumns);
        formToolkit.paintBordersFor(grpAttributescolumns);

        Button btnCheckButton = new Button(grpAttributescolumns, SWT.CHECK);
        btnCheckButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(btnCheckButton, true, true);
        btnCheckButton.setText("Export Only Selected Columns");

        DualList dualList = new DualList(grpAttributescolumns, SWT.NONE);
        // Fills the group both ways; no items are set on it here.
        dualList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.adapt(dualList);
        formToolkit.paintBordersFor(dualList);

        // The two empty labels fill one more row of the two-column grid.
        new Label(composite, SWT.NONE);

        new Label(composite, SWT.NONE);

        scrolledComposite.setContent(composite);
        // Called after all children exist, so the scroll area's minimum size includes them.
        scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Point getInitialSize() {
        // Opening size in pixels, 1002 wide by 563 high.
        return new Point(1002, 563);
    }

}
