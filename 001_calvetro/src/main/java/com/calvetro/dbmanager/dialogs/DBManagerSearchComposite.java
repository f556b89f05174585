package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.FileSearchCountRunnable;
import com.calvetro.utils.SequenceFileInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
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
 * Composite for the search tab of the search dialog
 */
public class DBManagerSearchComposite extends Composite
{
    private Text				textSearch;
    private Button				buttonExact;
    private Button				buttonCase;
    private Button				buttonRegexp;
    private Button				buttonCount;
    private Button				buttonExport;
    private Button				buttonAllDocuments;

    // Saving reference to the editor
    private DBManagerEditor	fastaEditor;

    /**
     * 
     * @param parent
     *            Parent composite
     * @param style
     *            Composite style
     * @param fastaEditor
     *            Editor to search in
     */
    public DBManagerSearchComposite( Composite parent, int style,
	    DBManagerEditor fastaEditor )
    {
	super( parent, style );

	// Saving reference to the editor
	this.fastaEditor = fastaEditor;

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

	// Group for options
	Group groupOptions = createGroupOptions( this, SWT.NONE );
	layoutData = new GridData();
	layoutData.horizontalSpan = 2;
	layoutData.verticalIndent = 20;
	groupOptions.setLayoutData( layoutData );

	// Checkbox to export
	buttonExport = new Button( this, SWT.CHECK );
	buttonExport.setText( "Export matching sequences to a new file" );
	layoutData = new GridData();
	layoutData.horizontalSpan = 2;
	layoutData.verticalIndent = 20;
	buttonExport.setLayoutData( layoutData );

	// Checkbox to apply to all opened documents
	buttonAllDocuments = new Button( this, SWT.CHECK );
	buttonAllDocuments.setText( "Do in all opened documents" );
	layoutData = new GridData();
	layoutData.horizontalSpan = 2;
	buttonAllDocuments.setLayoutData( layoutData );

	Composite groupActions = createCompositeActions( this, SWT.NONE );
	layoutData = new GridData();
	layoutData.horizontalSpan = 2;
	layoutData.verticalIndent = 20;
	groupActions.setLayoutData( layoutData );

	// Add listeners to the controls
	addListeners();
    }

    /**
     * Add listeners to the controls
     */
    private void addListeners()
    {
	// Only the Count button has a listener. Export and "all documents" are read when the count
	// runs.
	buttonCount.addSelectionListener( new SelectionAdapter()
	{
	    @Override
	    public void widgetSelected( SelectionEvent e )
	    {
		// Validate input
		if( !validateInput() ){
		    return;
		}
		// Launch the count
		try{
		    count();
		}
		catch( PatternSyntaxException e1 ){
		    MessageDialog.openWarning( getShell(), "Search",
			    "Invalid search arguments" );
		}
		catch( InvocationTargetException e1 ){
		    MessageDialog.openError( getShell(), "Search",
			    "Error: " + e1.getMessage() );
		}
		catch( InterruptedException e1 ){
		}
	    }
	} );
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

    private Composite createCompositeActions( Composite parent, int style )
    {
	Composite composite = new Composite( parent, style );
	GridLayout layout = new GridLayout( 2, false );
	composite.setLayout( layout );

	// Button run count
	buttonCount = new Button( composite, SWT.PUSH );
	buttonCount.setText( "Count" );
	GridData layoutData = new GridData( GridData.FILL_HORIZONTAL );
	buttonCount.setLayoutData( layoutData );

	return composite;
    }

    /**
     * Validate parameters
     * 
     * @return true if the parameters are valid
     */
    private boolean validateInput()
    {
	// Validate search text
	if( textSearch.getText().isEmpty() ){
	    MessageDialog.openWarning( getShell(), "Search and replace",
		    "Search can not be empty" );
	    return false;
	}
	return true;
    }

    /**
     * Count matches
     * @throws InterruptedException 
     * @throws InvocationTargetException 
     * @throws PatternSyntaxException 
     */
    private void	count()
	    throws PatternSyntaxException, InvocationTargetException,
	    InterruptedException
    {
	// Check if the checkbox for saving to file is checked (obtain save file)
	File fileOutput = null;
	if( buttonExport.getSelection() ){
	    FileDialog dialog = new FileDialog( getShell(), SWT.SAVE );
	    // Requires the editor to have a selected file; its folder is offered as the starting
	    // location.
	    dialog.setFilterPath( fastaEditor.getSelectedFile().getParent() );
	    String path = dialog.open();
	    // Cancelling the save dialog aborts the whole count, not just the export.
	    if( path == null ){
		return;
	    }
	    fileOutput = new File( path );
	}

	// Obtain files according to the checkbox setting
	List<SequenceFileInfo> listFileInfo = new ArrayList<>();
	// With "all documents", one file info is collected per open editor, in the order the utility
	// returns them; the current editor is included only if that list contains it.
	if( buttonAllDocuments.getSelection() ){
	    List<DBManagerEditor> listEditors = DBManagerEditorUtils
		.getAllOpenedEditorInstances();
	    for( DBManagerEditor editor : listEditors ){
		listFileInfo.add( editor.getSequenceFileInfo() );
	    }
	} else{
	    listFileInfo.add( fastaEditor.getSequenceFileInfo() );
	}

	// Create the runnable
	FileSearchCountRunnable runnable = new FileSearchCountRunnable( listFileInfo,
		textSearch.getText(), buttonRegexp.getSelection(), buttonCase
		.getSelection(), buttonExact.getSelection(), fileOutput );
	// Launch the runnable
	new ProgressMonitorDialog( getShell() ).run( true, true, runnable );

	// If it was in all documents then open a window with the results
	if( buttonAllDocuments.getSelection() ){
	    DBManagerSearchResultsDialog dialog = new DBManagerSearchResultsDialog(
		    getShell(), runnable.getCountMatches() );
	    dialog.open();
	} else{
	    // Show message with the number of matches
	    MessageDialog.openInformation( getShell(), "Count",
		    NumberFormat.getInstance().format( runnable.getCountMatches()
			    .get( 0 ).getMatchCount() ) + " matches found." );
	}
    }

    public boolean forceFocus()
    {
	textSearch.setSelection( 0 );
	return textSearch.setFocus();
    }
}
