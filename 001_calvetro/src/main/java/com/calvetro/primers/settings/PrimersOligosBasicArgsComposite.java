/*
 * Builds an SWT group with three rows of labelled text fields (primer size, melting temperature
 * and GC content), each with Min, Opt and Max entries, and binds every field to a property of a
 * PrimersOligosArguments target through the inherited createTxtBinding. createComposite lays out
 * the widgets, and onInitDataBindings wires the bindings. The Text fields passed to the bindings
 * are assigned only by createComposite's helpers, so that method has to run first. The Tm
 * validators keep Min ≤ Opt ≤ Max against the target's current values, and a shared listener
 * re-checks the other Tm bindings whenever one becomes valid.
 */
package com.calvetro.primers.settings;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.primer3.libprimer3.PrimersOligosArguments;

/**
 * Specialises the generic bindable base with PrimersOligosArguments as its target type; the
 * inherited targetObject is what the Tm validators read their comparison values from.
 */
public class PrimersOligosBasicArgsComposite extends BindableObjectComposite<PrimersOligosArguments> {

	/**
	 * Parent of every row's controls; it stays null until createComposite runs, and setText
	 * depends on it.
	 */
	Group grpPrimerSettings ;
	/**
	 * Nine entry fields, one Min/Opt/Max triple per row, each bound to a target property in
	 * onInitDataBindings.
	 */
	private Text primerMinSizeTxt;
	private Text primerOptSizeTxt;
	private Text primerMaxSizeTxt;
	private Text primerMinTmTxt;
	private Text primerOptTmTxt;
	private Text primerMaxTmTxt;
	private Text primerMinGCTxt;
	private Text primerOptGCTxt;
	private Text primerMaxGCTxt;
	
	/**
	 * Create the composite.
	 * 
	 * @param targetObject
	 *            Object that hold the data for basic arguments and will change with UI.
	 * @param parent
	 * @param style
	 */
	public PrimersOligosBasicArgsComposite(Composite parent, int style, PrimersOligosArguments targetObject) {
		super(parent, style, targetObject);
	}
	public PrimersOligosBasicArgsComposite(Composite composite, int style) {
		super(composite, style);
	}
	@Override
	void createComposite(Composite parent, int style) {
		grpPrimerSettings = new Group(parent, SWT.NONE);
		// Seven columns fit one heading label plus three label/text pairs (1 + 3 × 2 = 7), so each
		// create call below fills exactly one row, and the call order fixes the row order Size,
		// Tm, GC.
		grpPrimerSettings.setLayout(new GridLayout(7, false));
		grpPrimerSettings.setText("Basic Settings :");
		
		createPrimerSizeOption(grpPrimerSettings);
		createPrimerTmOption(grpPrimerSettings);
		createPrimerGCOption(grpPrimerSettings);
	}
	// Changes the title of the settings group.
	public void setText(String title){
		// Throws NullPointerException if called before createComposite has created the group.
		grpPrimerSettings.setText(title);
	}

