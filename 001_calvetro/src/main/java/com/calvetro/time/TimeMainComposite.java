/*
 * Builds and runs the main editing surface for sequence data: a tab folder of sequence views and
 * one multi-FASTA tab, a ribbon toolbar, a status line and a shared set of keyboard shortcuts. The
 * constructor only stores the parent, editor and editor input, so createTimeMainComposite must run
 * before any method that touches the tab folder, ribbon, status line or shortcut list. Tabs are
 * opened through openSequence and openMultipleFastaFile, which record each tab in two maps keyed
 * by sequence name or file name. Annotation actions, lookups and renames later resolve tabs
 * through those maps. Tab selection changes push the active sequence to the editor's annotation
 * manager and refresh the ribbon's enabled buttons.
 */
package com.calvetro.time;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.actions.AnnotationViewCloseAction;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.Feature;
import com.calvetro.primers.IPrimersProvider;
import com.calvetro.time.menutoolbar.AnnotationViewerShowAction;
import com.calvetro.time.menutoolbar.MenuToolBar;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/** Time Editor main composite */
public class TimeMainComposite extends Composite implements IPrimersProvider {

    /**
     * Parent passed to the constructor; createTimeMainComposite reads its display for the system
     * font.
     */
    Composite parent;
    /**
     * Start folder for file dialogs, set to the user's home in createTimeMainComposite and moved
     * by setDirectory.
     */
    private File directory = null;

    private MenuToolBar ribbon;

    private CTabFolder mainTabFolder;
    private StatusLineManager statusLineManager;

    private Color grey;
    private Color lightGrey;
    private Font sysFont;
    private Font smallSysFont;

    /**
     * Shared shortcut listeners, built once in createTimeMainComposite and attached to the ribbon,
     * the tab folder and every tab control so a shortcut fires wherever focus sits.
     */
    private List<KeyListener> keyboardShortcutKeyListeners;

    private TimeEditor mainEditor;
    private TimeEditorInput editorInput;

    /**
     * Multi-FASTA tab set by openMultipleFastaFile; it stays null until then, and several lookups
     * fall back to an empty or null result in that case.
     */
    FastaFileFastaReaderTabComposite fastaFileTabComposite;
    /**
     * Tab items keyed by sequence name for sequence tabs, or by file name for the multi-FASTA tab.
     * Closing a tab disposes the item but leaves its entry in place, so readers check isDisposed
     * before using an entry.
     */
    HashMap<String, CTabItem> openedTabItems = new HashMap<>();
    /**
     * Tab controls under the same keys as openedTabItems; entries can outlive a closed tab, so
     * callers check isDisposed before use.
     */
    HashMap<String, ITimeTab> openedTimeTabs = new HashMap<>();
    /**
     * Primer searches added through addPrimerSearch; it stays null until the first add.
     */
    ArrayList<BasicPrimerFinder> primerFinders;

