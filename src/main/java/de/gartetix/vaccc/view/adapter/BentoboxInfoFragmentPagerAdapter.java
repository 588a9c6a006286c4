/*
 * Supplies three fixed tabs for a device: general, modules and channels, each titled from string
 * resources. Every fragment created gets the device address in its arguments. Positions outside 0
 * to 2 throw IllegalArgumentException.
 */
package de.gartetix.vaccc.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.view.fragment.BentoboxInfoChannelsFragment;
import de.gartetix.vaccc.view.fragment.BentoboxInfoGeneralFragment;
import de.gartetix.vaccc.view.fragment.BentoboxInfoModulesFragment;

public class BentoboxInfoFragmentPagerAdapter extends FragmentPagerAdapter
{
	private final String[] tabTitles;
	private String address;

	public BentoboxInfoFragmentPagerAdapter(FragmentManager fm
	                                        , Context context
	                                        , String address)
	{
		super(fm);
		this.address = address;
		tabTitles = new String[] {
				context.getResources().getString(R.string.bentobox_info_tab_general_title),
				context.getResources().getString(R.string.bentobox_info_tab_modules_title),
				context.getResources().getString(R.string.bentobox_info_tab_channels_title)
		};
	}

	@Override
	public Fragment getItem(int position)
	{
		Bundle args = new Bundle();
		args.putString(Constants.EXTRA_DEVICE_ADDRESS,address);
		// Stays null for any position other than 0, 1 or 2, which leads to the exception below.
		Fragment fragment = null;
		switch (position)
		{
		case 0:
			fragment = new BentoboxInfoGeneralFragment();
			break;
		case 1:
			fragment = new BentoboxInfoModulesFragment();
			break;
		case 2:
			fragment = new BentoboxInfoChannelsFragment();
		}

		if(fragment == null)
			throw new IllegalArgumentException("fragment at " + position + " does not exsist");
		else
		{
			fragment.setArguments(args);
			return fragment;
		}
	}

	@Override
	public int getCount()
	{
		// Must match the length of tabTitles and the cases in getItem.
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return tabTitles[position];
	}
}
