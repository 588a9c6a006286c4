package de.gartetix.vaccc.databinding;

import android.view.View;

/**
 * Binding of the layout-sw600dp-land variant, whose views are the same as in the
 * layout-land variant.
 */
public class FragmentSingleChannelBindingSw600dpLandImpl extends FragmentSingleChannelBindingLandImpl {

    public FragmentSingleChannelBindingSw600dpLandImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
