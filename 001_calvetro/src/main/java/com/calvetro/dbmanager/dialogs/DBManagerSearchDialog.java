/*
 * Shows a dialog with a Search tab and a Replace tab, each holding a composite built for the same
 * editor, and opens on the tab chosen in the constructor. The TAB_ constants, the focus casts and
 * the initial selection all rely on item indices matching the order the tabs are added. Switching
 * tabs calls forceFocus on the composite shown. The button bar holds only a Close button.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Class which defines the search dialog
 * 
 *
 */
public class DBManagerSearchDialog extends Dialog
{

    /**
     * Passed unchanged to both tab composites.
     */
    private DBManagerEditor	fastaEditor;
    private TabFolder tabFolder;
    /**
     * The requested initial tab; any value other than TAB_REPLACE opens on search.
     */
    private int selectedTab = 0;

    public static final String	TITLE	= "Search and replace";

    /**
     * These equal the TabFolder item indices because search is added first and replace second;
     * reordering the items would break the casts in the listener.
     */
    public static final int		TAB_SEARCH	= 0;
    public static final int		TAB_REPLACE	= 1;

    /**
     * Default constructor
     *
     * @param parentShell
     *            Parent shell
     * @param fastaEditor
     *            Editor
     */
    public DBManagerSearchDialog( Shell parentShell, DBManagerEditor fastaEditor )
    {
	this( parentShell, fastaEditor, TAB_SEARCH );
    }

    /**
     * Constructor selecting the initial tab
     *
     * @param parentShell
     *            Parent shell
     * @param fastaEditor
     *            Editor
     * @param tab
     *            Tab selected when the dialog opens
     */
    public DBManagerSearchDialog( Shell parentShell, DBManagerEditor fastaEditor, int tab )
    {
	super( parentShell );
	this.fastaEditor = fastaEditor;
	this.selectedTab = tab;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#create()
     */
    @Override
    public void create()
    {
	super.create();
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
	Composite compositeParent = ( Composite ) super.createDialogArea( parent );
	compositeParent.setLayoutData( new GridData( GridData.FILL_BOTH ) );

	// Create tab folder
	tabFolder = new TabFolder(compositeParent, SWT.NONE);

	TabItem tabItemSearch = new TabItem(tabFolder, SWT.NONE );
	tabItemSearch.setText( "Search" );
	tabItemSearch.setControl( new DBManagerSearchComposite( tabFolder, SWT.NONE, fastaEditor ) );

	TabItem tabItemReplace = new TabItem(tabFolder, SWT.NONE );
	tabItemReplace.setText( "Replace" );
	tabItemReplace.setControl( new DBManagerReplaceComposite( tabFolder, SWT.NONE, fastaEditor ) );

	( ( DBManagerSearchComposite ) tabFolder.getItem( TAB_SEARCH ).getControl() ).forceFocus();

	tabFolder.addSelectionListener( new SelectionListener()
	{
	    @Override
	    public void widgetSelected( SelectionEvent e )
	    {
		switch( tabFolder.getSelectionIndex() ){
		case TAB_SEARCH: ( ( DBManagerSearchComposite ) tabFolder.getItem( TAB_SEARCH ).getControl() )
		.forceFocus(); break;
		case TAB_REPLACE: ( ( DBManagerReplaceComposite ) tabFolder.getItem( TAB_REPLACE ).getControl() )
		.forceFocus(); break;
		}
	    }
	    @Override
	    public void widgetDefaultSelected( SelectionEvent e )
	    {
	    }
	} );

	// Unknown values fall to search: a tab of 5 opens the Search tab.
	switch( selectedTab ){
	case TAB_REPLACE:
	    tabFolder.setSelection( tabFolder.getItems()[TAB_REPLACE] ); break;
	default:
	    tabFolder.setSelection( tabFolder.getItems()[TAB_SEARCH] ); break;
	}
	return compositeParent;
    }

    @Override
    protected void okPressed()
    {
	super.okPressed();
    }

    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
	// Create buttons
	createButton( parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false );
    }

    @Override
    protected void configureShell( Shell newShell )
    {
	newShell.setText( TITLE );
	super.configureShell( newShell );
    }
}
