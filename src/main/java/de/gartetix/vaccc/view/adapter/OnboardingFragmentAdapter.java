/*
 * Supplies three onboarding pages to a view pager, each an OnboardingFragment created from its own
 * layout by position.
 */
package de.gartetix.vaccc.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.view.fragment.OnboardingFragment;

public class OnboardingFragmentAdapter extends FragmentStatePagerAdapter {

    public OnboardingFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        OnboardingFragment fragment;

        // Positions 0 to 2 map to the three layouts in order; anything else returns null. The
        // pager asks only for positions below getCount, which is 3.
        switch (position) {
            case 0:
                fragment = OnboardingFragment.getInstance(R.layout.fragment_onboarding_1);
                break;
            case 1:
                fragment = OnboardingFragment.getInstance(R.layout.fragment_onboarding_2);
                break;
            case 2:
                fragment = OnboardingFragment.getInstance(R.layout.fragment_onboarding_3);
                break;
            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