	@Override
	protected void onInitDataBindings() {
		// The second argument is the property name handed to createTxtBinding; the size validators
		// return OK for any value.
		Binding minPrimerSize = createTxtBinding(primerMinSizeTxt, "minSize", new IValidator() {

			@Override
			public IStatus validate(Object value) {
				return ValidationStatus.ok();
			}
		});
		Binding maxPrimerSize = createTxtBinding(primerMaxSizeTxt, "maxSize", new IValidator() {

			@Override
			public IStatus validate(Object value) {
				return ValidationStatus.ok();
			}
		});
		Binding optPrimerSize = createTxtBinding(primerOptSizeTxt, "optSize", new IValidator() {

			@Override
			public IStatus validate(Object value) {
				return ValidationStatus.ok();
			}
		});
		IValueChangeListener primerSizeChange = new IValueChangeListener() {
			public void handleValueChange(ValueChangeEvent event) {
			}
		};

		// One listener instance is registered on all three size bindings' validation statuses, so
		// a single handler sees changes from any of them.
		minPrimerSize.getValidationStatus().addValueChangeListener(primerSizeChange);
		maxPrimerSize.getValidationStatus().addValueChangeListener(primerSizeChange);
		optPrimerSize.getValidationStatus().addValueChangeListener(primerSizeChange);

		// Rejects an Opt value above the target's max Tm or below its min Tm. Example: with min 57
		// and max 63 held by the target, 65 gives the first message, 55 the second, and 60 passes.
		// ValidationStatus.cancel yields a non-OK status, so these rejections never trigger the
		// re-check listener.
		Binding optTm = createTxtBinding(primerOptTmTxt, "optTm", new IValidator<Double>() {
			@Override
			public IStatus validate(Double dValue) {

				if (dValue > targetObject.getMaxTm())
					return ValidationStatus.cancel("Opt Tm can not be larger than Max Tm.");
				if (dValue < targetObject.getMinTm())
					return ValidationStatus.cancel("Opt Tm can not be less than Min Tm.");
				return ValidationStatus.ok();
			}
		});

		// Declared final because the anonymous tmChange listener below reads it. The max test runs
		// before the opt test, so with opt 60 and max 63, entering 64 reports "larger than Max Tm"
		// rather than the Opt message.
		final Binding minTm = createTxtBinding(primerMinTmTxt, "minTm", new IValidator() {
			@Override
			public IStatus validate(Object value) {
				// The raw Object from this untyped validator is cast to Double before it is
				// compared.
				double dValue = (Double) value;

				if (dValue > targetObject.getMaxTm())
					return ValidationStatus.cancel("Min Tm can not be larger than Max Tm.");
				if (dValue > targetObject.getOptTm())
					return ValidationStatus.cancel("Min Tm can not be larger than Opt Tm.");
				return ValidationStatus.ok();
			}
		});

		// Opt is checked before Min. Example: with opt 60 and min 57, entering 58 fails on the
		// first test with "less than Opt Tm".
		final Binding maxTm = createTxtBinding(primerMaxTmTxt, "maxTm", new IValidator<Double>() {
			@Override
			public IStatus validate(Double dValue) {

				if (dValue < targetObject.getOptTm())
					return ValidationStatus.cancel("Max Tm can not be less than Opt Tm.");
				if (dValue < targetObject.getMinTm())
					return ValidationStatus.cancel("Max Tm can not be less than Min Tm.");
				return ValidationStatus.ok();
			}
		});

		// When one Tm field becomes valid, re-check the other two Tm fields.
		IValueChangeListener tmChange = new IValueChangeListener() {
			boolean oneTimeCheck = true;

			public void handleValueChange(ValueChangeEvent event) {
				if(oneTimeCheck){
					// The diff's new value is the validation status the binding has just produced;
					// only a change into an OK status leads to re-checks, so a failing field never
					// sets off further validation.
					Status newValue = (Status)event.diff.getNewValue();
					if(newValue.isOK()){
						// The firing binding is found by identity comparison of its
						// validation-status observable. The other two bindings are passed to
						// updateIfNotValid so that an entry rejected against an earlier bound gets
						// another check. Example: Min 62 is refused while Opt is 60; once a new
						// Opt of 65 validates, minTm is handed over again.
						if(event.getObservable() == optTm.getValidationStatus()){
							updateIfNotValid(minTm);
							updateIfNotValid(maxTm);
						}
						else if(event.getObservable() == minTm.getValidationStatus()){
							updateIfNotValid(optTm);
							updateIfNotValid(maxTm);
						}
						else if(event.getObservable() == maxTm.getValidationStatus()){
							updateIfNotValid(optTm);
							updateIfNotValid(minTm);
						}
					}
				}
			}
		};

		// The same listener instance goes on all three Tm statuses, which is why it tells the
		// sources apart by comparing observables.
		optTm.getValidationStatus().addValueChangeListener(tmChange);
		minTm.getValidationStatus().addValueChangeListener(tmChange);
		maxTm.getValidationStatus().addValueChangeListener(tmChange);

		
		// The GC validators return OK for any value, so these fields get no cross-checks like the
		// Tm ones.
		Binding minPrimerGC = createTxtBinding(primerMinGCTxt, "minGC", new IValidator(){

			public IStatus validate(Object value) {
				return ValidationStatus.ok();
			}});
		Binding maxPrimerGC = createTxtBinding(primerMaxGCTxt, "maxGC", new IValidator(){

			public IStatus validate(Object value) {
				return ValidationStatus.ok();
			}});
		Binding optPrimerGC = createTxtBinding(primerOptGCTxt, "optGC", new IValidator(){

			public IStatus validate(Object value) {
				return ValidationStatus.ok();
			}});
		IValueChangeListener primerGCChange = new IValueChangeListener(){

			@Override
			public void handleValueChange(ValueChangeEvent event) {
				
			}};
				minPrimerGC.getValidationStatus().addValueChangeListener(primerGCChange);
				maxPrimerGC.getValidationStatus().addValueChangeListener(primerGCChange);
				optPrimerGC.getValidationStatus().addValueChangeListener(primerGCChange);
	}

