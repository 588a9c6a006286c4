/*
 * View model for a device list screen that holds observable flags for the swipe-to-refresh spinner
 * and the empty view. Callers change them through the setters, and data binding watches the
 * returned observables and applies the refreshing flag through the static adapter.
 */
package de.gartetix.vaccc.view.viewmodel;

import android.databinding.BindingAdapter;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.support.v4.widget.SwipeRefreshLayout;

import de.gartetix.vaccc.core.GartetixApp;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class DeviceListViewModel {
	private static final String TAG = DeviceListViewModel.class.getSimpleName();

	/**
	 * Read once at construction, so the spinner starts in step with a discovery already running.
	 */
	private final ObservableBoolean mSwipeRefreshLayoutRefreshing = new ObservableBoolean(GartetixApp.getInstance().getDeviceManager().isDiscovering());
	private final ObservableInt mEmptyViewVisibility = new ObservableInt(VISIBLE);

	public ObservableBoolean getSwipeRefreshLayoutRefreshing() {
		return mSwipeRefreshLayoutRefreshing;
	}

	public ObservableInt getEmptyViewVisibility() {
		return mEmptyViewVisibility;
	}

	public void setRefreshing(boolean isRefreshing) {
		mSwipeRefreshLayoutRefreshing.set(isRefreshing);
	}

	public void setEmptyViewVisibility(boolean isVisible) {
		// false maps to GONE rather than INVISIBLE, so the hidden view takes no layout space.
		mEmptyViewVisibility.set(isVisible ? VISIBLE : GONE);
	}

	/**
	 * Lets a layout bind a "refreshing" attribute on SwipeRefreshLayout.
	 */
	@BindingAdapter("refreshing")
	public static void setRefreshing(SwipeRefreshLayout swipeRefreshLayout, boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}
}
