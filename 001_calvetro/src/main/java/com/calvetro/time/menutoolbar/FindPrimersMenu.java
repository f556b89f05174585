/*
 * Supplies the primer-search menu for a TimeEditor on top of TimeMenu, which holds the editor and
 * the menu these items are added to. fillMenuItems creates three push items, tags each with a
 * status-line text under the MenuItemStatusLineMessage data key and ties it to an action built
 * with the editor's composite. beforeShowMenu then sets enablement from the selected tab:
 * singleplex stays enabled for any tab, while multiplex and primer pooling need a FASTA reader
 * tab.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.primers.dialogs.actions.FindMultiplexPrimersAction;
import com.calvetro.primers.dialogs.actions.FindSingleplexPrimersAction;
import com.calvetro.primers.dialogs.actions.PrimerPoolerAction;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

public class FindPrimersMenu extends TimeMenu {
    
    private MenuItem singleplexPCR;
    private MenuItem multiplexPCR;
    private MenuItem primerPooler;
    
    /**
     * Package-visible actions created once in fillMenuItems; each item's listener runs its action
     * on click.
     */
    Action singleplexPCRAction;
    Action multiplexPCRAction;
    Action primerPoolerAction;
	
    public FindPrimersMenu(TimeEditor timeEditor) {
        super(timeEditor);
    }
    
    @Override
    protected void fillMenuItems() {
        // The composite is read once here and passed to all three actions, while beforeShowMenu
        // reads it anew each time.
        TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
        singleplexPCR =new MenuItem(menu, SWT.PUSH);
        singleplexPCR.setText("Singleplex PCR");
        singleplexPCR.setData("MenuItemStatusLineMessage", "Primer Search for Singleplex PCR");
              
        multiplexPCR = new MenuItem(menu, SWT.PUSH);
        multiplexPCR.setText("Multiplex PCR");
        multiplexPCR.setData("MenuItemStatusLineMessage", "Primer Search for Multiplex PCR");
        
        primerPooler = new MenuItem(menu, SWT.PUSH);
        primerPooler.setText("Primer Pooler");
        primerPooler.setData("MenuItemStatusLineMessage", "automated primer pooling to prepare library for targeted sequencing");
        
        this.singleplexPCRAction = new FindSingleplexPrimersAction(callbackComposite);
        singleplexPCR.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent event)
          {
            singleplexPCRAction.run();
          }
        });
        
        this.multiplexPCRAction = new FindMultiplexPrimersAction(callbackComposite);
        multiplexPCR.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent e)
          {
            multiplexPCRAction.run();
          }
        });
        
        this.primerPoolerAction = new PrimerPoolerAction(callbackComposite);
        primerPooler.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent e)
          {
            primerPoolerAction.run();
          }
        });

    }
    
    @Override
    protected void beforeShowMenu() {
        TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
        // Both branches enable singleplexPCR, so only multiplex and pooling depend on whether the
        // selected tab is a FASTA reader tab.
        ITimeTab selectedTab = callbackComposite.getSelectedTabControl();
        
        if( selectedTab instanceof FastaFileFastaReaderTabComposite ){
            multiplexPCR.setEnabled(true);
            singleplexPCR.setEnabled(true);
            primerPooler.setEnabled(true);
        }else {
            multiplexPCR.setEnabled(false);
            singleplexPCR.setEnabled(true);
            primerPooler.setEnabled(false);
        }
    }

}
