/*
 * Binds the fragment_single_channel layout into the fields of FragmentSingleChannelBinding. It
 * maps ten slots: the root LinearLayout at 0, the included toolbar_main binding at 1, and the
 * id-bearing views at 2 to 9. The class binds no expressions of its own. Its dirty bits, 0x1 for a
 * toolbar change and 0x4 for invalidation, only gate rebind requests, and each pass flushes the
 * toolbar's pending bindings.
 */
package de.gartetix.vaccc.databinding;

import android.view.View;

import de.gartetix.vaccc.R;

public class FragmentSingleChannelBindingImpl extends FragmentSingleChannelBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized to the ten binding slots. setIncludes declares that the view at slot 0 holds the
        // include named toolbar_main, stored at slot 1 and inflated from R.layout.toolbar_main.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar_main"},
            new int[] {1},
            new int[] {R.layout.toolbar_main});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.single_channel_value_holder, 2);
        sViewsWithIds.put(R.id.single_channel_value, 3);
        sViewsWithIds.put(R.id.single_channel_type, 4);
        sViewsWithIds.put(R.id.single_channel_measurement_unit, 5);
        sViewsWithIds.put(R.id.single_channel_hotc_mode_divider, 6);
        sViewsWithIds.put(R.id.single_channel_hotc_mode, 7);
        sViewsWithIds.put(R.id.single_channel_divider, 8);
        sViewsWithIds.put(R.id.actions_container, 9);
    }

    private long mDirtyFlags = -1;

    public FragmentSingleChannelBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentSingleChannelBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Observable slot count 1: slot 0 is the toolbar binding, handled in onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[0]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (de.gartetix.vaccc.databinding.ToolbarMainBinding) bindings[1]
            );
        // rootView is bindings[0], the layout root, whose tag is cleared once it has been mapped.
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // Also invalidates the included toolbar, so its bindings rerun in the same pass.
        toolbarMain.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work while the toolbar still has pending bindings, even when this
        // binding's own flags are clear.
        if (toolbarMain.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            switch(variableId) {
                case 1 :
                    // help is accepted but not bound to any view
                        break;
                default :
                    variableSet = false;
                    break;
            }
        return variableSet;
    }

    @Override
    public void setHelp(String Help) {
    }
        /**
         * Returns null in every case, because setHelp and setVariable keep no value.
         */
        public String getHelp() {
        return null;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbarMain((de.gartetix.vaccc.databinding.ToolbarMainBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbarMain(de.gartetix.vaccc.databinding.ToolbarMainBinding toolbarMain, int fieldId) {
        // Only fieldId 0 from the toolbar binding marks this binding dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are cleared but not tested. The only work is flushing the toolbar, which runs
        // on every pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        toolbarMain.executePendingBindings();
    }
}
