package de.gartetix.vaccc.databinding;

import android.view.View;

/**
 * Binding of the layout-sw600dp variant, whose views are the same as in the
 * layout variant.
 */
public class FragmentSingleChannelBindingSw600dpImpl extends FragmentSingleChannelBindingImpl {

    public FragmentSingleChannelBindingSw600dpImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
