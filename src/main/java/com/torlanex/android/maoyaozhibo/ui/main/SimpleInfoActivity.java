/*
 * Shows two swipeable tabs, a simple-info list and an art-test teacher list, under a styled tab
 * strip. One shared fragments list and a parallel title array feed the pager adapter, so both must
 * keep the same order. The adapter is set on the pager before the strip is bound to it, and
 * styling is applied last.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistBaseFragment;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistFragment;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 简要信息页面
 */

public class SimpleInfoActivity extends BaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments = new ArrayList<>();
    private String[] tabTitles;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.back_grey);
        setTitleText(getResources().getString(R.string.art_test_online));
        pageTrackingDisabled = true;
        // Titles are indexed by the same position as fragments, so index 0 must stay the info list
        // and index 1 the teacher list.
        tabTitles = new String[]{getResources().getString(R.string.simple_info),
                getResources().getString(R.string.artTest_teacher)};
        tabStrip = findViewById(R.id.tab);
        viewPager = findViewById(R.id.viewPager);
        // The arguments are passed as given; the teacher list is set to the art-test artist type.
        SimpleInfoListFragment simpleInfoFragment = SimpleInfoListFragment.newInstance(false, "1");
        ArtistFragment teacherFragment = ArtistFragment.newInstance(ArtistBaseFragment.ART_TEST_ARTIST);
        fragments.add(simpleInfoFragment);
        fragments.add(teacherFragment);
        viewPager.setAdapter(new SimpleInfoPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        configureTabStrip();
    }

    /**
     * The adapter reads the activity's lists, so the fragments must be added before setAdapter.
     */
    class SimpleInfoPagerAdapter extends FragmentPagerAdapter {

        public SimpleInfoPagerAdapter(FragmentManager fm) {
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
            // getPageTitle returns the title at the same index as the page, so tabTitles must be
            // at least as long as fragments.
            return tabTitles[position];
        }
    }

    //设置tab标签样式
    private void configureTabStrip() {
        // Sizes go through dp2px so they scale with screen density; an underline height of 0
        // leaves only the 3dp by 16dp indicator under the selected tab.
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight(CommonUtils.dp2px(0));
        tabStrip.setIndicatorHeight(CommonUtils.dp2px(3));
        tabStrip.setIndicatorWidth(CommonUtils.dp2px(16));
        tabStrip.setTextSize(CommonUtils.dp2px(18));
        tabStrip.setIndicatorColor(Color.parseColor("#625D58"));
        tabStrip.setTextColor(Color.parseColor("#B2AA9E"));
        tabStrip.setSelectedTextColor(Color.parseColor("#625D58"));
        tabStrip.setTabBackground(0);
    }
}
