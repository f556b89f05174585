/*
 * Builds a settings panel for editing the penalty weights held in an OligoWeights object, as one
 * titled group of labelled single-line text fields, and links each field to the object through the
 * data-binding helper inherited from BindableObjectComposite. createComposite lays out the
 * eighteen text fields in a five-column grid of label, field, blank spacer, label and field, then
 * attaches a tooltip to each field. onInitDataBindings pairs every text field with a string key
 * through createTxtBinding. The text-field members are the only state shared between the two
 * methods, so each field must already exist when its binding is created.
 */
package com.calvetro.primers.settings;

import org.eclipse.core.databinding.Binding;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.primer3.libprimer3.OligoWeights;

public class OligoWeightsSettingsComposite extends BindableObjectComposite<OligoWeights> {
	
	/**
	 * Width hint in pixels for the empty label placed between the two label-and-field pairs of
	 * each row, keeping the two halves of the grid visibly apart.
	 */
	private static final int CLM_SPACE_WIDTH = 50;
	
	/**
	 * One input field per penalty weight; createComposite creates each one and onInitDataBindings
	 * binds it, so a field added here needs a widget in the layout and a binding entry, or it
	 * stays unbound.
	 */
	private Text _compl_any_thText;
	private Text _compl_end_thText;
	private Text _end_qualityText;
	private Text _end_stabilityText;
	private Text _failure_rateText;
	private Text _gc_content_gtText;
	private Text _gc_content_ltText;
	private Text _hairpin_thText;
	private Text _length_gtText;
	private Text _length_ltText;
	private Text _num_nsText;
	private Text _pos_penaltyText;
	private Text _repeatSimilarityText;
	private Text _seq_qualityText;
	private Text _temperatureCutoffText;
	private Text _temperatureQtText;
	private Text _temperatureLtText;
	private Text _template_mispriming_thText;

