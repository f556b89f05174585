/*
 * Builds a tabbed SWT editor for a P3GlobalSettings object and ties its widgets to the object's
 * properties through the base class's binding context. The constructor relies on the widgets
 * already existing once super returns, then fills the profile combo, while onInitDataBindings
 * binds the product size and Tm fields, the pair Tm difference, and the PCR type, probe checkbox
 * and method combos to named POJO properties. setObject passes the primer and probe argument
 * objects, and their weights, to nested composites, and updateTargets refreshes each of them.
 * Ticking the probe checkbox, which is enabled only for real-time PCR, shows the probe basic
 * settings and adds a probe advanced tab; unticking disposes that tab again. Editing the target
 * marks the profile as "User", and Reset reloads the chosen profile into the target.
 */
package com.calvetro.primers.settings;

import com.calvetro.primers.dialogs.PCRProfiles;
import com.calvetro.primers.dialogs.binding.DoubleRangeToStringConverter;
import com.calvetro.primers.dialogs.binding.DoubleToStringConverter;
import com.calvetro.primers.dialogs.binding.StringToDefaultDoubleConverter;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.primer3.Primer3Manual;
import org.primer3.libprimer3.LibPrimer3;
import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.libprimer3.PCRType;
import org.primer3.oligotm.MeltingTemperatureMethod;
import org.primer3.oligotm.SaltCorrectionMethod;

public class GlobalSetingsComposite extends BindableObjectComposite<P3GlobalSettings> {

  private Text          productMinSizeTxt;
  private Text          productOptSizeTxt;
  private Text          productMinTmTxt;
  private Text          productOptTmTxt;
  private Text          productMaxSizeTxt;
  private Text          productMaxTmTxt;
  private Text          txtMaxTMDiff;

  /**
   * Chooses which profile list PCRProfiles supplies and lookups use, and hides the probe checkbox
   * when true; it is assigned only after super returns, so widget creation cannot read it.
   */
  boolean               isMultiplex         = false;

  /**
   * Parent of the general-settings widgets; it is the content of the first tab's scrolled area.
   */
  Composite             generalSettingComposite;
  CTabFolder            tabFolder;

  /**
   * The PCR type combo drives whether the probe checkbox is enabled; the profile combo stores in
   * its Combo data the index of the last chosen non-"User" profile.
   */
  ComboViewer           inputPCRType;
  ComboViewer           inputPCRProfile;

  ComboViewer           saltCorrectionMethod;

  ComboViewer           tmCalculationMethod;

  Button                btnSelectProbes;

  CTabItem              tbtProbesmObjectiveFunction;

  /**
   * Nested editors for the primers' Tm, other and weight arguments, shown on the "Primers Advance
   * Settings" tab and bound in setObject.
   */
  PrimersOligosTMCalcArgsCompsite primersTMSettings;

  PrimersOligosMoreArgsCompsite   primerOtherSettings;

  OligoWeightsSettingsComposite   primerObjectFucntionCmposite;

  PrimersOligosBasicArgsComposite primersGeneralSettings;
  PrimersOligosBasicArgsComposite probesGeneralSettings;
  /**
   * Probe advanced tab and its editors; they are non-null only while the tab exists, which
   * bindProbesSetting checks before binding.
   */
  CTabItem                        tbtProbesmAdvanceSettings;
  PrimersOligosTMCalcArgsCompsite probesTMSettings;
  PrimersOligosMoreArgsCompsite   probesOtherSettings;
  OligoWeightsSettingsComposite   probesObjectFucntionCmposite;

  static final String   PCR_NORMAL          = "Conventional PCR";

  static final String   PCR_REALTIME        = "Real Time PCR";

