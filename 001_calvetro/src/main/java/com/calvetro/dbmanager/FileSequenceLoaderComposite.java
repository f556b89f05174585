/*
 * An SWT composite that shows one named record from a FASTA or FastQ file in an editable monospace
 * text area, searches it case-insensitively forward and backward, and writes edits back into the
 * file. setFile stores the file and record name, then scans the file for the record inside a
 * progress dialog. FASTA records longer than LIMIT_SEQUENCE_LEN are shown one block at a time.
 * currentSequenceStart and currentSequenceEnd hold the absolute range the text area shows, and
 * saveSequence splices the edited text back into that range. modifiedCounter is shared by the
 * modify listener, the loaders and checkSequenceModified, so unsaved edits can be offered for
 * saving before another file or block replaces the text.
 */
package com.calvetro.dbmanager;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.FastqFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastqSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FileSequenceLoaderComposite extends Composite  {
	/**
	 * Dialog title used for load and save errors and for the save confirmation.
	 */
	private final String TITLE = "Edit sequence";
	
	/**
	 * Editor area holding either the whole record or only the current block; the search runnables
	 * read it one character at a time.
	 */
	private StyledText textSequence;
	/**
	 * Record name without its leading ">" or "@"; records are matched by adding that marker back.
	 * It is null until setFile runs, and the modify listener and checkSequenceModified do nothing
	 * while it is null.
	 */
	private String currentSequence;
	private final Font fontMono = new Font(getDisplay(), "monospace", 10, SWT.NONE);
	/**
	 * File scanned again on every load and save; a save replaces this file on disk.
	 */
	private File fileInput;
	
	/** Default offset */
	private String defaultOffset = "0";
	/** Default len */
	private String defaultLen = "-1";
	/** Last searched text **/
	private String lastSearch = null;
	/** Label for the sequence name **/
	private Label labelSequenceName;
	/** Modified text counter **/
	private int modifiedCounter = 0;
	
	/**
	 * Disabled by setFile and enabled by the modify listener once the text changes.
	 */
	private Button buttonSave;
	private Text textSearch;
	private Button buttonSearchPrevious;
	private Button buttonSearchNext;
	/** Flag that indicates if last search was forward **/
	private boolean lastSearchWasForward = false;
	
	/** Limit length for the sequences needed to show in blocks **/
	private final int LIMIT_SEQUENCE_LEN = 100000000;
	/** Number of current block displayed **/
	private int currentBlock = 0;
	/** Flag that indicates if sequence is split into multiple blocks **/
	private boolean multiblock = false;
	/** Number of blocks needed to show sequence **/
	private int numblocks = 1;
	/** Absolute current sequence length (all blocks) **/
	private int currentSequenceLength = 0;
	/** Absolute current sequence start offset of current view (all blocks) **/
	private int currentSequenceStart = 0;
	/** Absolute current sequence end offset of current view (all blocks) **/
	private int currentSequenceEnd = 0;
	/**
	 * Default-locale formatter for the range label; in an English locale 250000000 is shown as
	 * "250,000,000".
	 */
	private NumberFormat numberFormat = NumberFormat.getInstance();
	/**
	 * Shows the absolute range of the record that the text area currently holds.
	 */
	private Label labelShowing;
	private Button buttonPreviousBlock;
	private Button buttonNextBlock;
	
	/** Indicates that exceeding sequence length warning has been shown **/
	private boolean longerSequenceWarningDisplayed = false;

	/**
	 * For testing in stand-alone mode
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		// Stand-alone harness: it embeds the composite in a shell, loads one FastQ record, and
		// runs the event loop until the shell is closed.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout(1, false));
		
		FileSequenceLoaderComposite editor = new FileSequenceLoaderComposite(shell, SWT.NONE);
		editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The record is loaded before the shell is opened.
		editor.setFile(new File("/home/user/Escritorio/material_gpro/output.test.fq"), "HWUSI-EAS-100R_0001:7:1:1:1658#TGACCA/1");

		shell.setLayoutData(new GridData(1, 1));
		((GridData)shell.getLayoutData()).widthHint = 600;
		((GridData)shell.getLayoutData()).heightHint = 600;
		shell.open();
		  
		// Set up the event loop.
		while (!shell.isDisposed()) {
			// readAndDispatch returns false when the queue is empty, and the thread then sleeps
			// until the next event arrives.
			if (!display.readAndDispatch()) {
				// If no more entries in the event queue
				display.sleep();
			}
		}
		 
		display.dispose();
	}
	
	/**
	 * Constructor
	 * @param parent
	 * @param style
	 */
	public FileSequenceLoaderComposite(Composite parent, int style) {
		// Builds four rows in a one-column grid: the record name, the search and save bar, the
		// text area (which takes all spare space), and the block navigation bar.
		super(parent, style);
		
		setLayout(new GridLayout(1, false));
		
		Composite compositeSequence = new Composite(this, SWT.NONE);
		compositeSequence.setLayout(new FormLayout());
		
		FormData layoutData = new FormData();
		
		Label labelEditing = new Label(compositeSequence, SWT.NONE);
		labelEditing.setText("Editing sequence: ");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0,0);
		labelEditing.setLayoutData(layoutData);
		
		labelSequenceName = new Label(compositeSequence, SWT.NONE);
		labelSequenceName.setText("");
		layoutData = new FormData();
		// SWT.CENTER aligns this label vertically with the middle of labelEditing rather than with
		// its top.
		layoutData.top = new FormAttachment(labelEditing, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(labelEditing, 10);
		// The label starts empty and its text is set later, so a fixed 400-pixel width keeps room
		// for the name.
		layoutData.width = 400;
		
		labelSequenceName.setLayoutData(layoutData);
		
		compositeSequence.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		
	
		
		/* Composite for findtext, etc */
		Composite compositeEdit = new Composite(this, SWT.NONE);
				
		// Set form layout for composite
		FormLayout layout = new FormLayout();
		layout.marginHeight = 6; // padding
		layout.marginWidth = 4; // padding
		compositeEdit.setLayout(layout);

		FormData layoutData1 = new FormData();
		
		Label labelSearch = new Label(compositeEdit, SWT.NONE);
		labelSearch.setText("Find text: ");
		layoutData1 = new FormData();
		layoutData1.top = new FormAttachment(0, 0);
		layoutData1.left = new FormAttachment(0,0);
		labelSearch.setLayoutData(layoutData1);
		
		textSearch = new Text(compositeEdit, SWT.SINGLE | SWT.BORDER);
		layoutData1 = new FormData();
		layoutData1.top = new FormAttachment(labelSearch, 0, SWT.CENTER);
		layoutData1.left = new FormAttachment(labelSearch, 10);
		layoutData1.width = 150;
		textSearch.setLayoutData(layoutData1);
		
		buttonSearchPrevious = new Button(compositeEdit, SWT.PUSH);
		buttonSearchPrevious.setText("Previous");
		layoutData1 = new FormData();
		layoutData1.top = new FormAttachment(textSearch, 0, SWT.CENTER);
		layoutData1.left = new FormAttachment(textSearch, 10);
		buttonSearchPrevious.setLayoutData(layoutData1);
		buttonSearchPrevious.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//TODO: Handle large sequences
				if (textSearch.getText().isEmpty()) {
					MessageDialog.openWarning(getShell(), "Search", "Search text is empty");
					return;
				}
				
				// Reverse start is the caret minus the search length minus one. If the caret sits
				// at the end of a previous match p..p+len, this gives p-1, one before that match.
				// The value is used only when the last search was a reverse search for the same
				// text; otherwise the runnable restarts from the end of the text.
				SearchReverseRunnable runnable = new SearchReverseRunnable(textSearch.getText(), textSequence.getCaretOffset() - textSearch.getText().length() - 1);
				
				try {
					// fork=false runs the runnable on the UI thread, so it can read and select
					// text in the widget; cancelable=true lets the dialog's Cancel end the scan
					// with an InterruptedException.
					new ProgressMonitorDialog(getShell()).run(false, true, runnable);
				} catch (InvocationTargetException e1) {
					MessageDialog.openError(getShell(), "Search", "Error ocurred: " + e1.getMessage());
				} catch (InterruptedException e1) {
					// Cancel operations
				}

					
				// found also stays false after a cancel or an error. The caret is moved near the
				// end, so the next reverse search starts close to the end of the text.
				if (!runnable.getFound()) {
					MessageDialog.openInformation(getShell(), "Search", "Sequence not found.");
					textSequence.setCaretOffset(textSequence.getCharCount() - 1);
				}
			}
		});
		
		buttonSearchNext = new Button(compositeEdit, SWT.PUSH);
		buttonSearchNext.setText("Next");
		layoutData1 = new FormData();
		layoutData1.top = new FormAttachment(buttonSearchPrevious, 0, SWT.CENTER);
		layoutData1.left = new FormAttachment(buttonSearchPrevious, 2);
		buttonSearchNext.setLayoutData(layoutData1);
		buttonSearchNext.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//TODO: Handle large sequences
				if (textSearch.getText().isEmpty()) {
					MessageDialog.openWarning(getShell(), "Search", "Search text is empty");
					return;
				}
				
				// Forward search starts at the caret. After a match p..p+len the caret is expected
				// at the match end, so the next search begins there and matches do not overlap.
				SearchForwardRunnable runnable = new SearchForwardRunnable(textSearch.getText(), textSequence.getCaretOffset());
				
				try {
					new ProgressMonitorDialog(getShell()).run(false, true, runnable);
				} catch (InvocationTargetException e1) {
					MessageDialog.openError(getShell(), "Search", "Error ocurred: " + e1.getMessage());
					e1.printStackTrace();
				} catch (InterruptedException e1) {
					// Cancel operations
				}

					
				if (!runnable.getFound()) {
					MessageDialog.openInformation(getShell(), "Search", "Sequence not found.");
					// The caret returns to 0, so the next forward search starts from the top.
					textSequence.setCaretOffset(0);
				}
			}
		});
		
		buttonSave = new Button(compositeEdit, SWT.PUSH);
		buttonSave.setText("Save sequence");
		layoutData1 = new FormData();
		layoutData1.top = new FormAttachment(buttonSearchNext, 0, SWT.CENTER);
		layoutData1.left = new FormAttachment(buttonSearchNext, 40);
		buttonSave.setLayoutData(layoutData1);
		buttonSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				try {
					// Saving runs on the UI thread inside the dialog. The IOException is wrapped
					// so the catch below can report the cause's message.
					new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								saveSequence();
							} catch (IOException e) {
								throw new InvocationTargetException(e);
							}			
						}
					});
				} catch (InvocationTargetException e2) {
					// The cause is the IOException thrown by saveSequence.
					MessageDialog.openError(getShell(), TITLE, "Error saving file: " + e2.getCause().getMessage());
					return;
				} catch (InterruptedException e2) {
					// Cancel operations
					return;
				}
				// Reached only when the save completed.
				MessageDialog.openInformation(getShell(), TITLE, "File saved successfully.");
			}
		});
		
		// Set the adapted layout data to the group of fields
		compositeEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData)compositeEdit.getLayoutData()).verticalIndent = 10;
		
		
		// The record is held as a single line, so SWT.WRAP wraps it to the widget width.
		textSequence = new StyledText(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
		textSequence.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		textSequence.setFont(fontMono);
		textSequence.setMargins(4, 4, 4, 4);
		// The counter is capped at 2, and because it is raised before the check below, any modify
		// event enables Save while a non-empty record is loaded. Loaders call resetModifiedCounter
		// after their own setText, so the loader's own modify event does not count as a user edit
		// in checkSequenceModified.
		textSequence.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				/* Ignore events of setting sequence */
				if (modifiedCounter < 2) {
					modifiedCounter++;
				}
				
				/* Enable save button */
				if ((currentSequence != null) && (textSequence.getCharCount() > 0) && (modifiedCounter > 0)) {
					enableSaveButton(true);
				}				
			}
		});
		
		
		// ------- Blocks -----------------
		Composite compositeBlocks = new Composite(this, SWT.NONE);
		compositeBlocks.setLayout(new FormLayout());
		
		FormData layoutData2 = new FormData();
				
		buttonPreviousBlock = new Button(compositeBlocks, SWT.PUSH);
		buttonPreviousBlock.setText("< Previous");
		layoutData2 = new FormData();
		layoutData2.top = new FormAttachment(0, 0);
		layoutData2.left = new FormAttachment(0,0);
		buttonPreviousBlock.setLayoutData(layoutData2);
		buttonPreviousBlock.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				loadPreviousBlock();
			}
		});
		
		buttonNextBlock = new Button(compositeBlocks, SWT.PUSH);
		buttonNextBlock.setText("Next >");
		layoutData2 = new FormData();
		layoutData2.top = new FormAttachment(buttonPreviousBlock, 0, SWT.CENTER);
		layoutData2.left = new FormAttachment(buttonPreviousBlock, 10);
		buttonNextBlock.setLayoutData(layoutData2);
		buttonNextBlock.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				loadNextBlock();
			}
		});
		
		labelShowing = new Label(compositeBlocks, SWT.NONE);
		// Shows zeros until the first load; updateSequenceBlockPosition later replaces this text
		// with the 1-based wording.
		labelShowing.setText("Showing sequence from " + numberFormat.format(currentSequenceStart) + " to " + numberFormat.format(currentSequenceEnd) + " of " + numberFormat.format(currentSequenceLength));
		layoutData2 = new FormData();
		layoutData2.top = new FormAttachment(buttonNextBlock, 0, SWT.CENTER);
		layoutData2.left = new FormAttachment(buttonNextBlock, 10);
		layoutData2.right = new FormAttachment(100, 0);
		labelShowing.setLayoutData(layoutData2);
		
		compositeBlocks.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
						
		// Editing and searching stay disabled until setFile has loaded a record.
		enableControls(false);
		
		enableSaveButton(false);
		enableBlockLoaderControls(false);
	}

	/**
	 * Load previous block of sequence 
	 */
	private void loadPreviousBlock() {
		// The index changes only in block view and never goes below 0.
		if ((multiblock) && (currentBlock > 0)) {
			currentBlock--;
		}
		
		// Asked before reloading, because loadSequence replaces the text and drops unsaved edits.
		checkSequenceModified();
		
		try {
			new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// Offset 0 makes the block start LIMIT_SEQUENCE_LEN * currentBlock.
						// loadSequence ignores len, and it rescans the file from the start to find
						// the record.
						loadSequence(0, -1);
						// Reset after setText, so the modify event fired by the reload is not
						// taken as an edit.
						resetModifiedCounter();
						updateSequenceBlockPosition();
					} catch (IOException e) {
						throw new InvocationTargetException(e);
					}			
				}
			});
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e3) {
			// Cancel operations
		}
	}
	
	/**
	 * Load next block of sequence
	 */
	private void loadNextBlock() {
		// numblocks is a floor division, so blocks 0..numblocks can be reached. For a length of
		// 250,000,000, numblocks is 2, and block 2 covers 200,000,000 to 250,000,000.
		if ((multiblock) && (currentBlock < numblocks)) {
			currentBlock++;
		}
		
		checkSequenceModified();
		
		try {
			new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						loadSequence(0, -1);
						resetModifiedCounter();
						updateSequenceBlockPosition();
					} catch (IOException e) {
					}			
				}
			});
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e3) {
			// Cancel operations
		}
	}
	
	/**
	 * Update sequence block position
	 */
	private void updateSequenceBlockPosition() {
		// The start is shown 1-based while the end is shown as is. The range 0..100,000,000 reads
		// "from 1 to 100,000,000".
		labelShowing.setText("Showing sequence positions from " + numberFormat.format(currentSequenceStart + 1) + " to " + numberFormat.format(currentSequenceEnd) + " of " + numberFormat.format(currentSequenceLength));
	}
	
	/**
	 * Load sequence 
	 * @param offset Offset
	 * @param len Length
	 */
	private void loadSequence(int offset, int len) throws IOException {
		//TODO: handle exceptions.
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);		
		// A new reader scans the whole file each time. If no record matches, the text area and the
		// range fields keep their previous values.
		boolean sequenceIsFound = false;
		
		FastaSequence sequence;
		// The read happens before the found flag is tested, so one record past the match is read
		// before the loop stops.
		while ((( sequence = reader.readSequence()) != null) && !sequenceIsFound) {
			// Names returned by the reader include the leading ">", so the marker is added before
			// comparing.
			if (sequence.getName().equals(">" + currentSequence)) {
				int sequenceLen = sequence.getSequence().length();
				
				// Block navigation buttons are enabled only for records longer than the limit.
				enableBlockLoaderControls(sequenceLen > LIMIT_SEQUENCE_LEN);
				currentSequenceLength = sequenceLen;
				// Floor division: a length of 150,000,000 gives numblocks 1, and blocks 0 and 1
				// can be reached.
				numblocks = sequenceLen / LIMIT_SEQUENCE_LEN;

				/* Check sequence length. */
				if (sequenceLen > LIMIT_SEQUENCE_LEN) {
					// if sequence is very long, display only some part of it. 
					if (!longerSequenceWarningDisplayed) {
						// Shown once per setFile, since the flag is reset only there, not on each
						// block change.
						MessageDialog.openInformation(this.getShell(), "Very large sequence notice", "Sequences with excessive length are shown in blocks.\n Use buttons at the bottom for navigating.");
						longerSequenceWarningDisplayed = true;
					}
					
					// Each block covers LIMIT_SEQUENCE_LEN characters. For example, block 2 spans
					// 200,000,000 to 300,000,000, and the end is clamped to sequenceLen on the
					// last block.
					currentSequenceStart = offset + LIMIT_SEQUENCE_LEN * currentBlock;
					currentSequenceEnd = offset + LIMIT_SEQUENCE_LEN * (currentBlock + 1);
					// Clamps the last block. For block 1 of a 150,000,000-length record, the end
					// of 200,000,000 becomes 150,000,000.
					if (currentSequenceEnd >= sequenceLen) {
						currentSequenceEnd = sequenceLen;
					}
									
					textSequence.setText(sequence.getSequence().substring(currentSequenceStart, currentSequenceEnd));
					multiblock = true;					
				} else {
					// Short records are shown whole, whatever block index is current.
					currentSequenceStart = 0;
					currentSequenceEnd = currentSequenceLength;
					
					textSequence.setText(sequence.getSequence());
				}
				
				sequenceIsFound = true;
			}
		}
	}
	
	/**
	 * Load FastQ sequence
	 * @param offset Offset
	 * @param len Length
	 */
	private void loadSequenceFastq(int offset, int len) throws IOException {
		//TODO: handle exceptions
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);		
		// Same scan as loadSequence but for FastQ names, which start with "@". There is no block
		// splitting here, and the range fields always cover the whole record.
		boolean sequenceIsFound = false;
		
		FastqSequence sequence;
		while ((( sequence = reader.readSequence()) != null) && !sequenceIsFound) {
			if (sequence.getName().equals("@" + currentSequence)) {
				currentSequenceLength = sequence.getSequence().length();
				currentSequenceStart = 0;
				currentSequenceEnd = currentSequenceLength;
				
				// setFile passes defaultLen, which is -1, so the whole record is shown. A positive
				// len shows only offset..offset+len, while the range fields still span the whole
				// record.
				if (len <= 0) {
					textSequence.setText(sequence.getSequence());
				} else { 
					textSequence.setText(sequence.getSequence().substring(offset, offset + len));
				}
				
				sequenceIsFound = true;
			}
		}
	}
	

	/**
	 * Offsets index the text shown. In block view they are relative to the block start, not to the
	 * whole record.
	 */
	public void setCaretAt(int start, int end) {
		textSequence.setSelection(start, end);
	}
	
	/**
	 * Check if sequence has been modified.
	 * If modified and user would like to save the sequence it is saved
	 */
	private void checkSequenceModified() {
		// Prompts only when a record is loaded and an edit was counted. A failed save is reported,
		// and the caller still goes on to reload; declining lets the reload drop the edits.
		if ((currentSequence != null) && (modifiedCounter > 0)) {
			if (MessageDialog.openConfirm(getShell(), "Sequence has been modified", "Save current sequence?")) {
				try {
					saveSequence();
				} catch (IOException e) {
					MessageDialog.openError(getShell(), TITLE, "Error saving current sequence: " + e.getMessage());
				}				
			}
		}	
	}
	
	public void setFile(File fileInput, String sequenceName) {		
		// Runs before fileInput and currentSequence are overwritten, because saveSequence writes
		// the previous record back into the previous file.
		checkSequenceModified();
		
		// Cleared so a long record in the new file shows the block notice again.
		longerSequenceWarningDisplayed = false;
		
		// The block index goes back to 0 whenever a sequence is set.
		currentBlock = 0;
		
		this.fileInput = fileInput;
		this.currentSequence = sequenceName;
		
		try {
			new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// Total work is unknown, so the dialog shows an indeterminate bar.
					monitor.beginTask("Searching sequence", IProgressMonitor.UNKNOWN);
					try {
						// format 1 is FastQ
						if(SequenceUtils.getFileFormat(fileInput.getName()) == 1) {
							// The defaults parse to offset 0 and length -1, which means the whole
							// record.
							loadSequenceFastq(Integer.parseInt(defaultOffset), Integer.parseInt(defaultLen));
						} else {
							loadSequence(Integer.parseInt(defaultOffset), Integer.parseInt(defaultLen));
						}

					} catch (NumberFormatException e) {
						// Shown from inside the runnable, which is possible because it runs on the
						// UI thread.
						MessageDialog.openError(getShell(), TITLE, "Invalid number");
					} catch (IOException e) {
						// Wrapped so dialog.run rethrows it and the catch below reports it.
						throw new InvocationTargetException(e);
					}
					monitor.done();
				}
			});
		} catch (InvocationTargetException e2) {
			MessageDialog.openError(getShell(), TITLE, "Error loading sequence: " + e2.getMessage());
			e2.printStackTrace();
		} catch (InterruptedException e3) {
			// Cancel operations
		}
		
		// Reached even after a cancel or a failed load, so the labels show whatever range and name
		// are stored.
		updateSequenceBlockPosition();
		updateSequenceName();
		
		enableControls(true);
		enableSaveButton(false);
		// Cleared after loading, so the loader's own modify event does not count as an edit.
		resetModifiedCounter();
	}
	
	/**
	 * Save and the block buttons are enabled separately, by enableSaveButton and
	 * enableBlockLoaderControls.
	 */
	private void enableControls(boolean enabled) {
		//TODO: enable / disable other components
		textSequence.setEnabled(enabled);
		textSearch.setEnabled(enabled);
		buttonSearchNext.setEnabled(enabled);
		buttonSearchPrevious.setEnabled(enabled);
	}
	
	private void enableBlockLoaderControls(boolean enabled) {
		buttonPreviousBlock.setEnabled(enabled);
		buttonNextBlock.setEnabled(enabled);
	}

	/**
	 * Save sequence file in its own format, FASTA or FastQ
	 * @throws IOException
	 */
	private void saveSequence() throws IOException {
		// Read original sequence and copy to the new file
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);		
		FastaSequence sequence;
		
		// The edited copy is written beside the input file and then renamed over it.
		File fileModified = new File(fileInput.getParentFile(), "output_edited.txt");
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileModified));
		try {
			// Every record is copied in order. Only the record whose name matches is changed: the
			// displayed part of it is replaced by the editor text, and the rest is kept.
			// format 1 is FastQ: its records keep their four lines, quality line unchanged.
			if (SequenceUtils.getFileFormat(fileInput.getName()) == 1) {
				// FastQ uses its own reader. The FASTA reader opened above is not read on this
				// path and is only closed in the finally block.
				FastqFileSequenceReader fastqReader = new FastqFileSequenceReader(fileInput);
				FastqSequence fastqSequence;
				while ((fastqSequence = fastqReader.readSequence()) != null) {
					String bases = fastqSequence.getSequence();
					if (fastqSequence.getName().equals("@" + currentSequence)) {
						// Splice: bases before the start, then the editor text, then bases from
						// the end onward. With a block view at 200,000,000..250,000,000, the first
						// 200,000,000 bases are kept and the edited text replaces the rest. For
						// FastQ the range is the whole record, so the text replaces all of it.
						bases = bases.substring(0, currentSequenceStart) + textSequence.getText() + bases.substring(currentSequenceEnd);
					}
					// Name, separator and quality line are written unchanged; only the bases can
					// differ.
					new FastqSequence(fastqSequence.getName(), bases, fastqSequence.getSeparator(), fastqSequence.getQuality()).appendToFile(writer);
				}
				fastqReader.close();
			} else {
				while ((sequence = reader.readSequence()) != null) {
					if (sequence.getName().equals(">" + currentSequence)) {
						// The header is rebuilt from the stored name with ">" added back.
						writer.append(">"+currentSequence);
						writer.append("\n");
						// Writer.append(CharSequence, start, end) writes characters start up to
						// but not including end, here the part before the shown range.
						writer.append(sequence.getSequence(), 0, currentSequenceStart);
						writer.append(textSequence.getText());
						// Writes the part after the shown range, which is empty when the view
						// reaches the end of the record.
						writer.append(sequence.getSequence(), currentSequenceEnd, sequence.getSequence().length());
						writer.append("\n");
					} else {
						// Every other record is written as a name line followed by one sequence
						// line.
						writer.append(sequence.getName());
						writer.append("\n");
						writer.append(sequence.getSequence());
						writer.append("\n");									
					}
				}
			}
		} finally {
			// Both streams are closed whether the copy succeeded or failed.
			reader.close();
			writer.close();
		}
		
		// Replace the original file with the edited copy
		if (!fileModified.renameTo(fileInput)) {
			// File.renameTo signals failure by returning false, not by throwing, so this turns it
			// into an IOException. The edited copy is then left beside the original.
			throw new IOException("Error saving file");
		}
		// The saved text, read back without its line breaks, is now the displayed part, so a
		// later save keeps the right rest.
		currentSequenceEnd = currentSequenceStart + textSequence.getText().replaceAll("[\r\n]", "").length();
		// The counter is cleared only after the rename succeeded.
		resetModifiedCounter();
	}
	
	private void updateSequenceName() {
		labelSequenceName.setText(currentSequence);
	}
	
	
	/**
	 * Runnable for forward searches 
	 *
	 */
	private class SearchForwardRunnable implements IRunnableWithProgress {
		private String textSearch;
		private int offset;
		private boolean found = false;
		
		public SearchForwardRunnable(String textSearch, int offset) {
			this.textSearch = textSearch;
			this.offset = offset;
		}
		
		/**
		 * Scans the text area forward from offset for the first position where every character of
		 * the search text matches, ignoring case, and selects that match.
		 */
		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask("Search", IProgressMonitor.UNKNOWN);
			int searchLen = textSearch.length();
			int charcount = textSequence.getCharCount();
			
			// Search text made only of spaces passes the buttons' emptiness check. It gets here,
			// scans nothing, and leaves found false.
			if (textSearch.trim().isEmpty()) {
				offset = 0;
				lastSearch = "";
			} else {
				// if forward searches with a different search string, go to initial position of search
				if  (!textSearch.equals(lastSearch) || !lastSearchWasForward) {
					offset = 0;
					lastSearch = textSearch;
				}
	
				while ((!found) && (offset < charcount)) {
					int numMatchingChars = 0;
					// Stops at the end of the text, so a partial match that is cut off there
					// counts fewer than searchLen characters and fails.
					for (int j = 0; (j < searchLen) && ((offset + j) < charcount); j++) {
						char charSearch = textSearch.toLowerCase().charAt(j); 
						// StyledText.getText(start, end) includes end, so this reads the single
						// character at offset + j.
						char charSequence = textSequence.getText(offset + j, offset + j).toLowerCase().charAt(0);
	
						if (charSearch != charSequence) break;
	
						numMatchingChars++;
					}
	
					if (numMatchingChars == searchLen) found = true;
					
					// Cancellation is checked once per candidate offset. The InterruptedException
					// propagates through dialog.run to the caller, which ignores it.
					if (monitor.isCanceled()) {
					    throw new InterruptedException();
					}
					// The offset also advances after a match, so the selection uses offset - 1. A
					// match at 5 leaves offset at 6 and selects 5..5+searchLen.
					offset++;
				}
				
				if (found) {
					textSequence.setSelection(offset - 1, offset - 1 + searchLen);
				}
			}
			// Set even for a whitespace-only search, which affects whether the next reverse search
			// restarts from the end.
			lastSearchWasForward = true;
			monitor.done();
		}
		
		public boolean getFound() {
			return found;
		}
	}
	
	/**
	 * Runnable for reverse searches
	 *
	 */
	private class SearchReverseRunnable implements IRunnableWithProgress {
		private String textSearch;
		private int offset;
		private boolean found = false;
		
		public SearchReverseRunnable(String textSearch, int offset) {
			this.textSearch = textSearch;
			this.offset = offset;
		}
		
		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			monitor.beginTask("Search", IProgressMonitor.UNKNOWN);
			int searchLen = textSearch.length();
			int charcount = textSequence.getCharCount();
			
			if (textSearch.trim().isEmpty()) {
				// Whitespace-only text scans nothing, so found stays false.
				offset = charcount - 1;
				lastSearch = "";
			} else {
			
				// if reverse searches with a different search string
				if  ((!textSearch.equals(lastSearch)) || (lastSearchWasForward)) {
					offset = charcount - 1;
					lastSearch = textSearch;
				}
	
				// Each candidate is compared forward from offset while the offset moves down
				// toward 0. A negative start, such as caret 2 with a three-letter search giving
				// -2, skips the loop and finds nothing.
				while ((!found) && (offset >= 0)) {
					int numMatchingChars = 0;
					for (int j = 0; (j < searchLen) && ((offset + j) < charcount); j++) {
						char charSearch = textSearch.toLowerCase().charAt(j); 
						char charSequence = textSequence.getText(offset + j, offset + j).toLowerCase().charAt(0);
	
						if (charSearch != charSequence) break;
	
						numMatchingChars++;
					}
	
					if (numMatchingChars == searchLen) found = true;
					
					if (monitor.isCanceled()) {
					    throw new InterruptedException();
					}
					// The offset also drops after a match, so the selection uses offset + 1. A
					// match at 5 leaves offset at 4 and selects 5..5+searchLen.
					offset--;
				}
				
				if (found) {
					textSequence.setSelection(offset + 1, offset + 1 + searchLen);
				}
			}
			lastSearchWasForward = false;
			monitor.done();
		}
		
		public boolean getFound() {
			return found;
		}		
	}
	
	/**
	 * Reset modified counter
	 */
	private void resetModifiedCounter() {
		// A zero count means no edits are pending for checkSequenceModified.
		modifiedCounter = 0;
	}
	
	/**
	 * Enable or disable save button
	 * @param enable
	 */
	private void enableSaveButton(boolean enable) {
		buttonSave.setEnabled(enable);
	}
}
