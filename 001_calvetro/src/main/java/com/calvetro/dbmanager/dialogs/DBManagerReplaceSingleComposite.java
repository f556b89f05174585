/*
 * Builds a form for search-and-replace over one sequence file: multi-line search and replace
 * boxes, an input format chooser, three match options, and read-only input and output paths filled
 * through file dialogs. The input file given to the constructor only sets the initial format, the
 * initial input path and the starting folders of both file dialogs; browsing later changes the
 * text fields, not that field. validate and run are separate public calls, and run does no
 * checking of its own, so calling validate first is what keeps empty paths and mismatched term
 * lists out of the replacement. run reads every widget when it is called and passes the values to
 * SequenceUtils, picking the routine from the format selection. forceFocus moves the caret to the
 * search box.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.views.FileExplorer;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite for searching and replacing terms in a single sequence file
 */
public class DBManagerReplaceSingleComposite extends Composite
{
    /**
     * These widgets are all created during construction, either in the constructor or in the two
     * group helpers, and are read later by validate and run.
     */
    private Text		textInput;
    private Text		textOutput;
    private Text		textSearch;
    private Text		textReplace;
    private Button		buttonExact;
    private Button		buttonCase;
    private Button		buttonRegexp;
    // Input file
    private File		fileInput;

    /**
     * Shared title for every warning and error box this composite opens.
     */
    private final String			TITLE	= "Search and replace";
    /**
     * Its selected format decides in run which SequenceUtils routine is called.
     */
    private DBManagerCompositeFormat	compositeFormat;

