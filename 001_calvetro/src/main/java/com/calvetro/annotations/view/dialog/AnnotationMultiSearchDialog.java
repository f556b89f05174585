/*
 * Builds a dialog where the user stacks search criteria over an annotation viewer's columns, then
 * checks every matching row and can color the matching cells. Each criterion row is a
 * SearchCoditionComposite whose widget listeners write directly into its own SearchCodition, which
 * the row adds to the shared conditions list when built and removes when deleted. On OK,
 * getMatchingIndices wraps every condition that has an operator in a CompositeEvalCondition set to
 * OR or AND and runs it over the model's feature collection under a progress dialog. Each
 * SearchCodition tests a cell through compareTo and, when it has a color, records its matches so
 * run can turn them into a StaticColorFilter afterwards.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.model.AnnotationModel;
import com.calvetro.annotations.selection.CompositeEvalCondition;
import com.calvetro.annotations.selection.IEvalCondition;
import com.calvetro.annotations.selection.StaticColorFilter;
import com.calvetro.annotations.view.IAnnotationViewer;
import com.calvetro.commons.SharedImages;
import com.calvetro.csvUtils.WorksheetUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * All row state lives in conditions and the criteria canvas; super.okPressed closes the dialog
 * after a search whether or not that search succeeded, so each dialog instance runs at most one
 * search.
 */
public class AnnotationMultiSearchDialog extends Dialog {
	
	public final String TITLE = "Search/Check by Multiple Criteria";

	private IAnnotationViewer annotationViewer;
	private AnnotationModel annotatinModel;
	/**
	 * Result of the last search; run sets it to null before searching and the progress runnable
	 * fills it again, so it stays null if the search is cancelled.
	 */
	private List<IAnnotatedFeature> listIndices = new ArrayList<IAnnotatedFeature>();
	
	private Composite composite;
	
	private Button radioOr,radioAND;
	/**
	 * Read twice: once in okPressed to uncheck everything first, and again in run, where it is
	 * passed to checkAllRows.
	 */
	Button clearPrevoisResultBtn;
	
	public static final String OPERATOR_STRING_CONTAINS = "Contains";
	public static final String OPERATOR_STRING_NOT_CONTAINS = "Not contains";
	public static final String OPERATOR_STRING_EQUALS = "Exact Match";
	public static final String OPERATOR_STRING_DIFFERENT = "Not Exact Match";
	public static final String OPERATOR_STRING_REGEX = "Regular Expression";
	public static final String OPERATOR_NUMBER_GREATER = ">";
	public static final String OPERATOR_NUMBER_LOWER = "<";
	public static final String OPERATOR_NUMBER_GREATER_OR_EQUAL = ">=";
	public static final String OPERATOR_NUMBER_LOWER_OR_EQUAL = "<=";
	public static final String OPERATOR_NUMBER_EQUAL = "=";
	public static final String OPERATOR_NUMBER_DISTINCT = "!=";
	
	/**
	 * The operator combo is filled from one of these two arrays and compareTo dispatches on the
	 * same constants, so a row's opType is always one of these strings.
	 */
	public final String[] OPERATORS_STRING = {OPERATOR_STRING_CONTAINS,
			OPERATOR_STRING_NOT_CONTAINS, OPERATOR_STRING_EQUALS,
			OPERATOR_STRING_DIFFERENT, OPERATOR_STRING_REGEX };

	public final String[] OPERATORS_NUMBER = {OPERATOR_NUMBER_GREATER,
			OPERATOR_NUMBER_LOWER, OPERATOR_NUMBER_GREATER_OR_EQUAL,
			OPERATOR_NUMBER_LOWER_OR_EQUAL, OPERATOR_NUMBER_EQUAL,
			OPERATOR_NUMBER_DISTINCT };
	
	private NumberFormat nf;

	private Composite canvas;
	
	/**
	 * Only ever grows: removing a row does not decrement it, so after deleting criterion 2 of 3
	 * the next added row is still labelled Criterion 4.
	 */
	private int criteriaCount = 0;
	
	/**
	 * Shared with the row composites, each of which adds its condition on construction and removes
	 * it on deletion; its order is the order in which rows were added.
	 */
	private ArrayList<SearchCodition> conditions = new ArrayList<SearchCodition>();

