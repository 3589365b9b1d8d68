/*
 * Wallet screen with two tabs, income and expenses, each a PackageFragment shown in a ViewPager
 * under a styled tab strip, plus a view that opens ReflectActivity. Each fragment gets its type
 * through setType before the pager adapter is set, and setType also writes the type into the
 * fragment's arguments, which onAttach reads back.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包界面
 *
 */
public class PackageActivity extends BaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;


    /**
     * Tab titles, indexed by pager position in the same order the fragments are added: income
     * first, then expenses.
     */
    private String[] titles;

    /**
     * Pre-built pages returned by the adapter's getItem; the order must match titles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TextView withdrawView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_package;
    }

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.back_grey);
        setTitleText("钱包");


        titles = new String[]{"收入", "支出"};

        viewPager = findViewById(R.id.vp_bought);
        // The income page passes lazyInit false and the expense page passes true; newInstance
        // stores the flag in the arguments for LazyInitFragment.
        PackageFragment inFragment = PackageFragment.newInstance(false);
        inFragment.setType(PackageFragment.IN);
        fragments.add(inFragment);

        PackageFragment outFragment = PackageFragment.newInstance(true);
        outFragment.setType(PackageFragment.OUT);
        fragments.add(outFragment);


        viewPager.setAdapter(new PackagePagerAdapter(getSupportFragmentManager()));
        tabStrip = findViewById(R.id.bought_tab);
        // The adapter is set before the strip is bound, so the pager already has its pages and
        // titles when the strip receives it.
        tabStrip.setViewPager(viewPager);
        setupTabStrip();


        // 前往提现界面
        withdrawView = findViewById(R.id.down);
        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ReflectActivity.class);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }



    /**
     * 设置 PageTabStrip 的属性
     */
    private void setupTabStrip() {
        tabStrip.setShouldExpand(true);

        tabStrip.setDividerColor(Color.TRANSPARENT);
        // dp values are converted to pixels through CommonUtils.dp2px, including the text size.
        tabStrip.setUnderlineHeight(CommonUtils.dp2px(0.0F));
        tabStrip.setIndicatorHeight(CommonUtils.dp2px(3.0F));
        tabStrip.setIndicatorWidth(CommonUtils.dp2px(16.0F));
        tabStrip.setTextSize(CommonUtils.dp2px(18.0F));
        tabStrip.setIndicatorColor(Color.parseColor("#625D58"));
        tabStrip.setTextColor(Color.parseColor("#B2AA9E"));
        tabStrip.setSelectedTextColor(Color.parseColor("#625D58"));

        tabStrip.setTabBackground(0);
    }


    class PackagePagerAdapter extends FragmentPagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed directly while the count comes from fragments, so the two must
            // keep the same length.
            return titles[position];
        }

        public PackagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in initViews rather than building a new one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
