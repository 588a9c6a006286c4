/*
 * One onboarding page that inflates whichever layout id its factory was given.
 */
package de.gartetix.vaccc.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One onboarding page, showing the layout it was created with.
 */
public class OnboardingFragment extends Fragment {

    private static final String KEY_LAYOUT_ID = "LAYOUT_ID";

    /**
     * The layout id travels in the arguments Bundle, which is kept when the system recreates the
     * fragment through its no-argument constructor.
     */
    public static OnboardingFragment getInstance(int layoutId) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching because the fragment manager adds the returned view itself; a
        // fragment built without getInstance has null arguments and fails here.
        return inflater.inflate(getArguments().getInt(KEY_LAYOUT_ID), container, false);
    }
}