	/**
	 * One criterion row laid out in a six-column grid: label, column combo, operator combo, term
	 * text, color swatch and remove button.
	 */
	class SearchCoditionComposite extends Composite {

		SearchCodition searchCodition;
		Composite parent;
		
		public SearchCoditionComposite(Composite parent, int style) {
			super(parent, style);
			searchCodition = new SearchCodition();
			this.parent = parent;
			setLayout(new GridLayout(6, false));
			
			GridData layoutData;

			Label labelCol1 = new Label(this, SWT.NONE);
			// The label and searchName are built before criteriaCount is incremented, so the first
			// row reads Criterion 1.
			labelCol1.setText("Criterion " + (criteriaCount + 1) + ":");
			searchCodition.searchName = "Criterion " + (criteriaCount + 1);
			criteriaCount++;
			layoutData = new GridData();
			labelCol1.setLayoutData(layoutData);

			final Combo comboColumns = new Combo(this, SWT.READ_ONLY);
			comboColumns.setItems(annotationViewer.getColumnNames());

			layoutData = new GridData();
			layoutData.widthHint = 120;
			comboColumns.setLayoutData(layoutData);

			final Combo comboOperator = new Combo(this, SWT.READ_ONLY);
			layoutData = new GridData();
			layoutData.widthHint = 120;
			comboOperator.setLayoutData(layoutData);
			// One listener serves both combos and tells them apart by the event source.
			SelectionListener changeUpdateSelectionListener = new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(e.getSource() == comboColumns){
						searchCodition.columnName = comboColumns.getItem(comboColumns.getSelectionIndex());
						// Operators are reset only when the newly chosen column has a different
						// detected type, so switching between two numeric columns keeps the chosen
						// operator.
						if(searchCodition.dataType != dataTypeCombo(comboColumns)){
							updateDataTypeCombo(comboColumns,comboOperator);
							searchCodition.dataType = dataTypeCombo(comboColumns);
							// The operator combo now holds new items with nothing selected, so
							// opType must return to null to stay consistent with it.
							searchCodition.opType = null;
						}
					} else {
						// opType stays null until an operator is picked; such a row is left out of
						// the search.
						searchCodition.opType = comboOperator.getItem(comboOperator.getSelectionIndex());
					}
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			};
			comboColumns.addSelectionListener(changeUpdateSelectionListener);
			comboOperator.addSelectionListener(changeUpdateSelectionListener);

			final Text textValue = new Text(this, SWT.BORDER | SWT.SINGLE);
			layoutData = new GridData();
			layoutData.widthHint = 160;
			textValue.setLayoutData(layoutData);
			textValue.setMessage("Key term to match");
			textValue.addFocusListener(new FocusListener() {
				
				@Override
				public void focusLost(FocusEvent e) {
					searchCodition.searchTerm = textValue.getText();
				}
				
				@Override
				public void focusGained(FocusEvent e) {
				}
			});
			// Together with the focus listener, this copies the term on every edit, so the
			// condition holds the current text by the time OK is pressed.
			textValue.addModifyListener(new ModifyListener() {
				
				@Override
				public void modifyText(ModifyEvent e) {
					searchCodition.searchTerm = textValue.getText();
				}
			});
			
			final Label labelColorSelection = new Label(this,SWT.BORDER);
			layoutData = new GridData();
			layoutData.widthHint = 20;
			labelColorSelection.setLayoutData(layoutData);
			labelColorSelection.setImage(null);
			if(searchCodition.rgb != null){
				int rgbIndex = CustomColorDialog.getRgbReference(searchCodition.rgb);
				if(rgbIndex >= 0){
					labelColorSelection.setImage(CustomColorDialog.imageArray[rgbIndex]);
				}				
			}
			labelColorSelection.setToolTipText("Select Color to highlight matching cell");
			
			final Button removeBtn = new Button(this, SWT.PUSH);
			
			layoutData = new GridData();
			layoutData.widthHint = 30;
			removeBtn.setLayoutData(layoutData);
			removeBtn.setToolTipText("Remove condition");
			removeBtn.setImage(SharedImages.CANCEL);
			