    /** Create the main composite, menus */
    public void createTimeMainComposite() {

        // Default start folder for file dialogs before any file has been chosen.
        directory = new File(System.getProperty("user.home"));

        // shades of grey
        grey = getDisplay().getSystemColor(SWT.COLOR_GRAY);
        // Unlike the system grey, this colour is created here and so must be disposed by this
        // class; the dispose listener below does that.
        lightGrey = new Color(getDisplay(), 235, 235, 235);

        sysFont = parent.getDisplay().getSystemFont(); // System font.
        // The small font keeps the system font's face and style and shrinks its height by two
        // points, so a 9-point system font gives a 7-point status line.
        FontData sysFontData = sysFont.getFontData()[0];
        smallSysFont =
                new Font(getDisplay(), sysFontData.getName(), sysFontData.getHeight() - 2, sysFontData.getStyle());

        setLayout(new GridLayout(1, true));

        // The ribbon is built before the tab folder, and the selection, close and shortcut
        // handlers below all call into it.
        ribbon = new MenuToolBar(mainEditor);

        // tabs for sequences

        mainTabFolder = new CTabFolder(this, SWT.TOP | SWT.BORDER);
        mainTabFolder.setForeground(grey);

        // Draws the selected tab with a gradient from light grey to grey across the full tab (100
        // percent), shaded vertically.
        mainTabFolder.setSelectionBackground(new Color[] { lightGrey, grey }, new int[] { 100 }, true);
        mainTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        mainTabFolder.setFocus();

        statusLineManager = new StatusLineManager();
        // The status line sits as the second row of the one-column grid, under the tab folder that
        // takes all spare space.
        statusLineManager.createControl(this, 0);
        statusLineManager.getControl().setFont(smallSysFont);
        statusLineManager.getControl().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        mainTabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                try {
                    // Every tab control is expected to implement ITimeTab; a failed cast or any
                    // failing step skips the annotation updates, but the ribbon refresh after the
                    // try still runs.
                    ITimeTab selectedTab = (ITimeTab) ((CTabItem) event.item).getControl();
                    selectedTab.update(); // update the sash forms

                    // Only sequence views carry a sequence. The multi-FASTA tab clears the active
                    // sequence and the position display instead.
                    if(selectedTab instanceof BioSequenceSashForm) {
                    	TimeSequence currentSelectedSequence = ((BioSequenceSashForm) selectedTab).getTimeSequence();
                        mainEditor.getAnnotationManager().setActiveSequence(currentSelectedSequence);
                    } else {
                        mainEditor.getAnnotationManager().setActiveSequence(null);
                        mainEditor.updatePositionStatus(null);
                    }
                   //Update Lock button status
                    mainEditor.updateLockedStatus(selectedTab.isLocked());
                } catch (Exception e) {
                }
				// Runs even when the try block failed, so the ribbon always follows the newly
				// selected tab.
				updateRibbonButtons();
            }
        });

        mainTabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void close(CTabFolderEvent event) {
            	//trigger close action of the ribbon close button
            	event.doit = false;
        		CTabItem displayedTab = mainTabFolder.getSelection();
            	// The ribbon close runs while the clicked tab is the selected one. When a
            	// background tab's close button is pressed, that tab is selected for the close and
            	// the previously displayed tab is then selected again.
            	if(displayedTab != (CTabItem) event.item){
            		mainTabFolder.setSelection((CTabItem)event.item);
            		mainTabFolder.showSelection();
            		ribbon.fileMenu().close();
            		mainTabFolder.setSelection(displayedTab);
            		mainTabFolder.showSelection();
            	}else{
            		ribbon.fileMenu().close();
            	}
            	mainTabFolder.setFocus();
            }
        });

        // lists of keyboard shortcut listeners
        registerKeyboardShortcutKeyListeners();
        // add these keyboard listeners to ribbon buttons and tab folder

        for (KeyListener kl : keyboardShortcutKeyListeners) {
            // The same listener objects are added to both widgets so the shortcut works whether
            // the ribbon or the tab folder has focus.
            ribbon.addKeyListener(kl);
            mainTabFolder.addKeyListener(kl);
        }

        // force focus on the tab folder so the keyboard shortcuts work without a mouse
        mainTabFolder.setFocus();

        // Only resources created by this class are released here; the system grey and the system
        // font belong to the display and must not be disposed.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                lightGrey.dispose();
                smallSysFont.dispose();
            }
        });
    } // createTimeMainComposite



    /**
     * Construct a TimeMainComposite
     * @param parent Composite parent
     * @param timeEditor
     */

    public TimeMainComposite(Composite parent, TimeEditor timeEditor) {
        // Only stores references; the widgets are created later by createTimeMainComposite.
        super(parent, SWT.NONE);
        this.parent = parent;
        this.mainEditor = timeEditor;
        // Casts the editor input to TimeEditorInput, so the editor must be opened with that input
        // type; isNucleotideSequence reads the stored value.
        editorInput = (TimeEditorInput) timeEditor.getEditorInput();
    } // TimeMainComposite





    /**
     * Set the status message
     * @param statusMessage
     */

    public void setStatusMessage(final String statusMessage) {
        // Messages sent before createTimeMainComposite, and null messages, are ignored. Otherwise
        // the text goes to this composite's own status line and then to the editor's.
        if (statusLineManager != null && statusMessage != null) {
            statusLineManager.setMessage(statusMessage);
            // Re-lays out the composite so the status line can resize for the new text.
            this.layout();
            mainEditor.setStatusMessage(statusMessage);
        }
    } // setStatusMessage





    /**
     * Get the File Directory
     * @return IO File
     */

    public File getDirectory() {
        return this.directory;
    } // getDirectory



    /**
     * Set the Directory
     * @param f
     */

    public void setDirectory(File f) {

        // A path that does not exist leaves the current directory unchanged. A file is replaced by
        // its folder, and an unreadable folder is replaced by the nearest readable ancestor. For
        // example, a chosen file /data/seqs/a.fasta sets /data/seqs.
        if (f.exists()) {
            // Set the location that is displayed the next time the user opens an existing file
            // If we still cannot read the file, go up the directory tree until we are able to

            if (f.isFile()) {
                f = f.getParentFile();
            }
            if (f.isDirectory()) {
                while (!f.canRead()) {
                    f = f.getParentFile();
                }
            }
            directory = f;
        }
    } // setDirectory


    /**
     * Open the BioSequenceSashForm
     * @param timeSeq
     * @param directory
     * @param file
     */
    public void openSequence(TimeSequence timeSeq, File directory, File file) {

        // If loading the sequence fails, the error is printed and no tab is opened.
        BioSequence bs = null;

        try {
			bs = timeSeq.getBioSequence();
		} catch (IOException | InvalidSequenceCharacterException | SequenceTooLongException e) {
			e.printStackTrace();
		}

        if (bs != null) {
            // SWT.CLOSE gives the tab a close button, and the folder's close listener routes it
            // through the ribbon's close action.
            CTabItem sequenceTabItem = new CTabItem(mainTabFolder, SWT.CLOSE);
            setCItemTitle(sequenceTabItem,timeSeq);
            BioSequenceSashForm bioSeqSash = null;
            
            // DNA and RNA both get the genetic view, while proteins get the protein view.
            if (bs instanceof DNASequence) {
                bioSeqSash =
                        new GeneticSequenceSashForm(this.mainEditor, this.mainTabFolder, timeSeq, directory, file);
            } else if (bs instanceof RNASequence) {
                bioSeqSash =
                        new GeneticSequenceSashForm(this.mainEditor, this.mainTabFolder, timeSeq, directory, file);
            } else if (bs instanceof ProteinSequence) {
                bioSeqSash =
                        new ProteinSequenceSashForm(this.mainEditor, this.mainTabFolder, timeSeq, directory, file);
            }

            // switchLock toggles the lock, so a new view starts locked. An empty sequence is
            // toggled back to unlocked so that it can be edited.
            bioSeqSash.switchLock(); // start with a locked view
            // unlock again when the sequence is empty
            
            if(bs.getLength() == 0) {
            	bioSeqSash.switchLock();
            }
            sequenceTabItem.setControl(bioSeqSash);
            mainTabFolder.setSelection(sequenceTabItem);
            mainTabFolder.showSelection();

            // The ribbon's enabled actions follow the capabilities of the view just opened, which
            // is now the selected tab.
            ribbon.setTranslateEnabled(bioSeqSash.canTranslate());
            ribbon.setGeometryEnabled(bioSeqSash.canChangeGeometry());
            ribbon.setOrientationEnabled(bioSeqSash.canChangeOrientation());
            ribbon.setFindORFsEnabled(bioSeqSash.canFindORFs());
            ribbon.setFindMotifsEnabled(bioSeqSash.canFindMotifs());

            for (KeyListener kl : keyboardShortcutKeyListeners) {
                bioSeqSash.addKeyListener(kl);
            }

            String s = bs.getDescription().split(" ")[0];
            // The name taken from the FASTA description becomes the key in both maps. Opening a
            // second sequence with the same name replaces the earlier entries in both maps.
            String seqName = FASTAFileRecord.getSeqNameFromDesc(bs.getDescription());

            openedTabItems.put(seqName, sequenceTabItem);
            openedTimeTabs.put(seqName, bioSeqSash);
            // The new tab is selected without a selection event, so the active sequence is set
            // here as well.
            mainEditor.getAnnotationManager().setActiveSequence(timeSeq);
        }
    } // openSequence

    /**
     * Tab titles are at most 30 characters. A 40-character description shows its first 27
     * characters plus "...". A shorter description is right-padded to a total width of 30 minus
     * its length, so a 10-character description becomes 20 characters wide; descriptions of 15 or
     * more characters are left as they are.
     */
    private void setCItemTitle(CTabItem sequenceTabItem, TimeSequence timeSeq) {
    	int tabTitleMaxLength = 30;
        if(timeSeq.getBioSequence2().getDescription().length()>tabTitleMaxLength){
        	sequenceTabItem.setText(timeSeq.getBioSequence2().getDescription().substring(0, tabTitleMaxLength-3)+"...");
        } else {
        	 int pading = tabTitleMaxLength - timeSeq.getBioSequence2().getDescription().length();
        	 sequenceTabItem.setText(StringUtils.rightPad(timeSeq.getBioSequence2().getDescription(), pading));
        }
	}



    /**
     * Get the TabItem Composite
     * @param tabIndex
     * @return ITimeTab
     * @exception NullPointerException
     */

    public ITimeTab getTabItemComposite(int tabIndex) throws NullPointerException {
        // An index outside the folder's range makes SWT throw, and a control that is not an
        // ITimeTab gives a ClassCastException.
        return (ITimeTab) mainTabFolder.getItem(tabIndex).getControl();
    } // getTabItemComposite


    /**
     * Returns the item's control as an ITimeTab, or null when the item has no control.
     */
    public ITimeTab getTabItemComposite(CTabItem cti) throws NullPointerException {
        return (ITimeTab) cti.getControl();
    }

    /**
     * Get the Selected TabItem Control
     * @return ITimeTab - returns the Selected TabItem Control
     * or null when the composite is disposed or there is no selected tab item
     */
    
    public ITimeTab getSelectedTabControl() {
    	// Once this composite is disposed, its tab folder is disposed too, so the check comes
    	// before the tab folder is touched.
    	if(this.isDisposed()) {
    		return null;
    	}
    	CTabItem selectedCTabItem = mainTabFolder.getSelection();
    	if(selectedCTabItem != null){
        	return (ITimeTab) selectedCTabItem.getControl();
        }
        return null;
    	
    } // getSelectedTabControl



    /**
     * Get the Selected TabItem
     * @return CTabItem
     * @exception NullPointerException
     */

    public CTabItem getSelectedTabItem() throws NullPointerException {
        return mainTabFolder.getSelection();
    } // getSelectedTabItem



    /**
     * Get All TabItems
     * @return CTabItem[]
     */

    public CTabItem[] getTabItems() {
        return mainTabFolder.getItems();
    } // getTabItems



    /**
     * Set a TabItem as Selected
     */

    public void selectTabItem(CTabItem tabItem) {
        mainTabFolder.setSelection(tabItem);
    } // selectTabItem



    /**
     * Close the Selected TabItem
     */

    public void closeSelectedTabItem() {
        // A tab must be selected. Its control is disposed first, then the tab item itself. The
        // maps keep their entries, which is why later lookups test isDisposed.
        if (getSelectedTabControl() instanceof GeneticSequenceSashForm) {
            GeneticSequenceSashForm gssf = (GeneticSequenceSashForm) getSelectedTabControl();
            gssf.dispose();
            gssf = null;
        } else if (getSelectedTabControl() instanceof ProteinSequenceSashForm) {
            ProteinSequenceSashForm pssf = (ProteinSequenceSashForm) getSelectedTabControl();
            pssf.dispose();
            pssf = null;
        } else if (getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite) {
            FastaFileFastaReaderTabComposite fffrtc =
                    (FastaFileFastaReaderTabComposite) getSelectedTabControl();
            fffrtc.dispose();
            fffrtc = null;
        }
        mainTabFolder.getSelection().dispose();

        // With no tabs left, no view supports any sequence action, so every ribbon action that
        // depends on the selected tab is turned off.
        if (mainTabFolder.getItemCount() == 0) {
            ribbon.setTranslateEnabled(false);
            ribbon.setGeometryEnabled(false);
            ribbon.setOrientationEnabled(false);
            ribbon.setFindORFsEnabled(false);
            ribbon.setFindMotifsEnabled(false);
        }
    } // closeSelectedTabItem
    
    

    /**
     * Open Multi Fasta File
     * @param editor
     * @throws FastaReaderNotParsedException
     */

    public void openMultipleFastaFile(TimeEditor editor) throws FastaReaderNotParsedException {

        // Reads the input from the editor argument rather than from the stored field.
        TimeEditorInput editorInput = (TimeEditorInput) editor.getEditorInput();

        // SWT.NONE gives the multi-FASTA tab no close button of its own.
        CTabItem nucleicAcidFileTabItem =
                new CTabItem(this.mainTabFolder, SWT.NONE);
        // Names longer than 30 characters are cut to their first 26 characters plus "...", giving
        // a 29-character title.
        if(editorInput.getSequenceFile().getName().length()>30){
        	nucleicAcidFileTabItem.setText(editorInput.getSequenceFile().getName().substring(0, 26)+"...");
        } else {
        	nucleicAcidFileTabItem.setText(editorInput.getSequenceFile().getName());
        }
        // A later call replaces this field, so getSequence, getTimeSequence, renames and
        // new-sequence calls then use the newest multi-FASTA tab.
        this.fastaFileTabComposite =
                new FastaFileFastaReaderTabComposite(this.mainTabFolder, this, editor);
        nucleicAcidFileTabItem.setControl(this.fastaFileTabComposite);
        this.mainTabFolder.setSelection(nucleicAcidFileTabItem);

        
        // The tab is selected programmatically, so the ribbon is refreshed here rather than by the
        // selection listener.
        updateRibbonButtons(); 

        for (KeyListener kl : keyboardShortcutKeyListeners) {
            fastaFileTabComposite.addKeyListener(kl);
        }
        // The multi-FASTA tab is keyed by its file name, while sequence tabs use sequence names.
        openedTabItems.put(editorInput.getSequenceFile().getName(), nucleicAcidFileTabItem);
        openedTimeTabs.put(editorInput.getSequenceFile().getName(), this.fastaFileTabComposite);

    } // openMultipleFastaFile

    /**
     * Requires openMultipleFastaFile to have run first, because it uses the multi-FASTA tab set
     * there.
     */
    public void updateMultipleFastaFile() throws FastaReaderNotParsedException {
        this.fastaFileTabComposite.updateView();
    }


    /**
     * Get All Available Sequence Names
     * @return Collection<String>
     */

    public Collection<String> getSequenceNames() {
    	// Gives an empty list when no multi-FASTA tab is open; otherwise returns whatever that tab
    	// reports.
    	final Collection<String> allAvilSeqs = new ArrayList<String>();
        if (this.fastaFileTabComposite != null) {
            return this.fastaFileTabComposite.getSequenceNames();
        }
        return allAvilSeqs;
    } // getSequenceNames



    /**
     * When no tab is selected, the ribbon keeps its current button states.
     */
    public void updateRibbonButtons() {

    	if(getSelectedTabControl()!=null){
    		ribbon.setTranslateEnabled(getSelectedTabControl().canTranslate());
    		ribbon.setGeometryEnabled(getSelectedTabControl().canChangeGeometry());
    		ribbon.setOrientationEnabled(getSelectedTabControl().canChangeOrientation());
    		ribbon.setFindORFsEnabled(getSelectedTabControl().canFindORFs());
    		ribbon.setFindMotifsEnabled(getSelectedTabControl().canFindMotifs());
    	}

    } // updateRibbonButtons



    /**
     * Each listener compares stateMask for exact equality, so Ctrl+S saves but Ctrl+Shift+S only
     * runs Save As. Likewise Alt+F opens the File menu while Ctrl+F finds ORFs. The key codes are
     * octal character literals for the lowercase letters named beside them.
     */
    public void registerKeyboardShortcutKeyListeners() {
        // Builds a new list each call; listeners already attached to widgets stay attached.
        keyboardShortcutKeyListeners = new ArrayList<KeyListener>();

        KeyListener fileMenuKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\146') // f
                        && event.stateMask == SWT.MOD3) { // alt key
                    ribbon.selectFile();
                }
            }
        };
        keyboardShortcutKeyListeners.add(fileMenuKeyListener);

        KeyListener newNucleotideSequenceKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\156') // n
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.fileMenu().newNucleotideSequence();
                }
            }
        };
        keyboardShortcutKeyListeners.add(newNucleotideSequenceKeyListener);

        KeyListener newPeptideSequenceKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\160') // p
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.fileMenu().newPeptideSequence();
                }
            }
        };
        keyboardShortcutKeyListeners.add(newPeptideSequenceKeyListener);

        KeyListener openFastaFileKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\157') // o
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.fileMenu().openFastaFile();
                }
            }
        };
        keyboardShortcutKeyListeners.add(openFastaFileKeyListener);

        KeyListener saveKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\163') // s
                        && event.stateMask == SWT.MOD1) { // ctrl key
                   	ribbon.fileMenu().save();
                }
            }
        };
        keyboardShortcutKeyListeners.add(saveKeyListener);

        KeyListener saveAsKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                // MOD1 and MOD2 are separate bit flags, so their sum equals the combined
                // Ctrl+Shift mask that SWT reports.
                if ((event.keyCode == '\163') // s
                        && event.stateMask == SWT.MOD1 + SWT.MOD2) { // ctrl +
                                                                     // shift key
                	ribbon.fileMenu().saveAs();
                }
            }
        };
        keyboardShortcutKeyListeners.add(saveAsKeyListener);

        KeyListener closeKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\167') // w
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.fileMenu().close();
                }
            }
        };
        keyboardShortcutKeyListeners.add(closeKeyListener);



        KeyListener editMenuKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\145') // e
                        && event.stateMask == SWT.MOD3) { // alt key
                    ribbon.selectEdit();
                }
            }
        };
        keyboardShortcutKeyListeners.add(editMenuKeyListener);

        KeyListener undoKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\172') // z
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.editMenu().undo();
                }
            }
        };
        keyboardShortcutKeyListeners.add(undoKeyListener);

        KeyListener redoZKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                // Ctrl+Shift+Z and Ctrl+Y below both run redo.
                if ((event.keyCode == '\172') // z
                        && event.stateMask == SWT.MOD1 + SWT.MOD2) { // ctrl +
                                                                     // shift
                                                                     // key
                    ribbon.editMenu().redo();
                }
            }
        };
        keyboardShortcutKeyListeners.add(redoZKeyListener);

        KeyListener redoKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\171') // y
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.editMenu().redo();
                }
            }
        };
        keyboardShortcutKeyListeners.add(redoKeyListener);

        KeyListener cutKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\170') // x
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.editMenu().cut();
                }
            }
        };
        keyboardShortcutKeyListeners.add(cutKeyListener);

        KeyListener copyKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\143') // c
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.editMenu().copy();
                }
            }
        };
        keyboardShortcutKeyListeners.add(copyKeyListener);

        KeyListener pasteKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\166') // v
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.editMenu().paste();
                }
            }
        };
        keyboardShortcutKeyListeners.add(pasteKeyListener);

        KeyListener lockUnlockKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\154') // l
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.editMenu().lockUnlock();
                }
            }
        };
        keyboardShortcutKeyListeners.add(lockUnlockKeyListener);



        KeyListener translateKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\164') // t
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.translate();
                }
            }
        };
        keyboardShortcutKeyListeners.add(translateKeyListener);

        KeyListener geometryKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\147') // g
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.geometry();
                }
            }
        };
        keyboardShortcutKeyListeners.add(geometryKeyListener);

        KeyListener orientationKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\162') // r
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.orientation();
                }
            }
        };
        keyboardShortcutKeyListeners.add(orientationKeyListener);

        KeyListener findORFsKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if ((event.keyCode == '\146') // f
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.findORFs();
                }
            }
        };
        keyboardShortcutKeyListeners.add(findORFsKeyListener);

        KeyListener findMotifsKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.keyCode == '\155' // m
                        && event.stateMask == SWT.MOD1) { // ctrl key
                    ribbon.findMotifs();
                }
            }
        };
        keyboardShortcutKeyListeners.add(findMotifsKeyListener);

    } // registerKeyboardShortcutKeyListeners




    /**
     * Get KeyListeners to add to TimeTabComposite subclasses
     * @return List<KeyListener>
     */

    // lists of keyboard listeners
    public List<KeyListener> keyboardShortcutKeyListeners() {
        // Returns the live list, which is null until createTimeMainComposite has run.
        return keyboardShortcutKeyListeners;
    } // keyboardShortcutKeyListeners()



    /**
     * Get the TimeEditor
     * @return TimeEditor
     */

    public TimeEditor getTimeEditor() {
        return mainEditor;
    } // getTimeEditor



    /**
     * Display and mask the sequence that is associated with selected annotation.
     * Bring the paired sequence tab into focus.
     */

    public void maskAnnotation(Annotation selectedAnnotation) {
        // Only Feature annotations are handled, and their SeqName attribute picks the tab. If that
        // tab is missing or closed, the user is asked whether to open it through the multi-FASTA
        // tab.
        if (selectedAnnotation instanceof Feature) {
            String seqName = selectedAnnotation.getAttribute("SeqName");

            CTabItem item = openedTabItems.get(seqName);
            if ((item == null) || item.isDisposed()) {
                String fileName =
                        (mainEditor != null) ? "Open Sequence" + mainEditor.getEditorInput().getName() : "Open Sequence";

                boolean toOpen =
                        MessageDialog
                                .open(MessageDialog.QUESTION, getShell(), fileName, seqName
                                        + " sequence is not opened. "
                                        + "Do you want to open the sequence in a new tab.", SWT.NONE);
                if (toOpen && this.fastaFileTabComposite != null) {
                    this.fastaFileTabComposite.openSequence(seqName);
                }
            }
            // The map is read again so that a tab registered while the sequence was being opened
            // is picked up. If the user declined, nothing further happens.
            item = openedTabItems.get(seqName);
            if ((item != null) && !item.isDisposed()) {
                mainTabFolder.setSelection(item);
                ITimeTab timeTab = openedTimeTabs.get(seqName);
                 
                // Only genetic views are masked; a protein tab is selected but left unchanged.
                if(timeTab != null && timeTab instanceof GeneticSequenceSashForm && 
                    !((GeneticSequenceSashForm)timeTab).isDisposed()){
                    ((GeneticSequenceSashForm) timeTab).mask(selectedAnnotation);
                 }
            }

        }
    } // maskAnnotation



    /**
     * Delegates to the editor's annotation manager.
     */
    public Set<String> getAllAnnotationSetsNames() {
        return mainEditor.getAnnotationManager().getAnnotationSetsNames();
    } // getAllAnnotationSetsNames




    /**
     * Nothing happens when no tab is selected. If setKey is already the current set, only the
     * annotation viewer is shown. Otherwise the viewer action runs with the flag set, the manager
     * switches to setKey, and the active sequence is set again as in the tab selection listener.
     */
    public void showHideAnnotationSet(String setKey) {
        ITimeTab selectedTab = getSelectedTabControl();

        if (selectedTab != null) {
            try {
                if ((mainEditor.getAnnotationManager().getAnnotationSet() != null) && mainEditor.getAnnotationManager()
                        .getAnnotationSet().getAnnotationSetName().equals(setKey)) {

                    AnnotationViewerShowAction showAction = new AnnotationViewerShowAction();
                    showAction.run();
                } else {
                    AnnotationViewerShowAction showAction = new AnnotationViewerShowAction(true);
                    showAction.run();
                    mainEditor.getAnnotationManager().setAnnotationSource(setKey);

                    if(selectedTab instanceof BioSequenceSashForm) {
                        TimeSequence currentSelectedSequence = ((BioSequenceSashForm) selectedTab).getTimeSequence();
                        mainEditor.getAnnotationManager().setActiveSequence(currentSelectedSequence);
                    } else {
                        mainEditor.getAnnotationManager().setActiveSequence(null);
                        mainEditor.updatePositionStatus(null);
                    }
                  
                }
            } catch (Exception e) {
                // Errors while switching sets are printed and otherwise ignored.
                e.printStackTrace();
            }

        }
    }



    /**
     * Looks up the open annotation view by its workbench view id and runs the close action for the
     * named set on it.
     */
    public void closeAnnotationSet(String annotationSetName) {

    	AnnotationView annotatinoView =
                (AnnotationView) WorkspaceUtils
                        .findView("com.calvetro.annotations.view.AnnotationView");


    	AnnotationViewCloseAction closeAction =  new AnnotationViewCloseAction(annotatinoView,mainEditor,annotationSetName);

        closeAction.run();


    }




    /**
     * Does nothing.
     */

    public void addAnnotationSet(String tabTitle, String seqName, List<Annotation> annotations) {
    }



    /**
     * Delegates to the editor's annotation manager.
     */
    public boolean isSeqHasAnnotation(String seqName, String keySet) {
        return mainEditor.getAnnotationManager().isSeqHasAnnotation(seqName, keySet);
    } // isSeqHasAnnotation



    /**
     * An open, undisposed sequence view for the name is used first. Otherwise the multi-FASTA tab
     * is asked. Null is returned for a null name or when neither source exists.
     */
    public BioSequence getSequence(String seqName) {

        if (seqName != null) {
            ITimeTab timeTab = openedTimeTabs.get(seqName);
            
            if(timeTab != null && timeTab instanceof BioSequenceSashForm && 
                    !((BioSequenceSashForm)timeTab).isDisposed()){
                return ((BioSequenceSashForm)timeTab).getSequence();            	
            }


            if (this.fastaFileTabComposite != null) {
                return this.fastaFileTabComposite.getSequence(seqName);
            }
        }


        return null; // seqName not found in any tabs
    } // getSequence



    /**
     * Unlike getSequence, this asks only the multi-FASTA tab and ignores open sequence views.
     */
    public TimeSequence getTimeSequence(String seqName) {
        if (seqName != null) {

            if (this.fastaFileTabComposite != null) {
                return this.fastaFileTabComposite.getTimeSequence(seqName);
            }

        }
        return null; // seqName not found in any tabs
    } // getTimeSequence



    /**
     * Returns false when no primer search has been added.
     */
    @Override
    public boolean hasPrimersSet() {
        if ((primerFinders == null) || (primerFinders.size() <= 0)) {
            return false;
        }
        return true;
    } // hasPrimersSet




    /**
     * Creates the list on first use, so hasPrimersSet and getPrimerSearch do not need it to exist
     * beforehand.
     */
    @Override
    public void addPrimerSearch(BasicPrimerFinder primerFinder) {
        if (primerFinders == null) {
            primerFinders = new ArrayList<BasicPrimerFinder>();
        }
        primerFinders.add(primerFinder);
    } // addPrimerSearch



    /**
     * Returns an empty array, never null, when no search has been added. Otherwise the searches
     * are copied into a new array in the order they were added.
     */
    @Override
    public BasicPrimerFinder[] getPrimerSearch() {
        if (primerFinders == null) {
            return new BasicPrimerFinder[0];
        }
        return primerFinders.toArray(new BasicPrimerFinder[primerFinders.size()]);
    } // getPrimerSearch




    /**
     * Any input type other than PROTEIN counts as nucleotide.
     */
    public boolean isNucleotideSequence() {
        if (this.editorInput.getType() == FASTAFileHandler.FastaRecordType.PROTEIN) {
            return false;
        }
        return true;
    } // isNucleotideSequence



    /**
     * Reports whether the selected tab can be saved; with no selection it reports false.
     */
    public boolean isDirty() {
    	if(getSelectedTabControl()!= null){
    		return getSelectedTabControl().canSave();
    	}
    	return false;
    }

	/**
	 * Add new sequence to old file
	 * @param newSeqName
	 */
    public void addNewSequnce(String newSeqName){
    	// Opens the new sequence in a new tab by default.
    	addNewSequnce(newSeqName,true);
    }
    
    /** * Add new sequence to old file 
     * @param newSeqName 
     * @param openInNewTab 
     */
    public void addNewSequnce(String newSeqName, boolean openInNewTab) {
    	// Requires openMultipleFastaFile to have run, because new sequences are added through the
    	// multi-FASTA tab.
    	fastaFileTabComposite.addNewSequnce(newSeqName,openInNewTab);
    }

	/**
	 * Requires a selected tab and acts on whatever that tab has selected.
	 */
	public void deleteSelection() {
		getSelectedTabControl().deleteSelection();

	}

	/**
	 * On the multi-FASTA tab, the rename acts on that tab's selection. On a sequence view, the old
	 * name is read before renaming because both maps are keyed by it.
	 */
	public void doRename() {
		String oldSeqName = null;
		if(getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite){
			fastaFileTabComposite.renameSelection();
		} else if (getSelectedTabControl() instanceof BioSequenceSashForm) {
			
			// Sequence views (genetic and protein) are renamed from their own tab. The rename goes
			// through the multi-FASTA tab, which updates timeSeq in place.
			TimeSequence timeSeq = ( (BioSequenceSashForm) getSelectedTabControl()).getTimeSequence();
			String oldName = timeSeq.getSequenceName();
			CTabItem selectedItem = openedTabItems.get(oldName);
			fastaFileTabComposite.renameSelection(timeSeq);
			String newName = timeSeq.getSequenceName();
			// If the name changed, the map entries are moved from the old name to the new one and
			// the tab title is refreshed. For example, renaming seqA to seqB moves both entries
			// from seqA to seqB.
			if (!newName.equals(oldName)) {
				this.setCItemTitle(selectedItem, timeSeq);
				openedTabItems.put(newName, selectedItem);
				// The value is read under the old key, so the removals must come after these puts.
				openedTimeTabs.put(newName, openedTimeTabs.get(oldName));
				
				// remove the old stuff
				openedTabItems.remove(oldName);
				openedTimeTabs.remove(oldName);

			}

			
		} 
		
	}

	/**
	 * @param selectedAnnotation
	 * @param callBack 
	 */
	public void editAnnotationCoordinate(Annotation selectedAnnotation, TimeEditor.ICallBack callBack) {
		// Follows the same find-or-offer-to-open steps as maskAnnotation, then hands the
		// annotation and callback to a genetic view. Protein tabs are only selected.
		if (selectedAnnotation instanceof Feature) {
            String seqName = selectedAnnotation.getAttribute("SeqName");

            CTabItem item = openedTabItems.get(seqName);
            if ((item == null) || item.isDisposed()) {
                String fileName =
                        (mainEditor != null) ? "Open Sequence" + mainEditor.getEditorInput().getName() : "Open Sequence";

                boolean toOpen =
                        MessageDialog
                                .open(MessageDialog.QUESTION, getShell(), fileName, seqName
                                        + " sequence is not opened. "
                                        + "Do you want to open the sequence in a new tab.", SWT.NONE);
                if (toOpen && this.fastaFileTabComposite != null) {
                    this.fastaFileTabComposite.openSequence(seqName);
                }
            }
            item = openedTabItems.get(seqName);
            if ((item != null) && !item.isDisposed()) {
                mainTabFolder.setSelection(item);
                ITimeTab timeTab = openedTimeTabs.get(seqName);
                 
                if(timeTab != null && timeTab instanceof GeneticSequenceSashForm && 
                    !((GeneticSequenceSashForm)timeTab).isDisposed()){
                    ((GeneticSequenceSashForm) timeTab).editSelectionCoordinate(selectedAnnotation, callBack);
                 }
            }

        }
	}
	
    /**
     * Uses forceView true, which may prompt to open the sequence and switch tabs.
     */
    public void selectAnnotation(Annotation selectedAnnotation){
       selectAnnotation(selectedAnnotation,true);
    }
    
    /**
     * With forceView false, no dialog is shown and the annotation is selected only when its
     * sequence's tab is already the selected one. For example, with tab seqA shown, selecting an
     * annotation on seqB does nothing.
     */
    public void selectAnnotation(Annotation selectedAnnotation, boolean forceView) {
        if (selectedAnnotation instanceof Feature) {
            String seqName = selectedAnnotation.getAttribute("SeqName");

            CTabItem item = openedTabItems.get(seqName);
            if ((item == null) || item.isDisposed()) {
                String fileName =
                        (mainEditor != null) ? "Open Sequence" + mainEditor.getEditorInput().getName() : "Open Sequence";

                if (forceView){

                boolean toOpen =
                        MessageDialog
                                .open(MessageDialog.QUESTION, getShell(), fileName, seqName
                                        + " sequence is not opened. "
                                        + "Do you want to open the sequence in a new tab.", SWT.NONE);
                if (toOpen && this.fastaFileTabComposite != null) {
                    this.fastaFileTabComposite.openSequence(seqName);
                 }
               }
            }
            item = openedTabItems.get(seqName);
            // without forceView only the already selected tab is used
            if ((item != null) && (mainTabFolder.getSelection() != item) && !forceView) {
            	item = null;
            }
            if ((item != null) && !item.isDisposed()) {
                mainTabFolder.setSelection(item);
                ITimeTab timeTab = openedTimeTabs.get(seqName);
                 
                if(timeTab != null && timeTab instanceof GeneticSequenceSashForm && 
                    !((GeneticSequenceSashForm)timeTab).isDisposed()){
                    ((GeneticSequenceSashForm) timeTab).select(selectedAnnotation);
                 }
            }

        }
    }


}