  public GlobalSetingsComposite(Composite parent, int style, boolean multiplix) {
    super(parent, style);
    this.isMultiplex = multiplix;
    // Loaded here rather than during widget creation because the list depends on isMultiplex,
    // which is only set after super returns.
    inputPCRProfile.setInput(PCRProfiles.getProfiles(isMultiplex));
    inputPCRProfile.getCombo().select(0);
    // Seeds the remembered index with 0 so that choosing "User" before any other profile falls
    // back to the first entry.
    inputPCRProfile.getCombo().setData(0);
    // Multiplex mode never picks probes: the box is unticked and hidden, so showProbesSettings
    // keeps the probe widgets hidden.
    if (isMultiplex) {
      btnSelectProbes.setSelection(false);
      btnSelectProbes.setVisible(false);
    }

  }

  @Override
  void createComposite(Composite parent, int style) {
    createSettingGroup();
  }

  @Override
  protected void onInitDataBindings() {
    Binding minProductSize = createTxtBinding(productMinSizeTxt, "productMinSize",
        new IValidator() {

          @Override
          public IStatus validate(Object value) {
            return ValidationStatus.ok();
          }
        });
    Binding maxProductSize = createTxtBinding(productMaxSizeTxt, "productMaxSize",
        new IValidator() {

          @Override
          public IStatus validate(Object value) {
            return ValidationStatus.ok();
          }
        });
    Binding optProductSize = createTxtBinding(productOptSizeTxt, "productOptSize",
        new IValidator() {

          @Override
          public IStatus validate(Object value) {
            return ValidationStatus.ok();
          }
        });

    IValueChangeListener productSizeChange = new IValueChangeListener() {

      @Override
      public void handleValueChange(ValueChangeEvent event) {
      }
    };

    minProductSize.getValidationStatus().addValueChangeListener(productSizeChange);
    maxProductSize.getValidationStatus().addValueChangeListener(productSizeChange);
    optProductSize.getValidationStatus().addValueChangeListener(productSizeChange);

    // Shared by the min and max Tm bindings as their model-to-text converter, bounded to plus or
    // minus one million.
    DoubleRangeToStringConverter modelConverter = new DoubleRangeToStringConverter(
        -1E06, 1E06);

    // Opt Tm is checked against the Min and Max Tm currently held in the model, not the text of
    // the other fields; with min 55 and max 65, typing 70 gives a cancel status naming Max Tm.
    Binding optTm = createTxtBinding(productOptTmTxt, "productOptTM", new IValidator<Double>() {

      @Override
      public IStatus validate(Double value) {
        double dValue = (double) value;
        if (dValue > targetObject.getProductMaxTM()) {
          return ValidationStatus.cancel("Product Optimal Tm can not be larger than Max Tm.");
        } else if (dValue < targetObject.getProductMinTM()) {
          return ValidationStatus.cancel("Product Optimal Tm can not be less than Min Tm.");
        }
        return ValidationStatus.ok();
      }
    }, new DoubleToStringConverter(LibPrimer3.PR_UNDEFINED_DBL_OPT),
        new StringToDefaultDoubleConverter(0.0));

    // Min Tm only has to stay at or below the model's Max Tm; the text-to-number converter
    // receives -1E06, the low end of the modelConverter range.
    Binding minTm = createTxtBinding(productMinTmTxt, "productMinTM", new IValidator() {

      @Override
      public IStatus validate(Object value) {
        double dValue = (Double) value;
        if (dValue > targetObject.getProductMaxTM()) {
          return ValidationStatus.cancel("Product Min Tm can not be larger than Max Tm.");
        }
        return ValidationStatus.ok();
      }
    }, modelConverter, new StringToDefaultDoubleConverter(-1E06));

    // Max Tm is tested against Opt Tm first, so a value below both reports the Opt message; the
    // text converter receives 1E06, the high end of the modelConverter range.
    Binding maxTm = createTxtBinding(productMaxTmTxt, "productMaxTM", new IValidator() {

      @Override
      public IStatus validate(Object value) {
        double dValue = (double) value;
        if (dValue < targetObject.getProductOptTM()) {
          return ValidationStatus.cancel("Product Max Tm can not be less than Opt Tm.");
        } else if (dValue < targetObject.getProductMinTM()) {
          return ValidationStatus.cancel("Product Max Tm can not be less than Min Tm.");
        }
        return ValidationStatus.ok();
      }
    }, modelConverter, new StringToDefaultDoubleConverter(1E06));

    // Since each Tm check compares against the model, fixing one field can make a rejected
    // neighbour valid; this listener retries the other two bindings whenever one turns OK.
    IValueChangeListener productTmChange = new IValueChangeListener() {
      boolean oneTimeCheck = true;

      @Override
      public void handleValueChange(ValueChangeEvent event) {
        // once one Tm binding becomes valid, revalidate the other two
        if (oneTimeCheck) {
          // The validation status observable holds a Status object, so the new value is cast to
          // read isOK.
          Status newValue = (Status) event.diff.getNewValue();
          if (newValue.isOK()) {
            // Example: with min 60 and max 65, an opt of 58 is rejected; lowering min to 55 makes
            // min OK, which re-runs opt, and 58 now lies within 55 to 65.
            if (event.getObservable() == optTm.getValidationStatus()) {
              updateIfNotValid(minTm);
              updateIfNotValid(maxTm);
            } else if (event.getObservable() == minTm.getValidationStatus()) {
              updateIfNotValid(optTm);
              updateIfNotValid(maxTm);
            } else if (event.getObservable() == maxTm.getValidationStatus()) {
              updateIfNotValid(optTm);
              updateIfNotValid(minTm);
            }
          }
        }
      }

    };

    optTm.getValidationStatus().addValueChangeListener(productTmChange);
    minTm.getValidationStatus().addValueChangeListener(productTmChange);
    maxTm.getValidationStatus().addValueChangeListener(productTmChange);

    // Values under 2.0 give a warning status rather than the cancel status the Tm checks return.
    createTxtBinding(txtMaxTMDiff, "maxDiffTm", new IValidator<Double>() {
      @Override
      public IStatus validate(Double value) {
        if (value < 2.0)
          return ValidationStatus.warning(
              "Maximum acceptable difference between the melting temperatures of the primers pair is very small.\n It is possible that the tool will be able to find primers with TM so close.");
        return ValidationStatus.ok();
      }
    });

    // Combo selections bind straight to enum-valued properties: PCR type, probe picking, Tm method
    // and salt correction method.
    IObservableValue widgetObservable = ViewerProperties.singleSelection().observe(inputPCRType);
    m_bindingContext.bindValue(widgetObservable, PojoProperties.value("pcrType").observe(targetObject));

    widgetObservable = WidgetProperties.buttonSelection().observe(btnSelectProbes);
    m_bindingContext.bindValue(widgetObservable, PojoProperties.value("pickInternalOligo").observe(targetObject));

    IObservableValue tmObservable = ViewerProperties.singleSelection().observe(tmCalculationMethod);
    m_bindingContext.bindValue(tmObservable,
        PojoProperties.value("meltingTemperatureMethod").observe(targetObject));

    IObservableValue saltCorrectionObservable = ViewerProperties.singleSelection()
        .observe(saltCorrectionMethod);
    m_bindingContext.bindValue(saltCorrectionObservable,
        PojoProperties.value("saltCorrectionMethod").observe(targetObject));

  }

