/*
 * Builds an SWT form that collects FASTA input files, one split mode with its options and an
 * output folder, then checks them and schedules an Eclipse job that does the splitting. The
 * constructor stacks help text, the input list, the mode radio group and the output field in a
 * FormLayout, and places every mode's option group at the same spot beside the radios; the radio
 * listeners show only the selected mode's group. Widgets are kept in fields so that the button
 * handlers, the validate methods, run() and ProcessSplitBycsvFile() can read them later. Proceed
 * calls run(), which calls validate(), reads the fields of the selected mode, builds the matching
 * job, marks it as a user job and schedules it, then refreshes the FileExplorerBasic view. Reset
 * clears the lists and a few text fields, and any edit of the output field runs output validation
 * at once.
 */
package com.calvetro.dbeditor.editors.management;

import com.calvetro.commons.model.DropManager;
import com.calvetro.dbeditor.jobs.SplitBlockFilesJob;
import com.calvetro.dbeditor.jobs.SplitByCsvFileJob;
import com.calvetro.dbeditor.jobs.SplitByLengthJob;
import com.calvetro.dbeditor.jobs.SplitByNPercentJob;
import com.calvetro.dbeditor.jobs.SplitSubsetFilesJob;
import com.calvetro.dbeditor.jobs.SplitTermFilesJob;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Composite for splitting FASTA sequence files.
 * 
 */
public class SplitSequencesComposite extends Composite {

    /**
     * Title of every warning and error dialog that uses getShell(); the per-mode errors in run()
     * append a suffix, giving titles such as "Split sequences: Split by Gaps".
     */
    private static final String TITLE = "Split sequences";

    /**
     * Paths copied into listInput while the input composite is built; the list is prefilled only
     * when this holds a non-null array at that moment.
     */
    private String[] inputFiles;
    /**
     * Radio for the fixed-size block mode; run() tests it second, right after the terms radio.
     */
    private Button buttonBlock;

    // controls (for easy access)

    private Button buttonProceed;

    private Button buttonReset;

    /**
     * Input file list, filled through its DropManager; SWT.MULTI lets several paths be selected
     * for "Delete selected", while run() hands all items, selected or not, to the chosen job.
     */
    private org.eclipse.swt.widgets.List listInput;

    /**
     * Block size in sequences, "100" by default; validateOptions requires it to be all digits
     * whenever the terms radio is not the selected one.
     */
    private Text textBlock;

    private Text textSubsetStart;

    private Text textSubsetLength;

    /**
     * Terms collected by the Add button; its items go to SplitTermFilesJob, and an empty list
     * fails validateOptions in terms mode.
     */
    private org.eclipse.swt.widgets.List listTerms;

    /**
     * Output folder path; each change runs validateOutput through the listener set in
     * addListeners, and every job gets this text as its output location.
     */
    private Text textOutput;

    /**
     * Entry field for a single term; Add moves its text into listTerms and then clears it.
     */
    private Text textTerm;

    /**
     * Path of the auxiliary CSV; ProcessSplitBycsvFile rejects it unless it names an existing
     * regular file.
     */
    private Text textSplitbyCSVFileName;
    /**
     * The six option groups below share one position to the right of the mode radios; only their
     * visibility tells them apart, and the radio listeners keep the selected mode's group shown
     * and the others hidden.
     */
    private Group groupCsvOptions;

    private Group groupLenOptions;

    private Group groupGapOptions;

    private Group groupTermsOptions;

    private Group groupRemoveNOptions;

    private Group groupBlocksOptions;

    /**
     * Mode radios; all six are children of the same Group, so SWT treats them as one radio set and
     * selecting one deselects the others.
     */
    private Button buttonSplitbyTerms;

    private Button buttonSplitByCSVFile;

    private Button buttonSplitBySize;

    private Button buttonSplitByGaps;

    private Button buttonRemSeqWithNPercentage;

    /**
     * Rename column indices, either one number or a comma-separated list, turned into the index
     * list passed to SplitByCsvFileJob; may be left empty, which passes an empty list.
     */
    private Text textSplitbyCSVreNameColumn;

    /**
     * Column of the sequence name in the CSV; required and parsed as a non-negative int.
     */
    private Text textSplitbyCSVseqNameColumn;

    /**
     * Separator for joined columns; when not empty it is trimmed and replaces the default "|".
     */
    private Text textSplitbyCSVjOption;

    /**
     * Quote string for the CSV; when empty the job receives null for it.
     */
    private Text textSplitbyCSVqOption;

    /**
     * Delimiter for the CSV, passed untrimmed; ";" is used when empty.
     */
    private Text textSplitbyCSVdOption;

    /**
     * Selected means CSV output mode 2; otherwise the Single radio is the selected one and mode 1
     * is used.
     */
    private Button buttonSplitCsvModeJoin;
    /**
     * When checked, extractNonMatching is passed as true to the CSV job.
     */
    private Button buttonSplitCsvExtractnonmatching;
    private Button buttonSplitCsvForce;

    /**
     * Length threshold for length mode, parsed with Long.parseLong in run().
     */
    private Text textSplitByLen;
    /**
     * Compare-mode radios; run() maps Equals to 0 and Greater than to 1, and reaches 2 only by
     * elimination, which is why the Lower than radio needs no field.
     */
    private Button buttonLenFilterModeGT;
    private Button buttonLenFilterModeEQ;

    /**
     * Percentage of Ns, "0" by default; run() accepts it when it parses as a double between 0 and
     * 100 inclusive.
     */
    private Text textRemoveNPercent;

    /**
     * Size and padding for the subsequence mode; both start empty and run() requires each to parse
     * as an int.
     */
    private Text textSplitByGapSize;
    private Text textSplitByGapPadding;

