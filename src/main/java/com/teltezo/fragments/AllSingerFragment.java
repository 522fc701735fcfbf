/*
 * Shows two singer tabs in a ViewPager under a toolbar whose title comes from resources. The first
 * page is a NewSingerTabFragment and the second a SingerGridFragment, and each tab gets a custom
 * title view in the loaded typeface. tabTitles supplies both the labels and, through its length,
 * the page count given to the pager adapter.
 */
package com.teltezo.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.adapter.TabsPagerAdapter;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.ui.fragments.NewSingerTabFragment;
import com.teltezo.ui.fragments.SingerGridFragment;

public class AllSingerFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Typeface typeface;
    private TabsPagerAdapter pagerAdapter;
    /**
     * The order of the entries must match the addFragment calls and setupTabs, which looks up tabs
     * by positions 0 and 1.
     */
    private final String[] tabTitles = { "\u17a2\u17d2\u1793\u1780\u1785\u1798\u17d2\u179a\u17c0\u1784\u1790\u17d2\u1798\u17b8", "\u17a2\u17d2\u1793\u1780\u1785\u1798\u17d2\u179a\u17c0\u178a\u17be\u1798" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        final View rootView = inflater.inflate(R.layout.fragment_library, null);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        final TextView titleText = rootView.findViewById(R.id.header_title);
        titleText.setTypeface(typeface);
        titleText.setText(R.string.allsinger);

        setupViews(rootView);

        return rootView;
    }

    private void setupViews(final View rootView) {
        viewPager = rootView.findViewById(R.id.pager);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Linking the tab layout to the pager makes the tabs follow the adapter's pages. setupTabs
        // runs last because getTabAt returns a tab only after the adapter has been set.
        tabLayout.setupWithViewPager(viewPager);
        setupAdapter(viewPager);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps the other page alive while one is shown, so switching
        // tabs does not recreate its fragment.
        viewPager.setOffscreenPageLimit(2);
        setupTabs();
    }

    private void setupTabs() {
        // The layout is inflated without a parent, so its root must be a TextView for this cast to
        // succeed.
        TextView tabTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabTitle.setText(tabTitles[0]);
        tabTitle.setTypeface(typeface);
        tabLayout.getTabAt(0).setCustomView(tabTitle);

        tabTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabTitle.setText(tabTitles[1]);
        tabTitle.setTypeface(typeface);
        tabLayout.getTabAt(1).setCustomView(tabTitle);
    }

    private void setupAdapter(ViewPager viewPager) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabTitles, tabTitles.length);
        pagerAdapter.addFragment(NewSingerTabFragment.newInstance(getContext()), tabTitles[0]);
        pagerAdapter.addFragment(SingerGridFragment.newInstance(getContext()), tabTitles[1]);
        viewPager.setAdapter(pagerAdapter);
    }

}
