/*
 * Shows a resizable dialog where the user types or browses to a CSV, GFF or GTF annotation file,
 * sees a preview of its first non-comment lines, and can mark it as an Augustus model. Choosing a
 * file with Browse fills the path field and clears the Augustus flag. Then updatePreview fills the
 * preview box and builds and parses a CSVUtils2 for that path, and okPressed later reads its line
 * count. OK stores the path in selectedFile, and callers read the result after the dialog closes
 * through getSelectedFile, isGFF and isAugustusModel.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.csvUtils.CSVUtils2;
import com.calvetro.e3utils.DetectAppParameters;
import com.calvetro.e3utils.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog box to open a CSV, GFF or GTF annotation file.
 *
 */
public class AnnotationFileOpenDialog extends TitleAreaDialog
{
	private final String SHELL_TITLE = "Open Annotations File";
	private final String TITLE = "Open Annotations file";
	private String MESSAGE = "Open annotation files in GFF/GTF format";
	
	/**
	 * Each name labels the pattern at the same index in FILTER_EXTS, so both arrays must keep the
	 * same length and order.
	 */
	private final String[] FILTER_NAMES =
	{
		".csv, .gff and .gtf files",
		".csv (Comma Separated Value)",
		".gff (General Feature Format v3)",
		".gtf (General Transfer Format)",
		"*.* (All files)"
	};

	/**
	 * A semicolon-separated entry matches any of its patterns, so the first entry accepts all
	 * three formats, .gff3 included.
	 */
	private final String[] FILTER_EXTS =
	{
		"*.csv;*.gff;*.gff3;*.gtf",
		"*.csv",
		"*.gff;*.gff3",
		"*.gtf",
		"*.*"
	};
	
	private Label labelInput;
	private Text textInput;
	private Text textSeparatorOther;
	private Text textPreview;
	private Button buttonInput;
	/**
	 * Initial path put into the input field when the dialog area is built; null leaves the field
	 * empty.
	 */
	private String csvFile;
	
	private boolean debug = false;
	/**
	 * Replaced by each updatePreview of an existing file; okPressed reads the line count from it.
	 */
	private CSVUtils2 csvUtils;
	/**
	 * Held in a field so browseInput can untick the box when a new file is chosen.
	 */
	Button augustusModelBtn = null;
	
	public final static String LABEL_INPUT_FILE = "Input file: ";
	public final static String LABEL_INPUT_FOLDER = "Input folder: ";
	public final static String LABEL_INPUT_FILE_OR_FOLDER = "Input file or folder: ";
	public final static String LABEL_OUTPUT_FILE = "Output file: ";
	public final static String LABEL_OUTPUT_FOLDER = "Output folder: ";
	public final static String LABEL_OUTPUT_FILE_OR_FOLDER = "Output file or folder: ";

	TabFolder tabFolder;
	
	public AnnotationFileOpenDialog(Shell parentShell, String csvFile)
	{
		super(parentShell);
		this.csvFile  = csvFile;
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout= new GridLayout();
		composite.setLayout(layout);
				
		Composite compositeArea = new Composite(composite, SWT.NONE);
		// Three columns hold the label, the stretching path field and the Browse button; the tab
		// folder and the options group span all three.
		GridLayout layoutArea = new GridLayout(3,false);
		compositeArea.setLayout(layoutArea);
		compositeArea.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		
		labelInput = new Label(compositeArea, SWT.NONE);
		labelInput.setText(LABEL_INPUT_FILE);
		GridData layoutData = new GridData();
		labelInput.setLayoutData(layoutData);
		
		textInput = new Text(compositeArea, SWT.BORDER | SWT.SINGLE);
		if(csvFile != null){
			textInput.setText(csvFile);
		}
		layoutData =  new GridData(GridData.FILL_HORIZONTAL);
		textInput.setLayoutData(layoutData);
		
		
		buttonInput = new Button(compositeArea, SWT.PUSH);
		buttonInput.setText("Browse");
		layoutData = new GridData();
		buttonInput.setLayoutData(layoutData);
		
		tabFolder = new TabFolder(compositeArea, SWT.NONE);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 3;
		layoutData.verticalIndent = 10;
		tabFolder.setLayoutData(layoutData);
				
		// File Preview tab
		TabItem tbtmNewItem = new TabItem(tabFolder, SWT.NONE);
		tbtmNewItem.setText("File Preview");
		
		Composite compositeGroupPreview = new Composite(tabFolder, SWT.NONE);
		tbtmNewItem.setControl(compositeGroupPreview);
		compositeGroupPreview.setLayout(new GridLayout(1, false));
		
		createGroupPreview(compositeGroupPreview);
		
		// Options group
		Group groupOptions = createGroupOptions(compositeArea);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 3;
		layoutData.verticalIndent = 10;
		groupOptions.setLayoutData(layoutData);
		
		// A failure while parsing the initial path is ignored, so the dialog still opens with an
		// empty preview.
		try
		{
			updatePreview();
		}
		catch (Exception ex)
		{
			if(debug)
				ex.printStackTrace();
		}
		buttonInput.addSelectionListener(new BrowseInputListener());
		
		return composite;
		
	}
	
	

