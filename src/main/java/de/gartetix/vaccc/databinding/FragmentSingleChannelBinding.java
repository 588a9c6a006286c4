package de.gartetix.vaccc.databinding;

import android.view.View;

import de.gartetix.vaccc.R;

/**
 * Base for the single channel layout; the default and landscape variants subclass it.
 */
public abstract class FragmentSingleChannelBinding extends android.databinding.ViewDataBinding {
    public abstract void setHelp (String Help);
    public final android.widget.FrameLayout actionsContainer;
    /**
     * Null in the landscape variant, which passes null for it.
     */
    public final android.widget.LinearLayout rootView;
    public final View singleChannelDivider;
    public final android.widget.TextView singleChannelHotcMode;
    public final android.widget.TextView singleChannelHotcModeDivider;
    public final android.widget.TextView singleChannelMeasurementUnit;
    public final android.widget.TextView singleChannelType;
    public final android.widget.TextView singleChannelValue;
    public final android.widget.RelativeLayout singleChannelValueHolder;
    /**
     * Binding of the included toolbar_main layout; both variants forward invalidation and pending
     * bindings to it.
     */
    public final de.gartetix.vaccc.databinding.ToolbarMainBinding toolbarMain;

    protected FragmentSingleChannelBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.FrameLayout actionsContainer
        , android.widget.LinearLayout rootView
        , View singleChannelDivider
        , android.widget.TextView singleChannelHotcMode
        , android.widget.TextView singleChannelHotcModeDivider
        , android.widget.TextView singleChannelMeasurementUnit
        , android.widget.TextView singleChannelType
        , android.widget.TextView singleChannelValue
        , android.widget.RelativeLayout singleChannelValueHolder
        , de.gartetix.vaccc.databinding.ToolbarMainBinding toolbarMain
    ) {
        super(bindingComponent, root, localFieldCount);
        this.actionsContainer = actionsContainer;
        this.rootView = rootView;
        this.singleChannelDivider = singleChannelDivider;
        this.singleChannelHotcMode = singleChannelHotcMode;
        this.singleChannelHotcModeDivider = singleChannelHotcModeDivider;
        this.singleChannelMeasurementUnit = singleChannelMeasurementUnit;
        this.singleChannelType = singleChannelType;
        this.singleChannelValue = singleChannelValue;
        this.singleChannelValueHolder = singleChannelValueHolder;
        this.toolbarMain = toolbarMain;
    }

    /**
     * Inflates the binding layout using the default DataBindingComponent.
     *
     * @param inflater The LayoutInflater used to inflate the binding layout.
     * @param parent The subtree root.
     * @param attachToParent Whether the inflated hierarchy should be attached to the
     *             parent.
     * @return The instantiated binding for the given layout.
     */
    public static FragmentSingleChannelBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }


    /**
     * Inflates the binding layout using the default DataBindingComponent.
     *
     * @param inflater The LayoutInflater used to inflate the View subtree.
     * @return The instantiated binding for the given layout.
     */
    public static FragmentSingleChannelBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds to an already inflated View subtree using the default DataBindingComponent.
     *
     * @param root The root of the View subtree.
     * @return The instantiated binding for the given layout.
     */
    public static FragmentSingleChannelBinding bind(View root) {
        return bind(root, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the binding layout.
     *
     * @param inflater The LayoutInflater used to inflate the View subtree.
     * @param parent The subtree root.
     * @param attachToParent Whether the inflated hierarchy should be attached to the
     *             parent.
     * @param bindingComponent The DataBindingComponent instance to use.
     * @return The instantiated binding for the given layout.
     */
    public static FragmentSingleChannelBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentSingleChannelBinding>inflate(inflater, R.layout.fragment_single_channel, parent, attachToParent, bindingComponent);
    }


    /**
     * Inflates the binding layout without a parent.
     *
     * @param inflater The LayoutInflater used to inflate the View subtree.
     * @param bindingComponent The DataBindingComponent instance to use.
     * @return The instantiated binding for the given layout.
     */
    public static FragmentSingleChannelBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentSingleChannelBinding>inflate(inflater, R.layout.fragment_single_channel, null, false, bindingComponent);
    }



    /**
     * Binds to an already inflated View subtree.
     *
     * @param view The root of the View subtree.
     * @param bindingComponent The DataBindingComponent instance to use.
     * @return The instantiated binding for the given layout.
     */
    public static FragmentSingleChannelBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil returning the subclass that matches the layout
        // variant the view came from.
        return (FragmentSingleChannelBinding) bind(bindingComponent, view, R.layout.fragment_single_channel);
    }

}