	/**
	 * Passes parent and style straight to the superclass and hands it no initial OligoWeights.
	 */
	public OligoWeightsSettingsComposite(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Same as the other constructor, but also passes the OligoWeights instance whose values the
	 * fields are meant to show and edit.
	 */
	public OligoWeightsSettingsComposite(Composite parent, int style, OligoWeights newOligoWeights) {
		super(parent, style, newOligoWeights);
	}

	@Override
	void createComposite(Composite parent, int style) {
		// The group is created in the parent passed to this method, with the same style bits,
		// rather than in a new composite.
		Group topGroup = new Group(parent, style);
		// Five columns of unequal width, one row being label, field, spacer, label, field.
		// GridLayout fills cells strictly in creation order, so every widget below must be created
		// in its row position. Eighteen fields give nine rows, with one spacer each, for 9 x 5 =
		// 45 cells. Adding or removing a single widget without its partner or spacer shifts every
		// later widget by one cell and breaks the column alignment.
		topGroup.setLayout(new GridLayout(5, false));
		topGroup.setText("Objective Function Penalty Weights : ");

		Label lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Temperature GT:");
		// Fill the cell horizontally, centre vertically and claim no extra space, so each column's
		// width comes from its widest content and width hints.
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		// The field bound to the "temperatureQT" key sits next to the "Temperature GT:" label.
		this._temperatureQtText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// The 100-pixel hint gives every field the same preferred width, so both field columns
		// line up at 100 pixels.
		layoutData.widthHint = 100;
		this._temperatureQtText.setLayoutData(layoutData);
		
		// An unlabelled spacer: it fills the third column of this row and only provides the
		// CLM_SPACE_WIDTH gap.
		lblLabel = new Label(topGroup, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Temperature LT:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._temperatureLtText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._temperatureLtText.setLayoutData(layoutData);

		// Second row, starting again at the first column because the previous row filled all five
		// cells.
		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Length GT:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._length_gtText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._length_gtText.setLayoutData(layoutData);
		
		lblLabel = new Label(topGroup, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Length Lt:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._length_ltText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._length_ltText.setLayoutData(layoutData);

		// Third row. From here down the pattern repeats unchanged: label, 100-pixel field, spacer,
		// label, 100-pixel field.
		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Compl Any TM:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._compl_any_thText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._compl_any_thText.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Compl End TM:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._compl_end_thText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._compl_end_thText.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("End Quality:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._end_qualityText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._end_qualityText.setLayoutData(layoutData);
		
		lblLabel = new Label(topGroup, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("End Stability:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._end_stabilityText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._end_stabilityText.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("GC Content GT:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._gc_content_gtText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._gc_content_gtText.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("GC Content LT:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._gc_content_ltText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._gc_content_ltText.setLayoutData(layoutData);

		// Sixth row pairs template mispriming with hairpin, both bound further down to keys ending
		// in "Th".
		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Template Mispriming TM:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._template_mispriming_thText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._template_mispriming_thText.setLayoutData(layoutData);
		
		lblLabel = new Label(topGroup, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Hairpin TM:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._hairpin_thText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._hairpin_thText.setLayoutData(layoutData);

		// Seventh row: the number-of-Ns weight on the left and the position penalty on the right.
		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Num Ns:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._num_nsText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._num_nsText.setLayoutData(layoutData);
		
		lblLabel = new Label(topGroup, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Position Penalty:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._pos_penaltyText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._pos_penaltyText.setLayoutData(layoutData);

		// Eighth row: repeat similarity on the left and sequence quality on the right.
		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Repeat Similarity:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._repeatSimilarityText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._repeatSimilarityText.setLayoutData(layoutData);
		
		lblLabel = new Label(topGroup, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Sequence Quality:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._seq_qualityText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._seq_qualityText.setLayoutData(layoutData);

		// Last row. Its fifth cell, the failure-rate field, completes the 45-cell grid.
		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Temperature Cutoff:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._temperatureCutoffText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._temperatureCutoffText.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = CLM_SPACE_WIDTH;
		lblLabel.setLayoutData(layoutData);

		lblLabel = new Label(topGroup, SWT.NONE);
		lblLabel.setText("Failure Rate:");
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblLabel.setLayoutData(layoutData);

		this._failure_rateText = new Text(topGroup, SWT.SINGLE | SWT.BORDER);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.widthHint = 100;
		this._failure_rateText.setLayoutData(layoutData);
		
		// Tooltips are set only after every field exists; their order does not affect layout,
		// since they attach to widgets already placed in the grid.
		this._num_nsText.setToolTipText ("Penalty weight for the number of Ns in the primer.");
		this._pos_penaltyText.setToolTipText ("Penalty for the primer which do not overlap the target.");
		this._compl_any_thText.setToolTipText ("Penalty weight for the melting temprature of the primer self binding.");
		this._compl_end_thText.setToolTipText ("Penalty weight for the melting temprature of the primer self binding to 3`-End.");
		// The end-quality field receives an empty tooltip string, unlike the other seventeen
		// fields.
		this._end_qualityText.setToolTipText ("");
		this._end_stabilityText.setToolTipText ("Penalty factor for the calculated maximum stability for the last five 3' bases of a left or right primer.");
		this._failure_rateText.setToolTipText ("Penalty factor of Primer failure rate due to non-specific priming.");
		this._gc_content_gtText.setToolTipText ("Penalty weight for primers with GC percent higher than Opt GC percent.");
		this._gc_content_ltText.setToolTipText ("Penalty weight for primers with GC percent lower than Opt GC percent.");
		this._hairpin_thText.setToolTipText ("Penalty weight for the melting temprature of the primer hairpin structure.");
		this._length_gtText.setToolTipText ("Penalty weight for primers longer than Opt length.");
		this._length_ltText.setToolTipText ("Penalty weight for primers shorter than Opt length.");
		this._repeatSimilarityText.setToolTipText ("Penalty for a single primer binding to any single sequence in input mispriming library.");
		this._seq_qualityText.setToolTipText ("Penalty weight for the sequence quality of the primer.");
		this._temperatureCutoffText.setToolTipText ("Melting temprature Cutoff value. Add penelty to the score if only the melting temprature different is less that the cutoff.");
		this._temperatureQtText.setToolTipText ("Penalty weight for primers with Tm over Opt TM.");
		this._temperatureLtText.setToolTipText ("Penalty weight for primers with Tm lower then Opt TM.");
		this._template_mispriming_thText.setToolTipText ("Penalty for a single primer binding to the template sequence.");
		
	}
	
	/**
	 * An empty body means no subclass check runs when this class is instantiated.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	protected void onInitDataBindings() {
		// Each result is stored into the same local variable and overwritten by the next call; the
		// method keeps no reference to any binding once it returns.
		Binding newBinding = this.createTxtBinding(this._compl_any_thText, "complAnyTh");	//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._compl_end_thText, "complEndTh");			//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._end_qualityText, "endQuality");				//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._end_stabilityText, "endStability");			//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._failure_rateText, "failureRate");			//$NON-NLS-1$
		// The "greater than" fields use keys ending in "QT", matching the spelling used for the
		// temperature field below.
		newBinding = this.createTxtBinding(this._gc_content_gtText, "gcContentQT");			//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._gc_content_ltText, "gcContentLT");			//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._hairpin_thText, "hairpinTh");				//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._length_gtText, "lengthQT");				//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._length_ltText, "lengthLT");				//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._num_nsText, "numNs");						//$NON-NLS-1$
		// The position-penalty field binds to the "posPenalty" key, the weight its tooltip
		// describes for primers that do not overlap the target.
		newBinding = this.createTxtBinding(this._pos_penaltyText, "posPenalty");							//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._repeatSimilarityText, "repeatSimilarity");	//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._seq_qualityText, "seqQuality");					//$NON-NLS-1$
		// The two temperature fields are bound after the ones created before them in the layout;
		// binding order here is independent of grid order.
		newBinding = this.createTxtBinding(this._temperatureQtText, "temperatureQT");		//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._temperatureLtText, "temperatureLT");		//$NON-NLS-1$
		newBinding = this.createTxtBinding(this._template_mispriming_thText, "templateMisprimingTh");				//$NON-NLS-1$
		// The cutoff field is bound last, under the "temperatureCutoff" key.
		newBinding = this.createTxtBinding(this._temperatureCutoffText, "temperatureCutoff");				//$NON-NLS-1$
	}

}
