/*
 * Lets the user build a list of search terms, each paired with a color, pick one column of the
 * annotation viewer and choose how terms are matched, then color the features whose value in that
 * column matches. Terms are added, edited and deleted through the nested TermDialog, or loaded
 * from a semicolon-separated file that replaces the whole list. The list object is also the table
 * viewer's input, so edits show after a refresh, while a newly created list must be set as input
 * again. When OK is pressed, run compares every feature of the viewer's current model with every
 * term. For each term with at least one match, it hands the viewer a StaticColorFilter holding
 * those features.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.selection.StaticColorFilter;
import com.calvetro.annotations.view.IAnnotationViewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog to select features by key terms and color them
 */
public class CsvSelectTermDialog extends Dialog {

	/**
	 * Used as the shell title and as the title of the warning shown when selecting terms fails.
	 */
	private final String TITLE = "Select by key terms";

	/**
	 * Supplies the column names and the features to search, and receives the resulting color
	 * filters.
	 */
	private IAnnotationViewer annotationViewer;
	private TableViewer tableTermViewer;
	private Button buttonAdd;
	private Button buttonEdit;
	private Button buttonDelete;
	private Combo comboColumns;

	/**
	 * Kept in insertion order; this exact object is the table viewer's input, so any code that
	 * assigns a new list must call setInput again.
	 */
	private List<Term> listTerm;
	private List<List<Integer>> listMatches;
	private List<Integer> listCheckedRows;
	private Button buttonExact;
	private Button buttonCase;
	private Button buttonRegexp;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 * @param csvEditor
	 */
	public CsvSelectTermDialog(Shell parentShell, IAnnotationViewer csvEditor) {
		// The term list is created here, before createDialogArea runs, because
		// createTableComposite sets it as the table input.
		super(parentShell);
		annotationViewer = csvEditor;
		listTerm = new ArrayList<Term>();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The inherited dialog area is a grid-layout composite; the form-layout composite below is
		// placed in it and holds every control.
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		getShell().setText(TITLE);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite composite = new Composite(compositeParent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		// Add terms
		Label labelSearch = new Label(composite, SWT.NONE);
		labelSearch.setText("Key terms:");
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 20);
		layoutData.left = new FormAttachment(0, 0);
		labelSearch.setLayoutData(layoutData);

		// The table is laid out before the buttons because Add, Edit and Delete attach to its top
		// and right edges.
		Composite compositeTable = createTableComposite(composite, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelSearch, 20);
		layoutData.left = new FormAttachment(0, 0);
		compositeTable.setLayoutData(layoutData);

		buttonAdd = new Button(composite, SWT.PUSH);
		buttonAdd.setText("Add");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(compositeTable, 0, SWT.TOP);
		layoutData.left = new FormAttachment(compositeTable, 10);
		buttonAdd.setLayoutData(layoutData);

		buttonEdit = new Button(composite, SWT.PUSH);
		buttonEdit.setText("Edit");
		layoutData = new FormData();
		// Edit and Delete each attach 4 px below the previous button, so they stack beside the
		// table.
		layoutData.top = new FormAttachment(buttonAdd, 4);
		layoutData.left = new FormAttachment(compositeTable, 10);
		buttonEdit.setLayoutData(layoutData);

		buttonDelete = new Button(composite, SWT.PUSH);
		buttonDelete.setText("Delete");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonEdit, 4);
		layoutData.left = new FormAttachment(compositeTable, 10);
		buttonDelete.setLayoutData(layoutData);

		Label labelColumn = new Label(composite, SWT.NONE);
		labelColumn.setText("In column:");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(compositeTable, 20);
		layoutData.left = new FormAttachment(0, 0);
		labelColumn.setLayoutData(layoutData);

		comboColumns = new Combo(composite, SWT.READ_ONLY);
		// Read-only and with nothing preselected, so its text stays empty until the user picks a
		// column name.
		comboColumns.setItems(annotationViewer.getColumnNames());
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelColumn, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(labelColumn, 4);
		comboColumns.setLayoutData(layoutData);

		Group groupOptions = new Group(composite, SWT.NONE);
		groupOptions.setText("Search options");
		GridLayout layoutOptions = new GridLayout(2, false);
		layoutOptions.marginHeight = 6;
		layoutOptions.marginWidth = 6;
		groupOptions.setLayout(layoutOptions);

