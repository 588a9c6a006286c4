/*
 * Binds the views of the activity_bentobox_info layout by id. The constructor walks the inflated
 * tree once and stores the tab layout, view pager and toolbar in final fields, then marks the
 * binding dirty. Because the layout has no variables, a rebind only clears the dirty flags. The
 * static inflate and bind methods create instances, and bind accepts only a root whose tag names
 * this layout.
 */
package de.gartetix.vaccc.databinding;

import de.gartetix.vaccc.R;

/**
 * Binds the activity_bentobox_info layout's views; it has no variables.
 */
public class ActivityBentoboxInfoBinding extends android.databinding.ViewDataBinding {

    /**
     * The layout includes no other layouts, so mapBindings gets null for them.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array; slot 0 is left for the root, so the three
     * views take 1 to 3 and the array needs 4 slots.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bentobox_info_sliding_tabs, 1);
        sViewsWithIds.put(R.id.bentobox_info_viewpager, 2);
        sViewsWithIds.put(R.id.toolbar_main, 3);
    }
    // views
    public final android.support.design.widget.TabLayout bentoboxInfoSlidingTabs;
    public final android.support.v4.view.ViewPager bentoboxInfoViewpager;
    public final android.support.v7.widget.Toolbar toolbarMain;

    /**
     * Dirty bits guarded by this object's lock; -1 sets every bit, so the binding counts as
     * pending until the first executeBindings.
     */
    private long mDirtyFlags = -1;

    public ActivityBentoboxInfoBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // For example, the view with id R.id.toolbar_main lands in bindings[3] and is cast to
        // Toolbar below; an id absent from the inflated layout leaves its slot null.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.bentoboxInfoSlidingTabs = (android.support.design.widget.TabLayout) bindings[1];
        this.bentoboxInfoViewpager = (android.support.v4.view.ViewPager) bindings[2];
        this.toolbarMain = (android.support.v7.widget.Toolbar) bindings[3];
        // Links the root view to this binding so DataBindingUtil can find the binding from the
        // view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets 0x1, the only bit this binding uses, under the same lock that executeBindings and
        // hasPendingBindings take.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means a rebind is queued but has not yet run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every id gets false, so a caller setting any variable learns it was not applied.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // This layout declares no variables.
        return false;
    }

    /**
     * No observable fields are watched, so a field change never asks for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With nothing to bind, clearing the flags is the whole rebind, after which
        // hasPendingBindings returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    public static ActivityBentoboxInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses whatever default component DataBindingUtil holds, which may be null.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ActivityBentoboxInfoBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityBentoboxInfoBinding>inflate(inflater, R.layout.activity_bentobox_info, root, attachToRoot, bindingComponent);
    }

    public static ActivityBentoboxInfoBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ActivityBentoboxInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Comparing from the constant side makes an untagged view fail the check too, with "null"
        // in the message instead of a NullPointerException.
        if (!"layout/activity_bentobox_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityBentoboxInfoBinding(bindingComponent, view);
    }
}
