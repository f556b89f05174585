/*
 * Builds a modal dialog that gathers the options for writing sequences to a FASTA file and keeps
 * them in one ExtractSequencesOptions object, which callers read through getExtractOptions. The
 * constructor scans the current model's attribute list to decide whether the Feature ID and
 * Feature Name radios can appear. createDialogArea then lays out the save path, the editor
 * checkbox and the mode combo, and calls addExtractOption, which calls fillOtherInfoGroup for the
 * header fields. Widget listeners write straight into the shared extractOptions. initDataBindings
 * ties each flank checkbox to its spinner's enabled state; it runs from createButtonsForButtonBar,
 * after the dialog area exists, and again whenever the feature options are rebuilt.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.annotations.IAnnotationModel;
import com.calvetro.annotations.attributes.AttributeInfo;
import com.calvetro.annotations.view.IAnnotationViewer;
import com.calvetro.e3utils.PreferenceManager;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.time.menutoolbar.file.ConvenienceDialogs;
import com.calvetro.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.nebula.widgets.opal.duallist.DLItem;
import org.eclipse.nebula.widgets.opal.duallist.DualList;
import org.eclipse.nebula.widgets.opal.duallist.SelectionChangeEvent;
import org.eclipse.nebula.widgets.opal.duallist.SelectionChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("unused")
public class ExrtactSequencesDialog extends TitleAreaDialog {
    /**
     * Binding context for the two checkbox/spinner pairs; initDataBindings replaces it with a new
     * one each time it runs.
     */
    private DataBindingContext m_bindingContext;

    /**
     * Holder of the user's choices, created with defaults and changed in place by the dialog's
     * listeners; as a non-static inner class it can only be created through a dialog instance.
     */
    public class ExtractSequencesOptions {
        public ExtractSequencesOptions() {
            // The default save path sits in the workspace directory stored under
            // Constants.PREFERENCES_WORKSPACE and is passed through
            // ConvenienceDialogs.suggestSafeName before the dialog shows it.
            String parentDir = PreferenceManager.getInstance().get(Constants.PREFERENCES_WORKSPACE, "");

            saveTo = ConvenienceDialogs.suggestSafeName(new File(parentDir, "extracted_sequences.fasta").getPath());
        }

        /**
         * Full path of the FASTA output; set in the constructor and replaced only when the Browse
         * dialog returns a path.
         */
        public String saveTo;
        public boolean openInEditor;
        /**
         * useId, useName and useLocInfo are written by the naming radio listeners, each of which
         * sets its own flag and clears the other two; location info starts on.
         */
        public boolean useId;
        public boolean useName;
        public boolean useLocInfo=true;
        /**
         * Flank flags and lengths are copied from the checkboxes and spinners together by one
         * shared listener; the flags start off and both lengths start at 1000 bp.
         */
        public boolean addDownstram=false,addUpstream=false;
        public int upStreamLen=1000,downStreamLen=1000;
        /**
         * Texts of the items on the dual list's selected side, in the order getSelectionAsList
         * gives them; the location entry appears here as LocInfo when chosen.
         */
        public ArrayList<String> addtionalInfo=new ArrayList<>();
        /**
         * Set when the mode combo is on Reference Sequence, the mode in which the feature options
         * are disposed.
         */
        public boolean onlyRefSequences=false;
		/**
		 * Text of the first dual-list item, which stands for location information rather than a
		 * model attribute.
		 */
		public static final String LocInfo="Location Info";
    }

    /**
     * Created together with the dialog, so the default save path is read from preferences at that
     * moment.
     */
    private ExtractSequencesOptions extractOptions = new ExtractSequencesOptions();
	IAnnotationViewer annotationViewer;
	private Spinner spinnerUpstream;
	private Button btnUpstream;
	private Spinner spinnerDownstream;
	private Button btnDownstream;
	/**
	 * Set by the constructor when the model has an attribute named name or id; addExtractOption
	 * adds the matching radio only when its flag is true.
	 */
	boolean canUseNameAtt=false;
	boolean canUseIDAtt=false;
	/**
	 * Container of the feature-only options; null while reference mode is selected, which is how
	 * the combo listener tells whether to dispose or rebuild it.
	 */
	Composite restOfOption;

    public ExrtactSequencesDialog(Shell parentShell) {
        super(parentShell);
        // Blocks input to the application's other windows while open, and the shell can be
        // resized.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.RESIZE);

        setHelpAvailable(false);
    }

	/**
	 * The viewer's current model must be non-null, since this constructor and fillOtherInfoGroup
	 * read its attribute list. Example: attributes "ID", "Name" and "score" set both flags, while
	 * "locus_tag" alone sets neither and leaves only the location radio.
	 */
	public ExrtactSequencesDialog(Shell shell, IAnnotationViewer annotationViewer) {
		this(shell);
		this.annotationViewer = annotationViewer;
		for (AttributeInfo string : annotationViewer.getCurrentModel().getAttributesInfo()) {

		}
		annotationViewer.getCurrentModel().getAttributesInfo().forEach(new Consumer<AttributeInfo>() {

			@Override
			public void accept(AttributeInfo t) {

			}
		});
		annotationViewer.getCurrentModel().getAttributesInfo().forEach(t -> {
			// Matching ignores case, so "ID", "Id" and "id" all enable the ID radio.
			if (t.getName().equalsIgnoreCase("name")) {
				canUseNameAtt = true;
			}
			if (t.getName().equalsIgnoreCase("id")) {
				canUseIDAtt = true;
			}
		});
	}

    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle("Extract Sequences");
        setMessage("Extract features' sequences from the reference sequences");

        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // The scrolled composite lets the dialog be smaller than the options' natural size; with
        // both expand flags the content fills the viewport, and setMinSize decides when scroll
        // bars appear.
        ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayout(new FillLayout());

		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		// Three columns: the path field spans two and Browse takes the third; the checkbox row
		// spans all three.
		composite.setLayout(new GridLayout(3, false));

		// Read-only, so the path changes only through Browse, which updates saveTo and the text
		// together.
		Text textInput = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		textInput.setToolTipText("Fasta File to save the extracted sequences");
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		textInput.setText(extractOptions.saveTo);
		Button btnNewButton = new Button(composite, SWT.NONE);
		btnNewButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnNewButton.setText("Browse");
		btnNewButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The current path seeds the save dialog; for "/work/out.fasta" it opens in
				// "/work" with "out.fasta" filled in.
				File filePath = new File(textInput.getText());
				FileDialog saveAsFileDialog = ConvenienceDialogs.saveAsNucleicAcidFasta(WorkspaceUtils.getShell(),
						filePath.getParentFile(), filePath.getName());
				String newFilePath = saveAsFileDialog.open();
				// A null result means the user cancelled, so the previous path stays.
				if (newFilePath != null) {
					extractOptions.saveTo = newFilePath;
					textInput.setText(newFilePath);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button btnOpenInEditor = new Button(composite, SWT.CHECK);
		btnOpenInEditor.setText("Open sequence in a new editor page");
		btnOpenInEditor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnOpenInEditor.setSelection(extractOptions.openInEditor);
		btnOpenInEditor.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the widget's state instead of toggling the flag, so the flag matches the
				// checkbox after every click.
				extractOptions.openInEditor = btnOpenInEditor.getSelection();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setText("Extract Mode : ");
		lblNewLabel.setToolTipText("Select what to extract reference sequence or features sequences");
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblNewLabel.setLayoutData(gd_combo);

		Combo combo = new Combo(composite, SWT.READ_ONLY);
		// Item order matters: index 0 is feature mode, the default, and index 1 is the reference
		// mode tested in the listener below.
		combo.setItems(new String[] { "Features Sequences", "Reference Sequence" });
		gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 200;
		combo.setLayoutData(gd_combo);
		combo.select(0);
		// Empty filler for the combo row's third column, so restOfOption starts on a new row.
		lblNewLabel = new Label(composite, SWT.NONE);

		restOfOption = new Composite(composite, SWT.NONE);
		restOfOption.setLayout(new GridLayout(2, false));
		restOfOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

        // The first build happens before any binding exists; JFace calls createButtonsForButtonBar
        // after createDialogArea, and that is where the flank widgets get bound.
        addExtractOption(restOfOption);

		combo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Index 1 is reference-sequence mode. Feature options are disposed rather than
				// hidden, and rebuilt from extractOptions when the user switches back: the naming
				// and flank choices reappear, and the header fields start empty again with the new
				// dual list. After every rebuild or dispose, setContent and setMinSize must be
				// called again, or the scroll area keeps the old size.
				if (combo.getSelectionIndex() == 1) {
					if (restOfOption != null) {
						// Disposing the composite also disposes the spinners and checkboxes that
						// initDataBindings observes; they are bound again when rebuilt.
						restOfOption.dispose();
						restOfOption = null;

						scrolledComposite.setContent(composite);
						scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
					}
					extractOptions.onlyRefSequences = true;
				} else {
					if (restOfOption == null) {
						restOfOption = new Composite(composite, SWT.NONE);
						restOfOption.setLayout(new GridLayout(2, false));
						restOfOption.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

						addExtractOption(restOfOption);
						m_bindingContext = initDataBindings();
						scrolledComposite.setContent(composite);
						scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
					}
					// The flag is cleared on every feature-mode selection, even when the options
					// already exist.
					extractOptions.onlyRefSequences = false;

				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Called after all children exist, because the computed minimum size must include them.
		scrolledComposite.setContent(composite);
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return area;
    }

    /**
     * Builds the naming radios, the header-info dual list and the flank controls inside the given
     * parent. The fields spinnerUpstream, spinnerDownstream, btnUpstream and btnDownstream are
     * reassigned on every call.
     */
    private void addExtractOption(Composite restOfOption) {
    	Group grpSequencesNames = new Group(restOfOption, SWT.NONE);
    	grpSequencesNames.setText("Information to use for Sequences Names");
    	grpSequencesNames.setLayout(new GridLayout(2, false));
		// The naming group spans both columns of restOfOption.
		grpSequencesNames.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		

		// The ID and Name radios are added only when the model has those attributes; the location
		// radio is the one always present.
		if (canUseIDAtt) {
			Button btnRadioButton = new Button(grpSequencesNames, SWT.RADIO);
			btnRadioButton.setSelection(true);
			btnRadioButton.setText("Feature ID");
			btnRadioButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			// The final selection comes from useId, so a rebuild shows the naming flag as it was
			// left.
			btnRadioButton.setSelection(extractOptions.useId);
			btnRadioButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					extractOptions.useId = true;
					extractOptions.useLocInfo = false;
					extractOptions.useName = false;
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
		}

		if (canUseNameAtt) {
			Button btnRadioButton_1 = new Button(grpSequencesNames, SWT.RADIO);
			btnRadioButton_1.setText("Feature Name");
			btnRadioButton_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			btnRadioButton_1.setSelection(extractOptions.useName);
			btnRadioButton_1.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					extractOptions.useName = true;
					extractOptions.useLocInfo = false;
					extractOptions.useId = false;
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
		}

		// Always added; it is selected on first build because useLocInfo starts true.
		Button btnRadioButton_2 = new Button(grpSequencesNames, SWT.RADIO);
		btnRadioButton_2.setText("Feature Location Information");
		btnRadioButton_2.setToolTipText(
				"Use location information as the sequence name, this include reference sequence name, start and end Coordinates");
		btnRadioButton_2.setSelection(extractOptions.useLocInfo);
		btnRadioButton_2.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				extractOptions.useLocInfo = true;
				extractOptions.useName = false;
				extractOptions.useId = false;
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		
		// 2nd Group for Other Information to add to Sequence fasta header
		Group grpOtherInfo = new Group(restOfOption, SWT.NONE);
		grpOtherInfo.setToolTipText(
				"Select other information to extract and append it as part of the fasta header description");
		grpOtherInfo.setText(
				"Fasta header: select information you want to add in the sequences\u2019 fasta header");
		grpOtherInfo.setLayout(new FillLayout(SWT.HORIZONTAL));

		// The header group grabs the spare space, and heightHint gives it a starting height of 200
		// pixels.
		GridData gd_grpOtherInfo = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_grpOtherInfo.heightHint=200;
		grpOtherInfo.setLayoutData(gd_grpOtherInfo);
		
		// Builds the dual list and resets addtionalInfo to match its empty selection.
		fillOtherInfoGroup(grpOtherInfo);
		
		Label label = new Label(restOfOption, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Group grpUpdownStreamOptions = new Group(restOfOption, SWT.NONE);
		grpUpdownStreamOptions.setText("Up/Down stream Options");
		grpUpdownStreamOptions.setLayout(new GridLayout(2, false));
		grpUpdownStreamOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// The checkboxes and spinners are kept in fields because initDataBindings observes them;
		// each rebuild replaces them with new widgets.
		btnUpstream = new Button(grpUpdownStreamOptions, SWT.CHECK);
		btnUpstream.setText("Extract Upstream sequence of length (bp) : ");

		spinnerUpstream = new Spinner(grpUpdownStreamOptions, SWT.BORDER);
		GridData gd_spinnerUpstream = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_spinnerUpstream.heightHint = 30;
		spinnerUpstream.setLayoutData(gd_spinnerUpstream);
		// A page increment of 1 makes paging step one bp like the arrows; the maximum is
		// Integer.MAX_VALUE and the minimum stays at Spinner's default of 0.
		spinnerUpstream.setPageIncrement(1);
		spinnerUpstream.setMaximum(Integer.MAX_VALUE);
			spinnerUpstream.setSelection(extractOptions.upStreamLen);
			// The spinner's enabled state starts from the flag; the binding keeps it in step with
			// the checkbox from then on.
			spinnerUpstream.setEnabled(extractOptions.addUpstream);

			btnDownstream = new Button(grpUpdownStreamOptions, SWT.CHECK);
			btnDownstream.setText("Extract Downstream sequence of length (bp) : ");

		spinnerDownstream = new Spinner(grpUpdownStreamOptions, SWT.BORDER);
		GridData gd_spinnerDownstream = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_spinnerDownstream.heightHint = 30;
		spinnerDownstream.setLayoutData(gd_spinnerDownstream);
		spinnerDownstream.setPageIncrement(1);
		spinnerDownstream.setMaximum(Integer.MAX_VALUE);
		spinnerDownstream.setSelection(extractOptions.downStreamLen);
			spinnerDownstream.setEnabled(extractOptions.addDownstram);

			// One listener reads all four widgets on any event, so a checkbox click also refreshes
			// both lengths; pressing the up arrow from 1000 makes upStreamLen 1001 and re-reads
			// both flags.
			SelectionListener updateSpinners = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				extractOptions.addUpstream = btnUpstream.getSelection();
				extractOptions.addDownstram = btnDownstream.getSelection();
				extractOptions.upStreamLen = spinnerUpstream.getSelection();
				extractOptions.downStreamLen = spinnerDownstream.getSelection();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		};
		spinnerUpstream.addSelectionListener(updateSpinners);
		spinnerDownstream.addSelectionListener(updateSpinners);
		btnUpstream.addSelectionListener(updateSpinners);
		btnDownstream.addSelectionListener(updateSpinners);
		// Setting the selection in code fires no Selection event in SWT, so these calls leave
		// extractOptions unchanged.
		btnUpstream.setSelection(extractOptions.addUpstream);
		btnDownstream.setSelection(extractOptions.addDownstram);
	}

	/**
	 * Fills the dual list with the location entry first, shown on a grey background, followed by
	 * each model attribute name in model order; for attributes ID and Name the items are "Location
	 * Info", "ID", "Name".
	 */
	private void fillOtherInfoGroup(Group grpOtherInfo) {
		DualList dualList = new DualList(grpOtherInfo, SWT.BORDER);
		IAnnotationModel model = annotationViewer.getCurrentModel();
		List<DLItem> list = new ArrayList<>();
		DLItem locInfoItem = new DLItem(ExtractSequencesOptions.LocInfo);
		locInfoItem.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_GRAY));
		locInfoItem.setLastAction(DLItem.LAST_ACTION.SELECTION);
		list.add(locInfoItem);
		for (AttributeInfo attInfo : model.getAttributesInfo()) {
			list.add(new DLItem(attInfo.getName()));
		}
		dualList.setItems(list);
		// The new list has nothing selected, and addtionalInfo mirrors it.
		extractOptions.addtionalInfo.clear();
		dualList.addSelectionChangeListener(new SelectionChangeListener() {
			
			@Override
			public void widgetSelected(SelectionChangeEvent e) {
				// The list is rebuilt from scratch on every change, so it holds just the current
				// selected side; the SELECTION/DE-SELECTION prefix goes only to the console, while
				// addtionalInfo gets the plain item text.
				extractOptions.addtionalInfo.clear();
				System.out.println("Selection Change Listener called");
				for (DLItem item : dualList.getSelectionAsList()) {
					StringBuilder sb = new StringBuilder();

					if (item.getLastAction() == DLItem.LAST_ACTION.SELECTION) {
						sb.append("[SELECTION] ");
					} else {
						sb.append("[DE-SELECTION] ");
					}

					sb.append(item.getText());
					extractOptions.addtionalInfo.add(item.getText());
					System.out.println(sb.toString());
				}
				
				
				
				
				System.out.println("Selection Change Listener called");
			}
		});
		
	}

	@Override
    protected void createButtonsForButtonBar(Composite parent) {

        // OK is the default button, so pressing Enter triggers it.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

        // Done here because createButtonsForButtonBar runs after createDialogArea, when the flank
        // widgets exist.
        m_bindingContext = initDataBindings();
    }

    @Override
    protected Point getInitialSize() {
        // Opening size in pixels, 607 wide by 664 high; the user can resize from there.
        return new Point(607, 664);
    }

    /**
     * Returns the object held by the dialog itself, not a copy, so it reflects every change the
     * listeners made.
     */
    public ExtractSequencesOptions getExtractOptions() {
        return extractOptions;
    }

    /**
     * Binds the widgets currently in the fields, so it must run after addExtractOption; each
     * binding keeps a checkbox's selection and its spinner's enabled state equal, so ticking a box
     * enables its spinner.
     */
    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();
        IObservableValue observeSelectionBtnUpstreamObserveWidget = WidgetProperties.buttonSelection().observe(btnUpstream);
        IObservableValue observeEnabledSpinnerUpstreamObserveWidget = WidgetProperties.enabled().observe(spinnerUpstream);
        bindingContext.bindValue(observeSelectionBtnUpstreamObserveWidget, observeEnabledSpinnerUpstreamObserveWidget, null, null);
        IObservableValue observeSelectionBtnDownstreamObserveWidget = WidgetProperties.buttonSelection().observe(btnDownstream);
        IObservableValue observeEnabledSpinnerDownstreamObserveWidget = WidgetProperties.enabled().observe(spinnerDownstream);
        bindingContext.bindValue(observeSelectionBtnDownstreamObserveWidget, observeEnabledSpinnerDownstreamObserveWidget, null, null);
        return bindingContext;
    }
}