    /**
     * Children are created top to bottom because each FormData attaches to a control made earlier,
     * for example the options group hangs 20 pixels under compositeInput; moving a creation step
     * below a control that attaches to it would leave that attachment pointing at nothing.
     */
    public SplitSequencesComposite(final Composite parent, final int style) {
        super(parent, style);

        FormLayout layout = new FormLayout();
        layout.marginHeight = 40;
        layout.marginWidth = 40;
        // 40-pixel margins on every side of the whole form.
        setLayout(layout);

        // help

        Composite compositeHelp = createHelpComposite(this, SWT.NONE);
        // A new FormData is made for each control, since setLayoutData keeps the object and a
        // shared one would give several controls the same attachments.
        FormData layoutData = new FormData();

        layoutData.top = new FormAttachment(0, 0);
        layoutData.left = new FormAttachment(0, 0);
        compositeHelp.setLayoutData(layoutData);

        // input

        Composite compositeInput = createInputComposite(this, SWT.NONE);
        layoutData = new FormData();
        // Input block sits 20 pixels under the help text, flush with the left margin.
        layoutData.top = new FormAttachment(compositeHelp, 20);
        layoutData.left = new FormAttachment(0, 0);
        compositeInput.setLayoutData(layoutData);

        // options

        Group groupOptions = createOptionsGroup(this, SWT.NONE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(compositeInput, 20);
        // Left edge aligned with the input block's left edge rather than the form margin, so both
        // start in the same column.
        layoutData.left = new FormAttachment(compositeInput, 0, SWT.LEFT);
        groupOptions.setLayoutData(layoutData);

        groupCsvOptions = createCsvOptionsGroup(this, SWT.NONE);
        layoutData = new FormData();
        // Top aligned with the radio group's top and left edge 10 pixels to its right; all six
        // option groups use these same two attachments and so overlap exactly.
        layoutData.top = new FormAttachment(groupOptions, 0, SWT.TOP);
        layoutData.left = new FormAttachment(groupOptions, 10);
        groupCsvOptions.setLayoutData(layoutData);
        // Hidden at start because the terms radio is the one selected by default; only
        // groupTermsOptions is left visible.
        groupCsvOptions.setVisible(false);

        groupLenOptions = createLenOptionsGroup(this, SWT.NONE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(groupOptions, 0, SWT.TOP);
        layoutData.left = new FormAttachment(groupOptions, 10);
        groupLenOptions.setLayoutData(layoutData);
        groupLenOptions.setVisible(false);

        groupGapOptions = createGapOptionsGroup(this, SWT.NONE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(groupOptions, 0, SWT.TOP);
        layoutData.left = new FormAttachment(groupOptions, 10);
        groupGapOptions.setLayoutData(layoutData);
        groupGapOptions.setVisible(false);

        // Not hidden, matching buttonSplitbyTerms being selected when the radio group is built.
        groupTermsOptions = createTermsOptionsGroup(this, SWT.NONE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(groupOptions, 0, SWT.TOP);
        layoutData.left = new FormAttachment(groupOptions, 10);
        groupTermsOptions.setLayoutData(layoutData);

        groupRemoveNOptions = createRemoveNOptionsGroup(this, SWT.NONE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(groupOptions, 0, SWT.TOP);
        layoutData.left = new FormAttachment(groupOptions, 10);
        groupRemoveNOptions.setLayoutData(layoutData);
        groupRemoveNOptions.setVisible(false);

        groupBlocksOptions = createBlocksOptionsGroup(this, SWT.NONE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(groupOptions, 0, SWT.TOP);
        layoutData.left = new FormAttachment(groupOptions, 10);
        groupBlocksOptions.setLayoutData(layoutData);
        groupBlocksOptions.setVisible(false);

        // output

        Label labelOutput = new Label(this, SWT.NONE);
        labelOutput.setText("Drop here output folder:");
        layoutData = new FormData();
        // The label is placed 100 pixels under the radio group, not under the option groups, since
        // those sit beside the radios and not beneath them.
        layoutData.top = new FormAttachment(groupOptions, 100);
        layoutData.left = new FormAttachment(groupOptions, 0, SWT.LEFT);
        labelOutput.setLayoutData(layoutData);

        // READ_ONLY stops typing into the field; the label asks for a dropped folder instead.
        textOutput = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        layoutData = new FormData();
        // SWT.CENTER centers the field vertically on the label, and the field starts 10 pixels to
        // its right with a fixed width of 480.
        layoutData.top = new FormAttachment(labelOutput, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(labelOutput, 10);
        layoutData.width = 480;
        textOutput.setLayoutData(layoutData);

        // buttons

        buttonProceed = new Button(this, SWT.PUSH);
        buttonProceed.setText("Proceed");
        layoutData = new FormData();
        // Proceed sits 20 pixels under the output field; Reset is centered on it and placed 10
        // pixels to its right.
        layoutData.top = new FormAttachment(textOutput, 20);
        layoutData.left = new FormAttachment(0, 0);
        buttonProceed.setLayoutData(layoutData);

        buttonReset = new Button(this, SWT.PUSH);
        buttonReset.setText("Reset");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonProceed, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(buttonProceed, 10);
        buttonReset.setLayoutData(layoutData);

        // drop support

        new DropManager(listInput, 1, 5);
        new DropManager(textOutput, 1, 4);

        // Called last because it attaches listeners to buttonProceed, buttonReset and textOutput,
        // which must exist by now.
        addListeners();
    }

    /**
     * Builds the hidden block-mode group: a help line, then a "Number of sequences" row holding
     * textBlock and a " sequences" suffix label; textBlock is stored in its field for
     * validateOptions, run() and reset().
     */
    private Group createBlocksOptionsGroup(Composite parent, int style) {
        Group group = new Group(parent, style);
        group.setText("Split into blocks of N sequences options:");
        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        group.setLayout(layout);

        /* --------- Help text --------- */
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("Split each file into several files of N" +
                " sequences each.\n");

        Label textHelp = new Label(group, SWT.NONE);
        textHelp.setText(sbuilder.toString());

        FormData layoutData = new FormData();
        // The help label is centered on the group and indented 10 pixels; each row after it hangs
        // 10 pixels under the previous label, left-aligned with it, the same pattern every option
        // group uses.
        layoutData.top = new FormAttachment(group, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(group, 10);
        textHelp.setLayoutData(layoutData);
        /* ----------/Help text --------- */

        Label termlabel = new Label(group, SWT.NONE);
        termlabel.setText("Number of sequences");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(textHelp, 10);
        layoutData.left = new FormAttachment(textHelp, 0, SWT.LEFT);
        termlabel.setLayoutData(layoutData);

        // size
        textBlock = new Text(group, SWT.BORDER | SWT.SINGLE);
        // The "100" default is the same value reset() restores, and it passes validateOptions'
        // digits-only check.
        textBlock.setText("100");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(termlabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(termlabel, 10);
        layoutData.width = 80;
        textBlock.setLayoutData(layoutData);

        Label labelBlock = new Label(group, SWT.NONE);
        labelBlock.setText(" sequences");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(textBlock, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(textBlock, 10);
        labelBlock.setLayoutData(layoutData);
        return group;
    }

    /**
     * Builds the hidden N-percent group with a help text and the single textRemoveNPercent field
     * that run() reads in that mode.
     */
    private Group createRemoveNOptionsGroup(Composite parent, int style) {
        Group group = new Group(parent, style);
        group.setText("Remove sequences having x% of Ns options:");
        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        group.setLayout(layout);

        /* --------- Help text --------- */
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("Remove from a FASTA file sequences containing \n");
        sbuilder.append("a minimum % of Ns.\n");

        Label textHelp = new Label(group, SWT.NONE);
        textHelp.setText(sbuilder.toString());

        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(group, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(group, 10);
        textHelp.setLayoutData(layoutData);
        /* ----------/Help text --------- */

        Label termlabel = new Label(group, SWT.NONE);
        termlabel.setText("Percent of N :");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(textHelp, 10);
        layoutData.left = new FormAttachment(textHelp, 0, SWT.LEFT);
        termlabel.setLayoutData(layoutData);

        // percent
        textRemoveNPercent = new Text(group, SWT.BORDER | SWT.SINGLE);
        // "0" passes run()'s 0 to 100 check, so this mode works without editing the field.
        textRemoveNPercent.setText("0");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(termlabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(termlabel, 10);
        layoutData.width = 80;
        textRemoveNPercent.setLayoutData(layoutData);

        return group;
    }

    /**
     * Builds the terms group: an entry field, an Add button that moves the typed term into
     * listTerms, and Delete and Clear buttons that edit that list; this group is the one visible
     * at start.
     */
    private Group createTermsOptionsGroup(Composite parent, int style) {
        Group group = new Group(parent, style);
        group.setText("Split by sequence name options:");
        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        group.setLayout(layout);

        /* --------- Help text --------- */
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("Insert sequence names (full or partial)" +
                " one by one.\n");

        Label textHelp = new Label(group, SWT.NONE);
        textHelp.setText(sbuilder.toString());

        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(group, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(group, 10);
        textHelp.setLayoutData(layoutData);
        /* ----------/Help text --------- */

        Label termlabel = new Label(group, SWT.NONE);
        termlabel.setText("Name");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(textHelp, 10);
        layoutData.left = new FormAttachment(textHelp, 0, SWT.LEFT);
        termlabel.setLayoutData(layoutData);

        // term
        textTerm = new Text(group, SWT.BORDER | SWT.SINGLE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(termlabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(termlabel, 10);
        textTerm.setLayoutData(layoutData);

        // button term
        Button buttonTermAdd = new Button(group, SWT.PUSH);
        buttonTermAdd.setText("Add >");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(textTerm, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(textTerm, 10);
        buttonTermAdd.setLayoutData(layoutData);
        buttonTermAdd.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only an empty field is ignored; text of spaces or a term already in the list is
                // added as it stands, so duplicates can occur.
                if (!SplitSequencesComposite.this.textTerm.getText().isEmpty()) {
                    SplitSequencesComposite.this.listTerms
                            .add(SplitSequencesComposite.this.textTerm
                                    .getText());
                    // Clearing the field after each add leaves it ready for the next term.
                    SplitSequencesComposite.this.textTerm.setText("");
                }
            }
        });

        // terms list
        listTerms = new org.eclipse.swt.widgets.List(group, SWT.V_SCROLL
                | SWT.H_SCROLL | SWT.BORDER | SWT.READ_ONLY);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonTermAdd, 0, SWT.TOP);
        layoutData.left = new FormAttachment(buttonTermAdd, 10);
        // Fixed 200 by 60 pixel box; scroll bars appear when the terms do not fit.
        layoutData.width = 200;
        layoutData.height = 60;
        listTerms.setLayoutData(layoutData);

        // button term delete
        Button buttonDeleteTerm = new Button(group, SWT.PUSH);
        buttonDeleteTerm.setText("Delete");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(listTerms, 0, SWT.TOP);
        layoutData.left = new FormAttachment(listTerms, 10);
        buttonDeleteTerm.setLayoutData(layoutData);
        buttonDeleteTerm.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // getSelectionIndex returns -1 when nothing is selected, and the check below turns
                // that case into a no-op.
                int selectedIndex =
                        SplitSequencesComposite.this.listTerms
                                .getSelectionIndex();
                if (selectedIndex != -1) {
                    SplitSequencesComposite.this.listTerms.remove(selectedIndex);
                    // After removal the items below shift up, so the selection moves to the item
                    // above: deleting index 2 of four items selects index 1, while deleting index
                    // 0 leaves nothing selected.
                    if (selectedIndex > 0) {
                        SplitSequencesComposite.this.listTerms
                                .setSelection(selectedIndex - 1);
                    }
                }
            }

        });

        // button clear terms
        Button buttonClearTerms = new Button(group, SWT.PUSH);
        buttonClearTerms.setText("Clear");
        layoutData = new FormData();
        // Clear hangs directly under Delete and shares its left edge by attaching to the same
        // list.
        layoutData.top = new FormAttachment(buttonDeleteTerm, 0);
        layoutData.left = new FormAttachment(listTerms, 10);
        buttonClearTerms.setLayoutData(layoutData);
        buttonClearTerms.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Removes every term at once; in terms mode validateOptions then fails until a new
                // term is added.
                SplitSequencesComposite.this.listTerms.removeAll();
            }
        });

        return group;
    }

    /**
     * Builds the hidden subsequence-size group with a size field and a padding field, both empty
     * at start so run() rejects this mode until each holds an int.
     */
    private Group createGapOptionsGroup(Composite parent, int style) {
        Group group = new Group(parent, style);
        group.setText("Split into subsequences of size n options:");
        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        group.setLayout(layout);

        /* --------- Help text --------- */
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("Split sequences into subsequences of an approximate length \n");
        sbuilder.append("trying to split at gap regions if present.\n");

        Label textHelp = new Label(group, SWT.NONE);
        textHelp.setText(sbuilder.toString());

        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(group, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(group, 10);
        textHelp.setLayoutData(layoutData);
        /* ----------/Help text --------- */

        Label gapSizelabel = new Label(group, SWT.NONE);
        gapSizelabel.setText("Sequence size:");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(textHelp, 10);
        layoutData.left = new FormAttachment(textHelp, 0, SWT.LEFT);
        gapSizelabel.setLayoutData(layoutData);

        // size
        textSplitByGapSize = new Text(group, SWT.BORDER | SWT.SINGLE);
        textSplitByGapSize.setText("");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(gapSizelabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(gapSizelabel, 10);
        layoutData.width = 80;
        textSplitByGapSize.setLayoutData(layoutData);

        Label termlabel = new Label(group, SWT.NONE);
        termlabel.setText("Padding :");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(gapSizelabel, 10);
        layoutData.left = new FormAttachment(gapSizelabel, 0, SWT.LEFT);
        termlabel.setLayoutData(layoutData);

        // padding
        textSplitByGapPadding = new Text(group, SWT.BORDER | SWT.SINGLE);
        textSplitByGapPadding.setText("");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(termlabel, 0, SWT.CENTER);
        // The padding field takes its left edge from the size field instead of its own label, so
        // the two inputs line up in one column.
        layoutData.left = new FormAttachment(textSplitByGapSize, 0, SWT.LEFT);
        layoutData.width = 80;
        textSplitByGapPadding.setLayoutData(layoutData);

        return group;
    }

    /**
     * Builds the hidden length group: a length field and three compare radios in their own Group,
     * so they form a separate radio set from the mode radios.
     */
    private Group createLenOptionsGroup(Composite parent, int style) {
        Group group = new Group(parent, style);
        group.setText("Split by Length Options:");
        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        group.setLayout(layout);

        /* --------- Help text --------- */
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("Split FASTA sequence files based on its sequences' length\n");

        Label textHelp = new Label(group, SWT.NONE);
        textHelp.setText(sbuilder.toString());

        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(group, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(group, 10);
        textHelp.setLayoutData(layoutData);
        /* ----------/Help text --------- */

        Label termlabel = new Label(group, SWT.NONE);
        termlabel.setText("Sequence length:");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(textHelp, 10);
        layoutData.left = new FormAttachment(textHelp, 0, SWT.LEFT);
        termlabel.setLayoutData(layoutData);

        // length
        textSplitByLen = new Text(group, SWT.BORDER | SWT.SINGLE);
        textSplitByLen.setText("");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(termlabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(termlabel, 10);
        layoutData.width = 80;
        textSplitByLen.setLayoutData(layoutData);

        Label Comparelabel = new Label(group, SWT.NONE);
        Comparelabel.setText("Compare type:");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(termlabel, 10);
        layoutData.left = new FormAttachment(termlabel, 0, SWT.LEFT);
        Comparelabel.setLayoutData(layoutData);
        buttonLenFilterModeEQ = new Button(group, SWT.RADIO);
        buttonLenFilterModeEQ.setText("Equals");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(Comparelabel, 0, SWT.TOP);
        layoutData.left = new FormAttachment(Comparelabel, 10);
        buttonLenFilterModeEQ.setLayoutData(layoutData);
        // Equals is the default, so run() sends mode 0 unless another compare radio is picked.
        buttonLenFilterModeEQ.setSelection(true);

        buttonLenFilterModeGT = new Button(group, SWT.RADIO);
        buttonLenFilterModeGT.setText("Greater than");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonLenFilterModeEQ, 0);
        layoutData.left = new FormAttachment(buttonLenFilterModeEQ, 0, SWT.LEFT);
        buttonLenFilterModeGT.setLayoutData(layoutData);

        // Kept local because run() never reads it; mode 2 follows from neither Equals nor Greater
        // than being selected.
        Button buttonLenFilterModeLT = new Button(group, SWT.RADIO);
        buttonLenFilterModeLT.setText("Lower than");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonLenFilterModeGT, 0);
        layoutData.left = new FormAttachment(buttonLenFilterModeGT, 0, SWT.LEFT);
        buttonLenFilterModeLT.setLayoutData(layoutData);

        return group;
    }

    /**
     * Builds the hidden CSV group: the CSV path with its own drop target, the rename and name
     * column fields, the join, quote and delimiter fields, the Single/Join output radios and the
     * extract-non-matching check box, all read by ProcessSplitBycsvFile.
     */
    private Group createCsvOptionsGroup(Composite parent, int style) {
        Group group = new Group(parent, style);
        group.setText("Split by sequence names CSV file options:");
        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        group.setLayout(layout);

        /* --------- Help text --------- */
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("Use an auxiliary CSV containing one sequence name \n");
        sbuilder.append("(full or partial) per line.\n");

        Label textHelp = new Label(group, SWT.NONE);
        textHelp.setText(sbuilder.toString());

        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(group, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(group, 10);
        textHelp.setLayoutData(layoutData);
        /* ----------/Help text --------- */

        Label inputCsvlabel = new Label(group, SWT.NONE);
        inputCsvlabel.setText("Input CSV File: ");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(textHelp, 10);
        layoutData.left = new FormAttachment(textHelp, 0, SWT.LEFT);
        inputCsvlabel.setLayoutData(layoutData);

        // Input CSV file
        textSplitbyCSVFileName = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(inputCsvlabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(inputCsvlabel, 5);
        layoutData.width = 280;
        textSplitbyCSVFileName.setLayoutData(layoutData);
        new DropManager(textSplitbyCSVFileName, 1, 3);

        // Button to import csv file
        Button buttonCsvBrowse = new Button(group, SWT.PUSH);
        buttonCsvBrowse.setText("Browse");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(textSplitbyCSVFileName, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(textSplitbyCSVFileName, 10);
        buttonCsvBrowse.setLayoutData(layoutData);

        // renameColumn
        Label reNameColumnlabel = new Label(group, SWT.NONE);
        reNameColumnlabel.setText("RenameColumns Indices");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(inputCsvlabel, 10);
        layoutData.left = new FormAttachment(inputCsvlabel, 0, SWT.LEFT);
        reNameColumnlabel.setLayoutData(layoutData);

        // Rename column indices
        textSplitbyCSVreNameColumn = new Text(group, SWT.BORDER | SWT.SINGLE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(reNameColumnlabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(reNameColumnlabel, 5);
        layoutData.width = 280;
        textSplitbyCSVreNameColumn.setLayoutData(layoutData);

        // Sequence name column index

        Label seqNameColumnlabel = new Label(group, SWT.NONE);
        seqNameColumnlabel
                .setText("Sequence name index in CSV file (Starting at 0)");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(reNameColumnlabel, 10);
        layoutData.left = new FormAttachment(reNameColumnlabel, 0, SWT.LEFT);
        seqNameColumnlabel.setLayoutData(layoutData);

        // Sequence name column index
        textSplitbyCSVseqNameColumn = new Text(group, SWT.BORDER | SWT.SINGLE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(seqNameColumnlabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(seqNameColumnlabel, 5);
        layoutData.width = 40;
        textSplitbyCSVseqNameColumn.setLayoutData(layoutData);

        // Join columns separator
        Label jlabel = new Label(group, SWT.NONE);
        jlabel.setText("Joined column separator (Optional. Default '|')");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(seqNameColumnlabel, 10);
        layoutData.left = new FormAttachment(seqNameColumnlabel, 0, SWT.LEFT);
        jlabel.setLayoutData(layoutData);

        // Join columns separator
        textSplitbyCSVjOption = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(jlabel, 0, SWT.CENTER);
        // The join, quote and delimiter fields all take their left edge from the name column
        // field, so the four inputs form one column.
        layoutData.left = new FormAttachment(textSplitbyCSVseqNameColumn, 0, SWT.LEFT);
        layoutData.width = 40;
        textSplitbyCSVjOption.setLayoutData(layoutData);

        // Quote char option
        Label qlabel = new Label(group, SWT.NONE);
        qlabel.setText("Quote char (Optional. Default '\"')");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(jlabel, 10);
        layoutData.left = new FormAttachment(jlabel, 0, SWT.LEFT);
        qlabel.setLayoutData(layoutData);

        // Quote char option
        textSplitbyCSVqOption = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(qlabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(textSplitbyCSVseqNameColumn, 0, SWT.LEFT);
        layoutData.width = 40;
        textSplitbyCSVqOption.setLayoutData(layoutData);

        // Delimiter char option
        Label dlabel = new Label(group, SWT.NONE);
        dlabel.setText("Delimiter char (Optional. Default ';')");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(qlabel, 10);
        layoutData.left = new FormAttachment(qlabel, 0, SWT.LEFT);
        dlabel.setLayoutData(layoutData);

        // Delimiter char option
        textSplitbyCSVdOption = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(dlabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(textSplitbyCSVseqNameColumn, 0, SWT.LEFT);
        layoutData.width = 40;
        textSplitbyCSVdOption.setLayoutData(layoutData);

        // Output Type Option
        Label outputModelabel = new Label(group, SWT.NONE);
        outputModelabel.setText("Output Mode");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(dlabel, 10);
        layoutData.left = new FormAttachment(dlabel, 0, SWT.LEFT);
        outputModelabel.setLayoutData(layoutData);

        // Output mode single/join option

        Button buttonSplitCsvModeSingle = new Button(group, SWT.RADIO);
        buttonSplitCsvModeSingle.setText("Single");
        // Single starts selected, so the CSV job gets mode 1 unless Join is chosen; it stays local
        // because only Join is read.
        buttonSplitCsvModeSingle.setSelection(true);

        layoutData = new FormData();
        layoutData.top = new FormAttachment(outputModelabel, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(outputModelabel, 10);

        buttonSplitCsvModeSingle.setLayoutData(layoutData);

        buttonSplitCsvModeJoin = new Button(group, SWT.RADIO);
        buttonSplitCsvModeJoin.setText("Join");

        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonSplitCsvModeSingle, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(buttonSplitCsvModeSingle, 10);

        buttonSplitCsvModeJoin.setLayoutData(layoutData);

        // A check box, not a radio, so it does not interact with the Single/Join pair.
        buttonSplitCsvExtractnonmatching = new Button(group, SWT.CHECK);
        buttonSplitCsvExtractnonmatching
                .setText("Extract non matching sequences.");

        layoutData = new FormData();
        layoutData.top = new FormAttachment(outputModelabel, 10);
        layoutData.left = new FormAttachment(outputModelabel, 0, SWT.LEFT);

        buttonSplitCsvExtractnonmatching.setLayoutData(layoutData);

        return group;
    }

    /**
     * Builds the input area: the drop list on the left and, beside it, a column of Select all,
     * Select none and Delete selected buttons that act on that list.
     */
    private Composite createInputComposite(final Composite parent,
            final int style) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FormLayout());
        Label labelInputFiles = new Label(composite, SWT.NONE);
        labelInputFiles.setText("Drop here input files:");
        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(0, 0);
        layoutData.left = new FormAttachment(0, 0);
        labelInputFiles.setLayoutData(layoutData);

        listInput = new org.eclipse.swt.widgets.List(composite, SWT.V_SCROLL
                | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI);
        layoutData = new FormData();
        layoutData.top = new FormAttachment(labelInputFiles, 4);
        layoutData.left = new FormAttachment(0, 0);
        layoutData.width = 600;
        layoutData.height = 80;
        listInput.setLayoutData(layoutData);
        if (inputFiles != null) {
            listInput.setItems(inputFiles);
        }

        Button buttonSelectAll = new Button(composite, SWT.PUSH);
        buttonSelectAll.setText("Select all");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(listInput, 0, SWT.TOP);
        layoutData.left = new FormAttachment(listInput, 10);
        buttonSelectAll.setLayoutData(layoutData);
        buttonSelectAll.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                SplitSequencesComposite.this.listInput.selectAll();
            }
        });

        Button buttonSelectNone = new Button(composite, SWT.PUSH);
        buttonSelectNone.setText("Select none");
        layoutData = new FormData();
        // Each button attaches under the one before it and all three share the same 10-pixel
        // offset from the list, forming one column.
        layoutData.top = new FormAttachment(buttonSelectAll);
        layoutData.left = new FormAttachment(listInput, 10);
        buttonSelectNone.setLayoutData(layoutData);
        buttonSelectNone.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                SplitSequencesComposite.this.listInput.deselectAll();
            }
        });

        Button buttonDeleteSelected = new Button(composite, SWT.PUSH);
        buttonDeleteSelected.setText("Delete selected");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonSelectNone);
        layoutData.left = new FormAttachment(listInput, 10);
        buttonDeleteSelected.setLayoutData(layoutData);
        buttonDeleteSelected.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // getSelectionIndices gives every selected index and remove(int[]) drops them in
                // one call; with nothing selected the array is empty and the list is unchanged.
                SplitSequencesComposite.this.listInput.remove(
                        SplitSequencesComposite.this.listInput.getSelectionIndices());

            }
        });

        return composite;
    }

    /**
     * Builds a plain composite holding the numbered usage steps as a single multi-line label, with
     * no margins so it lines up with the form's own 40-pixel margin.
     */
    private Composite createHelpComposite(final Composite parent,
            final int style) {
        Composite group = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        group.setLayout(layout);

        FormData layoutData = new FormData();

        /* --------- Help text --------- */
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("Split files is a module for splitting FASTA multiple sequence files.\r\n\r\n");
        sbuilder.append("\t 1. Drop fasta files from directory viewer.\n");
        sbuilder.append("\t 2. Select split mode.\n");
        sbuilder.append("\t 3. Enter split options.\n");
        sbuilder.append("\t 4. Drop output folder from directory viewer\n");
        sbuilder.append("\t 4. Finally, press 'Proceed'.\n");

        Label textHelp = new Label(group, SWT.NONE);
        textHelp.setText(sbuilder.toString());

        layoutData = new FormData();
        layoutData.top = new FormAttachment(group, 0, SWT.CENTER);
        layoutData.left = new FormAttachment(group, 10);
        textHelp.setLayoutData(layoutData);
        /* ----------/Help text --------- */

        return group;

    }

    /**
     * Creates the six mode radios in a fixed top-to-bottom order, each 10 pixels under the
     * previous one, and gives each a listener that ties it to its option group.
     */
    private Group createOptionsGroup(final Composite parent, final int style) {
        Group group = new Group(parent, style);
        group.setText("Split options:");
        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        group.setLayout(layout);

        buttonSplitbyTerms = new Button(group, SWT.RADIO);
        buttonSplitbyTerms.setText("Split by sequence names.");
        // Terms mode is selected at start, which is why groupTermsOptions is the only option group
        // left visible by the constructor.
        buttonSplitbyTerms.setSelection(true);
        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(0, 0);
        layoutData.left = new FormAttachment(0, 0);
        buttonSplitbyTerms.setLayoutData(layoutData);

        buttonBlock = new Button(group, SWT.RADIO);
        buttonBlock.setText("Split into blocks of N sequences.");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonSplitbyTerms, 10);
        layoutData.left = new FormAttachment(buttonSplitbyTerms, 0, SWT.LEFT);
        buttonBlock.setLayoutData(layoutData);

        buttonSplitByCSVFile = new Button(group, SWT.RADIO);
        buttonSplitByCSVFile.setText("Split using a sequence names CSV file.");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonBlock, 10);
        layoutData.left = new FormAttachment(buttonBlock, 0, SWT.LEFT);
        buttonSplitByCSVFile.setLayoutData(layoutData);

        buttonSplitBySize = new Button(group, SWT.RADIO);
        buttonSplitBySize.setText("Split by sequence length.");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonSplitByCSVFile, 10);
        layoutData.left = new FormAttachment(buttonSplitByCSVFile, 0, SWT.LEFT);
        buttonSplitBySize.setLayoutData(layoutData);

        buttonSplitByGaps = new Button(group, SWT.RADIO);
        buttonSplitByGaps.setText("Split to subsequences of size N.");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonSplitBySize, 10);
        layoutData.left = new FormAttachment(buttonSplitBySize, 0, SWT.LEFT);
        buttonSplitByGaps.setLayoutData(layoutData);

        buttonRemSeqWithNPercentage = new Button(group, SWT.RADIO);
        buttonRemSeqWithNPercentage
                .setText("Remove sequences having x% of N nucleotides.");
        layoutData = new FormData();
        layoutData.top = new FormAttachment(buttonSplitByGaps, 10);
        layoutData.left = new FormAttachment(buttonSplitByGaps, 0, SWT.LEFT);
        buttonRemSeqWithNPercentage.setLayoutData(layoutData);

        // SWT sends a selection event to both the radio being deselected and the one being
        // selected, so each listener sets its group's visibility from its own getSelection: moving
        // from Block to CSV hides the blocks group and shows the CSV group in two events.
        buttonSplitbyTerms.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                groupTermsOptions
                        .setVisible(buttonSplitbyTerms.getSelection());

            }

        });

