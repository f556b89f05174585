/*
 * Builds a two-column SWT group of labelled text fields for the four concentrations in
 * PrimersOligosArguments that feed melting-temperature calculation, and binds each field to a
 * property of that object. createComposite creates the widgets with plain tooltips.
 * onInitDataBindings then replaces each tooltip with one ending in the property's current value
 * and binds the field, so it must run after the widgets exist.
 */
package com.calvetro.primers.settings;

import com.calvetro.primers.dialogs.binding.StringToDefaultDoubleConverter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.primer3.libprimer3.PrimersOligosArguments;

public class PrimersOligosTMCalcArgsCompsite extends
		BindableObjectComposite<PrimersOligosArguments> {

	/**
	 * Package-visible fields, set in createComposite and used again in onInitDataBindings.
	 */
	Text txtMonovalentConc;
	Text txtDivalentConc;
	Text txtdNTPsConc;
	Text txtDNAConc;

	public PrimersOligosTMCalcArgsCompsite(Composite parent, int style,
			PrimersOligosArguments targetObject) {
		super(parent, style, targetObject);
	}

	@Override
	void createComposite(Composite parent, int style) {
		Group grpTempSettings = new Group(parent, SWT.NONE);
		// Each label is followed by its field on the same row.
		grpTempSettings.setLayout(new GridLayout(2, false));
		grpTempSettings.setText("Temprature Calculation Settings :");

		Label lblLabel = new Label(grpTempSettings, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1);
		lblLabel.setLayoutData(layoutData);
		lblLabel.setText("Concentration of monovalent cations : ");

		txtMonovalentConc = new Text(grpTempSettings, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		txtMonovalentConc.setLayoutData(layoutData);
		// This tooltip is temporary; onInitDataBindings replaces it with one that includes the
		// current value.
		txtMonovalentConc
				.setToolTipText("The millimolar (mM) concentration of monovalent salt cations (usually KCl) in the PCR.");

		lblLabel = new Label(grpTempSettings, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);
		lblLabel.setText("Concentration of divalent cations : ");

		txtDivalentConc = new Text(grpTempSettings, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		txtDivalentConc.setLayoutData(layoutData);
		txtDivalentConc
				.setToolTipText("The millimolar concentration of divalent salt cations (usually MgCl^2+) in the PCR.");

		lblLabel = new Label(grpTempSettings, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);
		lblLabel.setText("Concentration of dNTPs: ");
		lblLabel.setToolTipText("The millimolar concentration of deoxyribonucleotide triphosphate.");

		txtdNTPsConc = new Text(grpTempSettings, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		txtdNTPsConc.setLayoutData(layoutData);
		txtdNTPsConc
				.setToolTipText("The millimolar concentration of all deoxyribonucleotide triphosphates. "
						+ "For example a reaction mix containing 0.2 mM ATP, 0.2 mM CTP, 0.2 mM GTP and 0.2 mM TTP would "
						+ "have a dNTP concentration of 0.8.");
		
		lblLabel = new Label(grpTempSettings, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);
		lblLabel.setText("Concentration of DNA: ");

		txtDNAConc = new Text(grpTempSettings, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		txtDNAConc.setLayoutData(layoutData);
		txtDNAConc
				.setToolTipText("Nanomolar (nM) concentration of each annealing oligo.");
		
	}

	@Override
	protected void onInitDataBindings() {
		// Each value is read from the model before its binding is created, so the "Default" in the
		// tooltip is the value held when the bindings were set up, not any later edit. For
		// example, a saltConcentration of 50.0 gives a tooltip ending "Default 50.0".
		double defaultValue=targetObject.getSaltConcentration();
		txtMonovalentConc.setToolTipText("The millimolar (mM) concentration of monovalent salt cations (usually KCl)"
		  + " in the PCR. Default " + defaultValue);
		// Salt is bound with all three extra arguments null, so unlike the other three fields it
		// gets no StringToDefaultDoubleConverter.
		createTxtBinding(txtMonovalentConc, "saltConcentration", null,null, null);

		defaultValue=targetObject.getDivalentConcentration();
		txtDivalentConc.setToolTipText("The millimolar concentration of divalent salt cations (usually MgCl^2+)"
		  + " in the PCR. Default " + defaultValue);
		// The value shown in the tooltip is the same one handed to the converter, namely the
		// divalent concentration read just above.
		createTxtBinding(txtDivalentConc, "divalentConcentration",null,null, new StringToDefaultDoubleConverter(defaultValue));

		defaultValue=targetObject.getDntpConcentration();
		txtdNTPsConc.setToolTipText("The millimolar concentration of all deoxyribonucleotide triphosphates. "
		  + "For example a reaction mix containing 0.2 mM ATP, 0.2 mM CTP, 0.2 mM GTP and 0.2 mM TTP would "
		  + "have a dNTP concentration of 0.8. Default " + defaultValue);
		createTxtBinding(txtdNTPsConc, "dntpConcentration",null, null,new StringToDefaultDoubleConverter(defaultValue));

		defaultValue=targetObject.getDnaConcentration();
		txtDNAConc.setToolTipText("Nanomolar (nM) concentration of each annealing oligo. Default " + defaultValue);
		// The DNA value is in nanomolar, unlike the millimolar fields above, and is passed to its
		// converter the same way.
		createTxtBinding(txtDNAConc, "dnaConcentration",null, null,new StringToDefaultDoubleConverter(defaultValue));
	}

}
