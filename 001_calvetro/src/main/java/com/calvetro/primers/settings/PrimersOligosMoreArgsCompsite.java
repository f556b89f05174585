/*
 * Builds a five-column SWT group of text fields and check boxes for extra primer and oligo limits
 * held in a PrimersOligosArguments object, then binds each widget to a named property of that
 * object. createComposite lays out the widgets and wires two check-box listeners that write preset
 * values into their related text fields. onInitDataBindings reads those widget fields, so it
 * relies on createComposite having already created them. The TM validators compare each entry
 * against the object's minimum melting temperature, so their warnings follow that setting.
 */
package com.calvetro.primers.settings;

import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.primer3.libprimer3.PrimersOligosArguments;

public class PrimersOligosMoreArgsCompsite extends
		BindableObjectComposite<PrimersOligosArguments> {

	/**
	 * Width hint for the blank labels that separate the left label/field pair from the right pair
	 * in a row.
	 */
	static final int CLM_SPACE_WIDTH = 50;
	/**
	 * Text fields are bound by property name in onInitDataBindings, and some names differ from the
	 * field names, e.g. txtMaxSelfAnyTM goes to maxSelfAnyTH.
	 */
	private Text txtMaxNs;
	private Text txtMaxPolyX;
	private Text txtMaxSelfAnyTM;
	private Text txtMaxSelfEndTM;
	private Text txtMaxHairPinTM;
	private Text txtmaxTemplateMisprimingTM;
	private Text txtmaxRepeatCompl;
	/**
	 * Bound to maxRepeatComplIsPercent; its listener also resets the repeat score field.
	 */
	private Button btnMaxRepeatComplPercent;
	/**
	 * Has no binding of its own; it only presets, shows and hides the template mispriming TM field
	 * and its label.
	 */
	private Button btnTemplateMisprimingCheck;

	public PrimersOligosMoreArgsCompsite(Composite parent, int style,
			PrimersOligosArguments targetObject) {
		super(parent, style, targetObject);
	}

	@Override
	void createComposite(Composite parent, int style) {
		Group grpPrimersProperties = new Group(parent, SWT.NONE);
		// Each row fills five cells: label, field, spacer, label, field. Rows with a wider first
		// element use a horizontal span of 3 so the count still comes to five, e.g. check box (3)
		// + label + field.
		grpPrimersProperties.setLayout(new GridLayout(5, false));
		grpPrimersProperties.setText("Properties :");

		Label lblLabel = new Label(grpPrimersProperties, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1);
		lblLabel.setLayoutData(layoutData);
		lblLabel.setText("Max # Ns: ");

		txtMaxNs = new Text(grpPrimersProperties, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Fixed 100-pixel width so the field does not size itself to its empty content.
		layoutData.widthHint = 100;
		txtMaxNs.setLayoutData(layoutData);
		txtMaxNs.setToolTipText(
						"Maximum number of unknown bases (N) allowable in any primer. default 0.");

		// Empty spacer cell between the two label/field pairs of the first row.
		lblLabel = new Label(grpPrimersProperties, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(grpPrimersProperties, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);
		lblLabel.setText("Max # PloyX : ");

		txtMaxPolyX = new Text(grpPrimersProperties, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		txtMaxPolyX.setLayoutData(layoutData);
		txtMaxPolyX
				.setToolTipText("The maximum allowable length of a mononucleotide repeat, for example AAAAAA. Default 5");

		lblLabel = new Label(grpPrimersProperties, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);
		lblLabel.setText("Max Self Dimer TM : ");

		txtMaxSelfAnyTM = new Text(grpPrimersProperties, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		txtMaxSelfAnyTM.setLayoutData(layoutData);
		txtMaxSelfAnyTM
				.setToolTipText("The Maximum acceptable Melting Temperature of the most stable structure calculated for the oligos sequence. This is an indication of the primer tendency to bind to itself. The default recommended value is 47.0 which is 10 degrees lower than the default value of the minimum acceptable melting temperature parameter.");

		lblLabel = new Label(grpPrimersProperties, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(grpPrimersProperties, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);
		lblLabel.setText("Max Self Dimer 3'End TM : ");
		lblLabel.setToolTipText("The Maximum acceptable Melting Temperature of the structure formed by binding 3`-End of oligos sequence to an identical sequence. Default 47.00");

		txtMaxSelfEndTM = new Text(grpPrimersProperties, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		txtMaxSelfEndTM.setLayoutData(layoutData);

		lblLabel = new Label(grpPrimersProperties, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);
		lblLabel.setText("Max Hairpin TM : ");

		txtMaxHairPinTM = new Text(grpPrimersProperties, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		txtMaxHairPinTM.setLayoutData(layoutData);
		txtMaxHairPinTM
				.setToolTipText("The Maximum acceptable Melting Temperature of the most stable monomer structure of the oligo sequence");

		// Spacer spanning three cells finishes the hairpin row (label + field + 3 = 5), so the
		// check box below starts a new row.
		lblLabel = new Label(grpPrimersProperties, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		btnMaxRepeatComplPercent = new Button(grpPrimersProperties, SWT.CHECK);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		btnMaxRepeatComplPercent.setLayoutData(layoutData);
		btnMaxRepeatComplPercent
				.setText("Use Percent in Repeat mispriming score.");
		btnMaxRepeatComplPercent
				.setToolTipText("Instead of comparing absolute score of similarity between oligo sequence and mispriming library use percent i.e percent of the oligo sequence that match in the mispriming library.");

		lblLabel = new Label(grpPrimersProperties, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);
		lblLabel.setText("Max Repeat mispriming score : ");

		txtmaxRepeatCompl = new Text(grpPrimersProperties, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		txtmaxRepeatCompl.setLayoutData(layoutData);

		txtmaxRepeatCompl
				.setToolTipText("The maximum allowed weighted similarity with any sequence");

		// Selecting or clearing the box overwrites whatever the user typed in the score field with
		// a preset: 50 for percent mode, 12 for absolute mode. SWT sends no selection event for a
		// programmatic setSelection, so the binding's model-to-widget update does not trigger this
		// reset.
		btnMaxRepeatComplPercent.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnMaxRepeatComplPercent.getSelection())
					txtmaxRepeatCompl.setText("50");
				else
					txtmaxRepeatCompl.setText("12");
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		btnTemplateMisprimingCheck = new Button(grpPrimersProperties,
				SWT.CHECK);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		btnTemplateMisprimingCheck.setLayoutData(layoutData);
		btnTemplateMisprimingCheck
				.setText("Check primers against input Template.");
		btnTemplateMisprimingCheck
				.setToolTipText("Assesses primers ability for binding to alternative ectopic sites in the input template Sequence.");

		final Label lblMaxTemplateMisprimingTM = new Label(grpPrimersProperties,
				SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblMaxTemplateMisprimingTM.setLayoutData(layoutData);
		lblMaxTemplateMisprimingTM.setText("Max template mispriming TM : ");

		txtmaxTemplateMisprimingTM = new Text(grpPrimersProperties,
				SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		txtmaxTemplateMisprimingTM.setLayoutData(layoutData);
		txtmaxTemplateMisprimingTM
				.setToolTipText("The Maximum acceptable melting temperature of an oligo at an ectopic site within the template sequence. Default 47.0");

		// Both start hidden whatever the bound value is, because the check box starts unselected.
		txtmaxTemplateMisprimingTM.setVisible(false);
		lblMaxTemplateMisprimingTM.setVisible(false);

		// Checking the box presets 47.0 and reveals the field and label. Clearing it writes -1 and
		// hides them, so the text bound to maxTemplateMisprimingTH holds -1 rather than the last
		// typed value. With a minimum TM of 57, -1 is neither above 57 nor at least 52, so its
		// validator returns OK.
		btnTemplateMisprimingCheck
				.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						if (btnTemplateMisprimingCheck.getSelection()){
							txtmaxTemplateMisprimingTM.setText("47.0");
							txtmaxTemplateMisprimingTM.setVisible(true);
							lblMaxTemplateMisprimingTM.setVisible(true);
						}
						else{
							txtmaxTemplateMisprimingTM.setText("-1");						
							txtmaxTemplateMisprimingTM.setVisible(false);
							lblMaxTemplateMisprimingTM.setVisible(false);
						}
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});

	}

	@Override
	protected void onInitDataBindings() {
		// For the integer fields, a negative entry gets a CANCEL-severity status with the message
		// below; zero and positive counts pass.
		createTxtBinding(txtMaxNs, "maxNumOfNsAccepted", new IValidator<Integer>() {
			@Override
			public IStatus validate(Integer value) {
				if(value<0)
					return ValidationStatus.cancel("Max number of Ns can not be less than 0.");
				return ValidationStatus.ok();
			}});
		createTxtBinding(txtMaxPolyX, "maxPolyX", new IValidator<Integer>() {
			@Override
			public IStatus validate(Integer value) {
				if(value<0)
					return ValidationStatus.cancel("Max length of a mononucleotide repeat can not be less than 0.");
				return ValidationStatus.ok();
			}});
		// The four TM validators share one rule against targetObject.getMinTm(), which is read
		// each time a value is validated. With a minimum of 57.0, an entry of 58 warns that it is
		// larger, 53 warns that it is close (53 >= 52), and 47 passes. A value equal to the
		// minimum fails the first test and is caught by the second. These validators return only
		// warnings or OK.
		createTxtBinding(txtMaxSelfAnyTM, "maxSelfAnyTH", new IValidator<Double>() {
			@Override
			public IStatus validate(Double value) {
				if(value>targetObject.getMinTm())
					return ValidationStatus.warning("This value is larger than the min melting temperature of primer/oligo in the settings.");
				if(value>=targetObject.getMinTm()-5)
					return ValidationStatus.warning("This value is very close to the min melting temperature of primer/oligo in the settings.");
				return ValidationStatus.ok();
			}});
		createTxtBinding(txtMaxSelfEndTM, "maxSelfEndTH", new IValidator<Double>() {
			@Override
			public IStatus validate(Double value) {
				if(value>targetObject.getMinTm())
					return ValidationStatus.warning("This value is larger than the min melting temperature of primer/oligo in the settings.");
				if(value>=targetObject.getMinTm()-5)
					return ValidationStatus.warning("This value is very close to the min melting temperature of primer/oligo in the settings.");
				return ValidationStatus.ok();
			}});
		createTxtBinding(txtMaxHairPinTM, "maxHairPinTH", new IValidator<Double>() {
			@Override
			public IStatus validate(Double value) {
				if(value>targetObject.getMinTm())
					return ValidationStatus.warning("This value is larger than the min melting temperature of primer/oligo in the settings.");
				if(value>=targetObject.getMinTm()-5)
					return ValidationStatus.warning("This value is very close to the min melting temperature of primer/oligo in the settings.");
				return ValidationStatus.ok();
			}});
		createTxtBinding(txtmaxTemplateMisprimingTM, "maxTemplateMisprimingTH", new IValidator<Double>() {
			@Override
			public IStatus validate(Double value) {
				if(value>targetObject.getMinTm())
					return ValidationStatus.warning("This value is larger than the min melting temperature of primer/oligo in the settings.");
				if(value>=targetObject.getMinTm()-5)
					return ValidationStatus.warning("This value is very close to the min melting temperature of primer/oligo in the settings.");
				return ValidationStatus.ok();
			}});
		// Bound without a validator of its own, unlike the fields above.
		createTxtBinding(txtmaxRepeatCompl, "maxRepeatCompl");
		// Bound with the default update strategies (null), which keeps the selection and
		// maxRepeatComplIsPercent in step in both directions.
		IObservableValue observebtnMaxRepeatComplPercent = WidgetProperties
				.buttonSelection().observe(btnMaxRepeatComplPercent);
		IObservableValue selectionBtnPickInternalObserveValue = PojoProperties
				.value("maxRepeatComplIsPercent").observe(targetObject);
		m_bindingContext.bindValue(observebtnMaxRepeatComplPercent,
				selectionBtnPickInternalObserveValue, null, null);

	}

}