		buttonExact = new Button(groupOptions, SWT.CHECK);
		buttonExact.setText("Exact match");
		buttonExact.setLayoutData(new GridData(SWT.BEGINNING,
				SWT.CENTER, false, false));
		buttonExact.setSelection(false);

		buttonCase = new Button(groupOptions, SWT.CHECK);
		buttonCase.setText("Ignore case");
		buttonCase.setLayoutData(new GridData(SWT.BEGINNING,
				SWT.CENTER, false, false));
		buttonCase.setSelection(false);

		buttonRegexp = new Button(groupOptions, SWT.CHECK);
		buttonRegexp.setText("Regular expression");
		buttonRegexp.setLayoutData(new GridData(SWT.BEGINNING,
				SWT.CENTER, false, false));
		buttonRegexp.setSelection(false);
		// selectByTerms tests the regular-expression flag first and then ignores exact and case,
		// so those boxes are cleared and disabled to show the options that actually apply;
		// unticking regex re-enables them but leaves them unticked.
		buttonRegexp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (buttonRegexp.getSelection()) {
					buttonExact.setSelection(false);
					buttonCase.setSelection(false);
					buttonExact.setEnabled(false);
					buttonCase.setEnabled(false);
				} else {
					buttonExact.setEnabled(true);
					buttonCase.setEnabled(true);
				}
			}
		});

		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelColumn, 20);
		layoutData.left = new FormAttachment(0, 0);
		layoutData.right = new FormAttachment(100, 0);
		groupOptions.setLayoutData(layoutData);

		// Import terms
		final Link buttonImport = new Link(composite, SWT.NONE);
		buttonImport
				.setText("<a href=\"#\">Click here to import a list of terms from file</a>");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(groupOptions, 30);
		layoutData.left = new FormAttachment(groupOptions, 0, SWT.LEFT);
		buttonImport.setLayoutData(layoutData);
		// Importing discards the current terms rather than merging. readTermFile assigns a new
		// list, so the viewer must get the new object through setInput before refreshing.
		buttonImport.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				FileDialog dialog = new FileDialog(getShell(), SWT.SINGLE);
				dialog.setText("Select terms file");

				String selectedFile = dialog.open();

				if (selectedFile != null) {
					try {
						readTermFile(selectedFile);
						tableTermViewer.setInput(listTerm);
						tableTermViewer.refresh();

					} catch (IOException ex) {
						MessageBox box = new MessageBox(getShell(),
								SWT.ICON_WARNING);
						box.setText("Warning");
						box.setMessage("Cannot parse file");
						box.open();
					}
				}
			}
		});

		final Label labelImport2 = new Label(composite, SWT.NONE);
		labelImport2
				.setText("A CSV file with one term and color code in each line following this format:\n"
						+ "term_1;#FF0000\n" + "term_2;#00FF00\n"
						+ "...\n\n" + "Use #FFFFFF for not using background colors");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonImport, 10);
		layoutData.left = new FormAttachment(buttonImport, 0, SWT.LEFT);
		labelImport2.setLayoutData(layoutData);

		addListeners();

		return composite;
	}

	private void readTermFile(String filePath) throws IOException {

		File inputFile = new File(filePath);
		MessageBox box = new MessageBox(getShell(), SWT.ICON_WARNING);
		box.setText("Warning");

		// The list is replaced before the existence check, so a missing file still leaves an empty
		// list, and the caller then shows an empty table.
		listTerm = new ArrayList<Term>();

		if (inputFile == null || !inputFile.exists()) {
			box.setMessage("Cannot open file");
			box.open();
			return;
		}

		String line;
		String[] parts;
		String r;
		String g;
		String b;
		int r_int;
		int g_int;
		int b_int;
		// The reader is closed in the finally block whether the loop ends normally or a read
		// fails.
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));

		try {
			while ((line = reader.readLine()) != null) {
				if (line != "") {
					// Remove quotes
					line = line.replace("\"", "");

					// Lines without exactly one separator are skipped. Because split drops
					// trailing empty strings, "term;" gives one part and is skipped too.
					parts = line.split(";");

					if (parts.length == 2) {
						// After the '#' is removed, the color must begin with six hex digits, or the
						// line is skipped. Any characters after the sixth are ignored.
						parts[1] = parts[1].replace("#", "");
						if (!parts[1].matches("(?s)[0-9A-Fa-f]{6}.*")) {
							continue;
						}
						// Example: "#1A2B3C" becomes "1A2B3C", giving r "1A" = 26, g "2B" = 43 and
						// b "3C" = 60. The regex check above ensures parseInt always gets two hex
						// digits.
						r = parts[1].substring(0, 2);
						g = parts[1].substring(2, 4);
						b = parts[1].substring(4, 6);

						r_int = Integer.parseInt(r, 16);
						g_int = Integer.parseInt(g, 16);
						b_int = Integer.parseInt(b, 16);

						System.out.println("term: "+parts[0]);
						System.out.println("r: "+ r+ "--"+r_int);
						System.out.println("g: "+ g+ "--"+g_int);
						System.out.println("b: "+ b+ "--"+b_int);

						// The term text is stored exactly as read, including any surrounding
						// spaces, and those spaces later take part in matching.
						listTerm.add(new Term(parts[0], new RGB(r_int,
								g_int, b_int)));
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Create the table
	 * 
	 * @param parent
	 * @param style
	 * @return the composite of the table
	 */
	public Composite createTableComposite(Composite parent, int style) {

		Composite composite = new Composite(parent, style);
		composite.setLayout(new GridLayout(1, false));
		GridData layoutData = new GridData(GridData.FILL_BOTH);

		// Although several rows can be selected, Edit and Delete each act on a single row.
		Table table = new Table(composite, SWT.MULTI | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION
				| SWT.VIRTUAL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		layoutData.heightHint = 240;
		table.setLayoutData(layoutData);

		// Column 0 shows the term text and column 1 a color swatch, as TermTableLabelProvider
		// decides by column index.
		tableTermViewer = new TableViewer(table);
		TableViewerColumn columnTerm = new TableViewerColumn(tableTermViewer,
				SWT.NONE);
		columnTerm.getColumn().setText("Term");
		columnTerm.getColumn().setWidth(300);

		TableViewerColumn columnColor = new TableViewerColumn(tableTermViewer,
				SWT.NONE);
		columnColor.getColumn().setText("Color");
		columnColor.getColumn().setWidth(50);
		tableTermViewer.setContentProvider(new TermTableContentProvider());
		tableTermViewer.setLabelProvider(new TermTableLabelProvider());

		tableTermViewer.setInput(listTerm);

		return composite;
	}

	/**
	 * Add all listeners
	 */
	private void addListeners() {

		// Add button
		buttonAdd.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				addTerm();
			}
		});

		// Edit button
		buttonEdit.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				editTerm();
			}
		});

		// Delete button
		buttonDelete.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				deleteTerm();
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {

		try {
			// The search and filter creation run before super.okPressed closes the dialog. If run
			// throws, the exception escapes before any filter is added, and the dialog still
			// closes.
			run();
		} catch (InvocationTargetException e) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Failed selecting terms: " + e.getMessage());
		} catch (InterruptedException e) {
			// ignores the search if aborted
		}
		super.okPressed();
	}

	/**
	 * Return terms
	 * 
	 * @return the list of terms
	 */
	public Term[] getTerms() {
		// Returns an array snapshot, so later changes to the list do not alter an array already
		// handed out.
		return listTerm.toArray(new Term[listTerm.size()]);
	}

	/**
	 * Select entries and add a color filter for each matched term
	 * 
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 * 
	 */
	private void run() throws InvocationTargetException, InterruptedException {

		// Terms and the column name are captured before the search, because the runnable reads
		// them through final locals.
		final Term[] arrayTerms = getTerms();
		long t0 = System.currentTimeMillis();

		final String columnName = comboColumns.getText();

		// Keyed by term text, so two terms with the same text share one set of matches, and each
		// of them still gets its own filter in its own color.
		final HashMap<String, HashSet<IAnnotatedFeature>> results = new LinkedHashMap<String, HashSet<IAnnotatedFeature>>();

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		// With fork false the runnable runs on the UI thread, which is what lets it read the check
		// buttons. SWT widgets may only be accessed from that thread.
		dialog.run(false, true, new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {

				// Get target elements
				final List<IAnnotatedFeature> targets = annotationViewer
						.getCurrentModel().getFeatureCollection();
				// The progress task counts rows, one unit per feature of the current model.
				int tableLength = targets.size();
				int i;
				monitor.beginTask("Key Terms search", tableLength);

				// run on all rows
				for (i = 0; i < tableLength; i++) {

					// for each term
					for (Term term : arrayTerms) {

						// Select by terms and search mode
						if (selectByTerms(targets.get(i), columnName,
								term.getTerm(), buttonExact.getSelection(),
								buttonCase.getSelection(),
								buttonRegexp.getSelection())) {
							// Sets are created only on a first match, so a term that matched
							// nothing has no key and gets no filter below.
							if (!results.containsKey(term.getTerm())) {
								results.put(term.getTerm(),
										new HashSet<IAnnotatedFeature>());
							}
							results.get(term.getTerm()).add(targets.get(i));
						}
					}
				}
			}
		});

		// Filters are added in term-list order, one per term with at least one match, each built
		// from the chosen column, the term text and a newly allocated Color.
		for (Term term : arrayTerms) {
			if(results.containsKey(term.getTerm())){
				StaticColorFilter newStaticColorFilter = new StaticColorFilter(columnName,
						term.getTerm(),term.getColor());
				newStaticColorFilter.addFeatures(results.get(term.getTerm()));
				annotationViewer.addColorFilter(newStaticColorFilter);
			}
		}
	}

	/**
	 * Select by terms
	 * 
	 * @param iAnnotatedFeature
	 * @param columnName
	 * @param currentTerm
	 * @param exact
	 * @param ignoreCase
	 * @param regexp
	 * @return true if this entry is selected
	 */
	protected boolean selectByTerms(IAnnotatedFeature iAnnotatedFeature,
			String columnName, String currentTerm, boolean exact,
			boolean ignoreCase, boolean regexp) {

		// Get entry column value
		Object valueColumn = iAnnotatedFeature.getAttribute(columnName);
		// A feature without this attribute is compared as the empty string. An empty term then
		// matches it in contains mode, since indexOf("") is 0.
		String rowValue = "";
		if (valueColumn != null) {
			rowValue = valueColumn.toString();
		}

		if (regexp) {
			// matches() requires the whole value to match, so pattern "abc" matches "abc" but not
			// "xabcx". The pattern is compiled anew for every row and term pair.
			if (Pattern.compile(currentTerm).matcher(rowValue).matches()) {
				return true;
			}
		} else {
			// Exact mode compares the whole value. Otherwise the term only has to occur inside it;
			// for example "ana" is found in "banana".
			if (exact) {
				if (ignoreCase) {
					if (rowValue.equalsIgnoreCase(currentTerm)) {
						return true;
					}
				} else {
					if (rowValue.equals(currentTerm)) {
						return true;
					}
				}
			} else {
				if (ignoreCase) {
					// Both sides are lowercased with the default locale before the substring
					// search.
					if (rowValue.toLowerCase().indexOf(
							currentTerm.toLowerCase()) != -1) {
						return true;
					}
				} else {
					if (rowValue.indexOf(currentTerm) != -1) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Add one keyword
	 */
	private void addTerm() {

		TermDialog dialog = new TermDialog(getShell());
		// A cancelled dialog leaves the list unchanged. Otherwise the new term is appended to the
		// same list the viewer shows, so a refresh is enough to display it.
		if (dialog.open() == Dialog.CANCEL) {
			return;
		}

		if (dialog.getTerm() == null || dialog.getRgb() == null) {
			return;
		}

		Term term = new Term(dialog.getTerm(), dialog.getRgb());
		listTerm.add(term);
		tableTermViewer.refresh();

		dialog.close();
	}

	/**
	 * Edit one keyword
	 */
	private void editTerm() {

		// Only the first selected term is edited. It is changed in place, so the table and
		// getTerms see the change without a new input.
		IStructuredSelection selection = (IStructuredSelection) tableTermViewer
				.getSelection();
		if (selection == null || selection.size() == 0) {
			return;
		}
		Term selectedTerm = (Term) selection.getFirstElement();

		TermDialog dialog = new TermDialog(getShell(), selectedTerm);
		if (dialog.open() == Dialog.CANCEL) {
			return;
		}

		if (dialog.getTerm() == null || dialog.getRgb() == null) {
			return;
		}

		selectedTerm.setTerm(dialog.getTerm());
		selectedTerm.setRgb(dialog.getRgb());

		tableTermViewer.refresh();

		dialog.close();
	}

	/**
	 * delete selected items
	 */
	private void deleteTerm() {

		int selectedIndex = tableTermViewer.getTable().getSelectionIndex();
		if (selectedIndex == -1) {
			return;
		}

		((ArrayList<Term>) tableTermViewer.getInput()).remove(selectedIndex);
		tableTermViewer.refresh();

		// The selection moves to the row above the deleted one; deleting row 0 leaves nothing
		// selected.
		if (selectedIndex > 0) {
			tableTermViewer.getTable().setSelection(selectedIndex - 1);
		}
	}

	// *****************************************

	/**
	 * A dialog ask for one term and a color
	 * 
	 */
	class TermDialog extends Dialog {

		/**
		 * Holds one term and color. The caller reads them through getTerm and getRgb after open
		 * returns.
		 */
		private Text textTerm = null;
		private Label labelColorSelection;
		private String termValue = null;
		/**
		 * New terms start with the first palette color.
		 */
		private RGB rgb = CustomColorDialog.rgbArray[0];

		protected TermDialog(Shell parentShell) {
			super(parentShell);
		}

		/**
		 * Preloads the values of an existing term so that editing starts from them.
		 */
		protected TermDialog(Shell parentShell, Term term) {
			super(parentShell);
			this.termValue = term.getTerm();
			this.rgb = term.getRgb();
		}

		@Override
		protected Control createDialogArea(Composite parent) {

			Composite compositeParent = (Composite) super
					.createDialogArea(parent);
			getShell().setText("Add key terms");
			compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));

			Composite composite = new Composite(compositeParent, SWT.NONE);
			FormLayout layout = new FormLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			composite.setLayout(layout);

			Label labelTerm = new Label(composite, SWT.NONE);
			labelTerm.setText("Search term:");
			FormData layoutData = new FormData();
			layoutData.top = new FormAttachment(0, 10);
			layoutData.left = new FormAttachment(0, 0);
			labelTerm.setLayoutData(layoutData);

			textTerm = new Text(composite, SWT.BORDER | SWT.SINGLE);
			layoutData = new FormData();
			layoutData.top = new FormAttachment(labelTerm, 0, SWT.CENTER);
			layoutData.left = new FormAttachment(labelTerm, 10);
			layoutData.width = 100;
			textTerm.setLayoutData(layoutData);
			if (termValue != null) {
				textTerm.setText(termValue);
			}

			Label labelColor = new Label(composite, SWT.NONE);
			labelColor.setText("Color");
			layoutData = new FormData();
			layoutData.top = new FormAttachment(labelTerm, 10);
			layoutData.left = new FormAttachment(0, 0);
			labelColor.setLayoutData(layoutData);

			labelColorSelection = new Label(composite, SWT.BORDER);
			layoutData = new FormData();
			layoutData.width = 20;
			layoutData.top = new FormAttachment(labelColor, 0, SWT.CENTER);
			layoutData.left = new FormAttachment(labelTerm, 10);
			labelColorSelection.setLayoutData(layoutData);
			// The swatch shows the first palette image unless the current color is found in the
			// palette. If it is not found, for example an imported color, the first image stays
			// while rgb keeps the imported value.
			labelColorSelection.setImage(CustomColorDialog.imageArray[0]);
			if (rgb != null) {
				int rgbIndex = CustomColorDialog.getRgbReference(rgb);
				if (rgbIndex >= 0) {
					labelColorSelection
							.setImage(CustomColorDialog.imageArray[rgbIndex]);
				}
			}

			addListeners();

			return composite;

		}

		
		/**
		 * Add listeners to the dialog
		 */
		public void addListeners() {
			// Select new color
			labelColorSelection.addMouseListener(new MouseListener() {

				// Opening the palette on mouse-up and then using the same index for both the image
				// and the color keeps the swatch and rgb in step; cancelling keeps both as they
				// were.
				public void mouseUp(MouseEvent e) {

					CustomColorDialog dialog = new CustomColorDialog(getShell());
					int res = dialog.open();

					if (res == Dialog.CANCEL) {
						return;
					}

					labelColorSelection
							.setImage(CustomColorDialog.imageArray[dialog
									.getSelectedRGB()]);
					rgb = CustomColorDialog.rgbArray[dialog.getSelectedRGB()];

				}

				public void mouseDown(MouseEvent e) {

				}

				public void mouseDoubleClick(MouseEvent e) {

				}
			});
		}

		/**
		 * @return termvalue
		 */
		public String getTerm() {
			return termValue;
		}

		/**
		 * @param term
		 */
		public void setTerm(String term) {
			this.termValue = term;
		}

		/**
		 * @return RGB value
		 */
		public RGB getRgb() {
			return rgb;
		}

		/**
		 * @param rgb
		 */
		public void setRgb(RGB rgb) {
			this.rgb = rgb;
		}

		@Override
		protected void okPressed() {
			// The text is copied before close, since the text widget is disposed after closing. An
			// empty field gives "" rather than null, so it passes the caller's null check.
			termValue = textTerm.getText();
			close();
		}
	}

	/**
	 * One Term with a color to use for search
	 */
	public class Term {

		/**
		 * Instances are the table rows. The search reads their text, and the filter uses their
		 * color.
		 */
		private String term;
		private RGB rgb;

		/**
		 * Constructor
		 */
		public Term() {
			super();
		}

		public Color getColor(){
			// Allocates a new Color on the workbench display on each call.
			return new Color(PlatformUI.getWorkbench().getDisplay(),rgb);
		}
		
		/**
		 * Constructor
		 * 
		 * @param term
		 * @param rgb
		 */
		public Term(String term, RGB rgb) {
			super();
			this.term = term;
			this.rgb = rgb;
		}

		/**
		 * @return the term
		 */
		public String getTerm() {
			return term;
		}

		/**
		 * @param term
		 *            the term to set
		 */
		public void setTerm(String term) {
			this.term = term;
		}

		/**
		 * @return the rgb
		 */
		public RGB getRgb() {
			return rgb;
		}

		/**
		 * @param rgb
		 *            the rgb to set
		 */
		public void setRgb(RGB rgb) {
			this.rgb = rgb;
		}

	}

	/**
	 * A content provider that fills the terms table
	 * 
	 */
	class TermTableContentProvider implements IStructuredContentProvider {

		/**
		 * Gets the elements
		 */
		public Object[] getElements(Object inputElement) {
			// The input must be an ArrayList of terms; the rows come from it in list order.
			ArrayList<Term> tableRow = (ArrayList<Term>) inputElement;
			return tableRow.toArray(new Object[tableRow.size()]);
		}

		/**
		 * {@inheritDoc}
		 */
		public void dispose() {

		}

		/**
		 * {@inheritDoc}
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Fill the table with entries and their color
	 * 
	 */
	class TermTableLabelProvider implements ITableLabelProvider,
			ITableColorProvider {

		/**
		 * {@inheritDoc}
		 */
		public Image getColumnImage(Object element, int columnIndex) {

			// Column 1 gets a new 20 by 20 image filled with the term's color. Other columns get
			// no image.
			if (columnIndex == 1) {
				Term term = (Term) element;

				Image image = new Image(getShell().getDisplay(), 20, 20);
				GC gc = new GC(image);
				gc.setForeground(new Color(getShell().getDisplay(), term
						.getRgb()));
				gc.setBackground(new Color(getShell().getDisplay(), term
						.getRgb()));
				gc.fillRectangle(0, 0, 20, 20);
				gc.dispose();
				return image;
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		public String getColumnText(Object element, int columnIndex) {

			// Only column 0 gets text.
			if (columnIndex == 0) {
				Term term = (Term) element;
				return term.getTerm();
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		public void addListener(ILabelProviderListener listener) {
		}

		/**
		 * {@inheritDoc}
		 */
		public void dispose() {
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		public void removeListener(ILabelProviderListener listener) {
		}

		/**
		 * {@inheritDoc}
		 */
		public Color getBackground(Object element, int columnIndex) {
			// Returning null leaves the table's default background and foreground colors.
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		public Color getForeground(Object element, int columnIndex) {

			return null;
		}

	}

}
