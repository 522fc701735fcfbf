/*
 * Builds the library screen: a toolbar, a scrollable tab strip and a ViewPager of five song-list
 * pages, plus a search menu item. onCreateView loads the typeface, sets up the toolbar and calls
 * setupViews. setupViews links the strip to the pager, fills the adapter and only then restyles
 * each tab. tabTitles drives both the page order and the tab labels.
 */
package com.teltezo.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.activities.SearchActivity;
import com.teltezo.adapter.TabsPagerAdapter;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;
import com.teltezo.ui.fragments.AllMusicFragment;
import com.teltezo.ui.fragments.FavoriteListFragment;
import com.teltezo.ui.fragments.PlaylistFragment;
import com.teltezo.ui.fragments.SongListFragment;
import com.teltezo.ui.fragments.SongTabOne;

/**
 * Home screen with five tabs of song lists, each tab carrying a custom view in the Khmer typeface.
 * The search item opens the song search screen.
 */
public class LibraryFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Typeface typeface;
    private TabsPagerAdapter pagerAdapter;
    /**
     * Index i of this array is both the label of tab i and the title under which page i is added
     * in setupAdapter, so reordering it means reordering the addFragment calls too.
     */
    private final String[] tabTitles = { "Latest", "New Songs", "All Music", "Favorites", "Popular" };

    /**
     * The action that opened the screen is kept in the arguments.
     */
    public static LibraryFragment newInstance(String action) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        // Stored under the key "action" in the arguments bundle, which the framework keeps when it
        // recreates the fragment, unlike constructor parameters.
        args.putString("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        // Inflated without a parent, so layout parameters on the layout's root are not applied;
        // the fragment manager attaches the view itself.
        final View rootView = inflater.inflate(R.layout.fragment_library, null);

        // Assumes the host is an AppCompatActivity; any other host fails this cast.
        AppUtils.setupScreenToolbar((AppCompatActivity) getActivity(), rootView, typeface, R.string.nav_library);

        setupViews(rootView);

        return rootView;
    }

    private void setupViews(final View rootView) {
        viewPager = rootView.findViewById(R.id.pager);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Five titles do not fit side by side, so the tab strip scrolls.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        setupAdapter(viewPager);
        // Keeps up to two pages on each side of the current one alive; with five pages, standing
        // on the middle tab (index 2) keeps all five created.
        viewPager.setOffscreenPageLimit(2);
        setupTabs();
    }

    /**
     * Has to run after the adapter is set, because the tabs exist only once the pager has its
     * pages.
     */
    private void setupTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            TextView tabTitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
            tabTitle.setText(tabTitles[i]);
            tabTitle.setTypeface(typeface);
            // getTabAt(i) relies on the adapter holding exactly as many pages as tabTitles has
            // entries.
            tabLayout.getTabAt(i).setCustomView(tabTitle);
        }
    }

    private void setupAdapter(ViewPager viewPager) {
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabTitles, tabTitles.length);
        pagerAdapter.addFragment(SongTabOne.newInstance(getContext()), tabTitles[0]);
        pagerAdapter.addFragment(SongListFragment.newInstance(getContext()), tabTitles[1]);
        pagerAdapter.addFragment(AllMusicFragment.newInstance(getContext()), tabTitles[2]);
        pagerAdapter.addFragment(FavoriteListFragment.newInstance(getContext()), tabTitles[3]);
        pagerAdapter.addFragment(PlaylistFragment.newInstance(getContext()), tabTitles[4]);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items the activity or other fragments put in the menu, so only the search item
        // inflated next remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search view is not expanded here; the search screen is opened instead.
        menu.findItem(R.id.action_searchview).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning false refuses the expansion; true would let the search view open in
                // the toolbar.
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_searchview) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
            // Returning true marks the tap as handled; any other id goes to the default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