		/**
		 * Adds seven controls in column order: a bold heading with a 100-pixel width hint, then
		 * three label/text pairs where each label is indented 25 pixels and each bordered Text has
		 * a 100-pixel width hint. It assigns the three size fields that onInitDataBindings binds.
		 */
		private void createPrimerSizeOption(Group grpPrimerSettings){
			
			Label lblPrimerSize = new Label(grpPrimerSettings, SWT.NONE);
			lblPrimerSize.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
			GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			lblPrimerSize.setLayoutData(layoutData);
			lblPrimerSize.setText("Primer Size : ");
			
			Label lblMinSize = new Label(grpPrimerSettings, SWT.NONE);
			// A fresh GridData is built for each control rather than reusing the previous one,
			// since SWT layout data objects must not be shared between controls.
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.horizontalIndent = 25;
			lblMinSize.setLayoutData(layoutData);
			lblMinSize.setText("Min :");
			
			primerMinSizeTxt = new Text(grpPrimerSettings, SWT.BORDER);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			primerMinSizeTxt.setLayoutData(layoutData);
			
			Label lblOptSize = new Label(grpPrimerSettings, SWT.NONE);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.horizontalIndent = 25;
			lblOptSize.setLayoutData(layoutData);
			lblOptSize.setText("Opt :");
			
			primerOptSizeTxt = new Text(grpPrimerSettings, SWT.BORDER);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			primerOptSizeTxt.setLayoutData(layoutData);
			
			Label lblMaxSize = new Label(grpPrimerSettings, SWT.NONE);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.horizontalIndent = 25;
			lblMaxSize.setLayoutData(layoutData);
			lblMaxSize.setText("Max :");

			primerMaxSizeTxt = new Text(grpPrimerSettings, SWT.BORDER);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			primerMaxSizeTxt.setLayoutData(layoutData);
		}
		/**
		 * Same seven-control pattern as the size row, filling the second grid row and assigning
		 * the three Tm fields; the heading keeps the default font.
		 */
		private void createPrimerTmOption(Group grpPrimerSettings) {
			
			Label lblPrimerTm = new Label(grpPrimerSettings, SWT.NONE);
			GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			lblPrimerTm.setLayoutData(layoutData);
			lblPrimerTm.setText("Primer Tm : ");

			Label lblMinTm = new Label(grpPrimerSettings, SWT.NONE);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.horizontalIndent = 25;
			lblMinTm.setLayoutData(layoutData);
			lblMinTm.setText("Min :");
			
			primerMinTmTxt = new Text(grpPrimerSettings, SWT.BORDER);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			primerMinTmTxt.setLayoutData(layoutData);
			
			Label lblOptTm = new Label(grpPrimerSettings, SWT.NONE);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.horizontalIndent = 25;
			lblOptTm.setLayoutData(layoutData);
			lblOptTm.setText("Opt :");
			
			primerOptTmTxt = new Text(grpPrimerSettings, SWT.BORDER);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			// Attaches a string as the Opt Tm field's application data, separate from its
			// displayed text.
			primerOptTmTxt.setData("Primer Opt Tm");
			primerOptTmTxt.setLayoutData(layoutData);
			
			Label lblMaxTm = new Label(grpPrimerSettings, SWT.NONE);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.horizontalIndent = 25;
			lblMaxTm.setLayoutData(layoutData);
			lblMaxTm.setText("Max :");

			primerMaxTmTxt = new Text(grpPrimerSettings, SWT.BORDER);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			primerMaxTmTxt.setLayoutData(layoutData);
		}
		/**
		 * Builds the third row with the same heading, indent and width pattern, assigning the
		 * three GC fields that the GC bindings use.
		 */
		private void createPrimerGCOption(Group grpPrimerSettings){
			Label lblPrimerGC = new Label(grpPrimerSettings, SWT.NONE);
			lblPrimerGC.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
			GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			lblPrimerGC.setLayoutData(layoutData);
			lblPrimerGC.setText("Primer GC : ");
			
			Label lblMinGC = new Label(grpPrimerSettings, SWT.NONE);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.horizontalIndent = 25;
			lblMinGC.setLayoutData(layoutData);
			lblMinGC.setText("Min :");
			
			primerMinGCTxt = new Text(grpPrimerSettings, SWT.BORDER);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			primerMinGCTxt.setLayoutData(layoutData);
			
			Label lblOptGC = new Label(grpPrimerSettings, SWT.NONE);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.horizontalIndent = 25;
			lblOptGC.setLayoutData(layoutData);
			lblOptGC.setText("Opt :");
			
			primerOptGCTxt = new Text(grpPrimerSettings, SWT.BORDER);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			primerOptGCTxt.setLayoutData(layoutData);
			
			Label lblMaxGC = new Label(grpPrimerSettings, SWT.NONE);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.horizontalIndent = 25;
			lblMaxGC.setLayoutData(layoutData);
			lblMaxGC.setText("Max :");

			primerMaxGCTxt = new Text(grpPrimerSettings, SWT.BORDER);
			layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			layoutData.widthHint = 100;
			primerMaxGCTxt.setLayoutData(layoutData);
		
		}
		
		
}
