/*
 * Builds an SWT panel for editing an InputSeqArgs object. The panel has a sequence id and an
 * included-region start and length bound through createTxtBinding. It also has three
 * single-interval tables for target, excluded and probe-excluded regions, and two side-by-side
 * tables for forward and reverse ok regions. Every table row is an int[2] of start and length,
 * where -1 means unset. The single tables work on the list that updateInputs stores under
 * INTERVALLIST, while the ok-region tables work on leftList and rightList, which fillOkIntervals
 * loads and saveCurrent writes back when setObject switches objects. Rows are changed from context
 * menus whose add and edit actions open NewIntervalDialog, which validates the typed numbers and
 * writes them into the row arrays on OK.
 */
package com.calvetro.primers.settings;

import com.calvetro.commons.SharedImages;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.dialogs.binding.IntegerToStringConverter;
import com.calvetro.primers.dialogs.binding.StringToDefaultIntegerConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputSeqArgsCompsite extends BindableObjectComposite<InputSeqArgs> {

    /**
     * Key under which each single-interval table keeps its backing List<int[]> through setData.
     * The add and delete actions fetch the list by this key, and add does nothing while no list is
     * stored.
     */
    private static final String INTERVALLIST = "INTERVALLIST_KEY";
    private Text txtIncludedRegionStart;
    private Text txtIncludedRegionLength;
    TableViewer targetRegionTable;
    TableViewer excludedRegionTable;
    TableViewer probesExcludedRegionTable;
    /**
     * Shows leftList while rightOkRegionTable shows rightList, row for row; selection is mirrored
     * between the two so one index names one pair.
     */
    TableViewer leftOkRegionTable;

    /**
     * Loads the object's regions straight away. updateInputs reads the table fields, so the tables
     * must already be built when this line runs; the constructor without an object skips the step
     * and leaves the tables empty until setObject.
     */
    public InputSeqArgsCompsite(Composite parent, int style, InputSeqArgs targetObject) {
        super(parent, style | SWT.BORDER, targetObject);
        updateInputs();
    }

    public InputSeqArgsCompsite(Composite parent, int style) {
        super(parent, style | SWT.BORDER);
    }

    /**
     * GridLayout fills cells in creation order, and the order of creation here places each label.
     * In the three-column group the three labels take the first row and the three tables created
     * after them take the second, so each label stands above its own table. The ok group does the
     * same with two columns.
     */
    @Override
    void createComposite(Composite thisComp, int style) {
        thisComp.setLayout(new GridLayout(4, false));

        Group gInfo = new Group(thisComp, SWT.BORDER);
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        layoutData.verticalIndent = 5;
        gInfo.setLayoutData(layoutData);
        gInfo.setLayout(new GridLayout(4, false));

        Label lblTitle = new Label(gInfo, 0);
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        lblTitle.setLayoutData(layoutData);
        layoutData.widthHint = 100;
        lblTitle.setText("Sequence Id:");
        lblTitle.setToolTipText(
                "An id used to store and track result. Note this is not the input sequence name.");

        txtSequenceID = new Text(gInfo, SWT.BORDER);
        layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        txtSequenceID.setLayoutData(layoutData);

        // Spanning all four columns pushes the Start and Length fields onto their own row under
        // this heading.
        lblTitle = new Label(gInfo, 0);
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
        lblTitle.setText("Included Region Coordinates :");
        lblTitle.setLayoutData(layoutData);

        lblTitle = new Label(gInfo, 0);
        layoutData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        layoutData.horizontalIndent = 25;
        lblTitle.setText(" Start :");
        lblTitle.setLayoutData(layoutData);
        txtIncludedRegionStart = new Text(gInfo, SWT.BORDER);
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData.widthHint = 100;
        txtIncludedRegionStart.setLayoutData(layoutData);
        txtIncludedRegionStart.setMessage("Default 0");

        lblTitle = new Label(gInfo, 0);
        layoutData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        layoutData.horizontalIndent = 10;
        lblTitle.setText("Length :");
        lblTitle.setLayoutData(layoutData);
        txtIncludedRegionLength = new Text(gInfo, SWT.BORDER);
        layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData.widthHint = 100;
        txtIncludedRegionLength.setLayoutData(layoutData);
        txtIncludedRegionLength.setMessage("Default All Sequence");

        Group gTargetsExcludedRegionsoup = new Group(thisComp, SWT.BORDER);
        GridData layoutData1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        layoutData1.verticalIndent = 5;
        gTargetsExcludedRegionsoup.setLayoutData(layoutData1);
        gTargetsExcludedRegionsoup.setLayout(new GridLayout(3, false));
        gTargetsExcludedRegionsoup.setText("Targets & Excluded Regions");

        Label lblTitle1 = new Label(gTargetsExcludedRegionsoup, 0);
        layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData1.horizontalIndent = 10;
        lblTitle1.setText("Target Regions :");
        lblTitle1.setLayoutData(layoutData1);

        lblTitle1 = new Label(gTargetsExcludedRegionsoup, 0);
        layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData1.horizontalIndent = 10;
        lblTitle1.setText("Excluded Regions :");
        lblTitle1.setLayoutData(layoutData1);

        lblTitle1 = new Label(gTargetsExcludedRegionsoup, 0);
        layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData1.horizontalIndent = 10;
        lblTitle1.setText("Probes Excluded Regions :");
        lblTitle1.setLayoutData(layoutData1);

        // Each single table gets its own menu, so add and delete act on the list stored on that
        // table alone.
        targetRegionTable = createTargetRegions(gTargetsExcludedRegionsoup);
        addIntervalMenu(targetRegionTable);

        excludedRegionTable = createTargetRegions(gTargetsExcludedRegionsoup);
        addIntervalMenu(excludedRegionTable);

        probesExcludedRegionTable = createTargetRegions(gTargetsExcludedRegionsoup);
        addIntervalMenu(probesExcludedRegionTable);

        // probe regions are only editable when internal oligos are picked
        probesExcludedRegionTable.getTable().getMenu().addMenuListener(new MenuListener() {
            public void menuShown(MenuEvent e) {
                if (targetObject != null) {
                    // Checked each time the menu opens, so the items follow the current
                    // isPickInternalOligo value rather than its value at creation. With no object
                    // bound, the early return leaves the items as they last were.
                    for (MenuItem item : probesExcludedRegionTable.getTable().getMenu().getItems())
                        item.setEnabled(targetObject.getGlobalSettings().isPickInternalOligo());
                } else
                    return;
            }

            @Override
            public void menuHidden(MenuEvent e) {
            }
        });

        Group gOkRegions = new Group(thisComp, SWT.BORDER);
        GridData layoutData2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        layoutData2.verticalIndent = 5;
        gOkRegions.setLayoutData(layoutData2);
        gOkRegions.setLayout(new GridLayout(2, false));
        gOkRegions.setText("Ok Regions");

        Label lblTitle2 = new Label(gOkRegions, 0);
        layoutData2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData2.widthHint = 100;
        layoutData2.horizontalIndent = 10;
        lblTitle2.setText("Forward Regions :");

        lblTitle2 = new Label(gOkRegions, 0);
        layoutData2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData2.widthHint = 100;
        layoutData2.horizontalIndent = 100;
        lblTitle2.setText("Reverse Regions :");

        leftOkRegionTable = createTargetRegions(gOkRegions);
        rightOkRegionTable = createTargetRegions(gOkRegions);

        // Mirroring keeps the same row index selected in both tables. The shared delete action
        // relies on this: it reads the index from the left table only and removes that index from
        // both lists. For example, clicking row 2 on the right also selects row 2 on the left.
        leftOkRegionTable.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                int i = leftOkRegionTable.getTable().getSelectionIndex();
                rightOkRegionTable.getTable().setSelection(i);
            }
        });
        rightOkRegionTable.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                int i = rightOkRegionTable.getTable().getSelectionIndex();
                leftOkRegionTable.getTable().setSelection(i);
            }
        });
        // One menu serves both tables, built by the two-table overload.
        addIntervalMenu(leftOkRegionTable, rightOkRegionTable);

    }

    /**
     * Builds the add, edit and delete menu shared by the two ok-region tables. Each action changes
     * leftList and rightList at the same index, so the two lists keep equal length, which
     * saveCurrent needs when it pairs them by index.
     */
    private void addIntervalMenu(final TableViewer leftOkRegionTable,
            final TableViewer rightOkRegionTable) {

        MenuManager contextMenuManager = new MenuManager();

        Action addNewIntervalAction = new Action() {
            @Override
            public void run() {
                NewIntervalDialog newDialog = new NewIntervalDialog(getShell());
                // Both arrays start as {-1,-1}, so the dialog opens with all four fields empty.
                // After OK they hold the parsed values, with -1 for any empty field. For example,
                // left start 10 and length 50 with the right side blank give {10,50} and {-1,-1}.
                int left[] = new int[2];
                int right[] = new int[2];
                right[1] = -1;
                left[1] = -1;
                right[0] = -1;
                left[0] = -1;
                int status = newDialog.open(left, right);
                if (status == Dialog.OK) {
                    // Both lists grow together, so index i of each remains one pair.
                    leftList.add(left);
                    rightList.add(right);
                    leftOkRegionTable.refresh();
                    rightOkRegionTable.refresh();
                }
            }
        };
        addNewIntervalAction.setText("Add New");

        Action editIntervalAction = new Action() {
            @Override
            public void run() {

                // The dialog writes its results into the selected arrays themselves, so the rows
                // change without any add or remove and refresh only redraws them. Because
                // selection is mirrored, the right element is normally the partner of the left
                // one.
                Object selectedLeftInterval =
                        leftOkRegionTable.getStructuredSelection().getFirstElement();
                Object selectedRightInterval =
                        rightOkRegionTable.getStructuredSelection().getFirstElement();
                if (selectedLeftInterval != null) {
                    NewIntervalDialog newDialog = new NewIntervalDialog(getShell());
                    int status = newDialog.open((int[]) selectedLeftInterval,
                            (int[]) selectedRightInterval);
                    if (status == Dialog.OK) {
                        leftOkRegionTable.refresh();
                        rightOkRegionTable.refresh();
                    }
                }
            }
        };
        editIntervalAction.setText("Edit");

        Action delIntervalAction = new Action() {
            @Override
            public void run() {
                // Only the left table's index is read, and the mirrored selection makes it the
                // right table's index too. Removing that index from both lists keeps them aligned.
                int i = leftOkRegionTable.getTable().getSelectionIndex();
                if (i >= 0) {
                    rightList.remove(i);
                    leftList.remove(i);
                    leftOkRegionTable.refresh();
                    rightOkRegionTable.refresh();
                }
            }
        };
        delIntervalAction.setText("Delete");

        contextMenuManager.add(addNewIntervalAction);
        contextMenuManager.add(new Separator());
        contextMenuManager.add(editIntervalAction);
        contextMenuManager.add(delIntervalAction);

        // The menu is created once on this composite, and setting that single Menu on both tables
        // lets either table open it.
        Menu contextMenu = contextMenuManager.createContextMenu(this);
        leftOkRegionTable.getTable().setMenu(contextMenu);
        rightOkRegionTable.getTable().setMenu(contextMenu);
    }

    ArrayList<int[]> leftList = new ArrayList<int[]>();
    TableViewer rightOkRegionTable;
    ArrayList<int[]> rightList = new ArrayList<int[]>();
    Text txtSequenceID;

    /**
     * Builds a single-selection table with Start and Length columns. Its content provider expects
     * the viewer input to be a List<int[]>. getColumnText indexes each row by column number, so
     * column 0 shows element[0], the start, and column 1 shows element[1], the length.
     */
    private TableViewer createTargetRegions(Composite thisComp) {
        GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        layoutData.widthHint = 100;
        layoutData.heightHint = 150;
        layoutData.horizontalIndent = 25;
        final TableViewer intervalsRegionTable = new TableViewer(thisComp,
                SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL
                        | SWT.VIRTUAL);
        intervalsRegionTable.getTable().setLayoutData(layoutData);
        intervalsRegionTable.getTable().setHeaderVisible(true);
        intervalsRegionTable.getTable().setLinesVisible(true);
        intervalsRegionTable.setContentProvider(new IStructuredContentProvider() {

            @Override
            public Object[] getElements(Object inputElement) {
                // Any input that is not a List would fail this cast. toArray gives a new array on
                // each refresh, in list order, so row i is list element i.
                @SuppressWarnings("unchecked")
                List<int[]> pairs = (List<int[]>) inputElement;
                return pairs.toArray();
            }
        });

        TableViewerColumn viewerColumn = new TableViewerColumn(intervalsRegionTable, SWT.CENTER);
        viewerColumn.getColumn().setText("Start");
        viewerColumn.getColumn().setWidth(50);


        viewerColumn = new TableViewerColumn(intervalsRegionTable, SWT.CENTER);
        viewerColumn.getColumn().setText("Length");
        viewerColumn.getColumn().setWidth(50);

        intervalsRegionTable.setLabelProvider(new ITableLabelProvider() {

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
                // -1 marks an unset value and is shown as "-"; for example, {10,-1} displays as 10
                // and -.
                int value = ((int[]) element)[columnIndex];
                if (value == -1)
                    return "-";
                else
                    return value + "";
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }
        });
        return intervalsRegionTable;
    }

    /**
     * Builds the add, edit and delete menu for one single-interval table. Add and delete work on
     * the list stored under INTERVALLIST, while edit changes the selected int[] in place.
     */
    private void addIntervalMenu(final TableViewer intervalsRegionTable) {
        MenuManager contextMenuManager = new MenuManager();

        Action addNewIntervalAction = new Action() {
            @Override
            public void run() {
                NewIntervalDialog newDialog = new NewIntervalDialog(getShell());
                // The no-argument open starts from a fresh {0,0} array. The dialog therefore opens
                // with both fields showing 0, and OK stays disabled until the length is made
                // positive, because 0 fails the length check.
                int status = newDialog.open();
                if (status == Dialog.OK) {
                    int[] interval = newDialog.getInterval();
                    @SuppressWarnings("unchecked")
                    List<int[]> tList = (List<int[]>) intervalsRegionTable.getData(INTERVALLIST);
                    // No list is stored before updateInputs has run with an object; in that case
                    // the new interval is dropped. setInput with the same list makes the viewer
                    // read it again, including the new row.
                    if (tList != null) {
                        tList.add(interval);
                        intervalsRegionTable.setInput(tList);
                    }
                }
            }
        };
        addNewIntervalAction.setText("Add New");

        Action editIntervalAction = new Action() {
            @Override
            public void run() {
                Object selectedInterVale =
                        intervalsRegionTable.getStructuredSelection().getFirstElement();
                if (selectedInterVale != null) {
                    NewIntervalDialog newDialog = new NewIntervalDialog(getShell());
                    // The dialog writes the new start and length straight into the selected array,
                    // so a refresh is enough to show them.
                    int status = newDialog.open((int[]) selectedInterVale);
                    if (status == Dialog.OK) {
                        intervalsRegionTable.refresh();
                    }
                }
            }
        };
        editIntervalAction.setText("Edit");

        Action delIntervalAction = new Action() {
            @Override
            public void run() {
                // SWT.SINGLE allows at most one selected row. The index is -1 when nothing is
                // selected, so the action then does nothing.
                int i = intervalsRegionTable.getTable().getSelectionIndex();
                if (i >= 0) {
                    @SuppressWarnings("unchecked")
                    List<int[]> tList = (List<int[]>) intervalsRegionTable.getData(INTERVALLIST);
                    tList.remove(i);
                    intervalsRegionTable.refresh();
                }
            }
        };
        delIntervalAction.setText("Delete");

        contextMenuManager.add(addNewIntervalAction);
        contextMenuManager.add(new Separator());
        contextMenuManager.add(editIntervalAction);
        contextMenuManager.add(delIntervalAction);

        Menu contextMenu = contextMenuManager.createContextMenu(this);
        intervalsRegionTable.getTable().setMenu(contextMenu);
    }

    @Override
    protected void onInitDataBindings() {
        // The property paths are passed as they stand. The start field rejects negative numbers,
        // and the 0 given to its converter matches the "Default 0" hint shown while the field is
        // empty.
        createTxtBinding(txtSequenceID, "sequanceName");
        createTxtBinding(txtIncludedRegionStart, "seqArgs.includedRegionStart",
                new IValidator<Integer>() {
                    @Override
                    public IStatus validate(Integer value) {
                        if (value < 0) {
                            return ValidationStatus.cancel(
                                    "Included Region Start can not be negative value.");
                        }
                        return ValidationStatus.ok();
                    }
                }, null, new StringToDefaultIntegerConverter(0));
        // The length validator accepts any value. The -1 passed to both converters lines up with
        // the "Default All Sequence" hint, and 1 and Integer.MAX_VALUE are passed to
        // StringToDefaultIntegerConverter as its further arguments.
        createTxtBinding(txtIncludedRegionLength, "seqArgs.includedRegionLength",
                new IValidator<Integer>() {
                    @Override
                    public IStatus validate(Integer value) {
                        return ValidationStatus.ok();

                    }
                }, new IntegerToStringConverter(-1, ""),
                new StringToDefaultIntegerConverter(-1, 1, Integer.MAX_VALUE));
    }

    /**
     * Order matters here. saveCurrent must run while targetObject is still the outgoing object, so
     * the ok-region edits land there; only then is the new object bound and its regions loaded.
     * Swapping the first two calls would copy the old pairs into the new object.
     */
    @Override
    public void setObject(InputSeqArgs newObject) {
        saveCurrent();
        super.setObject(newObject);
        updateInputs();
    }

    /**
     * Rebuilds the object's ok regions from scratch out of leftList and rightList, pairing them by
     * index, so both lists must have the same length. For example, left {10,50} with right {-1,-1}
     * becomes addIntervalPair(10, 50, -1, -1). Only the ok regions are copied here, since the
     * other tables change the lists stored under INTERVALLIST. With no object bound, nothing is
     * saved.
     */
    private void saveCurrent() {
        if (targetObject != null) {
            targetObject.getSeqArgs().getOkRegions().clear();
            for (int i = 0; i < leftList.size(); i++) {
                int left[] = leftList.get(i);
                int right[] = rightList.get(i);
                targetObject.getSeqArgs().getOkRegions().addIntervalPair(left[0], left[1], right[0],
                        right[1]);
            }
        } else
            return;
    }

    /**
     * Gives each single table its region list both as viewer input and as INTERVALLIST data, so
     * the table shows the same list its menu edits. It then loads the ok regions. With no object,
     * the tables keep whatever they showed before.
     */
    void updateInputs() {
        if (targetObject != null) {
            targetRegionTable.setInput(targetObject.getSeqArgs().getTargetRegions().getPairs());
            targetRegionTable.setData(INTERVALLIST,
                    targetObject.getSeqArgs().getTargetRegions().getPairs());
            excludedRegionTable.setInput(targetObject.getSeqArgs().getExcludedRegions().getPairs());
            excludedRegionTable.setData(INTERVALLIST,
                    targetObject.getSeqArgs().getExcludedRegions().getPairs());
            probesExcludedRegionTable
                    .setInput(targetObject.getSeqArgs().getExcludedInternalRegions().getPairs());
            probesExcludedRegionTable.setData(INTERVALLIST,
                    targetObject.getSeqArgs().getExcludedInternalRegions().getPairs());

            fillOkIntervals();

        } else
            return;

    }

    /**
     * Clears and refills the two lists index by index up to getCount, so row i of both tables is
     * pair i. The lists hold the arrays that getLeftPairs and getRightPairs return. targetObject
     * must not be null here; updateInputs, the only caller, checks it first.
     */
    private void fillOkIntervals() {

        leftList.clear();
        rightList.clear();
        for (int i = 0; i < targetObject.getSeqArgs().getOkRegions().getCount(); i++) {
            leftList.add(targetObject.getSeqArgs().getOkRegions().getLeftPairs()[i]);
            rightList.add(targetObject.getSeqArgs().getOkRegions().getRightPairs()[i]);
        }

        leftOkRegionTable.setInput(leftList);
        rightOkRegionTable.setInput(rightList);
    }

    /**
     * Dialog that edits one interval in value1 or, after open(int[], int[]), a left and right pair
     * in value1 and value2, each an int[2] of start and length. The open overload that is called
     * sets the mode: andRight for pairs, and addBtn for the button label and the initial
     * validation. Results are written into the arrays on OK rather than returned.
     */
    class NewIntervalDialog extends Dialog {
        Text txtLen1;
        Text txtStart1;
        Text txtLen2;
        Text txtStart2;

        /**
         * Error markers keyed by the Text they sit on, filled by createDecoration. validate and
         * getValue look markers up by field, so every field must have one before validation runs.
         */
        HashMap<Object, ControlDecoration> decoration = new HashMap<>();
        /**
         * True only for the no-argument open, which labels OK "Add" and validates at once.
         * andRight is set only by the pair overload; it adds the second pair of fields and
         * switches validation to the pair rules.
         */
        boolean addBtn = true;
        boolean andRight = false;

        int[] value1;
        int[] value2;

        protected NewIntervalDialog(Shell parentShell) {
            super(parentShell);
        }

        /**
         * Returns the same array that okPressed filled, so the result is meaningful only after OK.
         */
        public int[] getInterval() {
            return value1;
        }

        /**
         * Each marker starts hidden with the error image; validate or getValue fill in its text
         * and show it.
         */
        ControlDecoration createDecoration(Control varValueText) {
            ControlDecoration controlDecoration =
                    new ControlDecoration(varValueText, SWT.LEFT | SWT.CENTER);
            controlDecoration.setDescriptionText("");
            controlDecoration.hide();
            controlDecoration.setImage(SharedImages.ERROR);
            decoration.put(varValueText, controlDecoration);
            return controlDecoration;
        }

        /**
         * Lays the fields out four to a row: Start label, field, Length label, field. In pair mode
         * a full-width heading comes before each pair, and indent shifts the Start labels right by
         * 25. Field contents come from value1 and value2, so an open overload must have set them
         * first.
         */
        protected Control createDialogArea(Composite parent) {
            Composite compsite = (Composite) super.createDialogArea(parent);
            getShell().setText("Add/Change Interval");

            compsite.setLayout(new GridLayout(4, false));
            int indent = 0;

            ModifyListener change = new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    validate();
                }
            };

            if (andRight) {
                Label lblTitle = new Label(compsite, 0);
                GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
                layoutData.widthHint = 100;
                lblTitle.setText("Left Region :");
                lblTitle.setLayoutData(layoutData);
                indent = 25;
            }
            Label lblTitle = new Label(compsite, 0);
            GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            layoutData.widthHint = 100;
            layoutData.horizontalIndent = indent;
            lblTitle.setText("Start :");
            lblTitle.setLayoutData(layoutData);
            txtStart1 = new Text(compsite, SWT.BORDER);
            layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            layoutData.widthHint = 100;
            txtStart1.setLayoutData(layoutData);
            createDecoration(txtStart1);

            lblTitle = new Label(compsite, 0);
            layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            layoutData.widthHint = 100;
            lblTitle.setText("Length :");
            lblTitle.setLayoutData(layoutData);
            txtLen1 = new Text(compsite, SWT.BORDER);
            layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            layoutData.widthHint = 100;
            txtLen1.setLayoutData(layoutData);
            createDecoration(txtLen1);


            // A value of -1 leaves the field empty, and getValue reads an empty field back as -1.
            if (value1[0] != -1)
                txtStart1.setText(value1[0] + "");
            if (value1[1] != -1)
                txtLen1.setText(value1[1] + "");

            // Listeners are added after the pre-filling setText calls so those calls do not fire
            // validate. validate needs the OK button, and the button bar is not yet created while
            // the dialog area is being built.
            txtStart1.addModifyListener(change);
            txtLen1.addModifyListener(change);

            if (andRight) {
                Label lblTitle1 = new Label(compsite, 0);
                GridData layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
                layoutData1.widthHint = 100;
                lblTitle1.setText("Right Region :");
                lblTitle1.setLayoutData(layoutData1);

                lblTitle1 = new Label(compsite, 0);
                layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
                layoutData1.widthHint = 100;
                layoutData1.horizontalIndent = indent;
                lblTitle1.setText("Start :");
                lblTitle1.setLayoutData(layoutData1);
                txtStart2 = new Text(compsite, SWT.BORDER);
                layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
                layoutData1.widthHint = 100;
                txtStart2.setLayoutData(layoutData1);
                createDecoration(txtStart2);

                lblTitle1 = new Label(compsite, 0);
                layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
                layoutData1.widthHint = 100;
                lblTitle1.setText("Length :");
                lblTitle1.setLayoutData(layoutData1);
                txtLen2 = new Text(compsite, SWT.BORDER);
                layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
                layoutData1.widthHint = 100;
                txtLen2.setLayoutData(layoutData1);
                createDecoration(txtLen2);
                if (value2[0] != -1)
                    txtStart2.setText(value2[0] + "");
                if (value2[1] != -1)
                    txtLen2.setText(value2[1] + "");
                txtStart2.addModifyListener(change);
                txtLen2.addModifyListener(change);
            }

            return compsite;
        }

        boolean isValid = true;

        /**
         * Runs on every keystroke and, in add mode, once from create. It first hides every marker
         * and disables OK, then parses the fields in turn. The first field that fails to parse
         * stops the method, leaving OK disabled and only that field marked. Otherwise the mode's
         * rules are applied, and OK is enabled only if none of them failed.
         */
        void validate() {
            isValid = true;

            decoration.get(txtStart1).hide();
            decoration.get(txtLen1).hide();

            if (andRight) {
                decoration.get(txtStart2).hide();
                decoration.get(txtLen2).hide();
            }
            getButton(IDialogConstants.OK_ID).setEnabled(false);

            // Values for fields that are not parsed, such as the right pair in single mode, stay
            // -1.
            int start1 = -1, len1 = -1, start2 = -1, len2 = -1;

            start1 = getValue(txtStart1);
            if (!isValid)
                return;
            len1 = getValue(txtLen1);
            if (!isValid)
                return;

            if (andRight) {
                start2 = getValue(txtStart2);
                if (!isValid)
                    return;
                len2 = getValue(txtLen2);
                if (!isValid)
                    return;
            }

            if (andRight) {

                // Each side must be either fully empty or fully given. Left start 10 with an empty
                // length gives start1 10 and len1 -1 and fails here. Both fields empty give -1 and
                // -1, which passes and clears that side.
                if ((start1 == -1 && len1 != -1) || ((start1 != -1 && len1 == -1))) {
                    decoration.get(txtStart1).setDescriptionText(
                            "The left Interval is not valid. You can clear both value (start,length) or you have to specify both the start and the length of the interval.");
                    decoration.get(txtStart1).show();
                    isValid = false;
                }

                if (((start2 == -1) && len2 != -1) || ((start2 != -1 && len2 == -1))) {
                    decoration.get(txtStart2).setDescriptionText(
                            "The right Interval is not valid.You can clear both value (start,length) or you have to specify both the start and the length of the interval.");
                    decoration.get(txtStart2).show();
                    isValid = false;
                }

                // A length is checked only when it has been typed, because an empty field means a
                // cleared side. A typed 0 or -1 fails with a message on the length field.
                if (!txtLen2.getText().trim().isEmpty() && len2 <= 0) {
                    decoration.get(txtLen2).setDescriptionText("The Interval Length is not valid.");
                    decoration.get(txtLen2).show();
                    isValid = false;
                }
                if (!txtLen1.getText().trim().isEmpty() && len1 <= 0) {
                    decoration.get(txtLen1).setDescriptionText("The Interval Length is not valid.");
                    decoration.get(txtLen1).show();
                    isValid = false;
                }
            } else {

                // Single mode has no empty case. An empty start reads as -1 and fails start1 < 0,
                // and an empty length reads as -1 and fails len1 <= 0. Start 0 with length 20
                // passes.
                if (start1 < 0) {
                    decoration.get(txtStart1).setDescriptionText("The Interval Start is not valid.");
                    decoration.get(txtStart1).show();
                    isValid = false;
                }
                if (len1 <= 0) {
                    decoration.get(txtLen1).setDescriptionText("The Interval Length is not valid.");
                    decoration.get(txtLen1).show();
                    isValid = false;
                }
            }
            getButton(IDialogConstants.OK_ID).setEnabled(isValid);
        }

        /**
         * Returns -1 for an empty field, so -1 doubles as the unset marker. Text that is not an
         * int, such as "12a" or a number outside int range, also returns -1, but it marks the
         * field and clears isValid for the caller to check.
         */
        int getValue(Text input) {
            int v = -1;
            try {
                if (!input.getText().trim().isEmpty())
                    v = Integer.parseInt(input.getText().trim());
            } catch (Exception ex) {
                decoration.get(input).show();
                decoration.get(input).setDescriptionText("This is not a valid value");
                isValid = false;
            }
            return v;
        }

        /**
         * Edit mode for one interval: the fields are pre-filled from the array and the results are
         * written back into it. No initial validate runs, so OK starts enabled and labelled
         * "Save".
         */
        public int open(int[] value) {
            value1 = value;
            addBtn = false;
            return super.open();
        }

        /**
         * Pair mode, used for both adding and editing ok regions. Since addBtn becomes false, even
         * the ok-region Add New shows "Save" and starts with OK enabled.
         */
        public int open(int[] leftValue, int[] rightValue) {
            value1 = leftValue;
            value2 = rightValue;
            addBtn = false;
            andRight = true;
            return super.open();
        }

        /**
         * Add mode for one interval. value1 is a fresh {0,0} array, so both fields open showing 0.
         */
        @Override
        public int open() {
            value1 = new int[2];
            return super.open();
        }

        /**
         * Reads the fields again rather than keeping validate's results. It writes them into
         * value1 and, in pair mode, value2, which are the caller's own arrays when an int[]
         * overload opened the dialog. Empty fields are stored as -1.
         */
        @Override
        protected void okPressed() {
            int start, len;
            start = getValue(txtStart1);
            len = getValue(txtLen1);
            value1[0] = start;
            value1[1] = len;
            if (andRight) {
                start = getValue(txtStart2);
                len = getValue(txtLen2);
                value2[0] = start;
                value2[1] = len;
            }
            super.okPressed();
        }

        /**
         * super.create builds the dialog area and the buttons, so getButton and validate can only
         * run after it. In add mode the initial validate disables OK until the pre-filled 0 length
         * is changed.
         */
        @Override
        public void create() {
            super.create();
            Button okBtn = getButton(IDialogConstants.OK_ID);
            if (addBtn) {
                okBtn.setText("Add");
                validate();
            } else
                okBtn.setText("Save");
        }
    }
}
