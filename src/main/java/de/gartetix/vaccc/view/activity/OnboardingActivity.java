/*
 * Shows the onboarding pages in a ViewPager that an OnboardingFragmentAdapter fills.
 */
package de.gartetix.vaccc.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.view.adapter.OnboardingFragmentAdapter;

/**
 * Shows the onboarding pages; back closes it.
 */
public class OnboardingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        ViewPager pager = (ViewPager) findViewById(R.id.onboarding_pager);
        // The support fragment manager is passed in because the pages are support Fragments owned
        // by this activity.
        pager.setAdapter(new OnboardingFragmentAdapter(getSupportFragmentManager()));
    }
}
