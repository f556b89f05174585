/*
 * Settings panel that chooses, separately for primers and for probes, the non-target sequence
 * library on an InputSeqArgs object. Each section pairs a read-only combo (None, From Fasta File,
 * Construct Library) with a table of that library's entries. Picking a combo item installs a new
 * SeqLibSource of the matching kind on the model and shows it in the table. updateInputs maps the
 * model's current sources back onto the combos and tables. No data bindings are made, so setObject
 * calls updateInputs itself, and the probes combo is enabled only while the model's global
 * settings pick an internal oligo.
 */
package com.calvetro.primers.settings;

import com.calvetro.primers.ExtFastaSource;
import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.SeqLibSource;
import com.calvetro.primers.TimeEditorsSource;
import com.calvetro.time.dialogs.SequencesSelectionDialog;
import com.calvetro.time.file_dialogs.FileDialogFactory;

import java.util.Collection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

public class InputMisprimingCompsite extends BindableObjectComposite<InputSeqArgs> {

    private Combo primersNonTargetSourceOption;
    private TableViewer primersNonTargetSourceTableViewer;
    private Combo probesNonTargetSourceOption;
    private TableViewer probesNonTargetSourceTableViewer;

    /**
     * Only the two-argument base constructor is used, so targetObject stays null and both combo
     * listeners do nothing until setObject supplies an object.
     */
    public InputMisprimingCompsite(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    void createComposite(Composite parent, int style) {
        // parent is this panel. thisComp's four-column grid holds the two groups, each spanning
        // all four columns.
        Composite thisComp = new Composite(parent, SWT.NONE);

        GridLayout compLayout = new GridLayout(4, false);
        thisComp.setLayout(compLayout);

        Group gNonTargets = new Group(thisComp, SWT.BORDER);
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        layoutData.verticalIndent = 10;
        gNonTargets.setLayoutData(layoutData);
        // Each group has three columns: the label and the two-column combo form the first row, and
        // the table, spanning all three, forms the second.
        gNonTargets.setLayout(new GridLayout(3, false));
        gNonTargets.setText("Non Target Library");

        Label lblTitle = new Label(gNonTargets, SWT.NONE);
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData.widthHint = TITLE_Label_WIDTH;
        lblTitle.setText("Source :");
        lblTitle.setLayoutData(layoutData);

        primersNonTargetSourceOption = new Combo(gNonTargets, SWT.BORDER | SWT.READ_ONLY);
        primersNonTargetSourceOption.add("None");
        primersNonTargetSourceOption.add("From Fasta File");
        primersNonTargetSourceOption.add("Construct Library");
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        // 200 pixels, twice the base text-field width.
        layoutData.widthHint = TXTFILED_WIDTH * 2;
        primersNonTargetSourceOption.setLayoutData(layoutData);
        primersNonTargetSourceOption.setToolTipText("");
        // Index 0 (None) stands for a model with no primers source, which is how updateInputs maps
        // null.
        primersNonTargetSourceOption.select(0);

        primersNonTargetSourceTableViewer = createTargetTargetLib(gNonTargets);

        primersNonTargetSourceOption.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                System.out.println("Changes .....");
                // Index 0 clears the primers source, and indexes 1 and 2 install a new empty
                // ExtFastaSource or TimeEditorsSource, so entries added to the replaced source are
                // not carried over. The table is then pointed at the new source, or emptied for
                // null.
                if (targetObject != null) {
                    if (primersNonTargetSourceOption.getSelectionIndex() == 0) {
                        targetObject.setPrimersNonTargetLibSource(null);
                    } else if (primersNonTargetSourceOption.getSelectionIndex() == 1) {
                        targetObject.setPrimersNonTargetLibSource(new ExtFastaSource());
                    } else if (primersNonTargetSourceOption.getSelectionIndex() == 2) {
                        targetObject.setPrimersNonTargetLibSource(new TimeEditorsSource());
                    }
                    primersNonTargetSourceTableViewer.setInput(targetObject.getPrimersNonTargetLibSource());
                }

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        Group gNonTargets1 = new Group(thisComp, SWT.BORDER);
        GridData layoutData1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        layoutData1.verticalIndent = 10;
        gNonTargets1.setLayoutData(layoutData1);
        gNonTargets1.setLayout(new GridLayout(3, false));
        gNonTargets1.setText("Probes Non Target Library");

        Label lblTitle1 = new Label(gNonTargets1, SWT.NONE);
        layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData1.widthHint = TITLE_Label_WIDTH;
        lblTitle1.setText("Source :");
        lblTitle1.setLayoutData(layoutData1);

        probesNonTargetSourceOption = new Combo(gNonTargets1, SWT.BORDER | SWT.READ_ONLY);
        probesNonTargetSourceOption.add("None");
        probesNonTargetSourceOption.add("From Fasta File");
        probesNonTargetSourceOption.add("Construct Library");
        // Starts disabled; the paint listener below enables it when the model picks an internal
        // oligo.
        probesNonTargetSourceOption.setEnabled(false);
        layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        layoutData1.widthHint = TXTFILED_WIDTH * 2;
        probesNonTargetSourceOption.setLayoutData(layoutData1);
        probesNonTargetSourceOption.setToolTipText("");
        probesNonTargetSourceOption.select(0);

        probesNonTargetSourceTableViewer = createTargetTargetLib(gNonTargets1);

        probesNonTargetSourceOption.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                System.out.println("Changes .....");
                // Same index-to-source mapping as the primers combo, applied to the probes source.
                if (targetObject != null) {
                    if (probesNonTargetSourceOption.getSelectionIndex() == 0) {
                        targetObject.setProbesNonTargetLibSource(null);
                    } else if (probesNonTargetSourceOption.getSelectionIndex() == 1) {
                        targetObject.setProbesNonTargetLibSource(new ExtFastaSource());
                    } else if (probesNonTargetSourceOption.getSelectionIndex() == 2) {
                        targetObject.setProbesNonTargetLibSource(new TimeEditorsSource());
                    }
                    probesNonTargetSourceTableViewer.setInput(targetObject.getProbesNonTargetLibSource());
                }

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        // Rechecked on every repaint of the probes group, so the combo follows the global setting
        // without a separate listener. When internal oligos are off, select(0) changes only the
        // display. A programmatic selection does not fire the combo's selection listener, so the
        // model's probes source is left as it is while the table is cleared.
        gNonTargets1.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                if (targetObject != null) {
                    if (targetObject.getGlobalSettings().isPickInternalOligo()) {
                        probesNonTargetSourceOption.setEnabled(true);
                    } else {
                        probesNonTargetSourceOption.select(0);
                        probesNonTargetSourceTableViewer.setInput(null);
                        probesNonTargetSourceOption.setEnabled(false);
                    }
                }

            }
        });
    }

    /**
     * Builds the table used by both sections. Its input is a SeqLibSource or null, and its context
     * menu adds entries to whichever source is the current input.
     */
    private TableViewer createTargetTargetLib(Composite thisComp) {

        // 450 by 150 pixels, spanning the group's three columns below the combo row.
        GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
        layoutData.widthHint = 450;
        layoutData.heightHint = 150;
        layoutData.horizontalIndent = 10;
        TableViewer nonTargetTable = new TableViewer(thisComp,
                SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        nonTargetTable.getTable().setLayoutData(layoutData);
        nonTargetTable.getTable().setHeaderVisible(true);
        nonTargetTable.getTable().setLinesVisible(true);
        nonTargetTable.setContentProvider(new IStructuredContentProvider() {

            @Override
            public Object[] getElements(Object inputElement) {
                // Rows are the elements of the source's getSources collection; a null input, as
                // for None, gives an empty table.
                SeqLibSource source = (SeqLibSource) inputElement;
                if (source == null) {
                    return new Object[0];
                }
                return source.getSources().toArray();

            }
        });

        TableViewerColumn viewerColumn = new TableViewerColumn(nonTargetTable, SWT.CENTER);
        viewerColumn.getColumn().setText("Source");
        viewerColumn.getColumn().setWidth(200);

        viewerColumn = new TableViewerColumn(nonTargetTable, SWT.CENTER);
        viewerColumn.getColumn().setText("SeqName");
        viewerColumn.getColumn().setWidth(200);

        nonTargetTable.setLabelProvider(new ITableLabelProvider() {

            @Override
            public void removeListener(ILabelProviderListener listener) {
            }

            @Override
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            @Override
            public void dispose() {
            }

            @Override
            public void addListener(ILabelProviderListener listener) {
            }

            @Override
            public String getColumnText(Object element, int columnIndex) {
                // Column 0 shows a String element as it is, or an IInputSequenceSource's source
                // name. Column 1 shows only an IInputSequenceSource's sequence name. Every other
                // case gives an empty cell, so a String row has a blank SeqName.
                if (columnIndex == 0) {
                    if (element instanceof String) {
                        return (String) element;
                    }
                    if (element instanceof IInputSequenceSource) {
                        return ((IInputSequenceSource) element).getSourceName();
                    }
                }
                if (columnIndex == 1) {
                    if (element instanceof IInputSequenceSource) {
                        return ((IInputSequenceSource) element).getSequenceName();
                    }
                }
                return "";
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }
        });

        MenuManager contextMenuManager = new MenuManager();
        // Adds to the table's current input according to its type. An ExtFastaSource gets a file
        // chosen in the nucleic-acid FASTA dialog, and a TimeEditorsSource gets each sequence
        // chosen in SequencesSelectionDialog. Nothing happens for a null input.
        Action addNewIntervalAction = new Action() {
            @Override
            public void run() {
                Object input = nonTargetTable.getInput();

                if (input != null) {
                    if (input instanceof ExtFastaSource) {
                        FileDialog openFileDialog = FileDialogFactory.getNucleicAcidFastaFileDialog(getShell(), SWT.OPEN,
                                "", null);
                        String selectedFileName = openFileDialog.open();

                        // A cancelled file dialog returns null and adds nothing.
                        if (selectedFileName != null) {
                            ((ExtFastaSource) input).addSource(selectedFileName);
                            nonTargetTable.refresh();
                        }
                    }else if (input instanceof TimeEditorsSource) {
                        SequencesSelectionDialog newSelection = new SequencesSelectionDialog(getShell());
                        // open blocks until the dialog closes; each item getSelection then returns
                        // is added to the source before the table refreshes.
                        newSelection.open();
                        Collection<IInputSequenceSource> selSeqs = newSelection.getSelection();
                        for(IInputSequenceSource selection:selSeqs) {
                            ((TimeEditorsSource) input).addSource(selection);
                        }
                        nonTargetTable.refresh();
                        
                    }
                }
            }
        };
        addNewIntervalAction.setText("Add New");

        Action delIntervalAction = new Action() {
            @Override
            public void run() {
            }
        };

        delIntervalAction.setText("Delete");

        contextMenuManager.add(addNewIntervalAction);
        contextMenuManager.add(new Separator());
        contextMenuManager.add(delIntervalAction);

        // The menu is created on this panel and attached to the table, with Add New, a separator
        // and Delete in that order.
        Menu contextMenu = contextMenuManager.createContextMenu(this);
        nonTargetTable.getTable().setMenu(contextMenu);
        return nonTargetTable;
    }

    /**
     * No bindings are made; the combos and tables are kept in step by hand through the selection
     * listeners and updateInputs.
     */
    @Override
    protected void onInitDataBindings() {
    }

    /**
     * Reverses the combo listeners: null selects 0, ExtFastaSource selects 1 and TimeEditorsSource
     * selects 2, and the table gets the same source as input. A source of any other SeqLibSource
     * type leaves the combo selection unchanged but is still shown in the table. Does nothing
     * while targetObject is null.
     */
    void updateInputs() {
        if (targetObject != null) {
            SeqLibSource primersNonTargetSource = targetObject.getPrimersNonTargetLibSource();

            if (primersNonTargetSource == null) {
                primersNonTargetSourceOption.select(0);
            } else if (primersNonTargetSource instanceof ExtFastaSource) {
                primersNonTargetSourceOption.select(1);
            } else if (primersNonTargetSource instanceof TimeEditorsSource) {
                primersNonTargetSourceOption.select(2);
            }
            primersNonTargetSourceTableViewer.setInput(primersNonTargetSource);

            SeqLibSource probesNonTargetSource = targetObject.getProbesNonTargetLibSource();

            if (probesNonTargetSource == null) {
                probesNonTargetSourceOption.select(0);
            } else if (probesNonTargetSource instanceof ExtFastaSource) {
                probesNonTargetSourceOption.select(1);
            } else if (probesNonTargetSource instanceof TimeEditorsSource) {
                probesNonTargetSourceOption.select(2);
            }
            probesNonTargetSourceTableViewer.setInput(probesNonTargetSource);

        }
    }

    /**
     * super.setObject rebinds with update true, which here yields an empty context because
     * onInitDataBindings adds nothing. updateInputs then refreshes the combos and tables; for a
     * null object it does nothing, and the widgets keep showing the previous values.
     */
    @Override
    public void setObject(InputSeqArgs newObject) {
        super.setObject(newObject);
        updateInputs();
    }
}
