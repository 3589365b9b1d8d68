/*
 * Searches teachers, courses and columns by keyword and shows them as three tabs. Pressing Enter
 * in the field hides the keyboard and sends one request. A successful reply is parsed into three
 * cached lists, which updateFragments turns into display models and pushes into each tab's
 * fragment. The searching flag and progress dialog cover the request and are cleared in every
 * callback and on empty input. The cancel text closes the screen.
 */
package com.torlanex.android.maoyaozhibo.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DateUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.ArtistListAdapter;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.ArtistModel;
import com.torlanex.android.maoyaozhibo.model.CommonColumnResultBean;
import com.torlanex.android.maoyaozhibo.model.CommonCourseListResultBean;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.model.LearnArtResultBean;
import com.torlanex.android.maoyaozhibo.model.SearchResultBean;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity {
    /**
     * Fragments in tab order (teacher, course, column), matching titles by index.
     */
    private List<Fragment> fragments=new ArrayList<>();
    /**
     * Latest results by category; each successful search replaces them in full.
     */
    private List<LearnArtResultBean.LearnArtValueBean> artists=new ArrayList<>();
    private List<CommonColumnResultBean.CommonColumnValueBean> columns=new ArrayList<>();
    private List<CommonCourseListResultBean.CommonCourseListValueBean> courses=new ArrayList<>();

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String [] titles;
    private SearchArtistFragment artistFragment;
    private SearchCourseFragment columnFragment;
    private SearchCourseFragment courseFragment;
    private SearchPagerAdapter pagerAdapter;
    private EditText searchInput;
    private TextView cancelView;
    /**
     * True while a search request is open; further Enter presses are ignored until a callback
     * clears it.
     */
    private boolean searching=false;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {
        titles=new String []{getResources().getString(R.string.teacher),getResources().getString(R.string.course),getResources().getString(R.string.handpick_column)};
        pageTrackingDisabled=true;
        tabStrip= findViewById(R.id.tab);
        viewPager= findViewById(R.id.viewPager);
        // A limit of 2 keeps all three page fragments alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(2);
        artistFragment =SearchArtistFragment.newInstance(true);
        fragments.add(artistFragment);
        // Course and column tabs share SearchCourseFragment and differ only in the second
        // newInstance argument: true for courses, false for columns.
        courseFragment =SearchCourseFragment.newInstance(true,true);
        fragments.add(courseFragment);
        columnFragment =SearchCourseFragment.newInstance(true,false);
        fragments.add(columnFragment);

        pagerAdapter=new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        //将标签条和viewpage关联起来
        tabStrip.setViewPager(viewPager);

        //设置标签条样式
        initTabStrip();
        searchInput= findViewById(R.id.et_search);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of Enter searches, so one press sends one request, not
                // two; returning false lets the field still handle the key.
                if(keyCode==KeyEvent.KEYCODE_ENTER&&keyEvent.getAction()== KeyEvent.ACTION_DOWN){
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    search();
                }
                return false;
            }
        });
        cancelView= findViewById(R.id.cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Sets the guard and shows the dialog before reading the keyword, so the empty-keyword path
     * must undo both through finishSearch; an empty field sends no request.
     */
    private void search(){
        if(searching){
            return;
        }
        searching=true;
        showProgressDialog();
        String keyWord=searchInput.getText().toString();
        if(TextUtils.isEmpty(keyWord)){
            finishSearch();
            return;
        }
        HashMap<String,String> params=new HashMap<>();
        // The field text is sent without trimming, so a keyword of only spaces passes isEmpty and
        // is still sent.
        params.put("searchInfo",keyWord);
        HttpBuilderFactory.getInstance().newGetBuilder().setParams(params).setUrl("https://api.shop.example/search/querysearchresult").execute(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                // State is cleared before parsing, so a malformed reply or an unexpected code
                // still allows another search.
                finishSearch();
                JSONObject object= JSON.parseObject(response);
                int code=object.getInteger("code");
                // 100 fills the tabs, 101 routes to login, and other codes leave the previous
                // results on screen.
                if(code==100){
                    showResults(object);
                } else if(code==101){
                    gotoLogin();
                }
            }

            @Override
            public void onError(String message) {
                finishSearch();
            }

            @Override
            public void onFailed(int code, String message) {
                finishSearch();
            }
        });
    }

    /**
     * Parses the result field into SearchResultBean and replaces all three caches; a null category
     * list becomes empty, which later clears that tab.
     */
    private void showResults(JSONObject object) {
        SearchResultBean bean=JSON.parseObject(object.getString("result"),SearchResultBean.class);
        artists.clear();
        columns.clear();
        courses.clear();
        if(bean.getTeacherInfoList()!=null){
            artists.addAll(bean.getTeacherInfoList());
        }
        if(bean.getColumnInfoList()!=null){
            columns.addAll(bean.getColumnInfoList());
        }
        if(bean.getCourseInfoList()!=null){
            courses.addAll(bean.getCourseInfoList());
        }
        updateFragments();
    }

    /**
     * Rebuilds each tab's list from the caches and pushes it even when empty, so a search with no
     * hits clears old results. Artists get a leading MARGIN_TOP_TYPE header row only when there is
     * at least one: two teachers give three models, none gives an empty list.
     */
    private void updateFragments() {
        List<ArtistModel> listModels = new ArrayList<>();
        if (artists != null && artists.size() > 0) {
            ArtistModel header = new ArtistModel();
            header.setHeadType(ArtistListAdapter.MARGIN_TOP_TYPE);
            listModels.add(header);
            for (int i = 0; i < artists.size(); i++) {
                LearnArtResultBean.LearnArtValueBean artist = artists.get(i);
                ArtistModel item = new ArtistModel();
                item.setImgUrl(artist.getAvatarUrl());
                item.setHeadType(ArtistListAdapter.BODY_TYPE);
                item.setId(artist.getId());
                item.setNameTitle(artist.getNickName());
                item.setDes(artist.getIntro());
                listModels.add(item);
            }
        }
        artistFragment.setArtistList(listModels);
        List<CommonCourseModel> courseItems = new ArrayList<>();
        if (courses != null && courses.size() > 0) {

            for (int i = 0; i < courses.size(); i++) {
                CommonCourseListResultBean.CommonCourseListValueBean course = courses.get(i);
                CommonCourseModel item = new CommonCourseModel();
                item.setTitle(course.getTitle());
                item.setUrl(course.getCover());
                String columnName=course.getColumn();
                // A missing column, or the literal text null from the server, shows the fallback
                // label instead.
                if(TextUtils.isEmpty(columnName)||"null".equals(columnName)){
                    columnName="暂无";
                }
                item.setSubsTitle(getResources().getString(R.string.handpick_column)+" "+columnName);
                item.setTime(DateUtils.formatRelativeTime(course.getStartTime()));
                // applyCount is a string here and falls back to "0" when empty or "null"; a course
                // with 25 sign-ups reads 25 followed by the sign-up label.
                String applyCount="0";
                if(!TextUtils.isEmpty(course.getApplyCount())&&!"null".equals(course.getApplyCount())){
                    applyCount=course.getApplyCount();
                }
                item.setDesMsg(applyCount+getResources().getString(R.string.sign_up));
                item.setPrice(course.getPrice());
                item.setId(course.getId());
                courseItems.add(item);
            }
        }
        courseFragment.setCourseList(courseItems);
        List<CommonCourseModel> columnItems = new ArrayList<>();
        if (columns != null && columns.size() > 0) {
            for (int i = 0; i < columns.size(); i++) {
                CommonColumnResultBean.CommonColumnValueBean column = columns.get(i);
                CommonCourseModel item = new CommonCourseModel();
                item.setTitle(column.getName());
                item.setUrl(column.getCover());
                item.setId(column.getId());
                // The subtitle joins the version label, the raw version value and a suffix with no
                // spaces.
                item.setSubsTitle(getResources().getString(R.string.column_version)+column.getVersion()+getResources().getString(R.string.version));
                // Column counts arrive as a nullable Integer rather than a string; null is shown
                // as 0.
                int studyCount=0;
                if(column.getApplyCount()!=null){
                    studyCount=column.getApplyCount();
                }
                item.setDesMsg(studyCount+getResources().getString(R.string.apply_msg));
                item.setPrice(column.getPrice());
                columnItems.add(item);
            }
        }
        columnFragment.setCourseList(columnItems);
    }

    /**
     * Shared end of every search path: dismisses the dialog and re-enables search.
     */
    private void finishSearch() {
        dismissProgressDialog();
        searching=false;
    }

    @Override
    protected void initData(Bundle savedState) {

    }
    /**
     * Serves the prebuilt fragments by position; titles and fragments must have the same length
     * and order.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {
        public SearchPagerAdapter(FragmentManager fm) {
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
        // Same tab styling as the year-card manager: full-width tabs, no divider or underline, a
        // 3dp tall and 16dp wide indicator, and the colours below.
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
}
