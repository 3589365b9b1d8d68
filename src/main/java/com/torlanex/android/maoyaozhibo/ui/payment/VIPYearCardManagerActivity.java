/*
 * Hosts the VIP year-card screens as three swipeable tabs: buy, activated and unactivated cards.
 * The three fragments are built once in initViews and handed out by index through
 * CardPagerAdapter, and each tab title comes from the titles array at the same index. The buy page
 * calls back into this activity for its progress dialog and login. After a child activity returns
 * RESULT_OK, the activated page is told to reload.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class VIPYearCardManagerActivity extends BaseActivity {
    /**
     * List order fixes tab order and must match titles, since the adapter indexes both with the
     * same position.
     */
    private List<BaseVipCardFragment> fragments=new ArrayList<>();
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String [] titles;
    /**
     * Kept so onActivityResult can refresh it; the unactivated page has no such reference and is
     * not refreshed.
     */
    private VIPYearCardActivationFragment activationFragment;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_vipyear_card_manager;
    }

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.back_grey);
        setTitleText(getResources().getString(R.string.vipYearCardManager));
        titles=new String[]{getString(R.string.buy_year_card),getString(R.string.activated),getString(R.string.unActivate)};
        tabStrip= findViewById(R.id.tab);
        viewPager= findViewById(R.id.vp_yearCard);
        // With three pages, a limit of 2 keeps every page's fragment alive from any position, so
        // swiping does not destroy and rebuild them.
        viewPager.setOffscreenPageLimit(2);
        // The buy page gets the lazy-init argument false, the two activation pages get true.
        fragments.add(VIPYearCardBuyFragment.newInstance(false));
        //0已激活 1未激活
        activationFragment=VIPYearCardActivationFragment.newInstance(true,VIPYearCardActivationFragment.TYPE_ACTIVATED);
        fragments.add(activationFragment);
        fragments.add(VIPYearCardActivationFragment.newInstance(true,VIPYearCardActivationFragment.TYPE_UNACTIVATE));
        // The adapter reads fragments and titles on demand, so both are filled before it is set.
        viewPager.setAdapter(new CardPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the soft keyboard on every page change, e.g. when leaving the buy page's
                // quantity field.
                CommonUtils.hideKeyboard(VIPYearCardManagerActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //将标签条和viewpage关联起来
        tabStrip.setViewPager(viewPager);

        //设置标签条样式
        initTabStrip();
    }

    @Override
    protected void initData(Bundle savedState) {

    }

    /**
     * Returns the prebuilt instances instead of creating fragments, so positions must stay within
     * the three entries.
     */
    class  CardPagerAdapter extends FragmentPagerAdapter {
        public CardPagerAdapter(FragmentManager fm) {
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
            return titles[position];
        }
    }


    /**
     * 初始化标签条样式
     */
    private void initTabStrip() {
        // Tabs stretch to fill the width, and the divider is transparent and the underline zero
        // height, leaving only a 3dp by 16dp indicator; sizes go through dp2px.
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight(CommonUtils.dp2px(0.0f));
        tabStrip.setIndicatorHeight(CommonUtils.dp2px(3.0f));
        tabStrip.setIndicatorWidth(CommonUtils.dp2px(16.0f));
        tabStrip.setTextSize(CommonUtils.dp2px(18.0f));
        //下划线颜色
        tabStrip.setIndicatorColor(Color.parseColor("#625D58"));
        //未选择的字体颜色
        tabStrip.setTextColor(Color.parseColor("#B2AA9E"));
        //选择字体颜色
        tabStrip.setSelectedTextColor(Color.parseColor("#625D58"));

        //标签背景
        tabStrip.setTabBackground(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refresh runs only on a page that has finished its init and is still attached.
        if(resultCode==RESULT_OK&&activationFragment!=null&&activationFragment.isInited&&activationFragment.isAdded()){
            activationFragment.requestData(true);
        }
    }
}
