/*
 * Shows a dialog for picking an annotation file (csv, gff, gtf or any file), previews its first
 * non-comment lines, and offers field separator and delimiter choices. Choosing a file with
 * Browse, or changing the separator, runs updatePreview. That method reads the file, builds a
 * CSVUtils2 parser into csvUtils, sets both combos to what the parser detected, and removes or
 * rebuilds the CSV Mapping tab according to the extension. okPressed checks the path, stores it in
 * selectedFile and closes; callers read it afterwards through getSelectedFile. Outside the Space
 * branch, okPressed reads the line count from the parser left by the most recent preview.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.csvUtils.CSVUtils2;
import com.calvetro.csvUtils.CSVUtils2.CannotOpenFileException;
import com.calvetro.csvUtils.CSVUtils2.ColumnCountNotDoneException;
import com.calvetro.csvUtils.CSVUtils2.CommentsNotParsedException;
import com.calvetro.csvUtils.CSVUtils2.DelimiterNotParsedException;
import com.calvetro.csvUtils.CSVUtils2.HeadersNotParsedException;
import com.calvetro.csvUtils.CSVUtils2.LineCountNotDoneException;
import com.calvetro.csvUtils.CSVUtils2.SeparatorNotParsedException;
import com.calvetro.e3utils.DetectAppParameters;
import com.calvetro.e3utils.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class AnnotationFileOpenDialogWITHCSV extends TitleAreaDialog {

	private final String SHELL_TITLE = "Open Annotations File";

	private final String TITLE = "Open Annotations file";
	private final String MESSAGE = "Open annotation files with data delimited in columns";

	/**
	 * FILTER_NAMES and FILTER_EXTS are parallel arrays: FileDialog pairs a name with the extension
	 * pattern at the same index, so both must keep the same length and order.
	 */
	private final String FILTER_NAMES[] = { ".csv, .gff and .gtf files",
			".csv (Comma Separated Value)",
			".gff (General Feature Format v3)",
			".gtf (General Transfer Format)",
			"*.* (All files)" };
	private final String FILTER_EXTS[] = { "*.csv;*.gff;*.gtf", "*.csv", "*.gff", "*.gtf", "*.*" };

	private Label labelInput;
	private Label labelSeparator;
	private Label labelSeparatorOther;
	private Label labelRowDelimiter;
	private Text textInput; 
	private Text textSeparatorOther;
	private Text textPreview;
	private Button buttonInput;
	private Button buttonHeaders;

	private Button buttonFilter;
	private Combo comboFieldSeparator;
	private Combo comboFieldDelimiter;
	/**
	 * Initial path given by the caller; createDialogArea copies it into textInput, and null leaves
	 * the field empty.
	 */
	private String csvFile;
	private boolean debug = false;
	/** Csv Utility handler. */
    private CSVUtils2 csvUtils;
	/** A list of headers. */
	private List<String> listHeaders;

	private int columnQueryIndex = 0;
	private int columnSubjectIndex = 1;
	private int columnScoreIndex = 5;
	private int columnEvalueIndex = 6;
	
	public static final String LABEL_INPUT_FILE = "Input file: ";
	public static final String LABEL_INPUT_FOLDER = "Input folder: ";
	public static final String LABEL_INPUT_FILE_OR_FOLDER = "Input file or folder: ";    
	public static final String LABEL_OUTPUT_FILE = "Output file: ";
	public static final String LABEL_OUTPUT_FOLDER = "Output folder: ";
	public static final String LABEL_OUTPUT_FILE_OR_FOLDER = "Output file or folder: ";
	public static final String LABEL_FIELD_SEPARATOR = "Field separator: ";
	public static final String LABEL_FIELD_DELIMITER = "Field delimiter: ";
	
	public AnnotationFileOpenDialogWITHCSV(Shell parentShell, String csvFile) {
		super(parentShell);
		this.csvFile = csvFile;
	}

	/**
	 * updatePreview selects these items by hard-coded index (1 ';', 2 ':', 3 ',', 4 Tab, 5 Space),
	 * so reordering changes what it shows. okPressed keeps only the first character, so "None"
	 * becomes 'N', "Tab" becomes 'T' and "Space" becomes 'S'.
	 */
	public static final String[] ARRAY_SEPARATORS = { "None", ";", ":", ",",
			"Tab", "Space" };
	/**
	 * updatePreview selects these by index too: 0 None, 1 double quote, 2 single quote.
	 */
	public static final String[] ARRAY_DELIMITERS = {
			"None", "\"", "'" };

	public static final String LABEL_OTHER = "Other: ";
	/**
	 * Matches the first character of "None". okPressed uses it when no delimiter item is selected,
	 * and updatePreview maps a detected 'N' back to index 0.
	 */
	public static final char NULL_DELIMITER = 'N';

	/**
	 * Kept as fields so updatePreview can remove or replace the mapping tab after the dialog area
	 * has been built.
	 */
	TabFolder tabFolder;
	TabItem csvTabItem;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		// Three-column grid: label, wide control, Browse button; rows that lack a third widget
		// give their control a span of two.
		Composite compositeArea = new Composite(composite, SWT.NONE);
		GridLayout layoutArea = new GridLayout(3, false);
		compositeArea.setLayout(layoutArea);
		compositeArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		labelInput = new Label(compositeArea, SWT.NONE);
		labelInput.setText(LABEL_INPUT_FILE);
		GridData layoutData = new GridData();
		labelInput.setLayoutData(layoutData);

		textInput = new Text(compositeArea, SWT.SINGLE | SWT.BORDER);
		if ((csvFile != null)) {
		    textInput.setText(csvFile);
        }
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		textInput.setLayoutData(layoutData);
		
		buttonInput = new Button(compositeArea, SWT.PUSH);
		buttonInput.setText("Browse");
		layoutData = new GridData();
		buttonInput.setLayoutData(layoutData);

		labelSeparator = new Label(compositeArea, SWT.NONE);
		labelSeparator.setText(LABEL_FIELD_SEPARATOR);
		layoutData = new GridData();
		labelSeparator.setLayoutData(layoutData);

		// Adds one child spanning two columns, so the separator row fills all three columns.
		createFieldSeparatorComposite(compositeArea);
		
		labelRowDelimiter = new Label(compositeArea, SWT.NONE);
		labelRowDelimiter.setText(LABEL_FIELD_DELIMITER);
		layoutData = new GridData();
		labelRowDelimiter.setLayoutData(layoutData);

		comboFieldDelimiter = new Combo(compositeArea, SWT.DROP_DOWN
				| SWT.READ_ONLY);
		comboFieldDelimiter.setItems(ARRAY_DELIMITERS);
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		comboFieldDelimiter.setLayoutData(layoutData);

		tabFolder = new TabFolder(compositeArea, SWT.NONE);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 3;
		layoutData.verticalIndent = 10;
		tabFolder.setLayoutData(layoutData);
		
		TabItem tbtmNewItem = new TabItem(tabFolder, SWT.NONE);
		tbtmNewItem.setText("File Preview");

		Composite compositeGroupPreview = new Composite(tabFolder, SWT.NONE);
		tbtmNewItem.setControl(compositeGroupPreview);		
		// The preview page reuses the three-column layoutArea, which is why groupPreview below
		// spans 3.
		compositeGroupPreview.setLayout(layoutArea);

		Group groupPreview = createGroupPreview(compositeGroupPreview);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 3;
		layoutData.verticalIndent = 10;
		groupPreview.setLayoutData(layoutData);
		
		csvTabItem = new TabItem(tabFolder, SWT.NONE);
		csvTabItem.setText("CSV Mapping");		
		// Empty placeholder page; updatePreview swaps it for a composite filled with header combos
		// when the file is csv or tsv.
		Composite composite_1 = new Composite(tabFolder, SWT.NONE);
		csvTabItem.setControl(composite_1);
		
		// The Options group sits in compositeArea below the tab folder, not inside a tab.
		Group groupOptions = createGroupOptions(compositeArea);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 3;
		layoutData.verticalIndent = 10;
		groupOptions.setLayoutData(layoutData);
		
		// This first preview does anything only when the initial path names an existing file.
		// Failures are swallowed (printed only in debug mode), so the dialog still opens.
		try {
			// show example
			updatePreview();
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
		buttonInput.addSelectionListener(new BrowseInputListener());
		return super.createDialogArea(parent);
	}

	private void createFieldSeparatorComposite(Composite parent) {

		// create composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(layoutData);

		comboFieldSeparator = new Combo(composite, SWT.DROP_DOWN
				| SWT.READ_ONLY);
		comboFieldSeparator.setItems(ARRAY_SEPARATORS);
		// Index 1 is ';', the same item updatePreview falls back to when it does not recognise the
		// detected separator.
		comboFieldSeparator.select(1);
		layoutData = new GridData();
		comboFieldSeparator.setLayoutData(layoutData);

		labelSeparatorOther = new Label(composite, SWT.NONE);
		labelSeparatorOther.setText(LABEL_OTHER);
		layoutData = new GridData();
		labelSeparatorOther.setLayoutData(layoutData);

		textSeparatorOther = new Text(composite, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		textSeparatorOther.setLayoutData(layoutData);

		// The handler re-runs the full preview. Because the chosen separator is not passed to
		// CSVUtils2, the combo then shows whatever the parser detects, not the item just picked.
		SelectionListener updatedhandler = new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				try {
					updatePreview();
				} catch (Exception e1) {
					MessageDialog.openInformation(getShell(), "File preview",
							"Cannot generate file preview");
					if (debug) {
						e1.printStackTrace();
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		comboFieldSeparator.addSelectionListener(updatedhandler);
		textSeparatorOther.addSelectionListener(updatedhandler);

	}

	private Group createGroupPreview(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Worksheet preview");
		group.setLayout(new GridLayout(1, false));

		// Multi-line, scrollable text holding up to ten preview lines; the hints below give its
		// initial size in pixels.
		textPreview = new Text(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 100;
		layoutData.widthHint = 500;
		textPreview.setLayoutData(layoutData);

		return group;
	}

	private Group createGroupOptions(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Options");
		group.setLayout(new GridLayout(1, false));
		GridData layoutData = new GridData();

		buttonHeaders = new Button(group, SWT.CHECK);
		buttonHeaders.setText("Take first line as header names");
		// Checked by default; updatePreview unchecks and disables it for gff files before building
		// the parser, which reads this state.
		buttonHeaders.setSelection(true);

		return group;
	}

	@Override
	public void create() {
		super.create();
		setTitle(TITLE);
		setMessage(MESSAGE);
		// OK is enabled from the start; all checking happens in okPressed.
		getButton(Dialog.OK).setEnabled(true);
		getShell().setText(SHELL_TITLE);
	}

	@Override
	protected void okPressed() {
		// The separator combo always has a selection, set at creation and by each refresh, so the
		// index is never -1 here. The delimiter combo starts with nothing selected, hence the
		// guard below.
		char separator = comboFieldSeparator.getItem(
				comboFieldSeparator.getSelectionIndex()).charAt(0);
		char delimiter = (comboFieldDelimiter.getSelectionIndex() < 0) ? NULL_DELIMITER
				: comboFieldDelimiter.getItem(
				comboFieldDelimiter.getSelectionIndex()).charAt(0);

		// An empty path keeps the dialog open and shows a warning.
		if (textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), SHELL_TITLE,
					"Please, select a valid file.");
			return;
		}
		// The separator is the first character of the combo item, so "Space" yields 'S' and "Tab"
		// yields 'T'. Only the Space choice (or a literal space) takes this early exit, which
		// closes the dialog after the empty-path check and after selectedFile is set, but before
		// the file checks below.
		if ((separator == ' ') || (separator == 'S')) {
			selectedFile = textInput.getText();
			super.okPressed();
			return;
		}

		try {
			File inputFile = new File(textInput.getText());
            String path = inputFile.getAbsolutePath();
			String fileExt = FilenameUtils.getExtension(textInput.getText());
            // A missing or unreadable file returns without a message and leaves the dialog open;
            // selectedFile keeps any earlier value.
            if (!inputFile.exists() || !inputFile.canRead()) {
				return;
			}

				selectedFile = textInput.getText();

				// Flag files that are large for the configured initial heap size (MB).
				int lineCount = csvUtils.getLineCount();
				DetectAppParameters dap = new DetectAppParameters();
				boolean showMemoryDialog = false;
				// The thresholds are tested from largest to smallest. For example, 40000 lines
				// with Xms 900: 40000 > 80000 fails, 40000 > 50000 fails, then 40000 > 30000 and
				// 900 < 1000 sets the flag. With Xms 1500, no branch matches.
				if (lineCount > 80000 && dap.getXms() < 3000){
					showMemoryDialog=true;
				}else if (lineCount > 50000 && dap.getXms() < 2000){
					showMemoryDialog=true;
				}else if (lineCount > 30000 && dap.getXms() < 1000){
					showMemoryDialog=true;
				}else if (lineCount > 10000 && dap.getXms() < 512){
					showMemoryDialog=true;
				}

		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), SHELL_TITLE,
					"Failed opening worksheet:\n" + e.getMessage());
		}
		super.okPressed();
	}

	private void browseInput() {
		// Starts in the folder stored under the "workspace" preference, or "" when it is not set.
		// Cancelling returns null and leaves the text unchanged, but the caller still refreshes
		// the preview from the current text.
		FileDialog dialog = new FileDialog(getShell(), SWT.SINGLE);
		dialog.setFilterExtensions(FILTER_EXTS);
		dialog.setFilterNames(FILTER_NAMES);
		dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", ""));
		String res = dialog.open();
		if (res == null) {
			return;
		}
		textInput.setText(res);
	}

    private void updatePreview() throws IOException, InvocationTargetException, InterruptedException, LineCountNotDoneException, ColumnCountNotDoneException, SeparatorNotParsedException, DelimiterNotParsedException, CannotOpenFileException, HeadersNotParsedException, CommentsNotParsedException {
		// Nothing happens for an empty path or a file that does not exist. The gff handling must
		// come before createNewUtils, since it forces the header flag to false before the parser
		// reads it.
		if (!textInput.getText().isEmpty()) {
			
			File inputFile = new File(textInput.getText());
			if (!inputFile.exists()) {
				return;
			}
			 String preview = getPreview(textInput.getText());
			 // A null preview (unreadable file) leaves the previous preview text in place.
			 if (preview != null) {
			   textPreview.setText(preview);
			 }
			boolean isGFF = false;
			// Only the "gff" extension locks the header and separator controls; "gtf" leaves them
			// enabled, although both remove the mapping tab below.
			if (FilenameUtils.getExtension(textInput.getText()).equalsIgnoreCase("gff")) {
				isGFF = true;
				buttonHeaders.setSelection(false);
                buttonHeaders.setEnabled(false);
                comboFieldSeparator.setEnabled(false);
			} else {
                buttonHeaders.setEnabled(true);
                comboFieldSeparator.setEnabled(true);
            }
			
			csvUtils = CSVUtils2.createNewUtils(textInput.getText(),buttonHeaders.getSelection(),isGFF);
			csvUtils.parse();
			// Maps the detected separator character to its combo index; any other character falls
			// back to ';' at index 1.
			switch (csvUtils.getSeparator()) {
			    case '\t':
			        comboFieldSeparator.select(4);
			        break;
			    case ' ':
			        comboFieldSeparator.select(5);
			        break;
			    case ',':
			        comboFieldSeparator.select(3);
			        break;
			    case ':':
			        comboFieldSeparator.select(2);
			        break;
			    case ';':
			        comboFieldSeparator.select(1);
			        break;
			    default:
			        comboFieldSeparator.select(1);
			}
			// Maps the detected delimiter to its combo index; an unrecognised character shows the
			// double quote item.
			switch (csvUtils.getDelimiter()) {
			    case '"':
			        comboFieldDelimiter.select(1);
			        break;
			    case '\'':
			        comboFieldDelimiter.select(2);
                    break;
			    case 'N':
			        comboFieldDelimiter.select(0);
			        break;
			    default:
			        comboFieldDelimiter.select(1);
			}
			if (debug) {
			System.out.println("Autodetected separator: " +
			csvUtils.getSeparator());
			System.out.println("Autodetected delimiter: " +
			csvUtils.getDelimiter()); 
			}
			
			// A failure while reading headers propagates to the caller's catch, which shows
			// "Cannot generate file preview".
			listHeaders = csvUtils.getHeaders();
			String []arrayHeaders = listHeaders.toArray(new
			String[listHeaders.size()]);
			
			String wName = textInput.getText();
			String fileExt = FilenameUtils.getExtension(textInput.getText());
			// The mapping tab is disposed for gff/gtf and rebuilt for csv/tsv on every refresh.
			// Any other extension leaves the tab in whatever state it was.
			if(fileExt.equalsIgnoreCase("gff") || fileExt.equalsIgnoreCase("gtf")){
				if ((csvTabItem != null) && (!csvTabItem.isDisposed())) {
					csvTabItem.dispose();
					tabFolder.layout();
				}
			}else {
				if ((fileExt.equalsIgnoreCase("csv") || fileExt.equalsIgnoreCase("tsv"))) {
					if ((csvTabItem != null) && (!csvTabItem.isDisposed())) {
						// The old composite is a child of tabFolder, so it is disposed along with
						// its tab item; otherwise repeated refreshes would pile up composites in
						// the folder.
						Control oldControl = csvTabItem.getControl();
						csvTabItem.dispose();
						if (oldControl != null) {
							oldControl.dispose();
						}
					}
					// The new item is appended after the preview tab.
					csvTabItem = new TabItem(tabFolder, SWT.NONE);
					csvTabItem.setText("CSV Mapping");
					Composite composite_1 = createCsvSetting(tabFolder, csvUtils);
					csvTabItem.setControl(composite_1);
					tabFolder.layout();
				}
			}

		}
	}

	private Composite createCsvSetting(TabFolder tabFolder2, CSVUtils2 csvUtils2) {
		// Builds three read-only combos (sequence name, start, end), each listing every header of
		// the parsed file.
		Composite composite_1 = new Composite(tabFolder, SWT.NONE);
		composite_1.setLayout(new GridLayout(2, false));
		
		Label lblNewLabel = new Label(composite_1, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Sequence Name");
		
		Combo seqNameColumn = new Combo(composite_1, SWT.READ_ONLY);
		seqNameColumn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		lblNewLabel = new Label(composite_1, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Feature Start");
		
		Combo startColumn = new Combo(composite_1, SWT.READ_ONLY);
		startColumn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		lblNewLabel = new Label(composite_1, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("End Start");
		
		Combo endColumn = new Combo(composite_1, SWT.READ_ONLY);
		endColumn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// This also overwrites the shared listHeaders field. If headers cannot be read, the error
		// is printed and the combos stay empty, but the composite is still returned.
		try {
			listHeaders = csvUtils2.getHeaders();
			String[] arrayHeaders = listHeaders.toArray(new String[listHeaders.size()]);
			seqNameColumn.setItems(arrayHeaders);
			startColumn.setItems(arrayHeaders);
			endColumn.setItems(arrayHeaders);
		} catch (IOException | ColumnCountNotDoneException | SeparatorNotParsedException | DelimiterNotParsedException e) {
			e.printStackTrace();
		}
		return composite_1;
	}

	/**
	 * Get a preview of the first 10 non-comment lines of the file (without
	 * worrying for the number of columns).
	 * 
	 * @param fileName
	 *            the file name to preview
	 * 
	 * @return a String representation of the preview (limited to 10 lines),
	 *         or null if the file cannot be read.
	 */
	private String getPreview(String fileName) {
		// Returns "" for an empty file or one holding only comments, and adds a trailing "..."
		// once at least one line is kept. For example, a file with three data lines gives those
		// three lines followed by "...".
		StringBuilder sBuilder = new StringBuilder();

		final int MAX_LINES = 10;
		File csvFile = new File(fileName);
		BufferedReader bReader = null;

		try {
            int counter = 0;
			// FileReader decodes with the platform default charset.
			bReader = new BufferedReader(new FileReader(csvFile));
			String line = "";
			try {
				// A line is read before the counter is tested, so the loop stops after reading,
				// but not keeping, one line past the limit.
				while (((line = bReader.readLine()) != null)
						&& (counter < MAX_LINES)) {
					// skip comment lines
					if (line.indexOf("#") == 0) {
						continue;
					}
					sBuilder.append(line);
					sBuilder.append("\n");
					counter++;
				}
				if (counter > 0) {
					sBuilder.append("...");
				}
			} finally {
				// close the input stream.
				bReader.close();
			}
        } catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
			return null;
		}

		return sBuilder.toString();
	}

	/**
	 * Runs the file chooser and then refreshes the preview; a failed refresh shows an information
	 * message instead of propagating.
	 */
	class BrowseInputListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			browseInput();
			try {
				// show example
				updatePreview();
			} catch (Exception e1) {
				MessageDialog.openInformation(getShell(), "File preview",
						"Cannot generate file preview");
				if (debug) {
					e1.printStackTrace();
				}
			}
		}
	};

	/**
	 * Null until okPressed stores the path, so it stays null if the dialog is cancelled.
	 */
	String selectedFile=null;
	public String getSelectedFile() {
		return selectedFile;
	}
	
	 @Override
		protected boolean isResizable() {
			// Lets the user resize the dialog shell.
			return true;
		}
	
}