	private Group createGroupOptions(Composite parent){
		Group group = new Group(parent, SWT.NONE);
		group.setText("Options");
		GridLayout layout = new GridLayout(1,false);
		group.setLayout(layout);
		
		GridData layoutData = new GridData();
		
		//Augustus Button
		augustusModelBtn = new Button(group, SWT.CHECK);
		augustusModelBtn.setText("Load Augustus Model");
		augustusModelBtn.setToolTipText("Select this option to load Augustus model from file correctly.");
		augustusModelBtn.setSelection(false);
		augustusModelBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only this listener sets the flag from the box; browseInput resets the box and
				// the flag together.
				isAugustusModel = augustusModelBtn.getSelection();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		return group;
	}

	private void createGroupPreview(Composite parent)
	{
		textPreview = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// Size hints keep the preview box at a fixed starting size instead of letting it grow with
		// the file's text.
		layoutData.heightHint = 100;
		layoutData.widthHint = 500;
		textPreview.setLayoutData(layoutData);
	}
	
	@Override
	public void create() {
		super.create();
		// The extra line is added after super.create, which builds the title area that setMessage
		// writes into.
		MESSAGE = MESSAGE + "\nAttach loaded features to opened Fasta File.";
		setTitle(TITLE);
		setMessage(MESSAGE);
		// OK starts enabled; the path is checked only when it is pressed.
		getButton(OK).setEnabled(true);
		getShell().setText(SHELL_TITLE);
	}
	
	@Override
	protected void okPressed() {
		
		// Validations
		if((textInput.getText().isEmpty()))
		{
			MessageDialog.openWarning(getShell(), "Open Annotations File", "Please, select a valid file.");
			return;
		}
			
		try {
			File inputFile = new File(textInput.getText());

			inputFile.getAbsolutePath();
			
			String inputFileExtension = FilenameUtils.getExtension(textInput.getText());
						
			// A missing or unreadable file returns here, leaving the dialog open with no message
			// and selectedFile unchanged.
			if (!inputFile.exists() || !inputFile.canRead())
			{
				return;
			}
			
			selectedFile  = textInput.getText();
			// Check whether the file is large compared to the initial heap size
			// A typed path has had no preview yet, so the file is parsed here.
			if (csvUtils == null)
				updatePreview();
			// Reads the line count from csvUtils as parsed by updatePreview.
			int lineCount = csvUtils.getLineCount();
			DetectAppParameters dap = new DetectAppParameters();

			// Each rule pairs a line count with a getXms limit. For example, 40000 lines with
			// getXms at 900 passes the first two rules, then matches the third, since 40000 >
			// 30000 and 900 < 1000.
			boolean showMemoryDialog = false;
			if(lineCount > 80000 && dap.getXms() <3000){
				showMemoryDialog = true;
			}else if(lineCount > 50000 && dap.getXms() <2000){
				showMemoryDialog = true;
			}else if(lineCount >30000 && dap.getXms() <1000){
				showMemoryDialog = true;
			}else if(lineCount >10000 && dap.getXms() <512){
				showMemoryDialog = true;
			}
		} catch (Exception e) {
			// Any failure, including one from parsing in updatePreview, shows an error box, yet
			// the code still reaches super.okPressed and the dialog closes.
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Open Annotations File","Failed opening worksheet:\n" + e.getMessage());
		}

		super.okPressed();
	}
	
