/*
 * Builds a screen of three swipeable tabs for purchased content: a VIP page, a course list and a
 * column list, each a child fragment. lazyLoad sizes a top spacer, fills the titles array and the
 * fragments list in the same order, hands both to a TabAdapter on the ViewPager, and then binds
 * and styles the PagerSlidingTabStrip. The adapter reads those two fields directly, so their
 * positions must stay aligned.
 */
package com.torlanex.android.maoyaozhibo.ui.main.bought;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.course.CourseListFragment;
import com.torlanex.android.maoyaozhibo.ui.lecturer.ColumnListFragment;
import com.torlanex.android.maoyaozhibo.ui.main.MainTabFragment;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我买到的
 */
public class BoughtFragment extends MainTabFragment {
    /**
     * Pages handed out by TabAdapter; index i here pairs with titles[i].
     */
    private List<Fragment> fragments = new ArrayList<>();
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String[] titles;

    /**
     * Passes lazyInit through the arguments Bundle under BOOLEAN_LAZY_INIT, which Android keeps
     * when the fragment is recreated.
     */
    public static BoughtFragment newInstance(boolean lazyInit) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BOOLEAN_LAZY_INIT, lazyInit);
        BoughtFragment fragment = new BoughtFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);
        View rootView = getContentView();

        // Sets the spacer's height to Screen.barHeight; the cast assumes the spacer's parent is a
        // LinearLayout, or a ClassCastException is thrown.
        View topMarginView = rootView.findViewById(R.id.view_topMargin);
        LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) topMarginView.getLayoutParams();
        margin.height = Screen.barHeight;
        topMarginView.setLayoutParams(margin);


        titles = new String[]{"VIP", getString(R.string.course), getString(R.string.handpick_column)};

        viewPager = rootView.findViewById(R.id.vp_bought);
        // A limit of 2 keeps up to two pages on each side of the current one, so all three tabs
        // stay alive once created.
        viewPager.setOffscreenPageLimit(2);
        // Cleared first so a repeated lazyLoad rebuilds the list instead of appending duplicate
        // pages.
        fragments.clear();
        // Only the VIP page is created with lazyInit false; the two list pages below pass true.
        fragments.add(VipFragment.newInstance(false));

        CourseListFragment courseListFragment = CourseListFragment.newInstance(true, "https://api.service.example/course/querypurchasedcourseinfolist");
        courseListFragment.setShowPrice(false);
        fragments.add(courseListFragment);

        ColumnListFragment columnListFragment = ColumnListFragment.newInstance(true, "https://api.service.example/column/querypurchasedcolumninfolist");
        columnListFragment.setUseHeader(false);
        fragments.add(columnListFragment);
        // The adapter is attached before the tab strip is bound, so the strip finds the pager
        // already populated.
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));

        tabStrip = rootView.findViewById(R.id.bought_tab);
        tabStrip.setViewPager(viewPager);
        setupTabs();
    }

    private void setupTabs() {
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight(CommonUtils.dp2px(0.0F));
        tabStrip.setIndicatorHeight(CommonUtils.dp2px(3.0F));
        tabStrip.setIndicatorWidth(CommonUtils.dp2px(16.0F));
        tabStrip.setTextSize(CommonUtils.dp2px(18.0F));
        tabStrip.setIndicatorColor(Color.parseColor("#625D58"));
        tabStrip.setTextColor(Color.parseColor("#B2AA9E"));
        tabStrip.setSelectedTextColor(Color.parseColor("#625D58"));
        tabStrip.setTabBackground(0);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_bought;
    }


    /**
     * FragmentPagerAdapter calls getItem only for positions that have no fragment yet in the child
     * FragmentManager; after that it reuses the one it holds.
     */
    class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must stay below titles.length, which is 3, matching the three pages added
            // in lazyLoad.
            return titles[position];
        }
    }
}
