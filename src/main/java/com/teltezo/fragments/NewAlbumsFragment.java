/*
 * Shows three album tabs in a ViewPager under a toolbar. NewAlbumTabFragment, AlbumGridFragment
 * and SongGridFragment are the child pages, and each tab gets a custom title view in the loaded
 * typeface. tabTitles supplies both the labels and, through its length, the page count. Its order
 * must therefore match the addFragment calls and the positions used in setupTabs.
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
import com.teltezo.ui.fragments.AlbumGridFragment;
import com.teltezo.ui.fragments.NewAlbumTabFragment;
import com.teltezo.ui.fragments.SongGridFragment;

public class NewAlbumsFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Typeface typeface;
    private TabsPagerAdapter pagerAdapter;
    /**
     * The three entries are read by index 0 to 2. Adding a tab needs a new entry here, an
     * addFragment call and a custom view in setupTabs.
     */
    private final String[] tabTitles = { "អាល់ប៉ុមថ្មី", "Original", "\u1798\u179a\u1780\u178f\u178a\u17be\u1798" };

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
        titleText.setText(R.string.newalbums);

        setupViews(rootView);

        return rootView;
    }

    private void setupViews(final View rootView) {
        viewPager = rootView.findViewById(R.id.pager);
        tabLayout = rootView.findViewById(R.id.tabs);
        // The link is made before any adapter is set. The tabs appear once setupAdapter attaches
        // the pages, so getTabAt in setupTabs finds all three.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        setupAdapter(viewPager);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps both other pages alive from any tab, so switching
        // among them does not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        setupTabs();
    }

    private void setupTabs() {
        // A view can have only one parent, so each tab needs its own inflated TextView.
        TextView tabTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabTitle.setText(tabTitles[0]);
        tabTitle.setTypeface(typeface);
        tabLayout.getTabAt(0).setCustomView(tabTitle);

        tabTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabTitle.setText(tabTitles[1]);
        tabTitle.setTypeface(typeface);
        tabLayout.getTabAt(1).setCustomView(tabTitle);

        tabTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        tabTitle.setText(tabTitles[2]);
        tabTitle.setTypeface(typeface);
        tabLayout.getTabAt(2).setCustomView(tabTitle);
    }

    private void setupAdapter(ViewPager viewPager) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabTitles, tabTitles.length);
        pagerAdapter.addFragment(NewAlbumTabFragment.newInstance(getContext()), tabTitles[0]);
        pagerAdapter.addFragment(AlbumGridFragment.newInstance(getContext()), tabTitles[1]);
        pagerAdapter.addFragment(SongGridFragment.newInstance(getContext()), tabTitles[2]);
        viewPager.setAdapter(pagerAdapter);
    }

}