        buttonSplitByCSVFile.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                groupCsvOptions
                        .setVisible(buttonSplitByCSVFile.getSelection());
            }

        });

        buttonSplitBySize.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                groupLenOptions
                        .setVisible(buttonSplitBySize.getSelection());
            }

        });

        buttonBlock.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                groupBlocksOptions
                        .setVisible(buttonBlock.getSelection());
            }

        });

        buttonSplitByGaps.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                groupGapOptions
                        .setVisible(buttonSplitByGaps.getSelection());
            }

        });

        buttonRemSeqWithNPercentage.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                groupRemoveNOptions
                        .setVisible(buttonRemSeqWithNPercentage.getSelection());
            }

        });

        return group;
    }

    /**
     * Wires Proceed to run(), Reset to reset(), and output edits to validateOutput; the
     * constructor calls it once after all three controls exist.
     */
    private void addListeners() {
        buttonProceed.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                run();
            }

        });

        buttonReset.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                reset();
            }

        });

        textOutput.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                // Runs on every change of the output path, so a missing or unsuitable folder is
                // reported as soon as it arrives, not only on Proceed.
                validateOutput();
            }

        });
    }

    /**
     * Runs all three checks without short-circuiting, so each failing one shows its own dialog:
     * with no inputs and no output, "Invalid input." and "Invalid output." appear one after the
     * other, and the result is false if any check failed.
     */
    public boolean validate() {
        boolean valid = true;
        if (!validateInput()) {
            valid = false;
        }
        if (!validateOptions()) {
            valid = false;
        }
        if (!validateOutput()) {
            valid = false;
        }

        return valid;
    }

    /**
     * Has two branches only: terms mode needs at least one term, and any other mode needs
     * textBlock to be all digits; the fields of the CSV, length, N-percent and subsequence modes
     * are checked later in run() and ProcessSplitBycsvFile.
     */
    public boolean validateOptions() {
        if (buttonSplitbyTerms.getSelection()) {
            if (listTerms.getItemCount() == 0) {
                MessageDialog.openWarning(getShell(), TITLE,
                        "Invalid search terms.");
                return false;
            }
        } else {
            // An empty string already fails the pattern, since \d+ needs at least one digit; "12a"
            // and "-5" fail as well, while "007" passes.
            if (textBlock.getText().isEmpty()
                    || !textBlock.getText().matches("^\\d+$")) {
                MessageDialog.openWarning(getShell(), TITLE,
                        "Invalid block size.");
                return false;
            }
        }
        return true;
    }

    public boolean validateInput() {

        // Counts entries only; whether the listed paths exist is not checked here.
        if (listInput.getItemCount() == 0) {
            MessageDialog.openWarning(getShell(), TITLE, "Invalid input.");
            return false;
        }
        return true;
    }

    public boolean validateOutput() {
        // An empty path fails at once; because the modify listener calls this, clearing the field
        // also shows this warning.
        if (textOutput.getText().isEmpty()) {
            MessageDialog.openWarning(getShell(), TITLE, "Invalid output.");
            return false;
        }

        if (listInput.getItems() != null) {
            for (String item : listInput.getItems()) {
                // Compares the output path with each input's parent directory as plain strings:
                // output "/data" and input "/data/a.fa" give parent "/data", so the warning is
                // shown and false returned.
                String inputParent = new File(item).getParent();
                if (textOutput.getText().equals(inputParent)) {
                    MessageDialog.openWarning(getShell(), TITLE,
                            "Output folder must be empty");
                    return false;
                }
            }
            // Reached only when no input sits directly in the output folder, including when the
            // list is empty.
            return true;

        }

        return true;
    }

    /**
     * Dispatches on the selected mode: terms and block build their jobs straight from the fields,
     * CSV goes through ProcessSplitBycsvFile, and the length, N-percent and subsequence modes
     * parse their own fields first, stopping with an error dialog on bad input.
     */
    private void run() {

        // validate() has shown its dialogs by the time this returns false, so no further message
        // is needed here.
        if (!validate()) {
            return;
        }
        SplitTermFilesJob splitController;
        if (buttonSplitbyTerms.getSelection()) {
            splitController =
                    new SplitTermFilesJob("Split sequences",
                            listInput.getItems(), listTerms.getItems(),
                            textOutput.getText());

            // setUser(true) marks the job as started by the user in the Eclipse jobs API; each
            // branch does this before schedule().
            splitController.setUser(true);
            splitController.schedule();
        } else if (buttonBlock.getSelection()) {
            SplitBlockFilesJob splitBlockFilesJob =
                    new SplitBlockFilesJob("Split sequences",
                            listInput.getItems(), Integer.parseInt(textBlock
                                    .getText()), textOutput.getText());

            splitBlockFilesJob.setUser(true);
            splitBlockFilesJob.schedule();
        } else {

            if (buttonSplitByCSVFile.getSelection()) {

                // The boolean result is not used, so the view refresh at the end also runs after
                // ProcessSplitBycsvFile has shown an error and returned false.
                ProcessSplitBycsvFile();

            } else if (buttonSplitBySize.getSelection()) {
                // Compare radios map to 0 for Equals, 1 for Greater than and 2 otherwise; with
                // Greater than selected and "250" typed, the job gets len 250 and mode 1.
                short mode = 0;
                long len = 0;
                if (buttonLenFilterModeEQ.getSelection()) {
                    mode = 0;
                } else if (buttonLenFilterModeGT.getSelection()) {
                    mode = 1;
                }
                else {
                    mode = 2;
                }
                // The empty check and the parse failure give the same message, so blank, "abc" and
                // "2.5" are all reported as an invalid length.
                if (textSplitByLen.getText().isEmpty()) {
                    MessageDialog.openError(getShell(),
                            TITLE + ": Split by sequences length",
                            "Sequences Length is not valid.");

                    return;
                }
                try {
                    len = Long.parseLong(textSplitByLen.getText());
                } catch (NumberFormatException ex) {
                    MessageDialog.openError(getShell(),
                            TITLE + ": Split by sequences length",
                            "Sequences Length is not valid.");

                    return;
                }
                SplitByLengthJob splitByLengthJob =
                        new SplitByLengthJob(listInput.getItems(), len, mode,
                                textOutput.getText());

                splitByLengthJob.setUser(true);
                splitByLengthJob.schedule();
            } else if (buttonRemSeqWithNPercentage.getSelection()) {
                // Fixed mode 2 for this job; no control in the form changes it.
                short mode = 2;
                double percent = 0.0;
                if (textRemoveNPercent.getText().isEmpty()) {
                    MessageDialog.openError(getShell(),
                            TITLE + ": Split by N percent",
                            "percent value is not valid.");

                    return;
                }
                try {
                    percent = Double.parseDouble(textRemoveNPercent.getText());
                    // Both bounds are inclusive: "0" and "100" pass, "100.1" and "-1" are
                    // rejected.
                    if (percent > 100.0 || percent < 0.0) {
                        MessageDialog.openError(getShell(),
                                TITLE + ": Split by N percent",
                                "percent value is not valid.");

                        return;
                    }
                } catch (Exception ex) {
                    MessageDialog.openError(getShell(),
                            TITLE + ": Split by N percent",
                            "percent value is not valid.");

                    return;
                }
                SplitByNPercentJob splitByNPercentJob =
                        new SplitByNPercentJob(listInput.getItems(), percent, mode,
                                textOutput.getText());

                splitByNPercentJob.setUser(true);
                splitByNPercentJob.schedule();
            } else if (buttonSplitByGaps.getSelection()) {
                int blockSize = 0;
                int padding = 0;
                // Size and padding are checked in order and each has its own message, so an empty
                // or non-int size is reported before padding is looked at.
                if (textSplitByGapSize.getText().isEmpty()) {
                    MessageDialog.openError(getShell(),
                            TITLE + ": Split by Gaps",
                            "Block Size value is not valid.");

                    return;
                }
                try {
                    blockSize = Integer.parseInt(textSplitByGapSize.getText());
                } catch (Exception ex) {
                    MessageDialog.openError(getShell(),
                            TITLE + ": Split by Gaps",
                            "Block Size value is not valid.");

                    return;
                }
                if (textSplitByGapPadding.getText().isEmpty()) {
                    MessageDialog.openError(getShell(),
                            TITLE + ": Split by Gaps",
                            "Padding value is not valid.");

                    return;
                }
                try {
                    padding = Integer.parseInt(textSplitByGapPadding.getText());
                } catch (Exception ex) {
                    MessageDialog.openError(getShell(),
                            TITLE + ": Split by Gaps",
                            "Padding value is not valid.");

                    return;
                }
            } else { // not working
                if (!textSubsetStart.getText().isEmpty()
                        && !textSubsetStart.getText().matches("^\\d+$")) {
                    MessageDialog.openError(getShell(), TITLE + ": Split sequences",
                            "Number of sequences is not a valid number");
                    return;

                }

                SplitSubsetFilesJob splitSubsetFilesJob =
                        new SplitSubsetFilesJob("Split sequences",
                                listInput.getItems(),
                                Integer.parseInt(textSubsetStart.getText()),
                                Integer.parseInt(textSubsetLength.getText()),
                                textOutput.getText());
                splitSubsetFilesJob.setUser(true);
                splitSubsetFilesJob.schedule();
            }

        }
        // schedule() returns without waiting for the job, so the FileExplorerBasic view is
        // refreshed as soon as the job is queued; the early returns in the length, N-percent and
        // subsequence branches skip this refresh.
        FileExplorerBasic basic = (FileExplorerBasic) WorkspaceUtils
                .findView(FileExplorerBasic.ID);
        basic.updateInput();
    }

    /**
     * Reads and checks the CSV mode's fields in a fixed order (delimiter, quote and force, then
     * CSV file, name column, output folder, output mode, extract flag, rename indices and join
     * separator); the first failure shows an information dialog on the workbench window's shell
     * and returns false, otherwise it schedules SplitByCsvFileJob and returns true.
     */
    private boolean ProcessSplitBycsvFile() {
        File csvFile = null;
        File outputFolder = null;
        int nameIndex = 0;
        int renameIndex = -1;
        ArrayList<Integer> listRenameIndices = new ArrayList<Integer>();

        // The initial 2 is overwritten once the Single/Join radios are read further down.
        int mode = 2;
        boolean extractNonMatching = false;
        String joinColumnString = "|";
        boolean force = false;
        String delimiter = ";";
        String quote = null;

        // The delimiter is taken untrimmed, so " ;" stays as typed, while quote stays null unless
        // the field holds text.
        if (!textSplitbyCSVdOption.getText().isEmpty()) {
            delimiter = textSplitbyCSVdOption.getText();
        }
        if (!textSplitbyCSVqOption.getText().isEmpty()) {
            quote = textSplitbyCSVqOption.getText();
        }

        // the force checkbox is not created by this composite
        if (buttonSplitCsvForce != null && buttonSplitCsvForce.getSelection()) {
            force = true;
        }

        if (!textSplitbyCSVFileName.getText().isEmpty()) {
            csvFile = new File(textSplitbyCSVFileName.getText());
            // isFile is false both for a missing path and for a directory, so either gets the
            // invalid CSV message.
            if (!csvFile.isFile()) {
                MessageDialog
                        .openInformation(
                                PlatformUI.getWorkbench()
                                        .getActiveWorkbenchWindow().getShell(),
                                "Split sequences",
                                "Error: invalid CSV file");
                return false;
            }
        } else {
            MessageDialog
                    .openInformation(
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                    .getShell(),
                            "Split sequences",
                            "Error: invalid CSV file");
            return false;
        }

        // The column index is zero-based and must not be negative. The user types it into the
        // field.
        if (!textSplitbyCSVseqNameColumn.getText().isEmpty()) {

            try {
                nameIndex = Integer.parseInt(textSplitbyCSVseqNameColumn
                        .getText());
                if (nameIndex < 0) {
                    MessageDialog
                            .openInformation(
                                    PlatformUI.getWorkbench()
                                            .getActiveWorkbenchWindow()
                                            .getShell(),
                                    "Split sequences",
                                    "Error: Invalid sequence name column index");
                    return false;

                }
            } catch (Exception ex) {
                // A non-numeric entry such as "a" lands here and reports the index as required,
                // while "-1" parses and is caught by the check above.
                MessageDialog.openInformation(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(),
                        "Split sequences",
                        "Sequence name column index is required");
                return false;
            }
        } else {
            MessageDialog
                    .openInformation(
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                    .getShell(),
                            "Split sequences",
                            "Error: Sequence name column index");
            return false;
        }

        if (!textOutput.getText().isEmpty()) {

            outputFolder = new File(textOutput.getText());

            // A missing folder is an error unless force is set; with force, mkdir creates only the
            // last path element, so a missing parent makes mkdir return false and the error below
            // appears.
            if (!outputFolder.exists()) {
                if (!force) {
                    MessageDialog
                            .openInformation(
                                    PlatformUI.getWorkbench()
                                            .getActiveWorkbenchWindow()
                                            .getShell(),
                                    "Split sequences",
                                    "Error: output folder does not exist.");
                    return false;
                }
                if (!outputFolder.mkdir()) {
                    MessageDialog
                            .openInformation(
                                    PlatformUI.getWorkbench()
                                            .getActiveWorkbenchWindow()
                                            .getShell(),
                                    "Split sequences",
                                    "Error: cannot create specified directory");
                    return false;
                }
            }

            // Catches an existing path that is a plain file rather than a directory.
            if (!outputFolder.isDirectory()) {
                MessageDialog.openInformation(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(),
                        "Split sequences", "Error: Output folder is required");
                return false;
            }

        } else {
            MessageDialog.openInformation(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(),
                    "Split sequences", "Error: Output folder is required");
            return false;
        }

        // Join selected gives mode 2; otherwise the Single radio is selected and mode 1 is used.
        if (buttonSplitCsvModeJoin.getSelection()) {
            mode = 2;
        } else {
            mode = 1;
        }

        if (buttonSplitCsvExtractnonmatching.getSelection()) {
            extractNonMatching = true;
        }

        if (!textSplitbyCSVreNameColumn.getText().isEmpty()) {

            String renameIndexString =
                    textSplitbyCSVreNameColumn.getText().trim();
            // A comma selects the list form: "1,,3" gives [1, 3] since empty tokens are skipped,
            // while "1, 3" fails because only the whole string was trimmed and parseInt rejects "
            // 3".
            if (renameIndexString.indexOf(",") >= 0) {
                String tokens[] = renameIndexString.split(",");
                for (String t : tokens) {
                    if (t.length() > 0) {
                        try {
                            renameIndex = Integer.parseInt(t);
                            listRenameIndices.add(renameIndex);
                        } catch (Exception ex) {
                            MessageDialog
                                    .openInformation(
                                            PlatformUI.getWorkbench()
                                                    .getActiveWorkbenchWindow()
                                                    .getShell(),
                                            "Split sequences",
                                            "Error: invalid rename column index");
                            return false;
                        }
                    }
                }

            } else {
                try {
                    // Single-index form: "2" gives [2], and a negative number such as "-1" is
                    // rejected with the same message as text that does not parse.
                    renameIndex = Integer.parseInt(renameIndexString);
                    if (renameIndex < 0) {
                        MessageDialog
                                .openInformation(
                                        PlatformUI.getWorkbench()
                                                .getActiveWorkbenchWindow()
                                                .getShell(),
                                        "Split sequences",
                                        "Error: invalid rename column index");
                        return false;

                    } else {
                        listRenameIndices.add(renameIndex);
                    }
                } catch (Exception ex) {
                    MessageDialog
                            .openInformation(
                                    PlatformUI.getWorkbench()
                                            .getActiveWorkbenchWindow()
                                            .getShell(),
                                    "Split sequences",
                                    "Error: invalid rename column index");
                    return false;
                }

            }

        }

        // join
        if (!textSplitbyCSVjOption.getText().isEmpty()) {
            // Trimmed, so " | " becomes "|"; an empty field keeps the "|" default.
            joinColumnString = textSplitbyCSVjOption.getText().trim();
        }

        // Every path in listInput is passed, not only the selected ones, together with the File
        // objects already checked above.
        SplitByCsvFileJob job = new SplitByCsvFileJob(listInput.getItems(
                ),
                csvFile, nameIndex, listRenameIndices, mode, extractNonMatching,
                joinColumnString, quote, delimiter, outputFolder);
        job.setUser(true);
        job.schedule();
        return true;
    }

    /**
     * Restores the shared fields only: inputs, terms, block size, term entry and output; the mode
     * radios and the CSV, length, N-percent and subsequence fields keep their values.
     */
    private void reset() {
        listInput.removeAll();
        listTerms.removeAll();
        textBlock.setText("100");
        textTerm.setText("");
        // When the field held a path, clearing it fires the modify listener, so validateOutput
        // runs and shows its "Invalid output." warning.
        textOutput.setText("");
    }

    /**
     * @return the list
     */
    public org.eclipse.swt.widgets.List getList() {
        // Returns the live input widget, not a copy, so items changed through it are the ones
        // run() later passes to the jobs.
        return listInput;
    }
}
