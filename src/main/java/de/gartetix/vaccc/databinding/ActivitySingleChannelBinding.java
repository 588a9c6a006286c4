/*
 * Binds the activity_single_channel layout, whose root ViewPager is its only bound view. The
 * constructor maps the root, clears its layout tag and queues a first rebind. With no variables
 * and no observed fields, a rebind only resets the dirty flags. Instances come from the static
 * inflate and bind methods, and bind refuses any view whose tag does not name this layout.
 */
package de.gartetix.vaccc.databinding;

import de.gartetix.vaccc.R;

/**
 * Binds the activity_single_channel layout's views; it has no variables.
 */
public class ActivitySingleChannelBinding extends android.databinding.ViewDataBinding {

    /**
     * Nothing is included in this layout.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Empty because the pager is found as the root in slot 0, not by id.
        sViewsWithIds = new android.util.SparseIntArray();
    }
    // views
    public final android.support.v4.view.ViewPager singleChannelViewPager;

    /**
     * -1 marks every bit dirty until the first rebind.
     */
    private long mDirtyFlags = -1;

    public ActivitySingleChannelBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // One slot, holding the root itself.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.singleChannelViewPager = (android.support.v4.view.ViewPager) bindings[0];
        // Clears the plain tag the root carried, now that mapBindings has used it.
        this.singleChannelViewPager.setTag(null);
        // Links the root to this binding so DataBindingUtil can look it up from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single dirty bit under the lock before requestRebind schedules the
                // rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings has run once after the last
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every variable id is refused with false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // This layout declares no variables.
        return false;
    }

    /**
     * Nothing is observed, so no change triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole rebind here.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    public static ActivitySingleChannelBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Falls back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySingleChannelBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivitySingleChannelBinding>inflate(inflater, R.layout.activity_single_channel, root, attachToRoot, bindingComponent);
    }

    public static ActivitySingleChannelBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySingleChannelBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The view's tag must equal the layout's tag exactly; otherwise a RuntimeException names
        // the tag found.
        if (!"layout/activity_single_channel_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySingleChannelBinding(bindingComponent, view);
    }
}
