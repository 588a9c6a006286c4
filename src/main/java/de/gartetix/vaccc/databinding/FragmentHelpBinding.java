/*
 * Binds the fragment_help layout's button and RecyclerView by id. The constructor walks the view
 * tree once, stores both views in final fields and queues a first rebind. The layout has no
 * variables, so a rebind only clears the dirty flags. The static inflate and bind methods create
 * instances, and bind rejects a root whose tag does not name this layout.
 */
package de.gartetix.vaccc.databinding;

import de.gartetix.vaccc.R;

/**
 * Binds the fragment_help layout's views; it has no variables.
 */
public class FragmentHelpBinding extends android.databinding.ViewDataBinding {

    /**
     * The layout includes no other layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so the two views take slots 1 and 2 and the bindings array has 3
        // slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.help_mail, 1);
        sViewsWithIds.put(R.id.help_rec_view, 2);
    }
    // views
    public final android.widget.Button helpMail;
    public final android.support.v7.widget.RecyclerView helpRecView;

    /**
     * -1 keeps the binding pending until the first rebind.
     */
    private long mDirtyFlags = -1;

    public FragmentHelpBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        super(bindingComponent, root, 0);
        // For example, the view with id R.id.help_rec_view lands in bindings[2]; an id absent from
        // the layout leaves that field null.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.helpMail = (android.widget.Button) bindings[1];
        this.helpRecView = (android.support.v7.widget.RecyclerView) bindings[2];
        // Links the root to this binding so DataBindingUtil can find it from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Marks the single dirty bit under the lock; requestRebind then schedules
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means a queued rebind has not run yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every id is refused, as no variable exists to receive it.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // This layout declares no variables.
        return false;
    }

    /**
     * No fields are observed, so no rebind is ever requested from here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The rebind only clears the flags so hasPendingBindings turns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    public static FragmentHelpBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Passes DataBindingUtil's default component, which may be null.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHelpBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentHelpBinding>inflate(inflater, R.layout.fragment_help, root, attachToRoot, bindingComponent);
    }

    public static FragmentHelpBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static FragmentHelpBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // An untagged view fails too, and the message then shows "null".
        if (!"layout/fragment_help_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentHelpBinding(bindingComponent, view);
    }
}
