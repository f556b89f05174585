/*
 * Builds an SWT panel that collects settings for a search for open reading frames (ORFs) in
 * sequence files, then starts a FindOrfsInFileTimeRunnable with them. The constructor lays out the
 * widgets and ends with init, which sets the default frames and minimum length. The two input-mode
 * radios decide two things: how the Browse helper is called, and whether run passes one file or
 * every file taken from a folder. run calls validate first, then gathers the frames through
 * getListFrames, the minimum length and the genetic code before scheduling the runnable. The Close
 * button relies on setCallbackComposite having been called before it is pressed.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.FindOrfsInFileTimeRunnable;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.time.menutoolbar.sequence.TranslateDialogCodeEditorDialog;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Only the widgets that run, validate or init read later are kept as fields; widgets needed just
 * while building the layout stay local to the constructor.
 */
public class DBManagerFindORFsSingleComposite extends Composite {
    public static final String TITLE = "Find ORFs";
    private Text textInput;
    private Text textMinimumLenght;
    private Text textOutput;
    private Button buttonPlus1;
    private Button buttonPlus2;
    private Button buttonPlus3;
    private Button buttonMinus1;
    private Button buttonMinus2;
    private Button buttonMinus3;
    private Button buttonTranslate;
    private Button buttonCodeRegular;
    private Button buttonCodeCustom;
    /**
     * Holds the code last returned by the editor. run uses it only while the Custom radio is
     * selected. It starts as the standard code, and a cancelled edit leaves it unchanged, so it is
     * never null.
     */
    private GeneticCode geneticCode = GeneticCode.standardGeneticCode();
    private Button buttonExportOrfs;
    private Button buttonExportSequences;
    private Button buttonExportCoords;
    private Button buttonInputSingle;
    private Button buttonInputMulti;
    private Button buttonBrowseOutput;

    /**
     * Only the Close handler reads this, so it must be set before Close is pressed.
     */
    private FastaFileFastaReaderTabComposite callbackComposite;

