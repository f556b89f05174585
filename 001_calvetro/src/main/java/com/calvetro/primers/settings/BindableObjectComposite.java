/*
 * Base class for SWT panels that edit one model object of type T through JFace data binding. The
 * constructor lays out the panel and has the subclass build its widgets. When a model object is
 * present, initDataBindings creates a new binding context, lets the subclass add bindings through
 * the createTxtBinding helpers, and listens on their widget sides so that edits reach
 * onTargetChanges. setObject swaps the model by disposing the old context and rebinding.
 * disableFiringNotify is the shared flag that keeps those rebinding and refresh passes from being
 * reported as changes.
 */
package com.calvetro.primers.settings;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

public abstract class BindableObjectComposite<T> extends Composite {

    public static final int TXTFILED_WIDTH = 100;
    public static final int LabelFILED_WIDTH = 100;
    public static final int TITLE_Label_WIDTH = 100;
    /**
     * Data Bindings Context.
     */
    protected DataBindingContext m_bindingContext;

    /**
     * Create the composite.
     */
    public BindableObjectComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        // createComposite runs inside this constructor, after this class's field initializers but
        // before any subclass's initializers and constructor body. Code in it therefore sees
        // targetObject as null, even when the three-argument constructor is used.
        createComposite(this, style);
    }
    
    protected T targetObject = null;
    public BindableObjectComposite(Composite parent, int style, T targetObject) {
        this(parent, style);
        this.targetObject = targetObject;
        
        // Bindings are built only for a non-null object; otherwise m_bindingContext stays null
        // until setObject receives one, and the createTxtBinding helpers cannot run before then.
        if (targetObject != null) {
            initDataBindings();
        }
    }
    
    abstract void createComposite(Composite parent, int style) ;

    protected void checkSubclass() {
    }

    /**
     * Pushes the widget text to the model on every modification. The validator checks the value
     * after conversion and again before it is set. A null validator leaves the default strategy.
     * Callable only from onInitDataBindings, when m_bindingContext exists.
     */
    protected Binding createTxtBinding(Widget wTxt, String property, IValidator validator) {
        IObservableValue observeWidget = WidgetProperties.text(SWT.Modify).observe(wTxt);
        IObservableValue observeCheckedObserveValue = PojoProperties.value(property).observe(targetObject);
        UpdateValueStrategy validateInput = null;
        if (validator != null) {
            validateInput = new UpdateValueStrategy();
            validateInput.setAfterConvertValidator(validator);
            validateInput.setBeforeSetValidator(validator);
        }

        Binding bindingObs = m_bindingContext.bindValue(observeWidget, observeCheckedObserveValue, validateInput, null);

        ControlDecorationSupport.create(bindingObs, SWT.RIGHT);

        return bindingObs;
    }

    protected Binding createTxtBinding(Widget wTxt, String property) {
        IObservableValue observeWidget = WidgetProperties.text(SWT.Modify).observe(wTxt);
        IObservableValue observeCheckedObserveValue = PojoProperties.value(property).observe(targetObject);

        Binding bindingObs = m_bindingContext.bindValue(observeWidget, observeCheckedObserveValue, null, null);

        ControlDecorationSupport.create(bindingObs, SWT.RIGHT);
        return bindingObs;
    }

    /**
     * Updates the model on focus loss rather than on each keystroke. A target-to-model strategy is
     * built when a validator or targetToModelConverter is given, and a model-to-target strategy
     * only when modelToTargetConverter is given; a null strategy means the default.
     */
    protected Binding createTxtBinding(Widget wTxt, String property, IValidator validator,
            Converter modelToTargetConverter, Converter targetToModelConverter) {
        IObservableValue observeWidget = WidgetProperties.text(SWT.FocusOut).observe(wTxt);
        IObservableValue observeCheckedObserveValue = PojoProperties.value(property).observe(targetObject);
        UpdateValueStrategy updateStrategyTargetToModel = null;
        if (validator != null) {
            updateStrategyTargetToModel = new UpdateValueStrategy();
            updateStrategyTargetToModel.setAfterConvertValidator(validator);
            updateStrategyTargetToModel.setBeforeSetValidator(validator);
        }
        if (targetToModelConverter != null) {
            if (updateStrategyTargetToModel == null) {
                updateStrategyTargetToModel = new UpdateValueStrategy();
            }
            updateStrategyTargetToModel.setConverter(targetToModelConverter);
        }
        UpdateValueStrategy updateStrategyModelToTarget = null;
        if (modelToTargetConverter != null) {
            updateStrategyModelToTarget = new UpdateValueStrategy();
            updateStrategyModelToTarget.setConverter(modelToTargetConverter);
        }
        Binding bindingObs = m_bindingContext.bindValue(observeWidget, observeCheckedObserveValue,
                updateStrategyTargetToModel, updateStrategyModelToTarget);

        ControlDecorationSupport.create(bindingObs, SWT.RIGHT);
        return bindingObs;
    }

    /**
     * Each call creates a new context, so any previous one must be disposed first, as setObject
     * does.
     */
    final void initDataBindings() {
        m_bindingContext = new DataBindingContext();

        onInitDataBindings();

        // Only bindings created by onInitDataBindings above get this listener; bindings added to
        // the context later are not hooked.
        IChangeListener l = new IChangeListener() {

            @Override
            public void handleChange(ChangeEvent event) {
                // setObject and updateTargets raise this flag so that their model-to-widget copies
                // are not reported as user edits.
                if (!disableFiringNotify) {
                    onTargetChanges();
                }
            }
        };

        for (Binding binding : m_bindingContext.getBindings()) {
            for (IObservable target : binding.getTargets()) {
                target.addChangeListener(l);
            }
        }
    }

    protected abstract void onInitDataBindings();

    protected void onTargetChanges() {
    }

    public T getObject() {
        return targetObject;
    }

    public void setObject(T newObject) {
        setObject(newObject, true);
    }

    /**
     * With update false, only the reference changes and existing bindings keep observing the
     * previous object. With update true, the old context copies its model values into the widgets
     * and is disposed. A new context is then built for the new object with notifications off; a
     * null object leaves no context.
     */
    public void setObject(T newObject, boolean update) {
        targetObject = newObject;

        if (update) {
            if (m_bindingContext != null) {
                m_bindingContext.updateTargets();
                m_bindingContext.dispose();
                m_bindingContext = null;
            }

            if (targetObject != null) {
                disableFiringNotify = true;
                initDataBindings();
                disableFiringNotify = false;
            }
        }
    }

    /**
     * If the validation status is not OK, pushes the widget value to the model again, which reruns
     * conversion and validation. The cast requires the status value to be a Status.
     */
    protected void updateIfNotValid(Binding targetBinding) {
        Status status = (Status) targetBinding.getValidationStatus().getValue();
        if (!status.isOK()) {
            targetBinding.updateTargetToModel();
        }
    }

    boolean disableFiringNotify = false;
    /**
     * Copies model values back into all bound widgets without calling onTargetChanges; does
     * nothing before a context exists.
     */
    public void  updateTargets() {
        if (m_bindingContext != null) {
            disableFiringNotify = true;
            m_bindingContext.updateTargets();
            disableFiringNotify = false;
        }
    }

}