    /**
     * Default constructor
     *
     * @param parent
     *            Parent composite
     * @param style
     *            Composite style
     * @param fileInput
     *            Input file for search and replace
     */
    public DBManagerReplaceSingleComposite( Composite parent, int style, File fileInput )
    {
	super( parent, style );
	this.fileInput = fileInput;

	// Set layout
	GridLayout layout = new GridLayout( 2, false );
	layout.marginWidth = 10;
	layout.marginHeight = 10;
	setLayout( layout );

	Label labelSearch = new Label( this, SWT.NONE );
	labelSearch.setText( "Search: " );
	GridData layoutData = new GridData();
	labelSearch.setLayoutData( layoutData );
	// Text for search
	textSearch = new Text( this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL );
	layoutData = new GridData();
	layoutData.widthHint = 400;
	layoutData.heightHint = 140;
	textSearch.setLayoutData( layoutData );

	// This empty label fills the left column, so the hint text lands under the search box in the
	// right column.
	Label label = new Label( this, SWT.NONE );
	label.setLayoutData( new GridData( SWT.BEGINNING, SWT.BEGINNING, false, false ) );
	label = new Label( this, SWT.NONE );
	label.setText( "Multiple terms allowed. Enter one term for line." );
	label.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, false ) );


	Label labelReplace = new Label( this, SWT.NONE );
	labelReplace.setText( "Replace: " );
	layoutData = new GridData();
	labelReplace.setLayoutData( layoutData );
	// Text for replace
	textReplace = new Text( this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL );
	layoutData = new GridData();
	layoutData.widthHint = 400;
	layoutData.heightHint = 140;
	textReplace.setLayoutData( layoutData );

	Group groupFormat = new Group( this, SWT.NONE );
	groupFormat.setText( "Input format: " );
	groupFormat.setLayout( new GridLayout( 1, false ) );
	// With no input file, format 0 is passed as the initial value; otherwise SequenceUtils derives
	// the format from the file name.
	int format = 0;
	if( fileInput != null ){
	    format = SequenceUtils.getFileFormat( fileInput.getName() );
	}
	compositeFormat = new DBManagerCompositeFormat( groupFormat, 0, format );
	groupFormat.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );
	( ( GridData ) groupFormat.getLayoutData() ).verticalIndent = 20;

	// Group for options
	Group groupOptions = createGroupOptions( this, SWT.NONE );
	groupOptions.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );
	( ( GridData ) groupOptions.getLayoutData() ).verticalIndent = 20;

	// Create group for the files
	Group groupFiles = createGroupFiles( this, SWT.NONE );
	groupFiles.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );
	( ( GridData ) groupFiles.getLayoutData() ).verticalIndent = 20;
    }

    private Group createGroupFiles( Composite parent, int style )
    {
	Group group = new Group( parent, style );
	// Each row has three columns: caption, read-only path field and Browse button.
	group.setLayout( new GridLayout( 3, false ) );
	// Label for input file
	Label labelInput = new Label( group, SWT.NONE );
	labelInput.setText( "Input file: " );
	labelInput.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
	// Control for input file
	textInput = new Text( group, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY );
	textInput.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
	if( fileInput != null ){
	    textInput.setText( fileInput.getAbsolutePath() );
	    // Putting the caret just before the last character makes a long path scroll to show its
	    // end.
	    textInput.setSelection( fileInput.getAbsolutePath().length() - 1 );
	}
	// Button browse for input file
	Button buttonBrowseInput = new Button( group, SWT.PUSH );
	buttonBrowseInput.setText( "Browse" );
	buttonBrowseInput.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
	buttonBrowseInput.addSelectionListener( new SelectionAdapter()
	{
	    @Override
	    public void widgetSelected( SelectionEvent e )
	    {
		// Initialize open file dialog
		FileDialog dialog = new FileDialog( getShell(), SWT.OPEN );
		if( fileInput != null ){
		    dialog.setFilterPath( fileInput.getAbsolutePath() );
		} else{
		    // Falls back to the workspace folder of the file explorer view; any exception, for
		    // example when the view is not open, is swallowed and the dialog opens at its default
		    // location.
		    try{
			FileExplorer view = ( FileExplorer ) WorkspaceUtils
				.findView( FileExplorer.ID );
			dialog.setFilterPath( view.getWorkspace().getAbsolutePath() );
		    }
		    catch( Exception e1 ){
		    }
		}
		// Open dialog and get file
		String res = dialog.open();
		// A null result means the dialog was cancelled, so the previous path stays.
		if( res != null ){
		    // Set result in input text
		    textInput.setText( res );
		    textInput.setSelection( res.length() - 1 );
		}
	    }
	} );
	// Label for output file
	Label labelOutput = new Label( group, SWT.NONE );
	labelOutput.setText( "Output file: " );
	labelOutput.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
	// Control for output file
	textOutput = new Text( group, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY );
	textOutput.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
	// Button browse for output file
	Button buttonBrowseOutput = new Button( group, SWT.PUSH );
	buttonBrowseOutput.setText( "Browse" );
	buttonBrowseOutput.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
	buttonBrowseOutput.addSelectionListener( new SelectionAdapter()
	{
	    @Override
	    public void widgetSelected( SelectionEvent e )
	    {
		// Initialize save file dialog
		FileDialog dialog = new FileDialog( getShell(), SWT.SAVE );
		// Set the filter path
		if( fileInput != null ){
		    // The starting folder is chosen in order: the input file's parent, then the folder
		    // part of the typed input path, then the explorer workspace.
		    dialog.setFilterPath( fileInput.getParent() );
		} else if( !textInput.getText().isEmpty() ) {
		    dialog.setFilterPath( FilenameUtils.getPath( textInput.getText() ) );
		} else {
		    try{
			FileExplorer view = ( FileExplorer ) WorkspaceUtils
				.findView( FileExplorer.ID );
			dialog.setFilterPath( view.getWorkspace().getAbsolutePath() );
		    }
		    catch( Exception e1 ){
		    }
		}

		if( fileInput != null ){
		    // The suggested name is "output" followed by whatever the utility returns as the
		    // input's extension; with no input file, no name is proposed.
		    dialog.setFileName( "output" + com.calvetro.utils.FilenameUtils.getExtension( fileInput.getName() ) );
		}
		// Open dialog and get file
		String res = dialog.open();
		if( res != null ){
		    // Set result in output text
		    textOutput.setText( res );
		    textOutput.setSelection( res.length() - 1 );
		}
	    }
	} );
	return group;
    }

    private Group createGroupOptions( Composite parent, int style )
    {
	// Create main composite
	Group composite = new Group( parent, style );
	composite.setText( "Search options" );
	GridLayout layout = new GridLayout( 1, false );
	composite.setLayout( layout );

	// Exact term
	buttonExact = new Button( composite, SWT.CHECK );
	buttonExact.setText( "Exact term" );
	GridData layoutData = new GridData();
	buttonExact.setLayoutData( layoutData );

	// Case sensitive
	buttonCase = new Button( composite, SWT.CHECK );
	buttonCase.setText( "Case sensitive" );
	layoutData = new GridData();
	buttonCase.setLayoutData( layoutData );

	// Regular expression
	buttonRegexp = new Button( composite, SWT.CHECK );
	buttonRegexp.setText( "Regular expression" );
	layoutData = new GridData();
	buttonRegexp.setLayoutData( layoutData );

	return composite;
    }

    /**
     * Checks the fields in order, stops at the first problem with a warning and returns false;
     * true means every check passed.
     */
    public boolean	validate()
    {
	// Validate search text
	if( textSearch.getText().isEmpty() ){
	    MessageDialog.openWarning( getShell(), TITLE, "Search can not be empty" );
	    return false;
	}

	// An empty replace box skips this check. Otherwise the trimmed text, split per line, must give
	// either one replacement or as many as there are search terms: 3 search lines with 2 replace
	// lines is rejected, while 1 or 3 replace lines pass.
	if( !textReplace.getText().isEmpty() ){
	    String[] partsSearch = textSearch.getText().trim().split( "\n" );
	    String[] partsReplace = textReplace.getText().trim().split( "\n" );
	    if( partsReplace.length > 1 &&
		    partsReplace.length != partsSearch.length ){
		MessageDialog.openWarning( getShell(), TITLE,
			"Invalid replacement terms" );
		return false;
	    }
	}

	// Validate input file is set
	if( textInput.getText().isEmpty() ){
	    // Both paths are checked only for emptiness; whether the files exist is not tested here.
	    MessageDialog.openWarning( getShell(), TITLE,
		    "Input file is required" );
	    return false;
	}

	// Validate output file is set
	if( textOutput.getText().isEmpty() ){
	    MessageDialog.openWarning( getShell(), TITLE,
		    "Output file is required" );
	    return false;
	}

	return true;
    }

    public void	run()
    {
	try{
	    // With fork set to false the runnable executes on the UI thread; cancel is enabled, and an
	    // InterruptedException from it is ignored silently.
	    new ProgressMonitorDialog( getShell() ).run( false, true,
		    new IRunnableWithProgress()
	    {
		@Override
		public void run( IProgressMonitor monitor )
			throws InvocationTargetException, InterruptedException
		{
		    try{
			// Format 1 is FASTQ
			if( compositeFormat.getSelectedFormat() == 1 ){
			    SequenceUtils.replaceSequenceNamesByTermsFastq( new File( textInput
				    .getText() ), new File( textOutput.getText() ), textSearch
				    .getText().trim().split( "\r?\n" ), textReplace.getText().trim()
				    .split( "\r?\n" ), buttonExact.getSelection(),
				    buttonCase.getSelection(), buttonRegexp.getSelection(),
				    monitor );
			} else{
			    SequenceUtils
				    .replaceSequenceNamesByTerms( new File( textInput.getText() ),
					    new File( textOutput.getText() ), textSearch
					    .getText().trim().split( "\r?\n" ), textReplace
					    .getText().trim().split( "\r?\n" ), buttonExact
					    .getSelection(), buttonCase.getSelection(),
					    buttonRegexp.getSelection(), monitor );
			}
		    } catch( IOException e ){
			// Wrapping lets the IOException pass through the runnable's signature; the outer catch
			// then shows its cause's message in an error box.
			throw new InvocationTargetException( e );
		    }
		}
	    } );
	} catch( InvocationTargetException e ){
	    MessageDialog.openError( getShell(), TITLE, "Error during replacement: " +
		    e.getCause().getMessage() );
	} catch( InterruptedException e ){

	}
    }

    public boolean forceFocus()
    {
	// Moves the caret to the start of the search text, then requests focus; the return value is
	// whether focus was taken.
	textSearch.setSelection( 0 );
	return textSearch.setFocus();
    }
}
