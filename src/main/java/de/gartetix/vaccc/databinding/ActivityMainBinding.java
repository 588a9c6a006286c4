/*
 * Binds the activity_main layout, whose DrawerLayout root holds an included navigation layout with
 * its own LayoutNavigationBinding. Each step of the lifecycle is passed on to that child:
 * invalidateAll also invalidates it, hasPendingBindings also asks it, and executeBindings runs its
 * pending bindings. The layout has no variables, so the child's rebind is the only real work.
 * Instances come from the static inflate and bind methods, which check the root's tag.
 */
package de.gartetix.vaccc.databinding;

import de.gartetix.vaccc.R;

/**
 * Binds the activity_main layout's views; it has no variables.
 */
public class ActivityMainBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Two slots: 0 is the DrawerLayout root and 1 the included binding.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(2);
        // Declares that the view in slot 0 contains the include tagged "layout_navigation"; it is
        // inflated from R.layout.layout_navigation and its binding goes to slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"layout_navigation"},
            new int[] {1},
            new int[] {R.layout.layout_navigation});
        // No views are bound by id, so the map stays empty.
        sViewsWithIds = new android.util.SparseIntArray();
    }
    // views
    public final android.support.v4.widget.DrawerLayout drawerLayout;
    public final de.gartetix.vaccc.databinding.LayoutNavigationBinding navView;

    /**
     * -1 sets every bit, so the binding is pending until its first rebind.
     */
    private long mDirtyFlags = -1;

    public ActivityMainBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // The count 2 must match the slots declared in sIncludes.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.drawerLayout = (android.support.v4.widget.DrawerLayout) bindings[0];
        // Clears the plain tag the root carried into mapBindings.
        this.drawerLayout.setTag(null);
        // invalidateAll below and the other lifecycle methods dereference this field, so it must
        // be assigned before invalidateAll runs.
        this.navView = (de.gartetix.vaccc.databinding.LayoutNavigationBinding) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Invalidates the included binding as well, so both are rebound together.
        navView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending if either this binding or the included one still has dirty flags.
        if (navView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // This layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Own flags are cleared under the lock first; the child then runs its pending bindings
            // outside it.
            mDirtyFlags = 0;
        }
        navView.executePendingBindings();
    }

    public static ActivityMainBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMainBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityMainBinding>inflate(inflater, R.layout.activity_main, root, attachToRoot, bindingComponent);
    }

    public static ActivityMainBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMainBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A missing or foreign tag throws here, before any view is cast.
        if (!"layout/activity_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMainBinding(bindingComponent, view);
    }
}
