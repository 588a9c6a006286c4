/*
 * Binds the fragment_devices layout to a DeviceListViewModel. The constructor picks the views out
 * of the inflated tree by slot, and setters and observable callbacks mark bits in mDirtyFlags and
 * ask for a rebind. executeBindings then reads the view model's ObservableInt and
 * ObservableBoolean and pushes them into the empty-view container's visibility and the
 * swipe-refresh layout. Bit 0x1 marks a visibility change, 0x2 a refreshing change, 0x4 a new view
 * model and 0x8 a full invalidation. bind accepts only a root view tagged for this layout.
 */
package de.gartetix.vaccc.databinding;

import de.gartetix.vaccc.R;

public class FragmentDevicesBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists only the two id-bearing views at slots 3 and 4; the views at slots 0 to 2 are found by
     * mapBindings without an entry here.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.devices_empty_view, 3);
        sViewsWithIds.put(R.id.devices_rec_view, 4);
    }
    // views
    public final android.widget.TextView devicesEmptyView;
    public final android.widget.LinearLayout devicesEmptyViewWithImage;
    public final de.gartetix.vaccc.common.widget.EmptyRecyclerView devicesRecView;
    public final android.support.v4.widget.SwipeRefreshLayout devicesSwipeRefresh;
    private final android.widget.RelativeLayout mboundView0;
    // variables
    private de.gartetix.vaccc.view.viewmodel.DeviceListViewModel mViewModel;

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces this with 0x8 before
     * any binding runs.
     */
    private long mDirtyFlags = -1;

    public FragmentDevicesBinding(android.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // The 2 is the number of observable slots: slot 0 is the empty-view visibility and slot 1
        // is the refreshing flag, matching onFieldChange and updateRegistration.
        super(bindingComponent, root, 2);
        // 5 is the size of the bindings array, covering slots 0 to 4 used below.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.devicesEmptyView = (android.widget.TextView) bindings[3];
        this.devicesEmptyViewWithImage = (android.widget.LinearLayout) bindings[1];
        this.devicesEmptyViewWithImage.setTag(null);
        this.devicesRecView = (de.gartetix.vaccc.common.widget.EmptyRecyclerView) bindings[4];
        this.devicesSwipeRefresh = (android.support.v4.widget.SwipeRefreshLayout) bindings[2];
        this.devicesSwipeRefresh.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings applies both values even before
        // any observable fires.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x8 is inside both masks 0xd and 0xe, so both the
                // visibility branch and the refreshing branch run.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            switch(variableId) {
                // 3 is the view-model variable id, the same id passed to notifyPropertyChanged
                // below. Any other id returns false so the caller knows it was not taken.
                case 3 :
                    setViewModel((de.gartetix.vaccc.view.viewmodel.DeviceListViewModel) variable);
                    break;
                default :
                    variableSet = false;
                    break;
            }
        return variableSet;
    }
    public void setViewModel(de.gartetix.vaccc.view.viewmodel.DeviceListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 lies in both 0xd (0x8|0x4|0x1) and 0xe (0x8|0x4|0x2), so swapping the view model
            // re-reads both observables and re-registers listeners on the new ones.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public de.gartetix.vaccc.view.viewmodel.DeviceListViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the visibility
        // ObservableInt, 1 for the refreshing ObservableBoolean.
        switch (localFieldId) {
            case 0 :
                return onChangeEmptyViewVis((android.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeSwipeRefresh((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeEmptyViewVis(android.databinding.ObservableInt EmptyViewVis, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, a change of the whole observable value, sets a bit; other ids return
            // false and cause no rebind.
            case 0: {
                synchronized(this) {
                        // 0x1 is in mask 0xd only, so a visibility change leaves the refreshing
                        // branch alone.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSwipeRefresh(android.databinding.ObservableBoolean SwipeRefresh, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a change that arrives while binding runs
        // sets fresh bits for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the view model or its observable is null. Example: with no
        // view model, visibility stays 0 (View.VISIBLE) and refreshing stays false.
        int emptyViewVisViewModelGetEmptyViewVisibilityGet = 0;
        de.gartetix.vaccc.view.viewmodel.DeviceListViewModel viewModel = mViewModel;
        android.databinding.ObservableBoolean swipeRefreshViewModelRefreshing = null;
        android.databinding.ObservableInt emptyViewVisViewModelGetEmptyViewVisibility = null;
        boolean swipeRefreshViewModelRefreshingGet = false;

        // 0xf covers all four bits; with none set, nothing below runs.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getEmptyViewVisibility()
                    emptyViewVisViewModelGetEmptyViewVisibility = viewModel.getEmptyViewVisibility();
                }
                // Moves the slot-0 listener onto the current observable, or drops it when that is
                // null, so later changes reach onFieldChange.
                updateRegistration(0, emptyViewVisViewModelGetEmptyViewVisibility);

                if (emptyViewVisViewModelGetEmptyViewVisibility != null) {
                    // read viewModel.getEmptyViewVisibility().get()
                    emptyViewVisViewModelGetEmptyViewVisibilityGet = emptyViewVisViewModelGetEmptyViewVisibility.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getSwipeRefreshLayoutRefreshing()
                    swipeRefreshViewModelRefreshing = viewModel.getSwipeRefreshLayoutRefreshing();
                }
                // Same as slot 0, but for the refreshing observable in slot 1.
                updateRegistration(1, swipeRefreshViewModelRefreshing);

                if (swipeRefreshViewModelRefreshing != null) {
                    // read viewModel.swipeRefreshLayoutRefreshing.get()
                    swipeRefreshViewModelRefreshingGet = swipeRefreshViewModelRefreshing.get();
                }
            }
        }
        // View writes use the same masks as the reads above, so a view is touched only when its
        // value was just recomputed.
        if ((dirtyFlags & 0xdL) != 0) {
            this.devicesEmptyViewWithImage.setVisibility(emptyViewVisViewModelGetEmptyViewVisibilityGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // Passes the swipe layout and the flag to the view model's static setRefreshing
            // instead of setting the view directly.
            de.gartetix.vaccc.view.viewmodel.DeviceListViewModel.setRefreshing(this.devicesSwipeRefresh, swipeRefreshViewModelRefreshingGet);
        }
    }

    public static FragmentDevicesBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDevicesBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentDevicesBinding>inflate(inflater, R.layout.fragment_devices, root, attachToRoot, bindingComponent);
    }

    public static FragmentDevicesBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDevicesBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind, which checks the root tag.
        return bind(inflater.inflate(R.layout.fragment_devices, null, false), bindingComponent);
    }

    public static FragmentDevicesBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static FragmentDevicesBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the actual tag when the view is not the root of a
        // fragment_devices inflation.
        if (!"layout/fragment_devices_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDevicesBinding(bindingComponent, view);
    }
}