	private void browseInput() 
	{
		//Browse for file
		FileDialog dialog = new FileDialog(getShell(), SWT.SINGLE);
		dialog.setFilterExtensions (FILTER_EXTS);
		dialog.setFilterNames (FILTER_NAMES);
		// Browsing starts in the folder stored under the workspace preference.
		dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", ""));
		// Open the File Dialog
		String res =  dialog.open();
		

		// On cancel the field and the Augustus flag stay as they were, although the listener still
		// re-runs the preview on the old path.
		if (res == null)
			return;	//User cancelled dialog
		
		textInput.setText(res);
		// A newly chosen file starts with the Augustus option off, both on screen and in the flag.
		if(augustusModelBtn != null)
			augustusModelBtn.setSelection(false);
		isAugustusModel = false;
		}
		

	private void updatePreview() throws IOException, InvocationTargetException, InterruptedException, CSVUtils2.LineCountNotDoneException, CSVUtils2.ColumnCountNotDoneException, CSVUtils2.SeparatorNotParsedException, CSVUtils2.DelimiterNotParsedException, CSVUtils2.CannotOpenFileException, CSVUtils2.HeadersNotParsedException, CSVUtils2.CommentsNotParsedException
	{

		// An empty field, or a path to a file that does not exist, leaves both the preview text
		// and csvUtils as they were.
		if(!textInput.getText().isEmpty())
		{
			File file = new File(textInput.getText());
			
			if(!file.exists()){
				return;
			}
			
			String preview = getPreview(textInput.getText()); // Update csv preview
			// getPreview returns null on a read error, which keeps the earlier preview text.
			if (preview != null)
				textPreview.setText(preview);
			
			boolean isGFF = false;
			
			// The match ignores case, so "genes.GFF3" counts as GFF, while .gtf and .csv files do
			// not.
			if(FilenameUtils.getExtension(textInput.getText()).equalsIgnoreCase("gff") || FilenameUtils.getExtension(textInput.getText()).equalsIgnoreCase("gff3")){
				isGFF = true;
			}
			csvUtils = CSVUtils2.createNewUtils(textInput.getText(), false, isGFF);
			csvUtils.parse();
		}
	}
	
	
	private String getPreview(String fileName)
	{
		StringBuilder sBuilder = new StringBuilder();
		final int MAX_LINES = 10;
		File csvFile = new File(fileName);
		
		try 
		{
			BufferedReader bReader = new BufferedReader(new FileReader(csvFile));

			try
			{
				String line;
				int counter = 0;

				// Lines starting with # are skipped and not counted. For example, 3 comment lines
				// followed by 20 records show records 1 to 10.
				while (((line = bReader.readLine()) != null) && (counter < MAX_LINES))
				{
					if(line.indexOf("#") == 0){
						continue;
					}
					
					sBuilder.append(line);
					sBuilder.append("\n");
					counter++;
				}
				
				// "..." is appended whenever at least one line was shown, even when the file has
				// no more lines; a 4-line file shows its 4 lines and then "...".
				if(counter > 0) 
					sBuilder.append("...");
			} 
			finally
			{
				// The reader is closed in finally, so it is released even when reading throws.
				bReader.close();
			}
		} 
		catch (Exception e)
		{
			if(debug)
				e.printStackTrace();
			// Any open or read failure yields null rather than a partial preview.
			return null;
		}

		return sBuilder.toString();
	}
	
	class BrowseInputListener implements SelectionListener
	{

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Runs the file chooser, then rebuilds the preview; a preview failure shows an
			// information box instead of propagating.
			browseInput();
			try{
				updatePreview();
			}catch(Exception e1){
				MessageDialog.openInformation(getShell(), "File preview", "Cannot generate file preview");
				if(debug){
					e1.printStackTrace();
				}
			}
		}
		
	}
	

	@Override
	protected boolean isResizable() {
		return true;
	}
	
	
	/**
	 * Stays null until okPressed accepts an existing, readable path.
	 */
	String selectedFile = null; 
	boolean isAugustusModel = false;
	public String getSelectedFile() {
		return selectedFile;
	}
	
	public boolean isAugustusModel(){
		return isAugustusModel;
	}
	
	/**
	 * Requires selectedFile to have been set by okPressed: getExtension returns null for a null
	 * name, and calling equalsIgnoreCase on that would throw.
	 */
	public boolean isGFF(){
		if(FilenameUtils.getExtension(selectedFile).equalsIgnoreCase("gff") || FilenameUtils.getExtension(selectedFile).equalsIgnoreCase("gff3")){
			return true;
		}
		return false;
	}

}
