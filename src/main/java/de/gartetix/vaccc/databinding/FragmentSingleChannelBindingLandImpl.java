/*
 * Binds the same fragment_single_channel slot layout as the other single-channel binding: the root
 * at slot 0, the included toolbar_main at 1 and views at 2 to 9. The root LinearLayout is kept in
 * a private field, and rootView is passed to the base as null. setVariable rejects every id, so
 * nothing but the toolbar is bound. Each executeBindings pass just flushes the toolbar's pending
 * bindings.
 */
package de.gartetix.vaccc.databinding;

import android.view.View;

import de.gartetix.vaccc.R;

public class FragmentSingleChannelBindingLandImpl extends FragmentSingleChannelBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Declares that the view at slot 0 includes toolbar_main, stored at slot 1 from
        // R.layout.toolbar_main, within ten slots.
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
    // views
    private final android.widget.LinearLayout mboundView0;

    private long mDirtyFlags = -1;

    public FragmentSingleChannelBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentSingleChannelBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes null for rootView, so the inherited rootView field is null for this binding;
        // callers reading it must expect that.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.LinearLayout) null
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (de.gartetix.vaccc.databinding.ToolbarMainBinding) bindings[1]
            );
        // Keeps the root from slot 0 here instead, and clears its mapping tag.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // Invalidates the included toolbar as well, so both rebind together.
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
        // Still pending while the toolbar has unflushed bindings.
        if (toolbarMain.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns false for every variable id, including the help id, so no variable is ever
        // stored.
        return false;
    }

    @Override
    public void setHelp(String Help) {
    }
        /**
         * Always null; setHelp discards its argument.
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
        // A toolbar change with fieldId 0 sets bit 0x1; any other field is ignored.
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
        // Flags are reset without being read. Each pass only executes the toolbar's pending
        // bindings.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        toolbarMain.executePendingBindings();
    }
}