			removeBtn.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Dropping the condition before disposing the row keeps the deleted criterion
					// out of the search; parent.layout then closes the gap the row leaves.
					conditions.remove(searchCodition);
					SearchCoditionComposite.this.dispose();
					parent.layout(true);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			
			labelColorSelection.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseUp(MouseEvent e) {
					CustomColorDialog dialog = new CustomColorDialog(getShell(), true);
					int res = dialog.open();
					if (res == Dialog.CANCEL) {
						return;
					} else {
						// getSelectedRGB is an index into CustomColorDialog's parallel image and
						// RGB arrays, with -1 meaning no color; a null rgb makes eval skip
						// recording matches.
						if(dialog.getSelectedRGB() != -1){
							labelColorSelection.setImage(CustomColorDialog.imageArray[dialog.getSelectedRGB()]);
							searchCodition.rgb = CustomColorDialog.rgbArray[dialog.getSelectedRGB()];
						} else {
							labelColorSelection.setImage(null);
							searchCodition.rgb = null;
						}
					}
				}
				
				@Override
				public void mouseDown(MouseEvent e) {
				}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {					
				}
			});
			
			// Every row built is listed in conditions; rows that still have no operator are
			// filtered out later in getMatchingIndices.
			conditions.add(searchCodition);
		}

		SearchCodition getSearchCodition(){
			return searchCodition;
		}
	}

	/**
	 * Holds one criterion's settings as edited by its row; dataType starts at -1, which differs
	 * from the 0 and 1 types getItemsOperators handles, so picking the first column always loads
	 * an operator list.
	 */
	class SearchCodition implements IEvalCondition {

		String searchName;
		
		String columnName;

		String searchTerm = "";
		
		String opType;

		int dataType = -1;
		
		RGB rgb = null;
		
		/**
		 * Created lazily by eval only for colored conditions and only once a feature matches; it
		 * stays null when nothing matched, and run uses that to decide whether to build a color
		 * filter.
		 */
		HashSet<IAnnotatedFeature> matchCache;
		
		/**
		 * Allocates a new SWT Color from the stored RGB on each call; rgb must be non-null, which
		 * holds because run calls this only for conditions with a match cache.
		 */
		public Color getColor(){
			return new Color(PlatformUI.getWorkbench().getDisplay(), rgb);
		}

		@Override
		public boolean eval(IAnnotatedFeature feature) {
			// A missing attribute is compared as the empty string, so Contains with an empty term
			// selects it and the range operators reject it.
			Object valueColumn = feature.getAttribute(columnName);
			String valueAsStr = "";
			if(valueColumn != null)
				valueAsStr = valueColumn.toString(); 
			// opType is non-null here because getMatchingIndices only adds conditions that have an
			// operator.
			if(compareTo(opType, valueAsStr, searchTerm, columnName)) {
				if(rgb != null) {
					if(matchCache == null) {
						matchCache = new HashSet<IAnnotatedFeature>();
					}
					matchCache.add(feature);
				}
				return true;
			} 
			return false;
		}
	}
		
	/**
	 * @param parentShell
	 * @param csvEditor
	 */
	public AnnotationMultiSearchDialog(Shell parentShell, IAnnotationViewer csvEditor) {
		super(parentShell);
		nf = NumberFormat.getInstance();
		annotationViewer = csvEditor;
		annotatinModel = (AnnotationModel) csvEditor.getCurrentModel();
	}

	/**
	 * Runs one numeric comparison, a comma-decimal cell value against 0.05 with >=, and prints
	 * which way it went.
	 */
	public static void main(String[] args) {
		
		if(compareTo(">=", "5,91E-05", "0.05","e-value")){
			System.out.println("Cumple");
		} else {
			System.out.println("No cumple");
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);

		getShell().setText(TITLE);

		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		composite = new Composite(compositeParent,SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		final ScrolledComposite sc = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        sc.setLayout(new FillLayout());
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.heightHint = 400;
        sc.setLayoutData(gridData);
		
        canvas = new Composite(sc,SWT.BORDER);
		canvas.setLayout(new GridLayout(1,false));
		
		addRow(canvas,SWT.NONE,1);
		
		sc.setContent(canvas);
		// The ScrolledComposite shows scroll bars only when its content exceeds this minimum, so
		// the minimum has to be recomputed whenever rows are added.
		sc.setMinSize(canvas.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
Button button = new Button(composite, SWT.PUSH);
		
		button.setText("+ Add criteria");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addRow(canvas,SWT.NONE,1);
				// Without recomputing here, a new row would lie beyond the old minimum size and
				// could not be scrolled into view.
				sc.setMinSize(canvas.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		});
		
		Group criteriaGrid = createGroupMode(composite, SWT.NONE);
		criteriaGrid.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		((GridData)criteriaGrid.getLayoutData()).verticalIndent = 20;
		
		return composite;
	}
	
	/**
	 * Each constructed row registers its own condition; resizing the parent to its preferred size
	 * afterwards lets the scrolled area take in the new height.
	 */
	private void addRow(Composite parent, int style, int rows){
		for(int i = 0; i < rows; i++){
			SearchCoditionComposite newC = new SearchCoditionComposite(parent, style);
			newC.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		}
		parent.setSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	private Group createGroupMode(Composite parent, int style){
		Group composite = new Group(parent, style);
		composite.setText("Search Options:");
		
		composite.setLayout(new GridLayout(2, false));
		
		final Label label = new Label(composite, 0);
		label.setText("Search Mode : ");
		
		GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(layoutData);
		
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		Composite modeComposite = new Composite(composite, 0);
		modeComposite.setLayout(new GridLayout(2, false));
		modeComposite.setLayoutData(layoutData);
		
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		radioOr = new Button(modeComposite, SWT.RADIO);
		// OR starts selected, and getMatchingIndices reads only radioOr, so AND mode means OR is
		// not selected.
		radioOr.setSelection(true);
		radioOr.setText("OR");
		radioOr.setLayoutData(layoutData);
		radioOr.setToolTipText("Items will be checked if any given criterion is true");
		
		radioAND = new Button(modeComposite, SWT.RADIO);
		radioAND.setText("AND");
		radioAND.setLayoutData(layoutData);
		radioAND.setToolTipText("Items will be checked if only all criteria are true");
		
		clearPrevoisResultBtn = new Button(composite,SWT.CHECK);
		clearPrevoisResultBtn.setText("Clear previous result search.");
		clearPrevoisResultBtn.setToolTipText("Remove previously checked items and clear styles");
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		clearPrevoisResultBtn.setLayoutData(layoutData);
		
		return composite;
	}

	@Override
	protected void okPressed() {
		if (validate() == false)
			return;

		try {
			// When clearing is requested, all rows are unchecked before searching; if that throws,
			// the dialog stays open and no search runs.
			if (clearPrevoisResultBtn.getSelection()) {
				annotationViewer.checkAllRows(false);
			}
		} catch (Exception e1) {
			return;
		}

		try {
			run();
		} catch (InvocationTargetException e) {
			MessageDialog.openWarning(getShell(),
					"Search/Check by Multiple Criteria", "Failed selecting rows:"
							+ e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		super.okPressed();
	}

	private void run() throws InvocationTargetException, InterruptedException {
		if (listIndices != null) {
			listIndices.clear();
			listIndices = null;
		}

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				listIndices = getMatchingIndices(monitor);
			}
		};
		
		ProgressMonitorDialog progMonitorDialog = new ProgressMonitorDialog(getShell());
		// fork false runs the search on the UI thread and cancelable true lets a cancel reach
		// getMatchingIndices; a cancel propagates out of here before any rows are checked.
		progMonitorDialog.run(false, true, runnable);

		// listIndices is non-null here because a cancelled or failed search throws before this
		// line; the clear flag is passed along with the matches.
		annotationViewer.checkAllRows(listIndices, clearPrevoisResultBtn.getSelection());
		// Each colored condition's match cache holds the features where that single condition
		// held, which need not equal the rows the combined OR/AND test selected; one static filter
		// is added per non-empty cache.
		for(SearchCodition sCond : conditions){
			if(sCond.matchCache != null) {
				StaticColorFilter newStaticColorFilter = new StaticColorFilter(sCond.columnName, sCond.searchTerm, sCond.getColor());
				newStaticColorFilter.setFilterByColumn(true);
				newStaticColorFilter.addFeatures(sCond.matchCache);
				annotationViewer.addColorFilter(newStaticColorFilter);

			}
		}
		int size;
		if ((size = listIndices.size()) != 0) {
			MessageDialog.openInformation(getShell(), "Search/Check by Multiple Criteria",
					"Rows selected: " + size);
		} else {
			MessageDialog.openInformation(getShell(), "Search/Check by Multiple Criteria",
					"No Match found.");
		}

	}

	@SuppressWarnings("unchecked")
	private List<IAnnotatedFeature> getMatchingIndices(
			IProgressMonitor monitor) throws InterruptedException {

		List<IAnnotatedFeature> selected = new ArrayList<IAnnotatedFeature>();

		List<IAnnotatedFeature> targets = annotatinModel.getFeatureCollection();
		int tableLength = targets.size();

		monitor.beginTask("Multiple search", tableLength);

		// The OR radio's selection is passed as the mode for combining the conditions.
		CompositeEvalCondition evalConds = new CompositeEvalCondition(radioOr.getSelection());
		
		for(SearchCodition sCond : conditions){
			// Rows with no operator chosen are skipped, so a blank criterion does not affect the
			// result.
			if(sCond.opType != null)
				evalConds.addCond(sCond);
		}
		
		for (int i = 0; i < tableLength; ++i) {
			IAnnotatedFeature feature = targets.get(i);
			if(evalConds.eval(feature)) {
				selected.add(feature);
			}
			monitor.worked(1);
			// Cancel is checked after each feature; the partial list is dropped, and the
			// InterruptedException aborts the progress run.
			if (monitor.isCanceled()) {
				selected.clear();
				throw new InterruptedException();
			}
		}

		monitor.done();
		
		return selected;

	}

	private boolean validate() {
		return true;
	}

	// type 1 is numeric, type 0 is string, as returned by detectDataType
	private String[] getItemsOperators(int type) {
		// Any other type yields an empty array, which leaves the operator combo empty so that row
		// never gets an operator and stays out of the search.
		ArrayList<String> listNames = new ArrayList<String>();
		if (type == 1) {
			listNames.addAll(Arrays.asList(OPERATORS_NUMBER));
		} else if (type == 0) {
			listNames.addAll(Arrays.asList(OPERATORS_STRING));
		}
		return listNames.toArray(new String[listNames.size()]);
	}

	private void updateDataTypeCombo(Combo columnsCombo, Combo operatorCombo) {
		operatorCombo.setItems(getItemsOperators(dataTypeCombo(columnsCombo)));
	}

	private int dataTypeCombo(Combo columnsCombo){
		// Called only from the column combo's selection handler, where an item is selected; the
		// returned type comes from the model's detectDataType.
		String columnName = columnsCombo.getItem(columnsCombo.getSelectionIndex());
		annotationViewer.getColumnIndexForName(columnName);
		return annotatinModel.detectDataType(columnName);
	}

	/**
	 * Returns whether the cell text satisfies operator against the user's term; an unknown
	 * operator, an unparsable number or a bad regex yields false. The operator must be non-null.
	 */
	private static boolean compareTo(String  operator,String valueColumn,String textVal,String columnName) {
		
		boolean isValid = false;
		
		if(operator.equals(OPERATOR_NUMBER_DISTINCT) || operator.equals(OPERATOR_NUMBER_EQUAL) || operator.equals(OPERATOR_NUMBER_GREATER) 
				|| operator.equals(OPERATOR_NUMBER_GREATER_OR_EQUAL) || operator.equals(OPERATOR_NUMBER_LOWER) || operator.equals(OPERATOR_NUMBER_LOWER_OR_EQUAL)) {
			// For numeric operators only, commas become dots on both sides, so a term of 0,5
			// parses as 0.5; the string operators see the text unchanged.
			textVal = textVal.replace(",", ".");
			valueColumn = valueColumn.replace(",", ".");
		}
		
		if (operator.equals(OPERATOR_STRING_CONTAINS)) {
			// indexOf would find an empty term in every string, so Contains with an empty term
			// instead means the cell is empty, and Not contains means it is not.
			if(textVal.equals("")){
				if(valueColumn.equals("")){
					isValid = true;
				}
			} else{ 
			// For example, a term of ab in cabin gives index 1, which counts as a match.
			if (valueColumn.indexOf(textVal) !=   -1)
				isValid = true;
			}
		} else if (operator.equals(OPERATOR_STRING_NOT_CONTAINS)) {
			if(textVal.equals("")){
				if(!valueColumn.equals("")){
					isValid = true;
				}
			} else{ 
			if (valueColumn.indexOf(textVal) == -1)
				isValid = true;
			}
		} else if (operator.equals(OPERATOR_STRING_EQUALS)) {
			// Exact match is case-sensitive String.equals with no trimming.
			if (valueColumn.equals(textVal))
				isValid = true;
		} else if (operator.equals(OPERATOR_STRING_DIFFERENT)) {
			if (!valueColumn.equals(textVal))
				isValid = true;
		} else if (operator.equals(OPERATOR_STRING_REGEX)) {
			try {
				// find matches anywhere in the cell, so an matches banana unless the pattern is
				// anchored with ^ or $; a pattern that fails to compile matches nothing.
				if (Pattern.compile(textVal).matcher(valueColumn).find())
					isValid = true;
			} catch (PatternSyntaxException e) {
			}
		} else if (operator.equals(OPERATOR_NUMBER_EQUAL)) {
			if(!valueColumn.equals("")){
				try {
					// The cell is first converted by parseColValueAuto for its column and then
					// parsed, while the term is parsed as is; an empty cell equals only an empty
					// term.
					double cell = (Double.parseDouble(WorksheetUtils.parseColValueAuto(columnName, valueColumn)));					
					double user = (Double.parseDouble(textVal));					
					if (cell == user)
						isValid = true;
				} catch (Exception ex) {
					isValid = false;
				}
			} else if(textVal.equals("")){
				isValid = true;
			}
		} else if (operator.equals(OPERATOR_NUMBER_DISTINCT)) {
			// An empty cell differs from any non-empty term; a non-empty cell with an empty term
			// fails to parse and does not match.
			if(!valueColumn.equals("")){
			try {
				double cell = (Double.parseDouble(WorksheetUtils.parseColValueAuto(columnName, valueColumn)));					
				double user = (Double.parseDouble(textVal));					
				if (cell != user)
					isValid = true;
			} catch (Exception e) {
			}
			} else if(!textVal.equals("")){
				isValid = true;
			}
		} else if (operator.equals(OPERATOR_NUMBER_GREATER)) {
			// Like the other range operators, this needs both sides non-empty, so an empty cell or
			// an empty term never matches.
			if(!valueColumn.equals("") && !textVal.equals("")){
			try {
				double cell = (Double.parseDouble(WorksheetUtils.parseColValueAuto(columnName, valueColumn)));					
				double user = (Double.parseDouble(textVal));					
				if (cell > user)
					isValid = true;
			} catch (Exception e) {
			}
			}
		} else if (operator.equals(OPERATOR_NUMBER_LOWER)) {
			if(!valueColumn.equals("") && !textVal.equals("")){
			try {
				double cell = (Double.parseDouble(WorksheetUtils.parseColValueAuto(columnName, valueColumn)));					
				double user = (Double.parseDouble(textVal));					
				if (cell < user)
					isValid = true;
			} catch (Exception e) {
			}
			}
		} else if (operator.equals(OPERATOR_NUMBER_LOWER_OR_EQUAL)) {
			if(!valueColumn.equals("") && !textVal.equals("")){
				try {
					double cell = (Double.parseDouble(WorksheetUtils.parseColValueAuto(columnName, valueColumn)));					
					double user = (Double.parseDouble(textVal));					
					if (cell <= user)
						isValid = true;
				} catch (Exception e) {
				}
				}
		} else if (operator.equals(OPERATOR_NUMBER_GREATER_OR_EQUAL)) {
			if(!valueColumn.equals("") && !textVal.equals("")){
				try {
					double cell = (Double.parseDouble(WorksheetUtils.parseColValueAuto(columnName, valueColumn)));					
					double user = (Double.parseDouble(textVal));					
					if (cell >= user)
						isValid = true;
				} catch (Exception e) {
				}
				}
		} 

		return isValid;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

}