    /**
     * A non-null fileInput selects Single file mode, fills in the input path and adds the RUN and
     * Close buttons. A null fileInput selects folder mode and leaves those buttons out, so in that
     * case the caller has to invoke run itself.
     */
    public DBManagerFindORFsSingleComposite(Composite parent, int style, File fileInput) {
        super(parent, style);
        setLayout(new GridLayout(1, false));

        Label labelTitle = new Label(this, SWT.NONE);
        labelTitle.setText("Find ORFs in file");
        labelTitle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        Composite compositeOutput = new Composite(this, SWT.NONE);
        compositeOutput.setLayout(new GridLayout(3, false));
        compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        ((GridData) compositeOutput.getLayoutData()).verticalIndent = 10;

        Group groupInput = new Group(compositeOutput, SWT.NONE);
        groupInput.setText("Input mode: ");
        groupInput.setLayout(new GridLayout(2, false));
        groupInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        buttonInputSingle = new Button(groupInput, SWT.RADIO);
        buttonInputSingle.setText("Single file");
        buttonInputSingle.setSelection(fileInput != null);
        buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        buttonInputMulti = new Button(groupInput, SWT.RADIO);
        buttonInputMulti.setText("Folder with multiple files");
        buttonInputMulti.setSelection(fileInput == null);
        buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        Label label = new Label(compositeOutput, SWT.NONE);
        label.setText("Input source:");
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        textInput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (fileInput != null) {
            textInput.setText(fileInput.getAbsolutePath());
            // Puts the caret just before the last character so a long path scrolls to show its
            // end; for example, a 40-character path puts the caret at 39.
            textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
        }

        Button button = new Button(compositeOutput, SWT.PUSH);
        button.setText("Browse");
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passes the current Single file radio state so the browse helper knows which
                // input mode is active when it fills textInput.
                DBManagerEditorUtils.browseFile(getShell(), textInput, buttonInputSingle.getSelection());
            }
        });

        Label label1 = new Label(compositeOutput, SWT.NONE);
        label1.setText("Output folder: ");
        label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        textOutput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        ((GridData) textOutput.getLayoutData()).widthHint = 300;

        buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
        buttonBrowseOutput.setText("Browse");
        buttonBrowseOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DBManagerEditorUtils.browseOutputFolder(getShell(), textOutput);
            }
        });

        Group groupOptions = new Group(this, SWT.NONE);
        groupOptions.setText("Select frames:");
        groupOptions.setLayout(new GridLayout(4, false));

        Button buttonAllForward = new Button(groupOptions, SWT.CHECK);
        buttonAllForward.setText("All forward: ");
        buttonAllForward.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        // The check box sets all three forward frames at once, but it is not updated when a single
        // frame box changes, so it can disagree with them.
        buttonAllForward.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                activateAllForward(buttonAllForward.getSelection());

            }
        });
        // Setting a selection from code fires no selection event in SWT, so this does not tick +1
        // to +3; init does that separately.
        buttonAllForward.setSelection(true);

        buttonPlus1 = new Button(groupOptions, SWT.CHECK);
        buttonPlus1.setText("+1");
        buttonPlus1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        buttonPlus2 = new Button(groupOptions, SWT.CHECK);
        buttonPlus2.setText("+2");
        buttonPlus2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        buttonPlus3 = new Button(groupOptions, SWT.CHECK);
        buttonPlus3.setText("+3");
        buttonPlus3.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));


        Button buttonAllReverse = new Button(groupOptions, SWT.CHECK);
        buttonAllReverse.setText("All reverse:");
        buttonAllReverse.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        buttonAllReverse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                activateAllReverse(buttonAllReverse.getSelection());
            }
        });
        // Same as the forward box above: init, not this call, ticks -1 to -3.
        buttonAllReverse.setSelection(true);

        buttonMinus1 = new Button(groupOptions, SWT.CHECK);
        buttonMinus1.setText("-1");
        buttonMinus1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        buttonMinus2 = new Button(groupOptions, SWT.CHECK);
        buttonMinus2.setText("-2");
        buttonMinus2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        buttonMinus3 = new Button(groupOptions, SWT.CHECK);
        buttonMinus3.setText("-3");
        buttonMinus3.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Group compositeParameters = new Group(this, SWT.NONE);
        compositeParameters.setText("Parameters:");
        compositeParameters.setLayout(new GridLayout(2, false));
        compositeParameters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label label2 = new Label(compositeParameters, SWT.NONE);
        label2.setText("Minimum length:");
        label2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        // Free text that validate later checks; run parses it only after validate has accepted it.
        textMinimumLenght = new Text(compositeParameters, SWT.BORDER | SWT.SINGLE);
        textMinimumLenght.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        ((GridData) textMinimumLenght.getLayoutData()).widthHint = 100;

        Group groupCode = new Group(this, SWT.BORDER);
        groupCode.setLayout(new GridLayout(2, false));
        groupCode.setText("Genetic code");

        buttonCodeRegular = new Button(groupCode, SWT.RADIO);
        buttonCodeRegular.setText("Standard genetic code");
        buttonCodeRegular.setSelection(true);
        buttonCodeRegular.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

        buttonCodeCustom = new Button(groupCode, SWT.RADIO);
        buttonCodeCustom.setText("Custom genetic code");
        buttonCodeCustom.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        Button buttonCodeEdit = new Button(groupCode, SWT.PUSH);
        buttonCodeEdit.setText("Edit...");
        buttonCodeEdit.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        buttonCodeEdit.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                // The editor always starts from the standard code, not the code chosen before.
                // A cancelled editor returns null and keeps the code chosen before.
                TranslateDialogCodeEditorDialog dialog = new TranslateDialogCodeEditorDialog(getShell(), GeneticCode.standardGeneticCode());
                GeneticCode code = dialog.openCode();
                if (code != null)
                    geneticCode = code;
            }
        });
        // Selecting the Custom radio does not open the editor, and editing does not select the
        // Custom radio; run checks the radio on its own.
        groupCode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        Group groupExport = new Group(this, SWT.BORDER);
        groupExport.setLayout(new GridLayout(1, false));
        groupExport.setText("Export options");


        // Only ORF fragment export is on by default; run passes all four check boxes straight to
        // the runnable in a fixed argument order.
        buttonExportOrfs = new Button(groupExport, SWT.CHECK);
        buttonExportOrfs.setText("Export ORF fragments");
        buttonExportOrfs.setSelection(true);

        buttonExportSequences = new Button(groupExport, SWT.CHECK);
        buttonExportSequences.setText("Export full sequences containing ORFs");

        buttonExportCoords = new Button(groupExport, SWT.CHECK);
        buttonExportCoords.setText("Export coordinates file");


        buttonTranslate = new Button(groupExport, SWT.CHECK);
        buttonTranslate.setText("Translate also to a protein file");

        groupExport.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        ((GridData) groupExport.getLayoutData()).verticalIndent = 20;


        // Run/Close buttons are only shown when opened for a single file
        if (fileInput != null) {
            Composite compositeButtons = new Composite(this, SWT.NONE);
            compositeButtons.setLayout(new GridLayout(2, false));

            Button buttonRun = new Button(compositeButtons, SWT.PUSH);
            buttonRun.setText("RUN");
            buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
            ((GridData) buttonRun.getLayoutData()).verticalIndent = 10;
            buttonRun.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    run();
                }
            });
            Button buttonClose = new Button(compositeButtons, SWT.PUSH);
            buttonClose.setText("Close");
            buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            ((GridData) buttonClose.getLayoutData()).verticalIndent = 10;
            buttonClose.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    callbackComposite.sashHide();
                }
            });

            // Spans three columns so the button row lines up with the three-column input and
            // output rows above it.
            compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        }

        // Must come last, because it writes to the frame buttons and the length field, which all
        // have to exist by now.
        init();
    }

    /**
     * Call this before the panel can be closed; the Close handler uses the stored reference
     * without checking it.
     */
    public void setCallbackComposite(FastaFileFastaReaderTabComposite callbackComposite) {
        this.callbackComposite = callbackComposite;
    }


    /**
     * Returns without doing anything when validate rejects the input; otherwise it builds and
     * schedules one runnable and returns.
     */
    public void run() {
        if (!validate()) {
            return;
        }
        // Parsing cannot fail here, because validate has already parsed the same text and required
        // a value of at least 3.
        int minLen = Integer.parseInt(textMinimumLenght.getText());
        // A code edited earlier is kept in geneticCode but ignored while the Standard radio is
        // selected; a fresh standard code is used instead.
        GeneticCode code = buttonCodeCustom.getSelection() ? geneticCode : GeneticCode.standardGeneticCode();
        // The two branches differ only in the file array: in folder mode it comes from
        // getFilesFromFolder on the input path, in single mode it is a one-element array. Both
        // write into the same output folder.
        if(buttonInputMulti.getSelection()){
            FindOrfsInFileTimeRunnable runnable = new FindOrfsInFileTimeRunnable(code, minLen, buttonTranslate.getSelection(), getListFrames(), buttonExportOrfs.getSelection(),
                    buttonExportSequences.getSelection(), buttonExportCoords.getSelection(), DBManagerEditorUtils.getFilesFromFolder(textInput.getText()), new File(textOutput.getText()));
            runnable.schedule();
        }else {
            FindOrfsInFileTimeRunnable runnable = new FindOrfsInFileTimeRunnable(code, minLen, buttonTranslate.getSelection(), getListFrames(), buttonExportOrfs.getSelection(),
                    buttonExportSequences.getSelection(), buttonExportCoords.getSelection(), new File[]{new File(textInput.getText())}, new File(textOutput.getText()));
            runnable.schedule();
        }
    }

    /**
     * Adds frames in the fixed order +1, +2, +3, -1, -2, -3, with positive numbers for forward
     * frames and negative for reverse. For example, with only +1 and -2 ticked the list is [1,
     * -2]. Because validate runs first, run never receives an empty list.
     */
    private List<Integer> getListFrames() {
        List<Integer> listFrames = new ArrayList<>();
        if (buttonPlus1.getSelection()) {
            listFrames.add(1);
        }
        if (buttonPlus2.getSelection()) {
            listFrames.add(2);
        }
        if (buttonPlus3.getSelection()) {
            listFrames.add(3);
        }
        if (buttonMinus1.getSelection()) {
            listFrames.add(-1);
        }
        if (buttonMinus2.getSelection()) {
            listFrames.add(-2);
        }
        if (buttonMinus3.getSelection()) {
            listFrames.add(-3);
        }

        return listFrames;
    }

    /**
     * Defaults are all six frames ticked and a minimum length of 75. The genetic code and export
     * defaults are set in the constructor instead.
     */
    private void init() {
        activateAllForward(true);
        activateAllReverse(true);
        textMinimumLenght.setText("75");
    }

    private void activateAllForward(boolean option) {
        buttonPlus1.setSelection(option);
        buttonPlus2.setSelection(option);
        buttonPlus3.setSelection(option);
    }

    private void activateAllReverse(boolean option) {
        buttonMinus1.setSelection(option);
        buttonMinus2.setSelection(option);
        buttonMinus3.setSelection(option);
    }

    /**
     * Runs the checks in order and stops at the first failure, showing a single warning and
     * returning false. Frames come first, then minimum length, output, input, and finally the
     * check that output differs from input.
     */
    private boolean validate() {
        if (!buttonPlus1.getSelection() && !buttonPlus2.getSelection() && !buttonPlus3.getSelection() &&
                !buttonMinus1.getSelection() && !buttonMinus2.getSelection() && !buttonMinus3.getSelection()) {
            MessageDialog.openWarning(getShell(), TITLE, "Select one reading frame at least");
            return false;
        }

        // An empty field gets its own message here, before parseInt would throw on it.
        if (textMinimumLenght.getText().isEmpty()) {
            MessageDialog.openWarning(getShell(), TITLE, "Minimum length is required");
            return false;
        }
        try {
            // Values below 3 are rejected, so "2" fails while "3" and "75" pass. Text such as
            // "abc", " 75" with a space, or a number beyond the int range like "99999999999"
            // throws NumberFormatException and falls through to the catch.
            int value = Integer.parseInt(textMinimumLenght.getText());
            if (value < 3) {
                MessageDialog.openWarning(getShell(), TITLE, "Invalid value for minimum length");
                return false;
            }
        } catch (NumberFormatException e) {
            MessageDialog.openWarning(getShell(), TITLE, "Invalid value for minimum length");
            return false;
        }

        // Output is checked before input, so when both are empty the user sees the output warning
        // first.
        if (textOutput.getText().isEmpty()) {
            MessageDialog.openWarning(getShell(), TITLE, "Output file is requried");
            return false;
        }
        if (textInput.getText().isEmpty()) {
            MessageDialog.openWarning(getShell(), TITLE, "Input file is requried");
            return false;
        }
        // Compares the two texts exactly as written, so two different spellings of the same path
        // are not caught here.
        if (textOutput.getText().equals(textInput.getText())) {
            MessageDialog.openWarning(getShell(), TITLE, "Output cannot be the input");
            return false;
        }
        return true;
    }
}