  /**
   * Builds the tab folder: the first tab holds the general, product and basic oligo settings, and
   * the second holds the primers' advanced editors; the probe tab is added later by
   * showProbesSettings.
   */
  private void createSettingGroup() {
    setLayout(new GridLayout(1, false));
    tabFolder = new CTabFolder(this, SWT.BORDER);
    GridData layoutdata = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    layoutdata.verticalIndent = 5;
    tabFolder.setLayoutData(layoutdata);

    CTabItem tbtmGeneralSettings = new CTabItem(tabFolder, SWT.NONE);
    tbtmGeneralSettings.setText("General Settings");

    // Each tab's content sits in a ScrolledComposite, and setMinSize with the content's preferred
    // size makes scrollbars appear once the view is smaller than the content.
    ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder,
        SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    tbtmGeneralSettings.setControl(scrolledComposite);

    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);

    generalSettingComposite = new Composite(scrolledComposite, SWT.NONE);
    generalSettingComposite.setLayout(new GridLayout(1, false));
    createGeneralSetting(generalSettingComposite);

    primersGeneralSettings = new PrimersOligosBasicArgsComposite(generalSettingComposite, SWT.NONE);
    primersGeneralSettings.setText("Primers Basic Settings :");
    primersGeneralSettings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    probesGeneralSettings = new PrimersOligosBasicArgsComposite(generalSettingComposite, SWT.NONE);
    probesGeneralSettings.setText("Probes Basic Settings:");
    probesGeneralSettings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    // Hidden until the probe checkbox is ticked; showProbesSettings toggles it.
    probesGeneralSettings.setVisible(false);

