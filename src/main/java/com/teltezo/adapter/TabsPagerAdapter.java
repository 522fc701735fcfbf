/*
 * Supplies a ViewPager with fragments and titles registered through addFragment, kept in two
 * parallel lists indexed by page position. The constructor's titles and tab count are not stored,
 * so the page count and titles come only from addFragment calls. Those calls come before the pager
 * reads the adapter, since nothing here notifies it of additions.
 */
package com.teltezo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

	public TabsPagerAdapter(FragmentManager fm, CharSequence[] titles, int nbTabs) {
		super(fm);
	}

	/**
	 * Adding to both lists together keeps them the same length, so index i always gives a page and
	 * its own title.
	 */
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public Fragment getItem(int i) {
		return fragments.get(i);
	}

	@Override
	public CharSequence getPageTitle(int i) {
		return titles.get(i);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
