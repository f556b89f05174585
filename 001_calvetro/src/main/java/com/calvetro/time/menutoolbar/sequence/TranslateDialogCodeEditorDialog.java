/*
 * Shows a resizable dialog for viewing and editing a genetic code one codon at a time, and returns
 * the code the user accepts. The dialog area builds one row per unambiguous codon expanded from
 * NNN. Each row has a label, an amino-acid combo and start/stop checkboxes that exclude each
 * other, and all rows stay hidden until the edit button reveals them. The rows are filled from the
 * code passed in, or from a file read through the genetic code reader. Saving and OK both rebuild
 * a code from the rows. OK also warns about start/stop codons that disagree with their
 * translation, and the user may accept anyway or go back.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.exceptions.GeneticCodeIncorrectSyntaxException;
import com.calvetro.javabiotoolkit.io.GeneticCodeReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Presents the custom genetic code editor window
 *
 */
public class TranslateDialogCodeEditorDialog extends Dialog {
	
	/**
	 * Pixel height of the monitor showing the parent shell; the edit toggle caps the shell height
	 * against it when the codon rows are shown.
	 */
	private int monitorHeight;
	
	/**
	 * These four lists are filled in the same loop, so index i in each one belongs to the same
	 * codon; every method that walks them by index relies on this.
	 */
	private List<Label> codonLabels;
	private List<Combo> aminoAcidCombos;
	private List<Button> startCodonChecks;
	private List<Button> stopCodonChecks;
	private Label loadedCodeLabel;
	private Text loadedCodeText;
	private Button openFileButton;
	private Button saveFileButton;
	private Button editButton;
	/**
	 * Result handed back by openCode: set by okPressed, and reset to null when the user chooses to
	 * return to the editor from the warning.
	 */
	private GeneticCode newCode;
	/**
	 * Code shown when the dialog opens; its description fills the text field and its translations
	 * preselect the combos, so it must not be null.
	 */
	private GeneticCode oldCode;
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(
				"Genetic code editor" //$NON-NLS-1$
		);
	}

	public TranslateDialogCodeEditorDialog(Shell parentShell, GeneticCode oldCode) {
		super(parentShell);
		// Adds resizing to the default dialog style, since the full codon list can be taller than
		// the screen.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.oldCode = oldCode;
		monitorHeight = parentShell.getMonitor().getBounds().height;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The FillLayout makes the scrolled composite take all of the dialog area.
		Composite dialogComposite = (Composite) super.createDialogArea(parent);		
 		FillLayout dialogCompositeLayout = new FillLayout();
		dialogComposite.setLayout(dialogCompositeLayout);
 		
		// The scrolled composite does not size its content itself here, so the inner composite's
		// size is set by hand after every visibility change.
		ScrolledComposite outerScrolledComposite = new ScrolledComposite(dialogComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		
		{
			Composite innerComposite = new Composite(outerScrolledComposite, SWT.NONE);
			// Four columns fit a codon row: label, combo, start check and stop check. The header
			// row uses the same four cells for the label, description field, open button and save
			// button.
			GridLayout innerCompositeLayout = new GridLayout(4, false);
			innerComposite.setLayout(innerCompositeLayout);
	
			loadedCodeLabel = new Label(innerComposite, SWT.NONE);
			loadedCodeLabel.setText("Genetic code: "); //$NON-NLS-1$
			GridData loadedCodeData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			loadedCodeLabel.setLayoutData(loadedCodeData);
	
			loadedCodeText = new Text(innerComposite, SWT.BORDER);
			loadedCodeText.setText(oldCode.getDescription());
			GridData loadedCodeTextData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			loadedCodeText.setLayoutData(loadedCodeTextData);
			
			loadedCodeText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
				}
			});
	
			openFileButton = new Button(innerComposite, SWT.PUSH);
			GridData openFileData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			openFileButton.setLayoutData(openFileData);
			openFileButton.setText("Open file..."); //$NON-NLS-1$
			openFileButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					String codeFilterNames[], codeFilterExtensions[];
					// Outside win32 and wpf, each extension pattern lists all eight
					// upper/lower-case spellings so files match whatever case they use. The
					// Windows branch uses single lower-case patterns and *.* for all files.
					if (!SWT.getPlatform().equals("win32") && !SWT.getPlatform().equals("wpf")) { //$NON-NLS-1$ //$NON-NLS-2$
						codeFilterNames = new String[] {
								"GeneRunner translation table files (*.trt)", //$NON-NLS-1$
								"Plain text files (*.txt)", //$NON-NLS-1$
								"All files (*)" //$NON-NLS-1$
						};
						codeFilterExtensions =  new String[] {
								"*.trt;*.trT;*.tRt;*.tRT;*.Trt;*.TrT;*.TRt;*.TRT", //$NON-NLS-1$ 
								"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", //$NON-NLS-1$
								"*" //$NON-NLS-1$
						};
					} else {
						codeFilterNames = new String[] {
								"GeneRunner translation table files (*.trt)", //$NON-NLS-1$
								"Plain text files (*.txt)", //$NON-NLS-1$ 
								"All files (*.*)" //$NON-NLS-1$
						};
						codeFilterExtensions =  new String[] {
								"*.trt", //$NON-NLS-1$ 
								"*.txt", //$NON-NLS-1$
								"*.*" //$NON-NLS-1$
						};
					}
					String filterPath = System.getProperty("user.home"); //$NON-NLS-1$
					
					FileDialog openFileDialog = new FileDialog(getShell(), SWT.SINGLE);
					openFileDialog.setFilterNames(codeFilterNames);
					openFileDialog.setFilterExtensions(codeFilterExtensions);
					openFileDialog.setFilterPath(filterPath);
					// The result of open is not used; a dialog closed without a choice leaves no
					// file name, and the check below then does nothing.
					openFileDialog.open();
					String fileName = openFileDialog.getFileName();
					if (fileName != null && !fileName.isEmpty()) {
						try {
							// The path is rebuilt from the dialog's filter path, which after open
							// holds the directory the user picked.
							GeneticCodeReader gcp = new GeneticCodeReader(new File(openFileDialog.getFilterPath(), fileName));
							// This local shadows the field, so a loaded file only refreshes the
							// rows and description; it becomes the dialog's result only when OK
							// rebuilds a code from the widgets.
							GeneticCode newCode = gcp.geneticCode();
							setAminoAcidCombosSelection(newCode);
	
							loadedCodeText.setText(newCode.getDescription());
						} catch (IOException exception) {
							// Both failure types show the exception class name and its message,
							// and the rows keep their previous contents.
							MessageDialog.openError(getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
						} catch (GeneticCodeIncorrectSyntaxException exception) {
							MessageDialog.openError(getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			});
	
			saveFileButton = new Button(innerComposite, SWT.PUSH);
			GridData saveFileData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			saveFileButton.setLayoutData(saveFileData);
			saveFileButton.setText("Save file..."); //$NON-NLS-1$
			
			saveFileButton.addSelectionListener(new SelectionAdapter() {
	
				@Override
				public void widgetSelected(SelectionEvent e) {
					String codeFilterNames[], codeFilterExtensions[];
					if (!SWT.getPlatform().equals("win32") && !SWT.getPlatform().equals("wpf")) { //$NON-NLS-1$ //$NON-NLS-2$
						codeFilterNames = new String[] {
								"GeneRunner translation table files (*.trt)", //$NON-NLS-1$
								"Plain text files (*.txt)", //$NON-NLS-1$
								"All files (*)" //$NON-NLS-1$
						};
						codeFilterExtensions =  new String[] {
								"*.trt;*.trT;*.tRt;*.tRT;*.Trt;*.TrT;*.TRt;*.TRT", //$NON-NLS-1$ 
								"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", //$NON-NLS-1$
								"*" //$NON-NLS-1$
						};
					} else {
						codeFilterNames = new String[] {
								"GeneRunner translation table files (*.trt)", //$NON-NLS-1$
								"Plain text files (*.txt)", //$NON-NLS-1$ 
								"All files (*.*)" //$NON-NLS-1$
						};
						codeFilterExtensions =  new String[] {
								"*.trt", //$NON-NLS-1$ 
								"*.txt", //$NON-NLS-1$
								"*.*" //$NON-NLS-1$
						};
					}
					String filterPath = System.getProperty("user.home"); //$NON-NLS-1$
					
					FileDialog saveFileDialog = new FileDialog(getShell(), SWT.SAVE);
					saveFileDialog.setFilterNames(codeFilterNames);
					saveFileDialog.setFilterExtensions(codeFilterExtensions);
					saveFileDialog.setFilterPath(filterPath);
					saveFileDialog.open();
					String fileName = saveFileDialog.getFileName();
					if (fileName != null && !fileName.isEmpty()) {
						try {
							// buildGeneticCode reads the first character of every combo, so blank
							// combos are rejected before it runs.
							if (hasBlankAminoAcidCombo()) {
								MessageDialog.openError(getShell(), "Error", "Every codon needs an amino acid."); //$NON-NLS-1$ //$NON-NLS-2$
								return;
							}
							// Saving skips the start/stop sanity check, so a code is written even
							// if it would draw a warning on OK.
							GeneticCode newCode = buildGeneticCode();
							
							File filePath = new File(saveFileDialog.getFilterPath(), fileName);
							filePath.createNewFile();
							// FileWriter replaces any existing content; the file holds the text
							// from GeneticCode.toString.
							BufferedWriter bufferedFileWriter = new BufferedWriter(new FileWriter(filePath));
							bufferedFileWriter.write(newCode.toString());
							bufferedFileWriter.flush();
							bufferedFileWriter.close();
						} catch (IOException e1) {
							MessageDialog.openError(getShell(), "Save error " + fileName, e1.getMessage()); //$NON-NLS-1$
						}
					}
				}
			});
	
			editButton = new Button(innerComposite, SWT.PUSH);
			// Spanning all four columns puts the edit button alone on the row under the header.
			GridData editData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
			editButton.setLayoutData(editData);
			editButton.setText("Show custom editor..."); //$NON-NLS-1$
			
			// Toggles the visibility of the per-codon editor rows
			editButton.addSelectionListener(new SelectionAdapter() {
	
				@Override
				public void widgetSelected(SelectionEvent event) {
					// All rows are shown and hidden together, so the first label's visibility
					// stands for the whole editor; this needs codonLabels to be non-empty.
					if (codonLabels.get(0).isVisible()) {
						for (Label codonLabel : codonLabels) {
							codonLabel.setVisible(false);
						}
						for (Combo aminoAcidCombo : aminoAcidCombos) {
							aminoAcidCombo.setVisible(false);
						}
						for (Button startCodonCheck : startCodonChecks) {
							startCodonCheck.setVisible(false);
						}
						for (Button stopCodonCheck : stopCodonChecks) {
							stopCodonCheck.setVisible(false);
						}
						editButton.setText("Show custom editor..."); //$NON-NLS-1$
	
						// Hidden widgets still take grid cells, so the inner composite is cut off
						// at the bottom of the edit button (y plus height, e.g. 60 + 25 = 85
						// pixels) and the shell is repacked around it.
						innerComposite.setSize(innerComposite.computeSize(-1, editButton.getBounds().height + editButton.getBounds().y));
						getShell().pack();
					} else {
						for (Label codonLabel : codonLabels) {
							codonLabel.setVisible(true);
						}
						for (Combo aminoAcidCombo : aminoAcidCombos) {
							aminoAcidCombo.setVisible(true);
						}
						for (Button startCodonCheck : startCodonChecks) {
							startCodonCheck.setVisible(true);
						}
						for (Button stopCodonCheck : stopCodonChecks) {
							stopCodonCheck.setVisible(true);
						}
						editButton.setText("Hide custom editor..."); //$NON-NLS-1$
	
						// When shown, the inner composite takes its full natural size and the
						// shell is sized to fit it.
						innerComposite.setSize(innerComposite.computeSize(-1, -1));
						int defaultWidth = getShell().computeSize(-1, -1).x;
						int defaultHeight = getShell().computeSize(-1, -1).y;
						// A shell taller than the monitor is cut to 80% of the monitor height,
						// e.g. 1080 gives 864, and the scroll bars reach the remaining rows.
						if (defaultHeight > monitorHeight) {
							getShell().setSize(defaultWidth, (int)(monitorHeight * 0.8));
						} else {
							getShell().setSize(defaultWidth, defaultHeight);
						}
					}
				}
			});
	
			List<BioSequence> codons = null;
			// One editor row is made per unambiguous codon that NNN expands to, in the order the
			// expansion returns them.
			codons = new DNASequence("NNN").expandToUnambiguous(); //$NON-NLS-1$
			// The choices are the amino acids X expands to, plus $, which the sanity check treats
			// as stop. The copy into an ArrayList is needed because the list from Arrays.asList
			// cannot grow.
			List<AminoAcid> aminoAcids = new ArrayList<AminoAcid>(Arrays.asList(AminoAcid.X.expandToUnambiguous()));
			aminoAcids.add(AminoAcid.$);
	
			List<String> comboLines = new ArrayList<String>();
			for (AminoAcid aminoAcid : aminoAcids) {
				// Each item reads "symbol (full name)". setAminoAcidCombosSelection builds the
				// same string to find an item, and getAminoAcidFromCombo reads back only the first
				// character, so all three places must keep this format.
				comboLines.add(aminoAcid.toString() + " (" + aminoAcid.getFullName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			String comboLinesArray[] = new String[comboLines.size()];
			comboLines.toArray(comboLinesArray);
	
			codonLabels = new ArrayList<Label>(codons.size());
			aminoAcidCombos = new ArrayList<Combo>(codons.size());
			startCodonChecks = new ArrayList<Button>(codons.size());
			stopCodonChecks = new ArrayList<Button>(codons.size());
			for (BioSequence codon : codons) {
				Label codonLabel = new Label(innerComposite, SWT.NONE);
				codonLabel.setText(codon.toString());
				GridData codonLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				codonLabel.setLayoutData(codonLabelData);
				codonLabel.setVisible(false);
				codonLabels.add(codonLabel);
	
				// A DROP_DOWN combo can be typed into, so its text may be blank or not one of the
				// items; that is why the text is checked for blanks and parsed by first character.
				final Combo aminoAcidCombo = new Combo(innerComposite, SWT.DROP_DOWN);
				GridData aminoAcidComboData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				aminoAcidCombo.setItems(comboLinesArray);
				aminoAcidCombo.setLayoutData(aminoAcidComboData);
				aminoAcidCombo.setVisible(false);			
				aminoAcidCombos.add(aminoAcidCombo);
	
				final Button startCodonCheck = new Button(innerComposite, SWT.CHECK);
				startCodonCheck.setText("Start codon"); //$NON-NLS-1$
				GridData startCodonCheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				startCodonCheck.setLayoutData(startCodonCheckData);
				startCodonCheck.setVisible(false);
				startCodonChecks.add(startCodonCheck);
	
				final Button stopCodonCheck = new Button(innerComposite, SWT.CHECK);
				stopCodonCheck.setText("Stop codon"); //$NON-NLS-1$
				GridData stopCodonCheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				stopCodonCheck.setLayoutData(stopCodonCheckData);
				stopCodonCheck.setVisible(false);
				stopCodonChecks.add(stopCodonCheck);
	
				// The final locals tie each listener to its own row; ticking start clears stop in
				// that row and vice versa, so a codon is never both.
				startCodonCheck.addSelectionListener(new SelectionAdapter() {
	
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (startCodonCheck.getSelection() && stopCodonCheck.getSelection()) {
							stopCodonCheck.setSelection(false);
						}
					}
				});
	
				stopCodonCheck.addSelectionListener(new SelectionAdapter() {
	
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (stopCodonCheck.getSelection() && startCodonCheck.getSelection()) {
							startCodonCheck.setSelection(false);
						}
					}
				});
			}
			// Preselection runs only after every row exists, because it walks all four lists by
			// index.
			setAminoAcidCombosSelection(oldCode);
	
			// pack lays out the widgets so the edit button has real bounds; the composite is then
			// cut off just below it while the rows are hidden.
			innerComposite.pack();
			innerComposite.setSize(innerComposite.computeSize(-1, editButton.getBounds().height + editButton.getBounds().y));
			outerScrolledComposite.setContent(innerComposite);
		}
		
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void okPressed() {
		// The built code is kept only when the user accepts it; returning to the editor clears it.
		if (hasBlankAminoAcidCombo()) {
			MessageDialog.openError(getShell(), "Error", "Every codon needs an amino acid."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		newCode = buildGeneticCode();
		
		// checkCodeSanity returns null when nothing disagrees, and then the dialog closes at once.
		String warningMessage = checkCodeSanity(newCode);
		if (warningMessage != null) {
			// The last argument makes "Return to editor" (index 1) the default button.
			MessageDialog warningDialog = new 
				MessageDialog(getShell(), 
						"Non-standard start/stop codons", null,  //$NON-NLS-1$
						warningMessage, MessageDialog.WARNING, new String[] {
								"Use new code",  //$NON-NLS-1$
								"Return to editor" }, 1); //$NON-NLS-1$
			int warningReturn = warningDialog.open();
			// Index 0 is "Use new code": the dialog closes with newCode set. Any other result
			// clears newCode and keeps the editor open.
			if (warningReturn == 0) {
				// openCode reads only newCode, not the dialog's return code, so close is enough
				// here.
				this.close();
			} else {
				newCode = null;
			}
		} else {
			this.close();
		}
	}

	/**
	 * Returns the code accepted on the last OK; it is null if no code was accepted, since cancel
	 * does not set it.
	 */
	public GeneticCode openCode() {
		// open blocks until the dialog closes, so newCode then holds whatever okPressed left
		// there, or null.
		super.open();
		return (newCode);
	}

	/**
	 * Returns true as soon as any combo's trimmed text is empty, so text made only of spaces also
	 * counts as blank.
	 */
	private boolean hasBlankAminoAcidCombo() {
		for (Combo aminoAcidCombo : aminoAcidCombos) {
			if (aminoAcidCombo.getText().trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private AminoAcid getAminoAcidFromCombo(Combo aminoAcidCombo) {
		// Only the first non-space character is used; an item such as "M (" plus the name yields
		// 'M', and typed text is read the same way. The text must not be blank.
		char aminoAcidChar = aminoAcidCombo.getText().trim().charAt(0);
		return AminoAcid.valueOf(aminoAcidChar);
	}

	/**
	 * Two passes find disagreements. The rows find methionine codons not ticked as start and $
	 * codons not ticked as stop. The code's start/stop sets find members that translate to
	 * something other than M or $. A message is built only if one of the four lists is non-empty.
	 */
	private String checkCodeSanity(GeneticCode code) {
		Set<BioSequence> startCodons = code.getStartCodons();
		Set<BioSequence> stopCodons = code.getStopCodons();
		List<BioSequence> insaneStartCodons = new ArrayList<BioSequence>();
		List<BioSequence> insaneStopCodons = new ArrayList<BioSequence>();
		List<BioSequence> nonStartMeths = new ArrayList<BioSequence>();
		List<BioSequence> nonStopStops = new ArrayList<BioSequence>();

		for (int i = 0; i < aminoAcidCombos.size(); i++) {
			// Each codon is rebuilt from its label text; the index matches its combo and
			// checkboxes.
			DNASequence codon = new DNASequence(codonLabels.get(i).getText());
			AminoAcid translatedAmino = getAminoAcidFromCombo(aminoAcidCombos.get(i));
			// Because of the else-if, a codon mapped to M is never also tested against the stop
			// checkbox.
			if (translatedAmino == AminoAcid.M && !startCodonChecks.get(i).getSelection()) {
				nonStartMeths.add(codon);
			} else if (translatedAmino == AminoAcid.$ && !stopCodonChecks.get(i).getSelection()) {
				nonStopStops.add(codon);
			}
		}

		for (BioSequence startCodon : startCodons) {
			// Only DNASequence members of the start and stop sets are translated and checked.
			if (startCodon instanceof DNASequence && code.translateCodon(startCodon) != AminoAcid.M) {
				insaneStartCodons.add(startCodon);
			}
		}
		for (BioSequence stopCodon : stopCodons) {
			if (stopCodon instanceof DNASequence && code.translateCodon(stopCodon) != AminoAcid.$) {
				insaneStopCodons.add(stopCodon);
			}
		}

		if (insaneStartCodons.size() > 0 || insaneStopCodons.size() > 0 || nonStartMeths.size() > 0 || nonStopStops.size() > 0) {
			StringBuilder warningMessageSB = new StringBuilder();

			if (nonStartMeths.size() > 0) {
				warningMessageSB.append("The following methionine-coding "); //$NON-NLS-1$
				if (nonStartMeths.size() == 1) {
					warningMessageSB.append(" codon is not a start codon:\n"); //$NON-NLS-1$
				} else {
					warningMessageSB.append(" codons are not start codons:\n"); //$NON-NLS-1$
				}
				for (BioSequence nonStartMeth : nonStartMeths) {
					warningMessageSB.append(nonStartMeth.toString() + ", "); //$NON-NLS-1$
				}
				// Removes the trailing ", " left by the loop, e.g. "ATG, TTG, " becomes "ATG,
				// TTG".
				warningMessageSB.delete(warningMessageSB.length() - 2, warningMessageSB.length());
				warningMessageSB.append("\n\n"); //$NON-NLS-1$
			}
			if (nonStopStops.size() > 0) {
				warningMessageSB.append("The following stop-coding "); //$NON-NLS-1$
				if (nonStopStops.size() == 1) {
					warningMessageSB.append(" codon is not a stop codon:\n"); //$NON-NLS-1$
				} else {
					warningMessageSB.append(" codons are not stop codons:\n"); //$NON-NLS-1$
				}
				for (BioSequence nonStopStop : nonStopStops) {
					warningMessageSB.append(nonStopStop.toString() + ", "); //$NON-NLS-1$
				}
				warningMessageSB.delete(warningMessageSB.length() - 2, warningMessageSB.length());
				warningMessageSB.append("\n\n"); //$NON-NLS-1$
			} 
			if (insaneStartCodons.size() > 0) {
				warningMessageSB.append("The following start codon"); //$NON-NLS-1$
				if (insaneStartCodons.size() == 1) {
					warningMessageSB.append(" does not translate to Methionine:\n"); //$NON-NLS-1$
				} else {
					warningMessageSB.append("s do not translate to Methionine:\n"); //$NON-NLS-1$
				}
				for (BioSequence insaneCodon : insaneStartCodons) {
					warningMessageSB.append(insaneCodon.toString() + " translates to " + code.translateCodon(insaneCodon).getFullName() + "; "); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Removes the trailing "; " after the last codon and its translation.
				warningMessageSB.delete(warningMessageSB.length() - 2, warningMessageSB.length());
				warningMessageSB.append("\n\n"); //$NON-NLS-1$
			}
			if (insaneStopCodons.size() > 0) {
				warningMessageSB.append("The following stop codon"); //$NON-NLS-1$
				if (insaneStopCodons.size() == 1) {
					warningMessageSB.append(" does not translate to Stop:\n"); //$NON-NLS-1$
				} else {
					warningMessageSB.append("s do not translate to Stop:\n"); //$NON-NLS-1$
				}
				for (BioSequence insaneCodon : insaneStopCodons) {
					warningMessageSB.append(insaneCodon.toString() + " translates to " + code.translateCodon(insaneCodon).getFullName() + "; "); //$NON-NLS-1$ //$NON-NLS-2$
				}
				warningMessageSB.delete(warningMessageSB.length() - 2, warningMessageSB.length());
				warningMessageSB.append("\n\n"); //$NON-NLS-1$
			}
			warningMessageSB.append("Do you want to keep this code or return to the code editor?"); //$NON-NLS-1$

			return (warningMessageSB.toString());
		}
		return null;
	}

	/**
	 * For each row, translates the label's codon through code and selects the combo item built in
	 * the same format. If no item matches, indexOf gives -1, which select ignores, so the combo
	 * keeps its previous selection. A codon in both the start and stop sets gets only the start
	 * box ticked.
	 */
	private void setAminoAcidCombosSelection(GeneticCode code) {
			for (int i = 0; i < codonLabels.size(); i++) {
				DNASequence codon = new DNASequence(codonLabels.get(i).getText());
				AminoAcid translatedAminoAcid = code.translateCodon(codon);
				String matchLine = translatedAminoAcid.toString() + " (" + translatedAminoAcid.getFullName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				int index = aminoAcidCombos.get(i).indexOf(matchLine);
				aminoAcidCombos.get(i).select(index);
				if (code.getStartCodons().contains(codon)) {
					startCodonChecks.get(i).setSelection(true);
					stopCodonChecks.get(i).setSelection(false);
				} else if (code.getStopCodons().contains(codon)) {
					startCodonChecks.get(i).setSelection(false);
					stopCodonChecks.get(i).setSelection(true);
				} else {
					startCodonChecks.get(i).setSelection(false);
					stopCodonChecks.get(i).setSelection(false);
				}
			}
	}

	/**
	 * Builds a fresh code from the rows: each codon maps to the first character of its combo. A
	 * ticked start box is added before a stop box is considered, and the description comes from
	 * the text field. Callers must first make sure that hasBlankAminoAcidCombo is false.
	 */
	private GeneticCode buildGeneticCode() {
		GeneticCode newCode = new GeneticCode();
		for (int i = 0; i < aminoAcidCombos.size(); i++) {
			DNASequence codon = new DNASequence(codonLabels.get(i).getText());
			newCode.addCodon(codon, getAminoAcidFromCombo(aminoAcidCombos.get(i)));
			if (startCodonChecks.get(i).getSelection()) {
				newCode.addStartCodon(codon);
			} else if (stopCodonChecks.get(i).getSelection()) {
				newCode.addStopCodon(codon);
			}
		}
		newCode.setDescription(loadedCodeText.getText());
		return newCode;
	}

}
