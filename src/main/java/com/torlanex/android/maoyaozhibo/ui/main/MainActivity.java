/*
 * The app's home screen. It pairs a five-entry bottom tab bar with a four-page ViewPager and maps
 * tab positions to page indices, because tab 2 has no page. A separate start-live button opens
 * StartLiveActivity, with rapid clicks filtered out. An "isVip" extra on a new intent jumps to the
 * bought page.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.ui.live.StartLiveActivity;
import com.torlanex.android.maoyaozhibo.ui.main.bought.BoughtFragment;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;
import com.torlanex.android.maoyaozhibo.utils.TabEntity;
import com.torlanex.android.maoyaozhibo.utils.VipUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * App主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These arrays are indexed by tab position, so they must have at least as many entries as the
     * tab title array. Position 2 uses the same icon in both states.
     */
    private static final int[] mainIconsNormal = new int[]{R.mipmap.main_main, R.mipmap.main_sort, R.mipmap.main_point,
            R.mipmap.main_buy, R.mipmap.main_me};
    private static final int[] mainIconsSelected = new int[]{R.mipmap.main_main_sel, R.mipmap.main_sort_sel, R.mipmap.main_point,
            R.mipmap.main_buy_sel, R.mipmap.main_me_sel};
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private String[] tabTitles;
    private RelativeLayout startLiveLayout;
    private BoughtFragment boughtFragment;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //检查会员信息
        VipUtils.getVipInfo();
    }

    @Override
    protected void initViews() {
        setStatusBarColor(R.color.title_trans);
        pageTrackingDisabled = true;
        tabLayout = findViewById(R.id.tabLayout_main);
        viewPager = findViewById(R.id.viewPager_main);
        setupTabs();
        //开始直播按钮
        startLiveLayout = findViewById(R.id.rl_start_live);
        startLiveLayout.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The bought page is page 2 but tab 3, because of the tab-to-page offset explained in
            // setupTabs.
            boolean isVip = intent.getBooleanExtra("isVip", false);
            if (isVip && boughtFragment != null) {
                viewPager.setCurrentItem(2);
                tabLayout.setCurrentTab(3);
            }
        }
    }

    /**
     * Reads the activity's shared fragments list, so that list must be filled before the adapter
     * is set.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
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
    }

    private void setupTabs() {
        tabTitles = getResources().getStringArray(R.array.main_tabLayout_title);
        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            mTabEntities.add(new TabEntity(tabTitles[i], mainIconsSelected[i], mainIconsNormal[i]));
        }
        tabLayout.setTabData(mTabEntities);
        // Clearing first keeps a repeated call from adding a second set of fragments.
        fragments.clear();
        // Page order here sets the indices used elsewhere: 0 handpick, 1 sort, 2 bought, 3 mine.
        fragments.add(HandpickFragment.newInstance(false));
        fragments.add(SortFragment.newInstance(true));
        boughtFragment = BoughtFragment.newInstance(true);
        fragments.add(boughtFragment);
        fragments.add(MineFragment.newInstance(true));
        FragmentManager fm = getSupportFragmentManager();
        MainPagerAdapter adapter = new MainPagerAdapter(fm);
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all four pages alive at once: the current page plus three offscreen.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tabs 0 and 1 map straight to pages 0 and 1, and later tabs shift down by one.
                // For example, tab 3 goes to page 2 and tab 4 to page 3. Tab 2 maps to page 1.
                if (position <= 1)
                    viewPager.setCurrentItem(position);
                else {
                    viewPager.setCurrentItem(position - 1);
                }
            }

            @Override
            public void onTabReselect(int position) {
                if (position <= 1)
                    viewPager.setCurrentItem(position);
                else {
                    viewPager.setCurrentItem(position - 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_start_live:
                //限制点击间隔
                if (!CommonUtils.isFastClickWithToast(500, this))
                    startActivity(new Intent(this, StartLiveActivity.class));
                break;
        }
    }
}