    scrolledComposite.setContent(generalSettingComposite);
    scrolledComposite.setMinSize(generalSettingComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    // Selects the general tab while it is the only tab, so it opens first.
    tabFolder.setSelection(0);

    CTabItem tbtmAdvanceSettings = new CTabItem(tabFolder, SWT.NONE);
    tbtmAdvanceSettings.setText("Primers Advance Settings");

    ScrolledComposite scrolledComposite1 = new ScrolledComposite(tabFolder,
        SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    tbtmAdvanceSettings.setControl(scrolledComposite1);

    scrolledComposite1.setExpandHorizontal(true);
    scrolledComposite1.setExpandVertical(true);

    Composite advancedSettingsCmposite = new Composite(scrolledComposite1, SWT.NONE);
    advancedSettingsCmposite.setLayout(new GridLayout(1, false));
    createAdvancedSettingsComposite(advancedSettingsCmposite);
    scrolledComposite1.setContent(advancedSettingsCmposite);
    scrolledComposite1.setMinSize(advancedSettingsCmposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  }

  /**
   * Builds the five-column group of profile, search type and method combos, then the product
   * group; the untitled Labels only fill grid cells so later widgets land in the intended columns.
   */
  private void createGeneralSetting(Composite composite) {
    Group g1 = new Group(composite, SWT.NULL);
    g1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    g1.setLayout(new GridLayout(5, false));

    Label lblTitle = new Label(g1, SWT.NONE);
    lblTitle.setText("Load Profile : ");

    inputPCRProfile = new ComboViewer(g1, SWT.READ_ONLY);
    inputPCRProfile.setContentProvider(ArrayContentProvider.getInstance());
    inputPCRProfile.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    lblTitle = new Label(g1, SWT.NONE);

    Button resetProfileBtn = new Button(g1, SWT.PUSH);
    resetProfileBtn.setText("Reset");
    resetProfileBtn.setToolTipText("Load/Reset the selected Profile");

    // Choosing "User" is refused by restoring the remembered index; any other choice becomes the
    // new remembered index. Example: pick index 2, then "User", and the combo returns to index 2.
    inputPCRProfile.getCombo().addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        if (inputPCRProfile.getCombo().getText().equals("User")) {
          inputPCRProfile.getCombo().select((Integer) (inputPCRProfile.getCombo().getData()));
        } else {
          inputPCRProfile.getCombo().setData(inputPCRProfile.getCombo().getSelectionIndex());
        }

      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    // Reset copies the chosen profile's values into the target; only when loadSettings reports
    // success is the file ID set to that profile name and the widgets refreshed from the target.
    resetProfileBtn.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        if (targetObject != null) {
          String profileName = inputPCRProfile.getCombo().getText();
          if (PCRProfiles.loadSettings(profileName, targetObject, isMultiplex)) {
            targetObject.setFileID(profileName);
            updateTargets();
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    Label lblTitle1 = new Label(g1, SWT.NONE);
    lblTitle1.setText("Search Type : ");

    inputPCRType = new ComboViewer(g1, SWT.READ_ONLY);
    inputPCRType.setContentProvider(ArrayContentProvider.getInstance());
    // Items are enum constants, so the selection binding can store them directly in the pcrType
    // property.
    inputPCRType.add(PCRType.values());
    inputPCRType.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

    btnSelectProbes = new Button(g1, SWT.CHECK);
    btnSelectProbes.setText("Select Probes");
    // Starts disabled; the PCR type listener enables it only for Real_Time_PCR.
    btnSelectProbes.setEnabled(false);
    btnSelectProbes.setToolTipText(
        "Select Primers and Probes for probe based real time PCR such as TaqMan Probes. If not selected, will select only primers to used for example with SYBR Green based qPCR.");
    btnSelectProbes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    btnSelectProbes.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        showProbesSettings();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    // Keeps probe picking in step with the PCR type: leaving real-time PCR unticks the box and
    // clears pickInternalOligo on the model directly, since an SWT setSelection call does not fire
    // a selection event.
    inputPCRType.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        inputPCRType.getSelection();
        StructuredSelection sel = (StructuredSelection) event.getSelection();
        PCRType type = (PCRType) sel.getFirstElement();
        if (type == PCRType.Real_Time_PCR) {
          btnSelectProbes.setEnabled(true);
        } else {
          btnSelectProbes.setEnabled(false);
          btnSelectProbes.setSelection(false);
          if (targetObject != null) {
            targetObject.setPickInternalOligo(false);
          }
        }
        // Runs for both outcomes so the probe widgets and tab follow the new checkbox state.
        showProbesSettings();
      }
    });

    Label lblTitle2 = new Label(g1, SWT.NONE);
    lblTitle2.setText("Melting Temperature Method : ");

    tmCalculationMethod = new ComboViewer(g1, SWT.READ_ONLY);
    tmCalculationMethod.setContentProvider(ArrayContentProvider.getInstance());
    tmCalculationMethod.add(MeltingTemperatureMethod.values());
    tmCalculationMethod.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

    lblTitle2 = new Label(g1, SWT.NONE);
    lblTitle2 = new Label(g1, SWT.NONE);
    lblTitle2 = new Label(g1, SWT.NONE);

    lblTitle2 = new Label(g1, SWT.NONE);
    lblTitle2.setText("Salt Correction Method : ");

    saltCorrectionMethod = new ComboViewer(g1, SWT.READ_ONLY);
    saltCorrectionMethod.setContentProvider(ArrayContentProvider.getInstance());
    saltCorrectionMethod.add(SaltCorrectionMethod.values());
    saltCorrectionMethod.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

    lblTitle2 = new Label(g1, SWT.NONE);
    lblTitle2 = new Label(g1, SWT.NONE);

    createProductSetting(composite);

  }

  /**
   * Reads only the checkbox, so it can be called repeatedly: the probe tab is built once while
   * ticked and disposed once unticked.
   */
  private void showProbesSettings() {
    boolean b = btnSelectProbes.getSelection();
    probesGeneralSettings.setVisible(b);
    if (b) {
      // The new probe editors receive no model here; bindProbesSetting attaches the probe
      // arguments when setObject or updateTargets calls it.
      if (tbtProbesmAdvanceSettings == null) {
        tbtProbesmAdvanceSettings = new CTabItem(tabFolder, SWT.NONE);
        tbtProbesmAdvanceSettings.setText("Probes Advance Settings");
        ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder,
            SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        tbtProbesmAdvanceSettings.setControl(scrolledComposite);

        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Composite advancedSettingsCmposite = new Composite(scrolledComposite, SWT.NONE);
        advancedSettingsCmposite.setLayout(new GridLayout(1, false));
        probesTMSettings = new PrimersOligosTMCalcArgsCompsite(advancedSettingsCmposite, SWT.NONE,
            null);
        probesTMSettings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        probesOtherSettings = new PrimersOligosMoreArgsCompsite(advancedSettingsCmposite, SWT.NONE,
            null);
        probesOtherSettings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        probesObjectFucntionCmposite = new OligoWeightsSettingsComposite(advancedSettingsCmposite,
            SWT.NONE);
        probesObjectFucntionCmposite.setLayout(new GridLayout(1, false));
        probesObjectFucntionCmposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        scrolledComposite.setContent(advancedSettingsCmposite);
        scrolledComposite.setMinSize(advancedSettingsCmposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
      }
    } else {
      // Disposing the tab item removes the tab, and clearing the fields makes bindProbesSetting
      // skip the probe editors until the tab is rebuilt.
      if (tbtProbesmAdvanceSettings != null) {
        tbtProbesmAdvanceSettings.dispose();
        tbtProbesmAdvanceSettings = null;
        probesTMSettings = null;
        probesOtherSettings = null;
        probesObjectFucntionCmposite = null;
      }
    }
  }

  /**
   * Seven columns fit one row per quantity: a title, then Min, Opt and Max label and field pairs;
   * the last row spans two cells for the label and one for the Tm difference field.
   */
  private void createProductSetting(Composite composite) {
    Group grpProductSettings = new Group(composite, SWT.NONE);
    grpProductSettings.setLayout(new GridLayout(7, false));
    grpProductSettings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    grpProductSettings.setText("Prodcut Settings :");

    Label lblPrimerSize = new Label(grpProductSettings, SWT.NONE);
    lblPrimerSize.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
    GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData.widthHint = 100;
    lblPrimerSize.setLayoutData(layoutData);
    lblPrimerSize.setText("Prodcut Size : ");
    Label lblMinSize = new Label(grpProductSettings, SWT.NONE);
    layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData.horizontalIndent = 25;
    lblMinSize.setLayoutData(layoutData);
    lblMinSize.setText("Min :");
    productMinSizeTxt = new Text(grpProductSettings, SWT.BORDER);
    layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData.widthHint = 100;
    productMinSizeTxt.setLayoutData(layoutData);

    Label lblOptSize = new Label(grpProductSettings, SWT.NONE);
    layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData.horizontalIndent = 25;
    lblOptSize.setLayoutData(layoutData);
    lblOptSize.setText("Opt :");
    // The Opt size label and field take their grid cells but stay hidden, so the Max size pair
    // keeps the same columns as the Max Tm pair below.
    lblOptSize.setVisible(false);
    productOptSizeTxt = new Text(grpProductSettings, SWT.BORDER);
    layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData.widthHint = 100;
    productOptSizeTxt.setLayoutData(layoutData);
    productOptSizeTxt.setVisible(false);

    Label lblMaxSize = new Label(grpProductSettings, SWT.NONE);
    layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData.horizontalIndent = 25;
    lblMaxSize.setLayoutData(layoutData);
    lblMaxSize.setText("Max :");

    productMaxSizeTxt = new Text(grpProductSettings, SWT.BORDER);
    layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData.widthHint = 100;
    productMaxSizeTxt.setLayoutData(layoutData);

    Label lblPrimerTm = new Label(grpProductSettings, SWT.NONE);
    lblPrimerTm.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
    GridData layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData1.widthHint = 100;
    lblPrimerTm.setLayoutData(layoutData1);
    lblPrimerTm.setText("Prodcut Tm : ");

    Label lblMinTm = new Label(grpProductSettings, SWT.NONE);
    layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData1.horizontalIndent = 25;
    lblMinTm.setLayoutData(layoutData1);
    lblMinTm.setText("Min :");
    productMinTmTxt = new Text(grpProductSettings, SWT.BORDER);
    layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData1.widthHint = 100;
    productMinTmTxt.setLayoutData(layoutData1);

    Label lblOptTm = new Label(grpProductSettings, SWT.NONE);
    layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData1.horizontalIndent = 25;
    lblOptTm.setLayoutData(layoutData1);
    lblOptTm.setText("Opt :");
    productOptTmTxt = new Text(grpProductSettings, SWT.BORDER);
    layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData1.widthHint = 100;
    productOptTmTxt.setData("Primer Opt Tm");
    productOptTmTxt.setLayoutData(layoutData1);

    Label lblMaxTm = new Label(grpProductSettings, SWT.NONE);
    layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData1.horizontalIndent = 25;
    lblMaxTm.setLayoutData(layoutData1);
    lblMaxTm.setText("Max :");

    productMaxTmTxt = new Text(grpProductSettings, SWT.BORDER);
    layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData1.widthHint = 100;
    productMaxTmTxt.setLayoutData(layoutData1);
    productMaxTmTxt.setToolTipText(Primer3Manual.getHelp(Primer3Manual.PRIMER_PRODUCT_MAX_TM, true));

    Label lblLabel = new Label(grpProductSettings, SWT.NONE);
    GridData layoutData2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
    lblLabel.setLayoutData(layoutData2);
    lblLabel.setText("Pairs Max TM Different : ");

    txtMaxTMDiff = new Text(grpProductSettings, SWT.BORDER);
    layoutData2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    layoutData2.widthHint = 100;
    txtMaxTMDiff.setLayoutData(layoutData2);
    txtMaxTMDiff.setToolTipText(Primer3Manual.getHelp("PRIMER_PAIR_MAX_DIFF_TM"));

  }

  /**
   * Builds the primers' advanced editors, with the same three editors that showProbesSettings
   * builds for probes.
   */
  private void createAdvancedSettingsComposite(Composite composite) {

    primersTMSettings = new PrimersOligosTMCalcArgsCompsite(composite, SWT.NONE, null);
    primersTMSettings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    primerOtherSettings = new PrimersOligosMoreArgsCompsite(composite, SWT.NONE, null);
    primerOtherSettings.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    primerObjectFucntionCmposite = new OligoWeightsSettingsComposite(composite, SWT.NONE);
    primerObjectFucntionCmposite.setLayout(new GridLayout(1, false));
    primerObjectFucntionCmposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
  }

  @Override
  public void setObject(P3GlobalSettings target) {
    super.setObject(target, true);
    primersGeneralSettings.setObject(target.getPrimersArgs());
    probesGeneralSettings.setObject(target.getOligosArgs());

    primersTMSettings.setObject(target.getPrimersArgs());
    primerOtherSettings.setObject(target.getPrimersArgs());
    primerObjectFucntionCmposite.setObject(target.getPrimersArgs().weights);

    // Runs after the target is bound so the probe tab matches the target's probe setting before
    // bindProbesSetting fills it.
    showProbesSettings();
    bindProbesSetting();

    if (target != null) {
      // Shows the profile recorded in the target's file ID in the combo.
      inputPCRProfile.getCombo().select(PCRProfiles.getProfileIndex(target.getFileID(), isMultiplex));
    }
  }

  /**
   * Binds the probe advanced editors to the target's oligo arguments and weights, but only while
   * the probe tab exists.
   */
  private void bindProbesSetting() {
    if (probesTMSettings != null) {
      probesTMSettings.setObject(targetObject.getOligosArgs());
      probesOtherSettings.setObject(targetObject.getOligosArgs());
      probesObjectFucntionCmposite.setObject(targetObject.getOligosArgs().weights);
    }
  }

  /**
   * Refreshes this composite and each nested editor, then rebuilds or removes the probe tab and
   * rebinds it, and reselects the profile from the file ID.
   */
  @Override
  public void updateTargets() {
    super.updateTargets();
    primersGeneralSettings.updateTargets();
    primersGeneralSettings.updateTargets();
    probesGeneralSettings.updateTargets();
    primersTMSettings.updateTargets();
    primerOtherSettings.updateTargets();
    primerObjectFucntionCmposite.updateTargets();

    showProbesSettings();
    bindProbesSetting();
    inputPCRProfile.getCombo().select(PCRProfiles.getProfileIndex(targetObject.getFileID(), isMultiplex));
  }

  @Override
  protected void onTargetChanges() {
    super.onTargetChanges();
    inputPCRProfile.getCombo().select(PCRProfiles.getProfileIndex("User", isMultiplex));
    targetObject.setFileID("User");
  }
}
