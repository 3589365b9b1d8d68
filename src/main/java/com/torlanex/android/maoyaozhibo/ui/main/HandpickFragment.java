/*
 * Builds the home tab's curated page: a banner carousel, free, hot and live course rows, an artist
 * list, shortcut tiles and a search bar that changes style with scrolling. lazyLoad binds every
 * view, hides the four content sections and then calls loadData, which sends one GET request to
 * the index endpoint. A response code of 100 passes the result to showResult, which replaces the
 * shared list fields and builds fresh adapters for the gallery and each row. The loading flag
 * stops overlapping requests, and stopRefreshing clears it on every callback path. Click handlers
 * only start other activities, passing ids or list types as intent extras.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.devlibs.utils.ViewUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.HandpickCourseListAdapter;
import com.torlanex.android.maoyaozhibo.model.handpick.ArtistBean;
import com.torlanex.android.maoyaozhibo.model.handpick.BannerBean;
import com.torlanex.android.maoyaozhibo.model.handpick.CourseBean;
import com.torlanex.android.maoyaozhibo.model.handpick.HandpickInfoBean;
import com.torlanex.android.maoyaozhibo.model.handpick.HandpickResultBean;
import com.torlanex.android.maoyaozhibo.model.handpick.ModulesBean;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistBaseFragment;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistListActivity;
import com.torlanex.android.maoyaozhibo.ui.column.VIPFreeColumnListActivity;
import com.torlanex.android.maoyaozhibo.ui.common.WebViewActivity;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.course.CourseListActivity;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.ReflectActivity;
import com.torlanex.android.maoyaozhibo.ui.search.SearchActivity;
import com.torlanex.android.maoyaozhibo.ui.view.HandpickListView;
import com.torlanex.android.maoyaozhibo.ui.view.ObservableScrollView;
import com.torlanex.android.maoyaozhibo.ui.view.ScrollViewListener;
import com.torlanex.android.maoyaozhibo.ui.view.SpeedRecyclerView;
import com.torlanex.android.maoyaozhibo.ui.view.StartSnapHelper;
import com.torlanex.android.maoyaozhibo.ui.view.ViewPagerIndicator;
import com.torlanex.android.maoyaozhibo.ui.view.loopGallery.LoopGalleryAdapter;
import com.torlanex.android.maoyaozhibo.ui.view.loopGallery.LoopGalleryByViewPager;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 精选列表fragment实现类
 */


public class HandpickFragment  extends MainTabFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

    /**
     * These lists hold the last result shown; showResult replaces each one, and the inner adapters
     * and click listeners read them at call time rather than keeping copies.
     */
    private List<BannerBean> banners = new ArrayList<>();
    private List<CourseBean> freeCourses = new ArrayList<>();
    private List<CourseBean> hotCourses = new ArrayList<>();
    private List<CourseBean> liveCourses = new ArrayList<>();
    private List<ArtistBean> artistList = new ArrayList<>();;
    private List<ModulesBean> modules = new ArrayList<>();

    /**
     * Set only by a user drag on the banner, so that a settle caused by auto-scroll does not
     * schedule another auto-scroll start.
     */
    private boolean isDragging = false;
    private LinearLayout artLearnLayout,columnLayout,liveLayout,storeLayout,artTestLayout;
    private RelativeLayout userSignLayout,serviceLayout,partnerLayout,itemLayout;
    private TextView titleFreeView,titleHotView,titleLiveView,titleArtistView,checkMoreView;
    private Button testButton;
    private SwipeRefreshLayout refreshLayout;

    private LoopGalleryByViewPager bannerGallery;
    private ViewPagerIndicator bannerIndicator;
    private BannerAdapter bannerAdapter;
    private SpeedRecyclerView freeListView,hotListView,liveListView;
    private HandpickListView artistListView;
    private ObservableScrollView scrollView;
    private RelativeLayout searchBarLayout;
    private LinearLayout searchLayout,searchHintLayout;

    /**
     * Filled from the result by showResult; it stays empty until a load succeeds, so a store tap
     * before then passes an empty string to openInWebBrowser.
     */
    private String storeUrl = "";

    /**
     * Hidden in lazyLoad and shown by showResult once data arrives, so an empty page never shows
     * bare section titles.
     */
    private RelativeLayout freeSectionLayout,hotSectionLayout,liveSectionLayout,artistSectionLayout;

    /**
     * Recreated on every successful load instead of being updated in place.
     */
    private HandpickCourseListAdapter freeCourseAdapter,hotCourseAdapter,liveCourseAdapter;

    /**
     * The lazy-init flag is stored in the arguments under the base class key, so the base class
     * can read it back after the system recreates the fragment.
     */
    public static HandpickFragment newInstance(boolean lazyInit) {
        Bundle args = new Bundle();
        args.putBoolean(BOOLEAN_LAZY_INIT, lazyInit);
        HandpickFragment fragment = new HandpickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_handpick;
    }

    /**
     * Runs once the base class decides the fragment's content should be built; every view lookup
     * here needs getContentView to be inflated already, and loadData comes last so that the
     * callbacks find all fields bound.
     */
    @Override
    protected void lazyLoad(Bundle state) {
        super.lazyLoad(state);
        View rootview = getContentView();

        // Starts ReflectActivity directly, with no check before it opens.
        testButton = rootview.findViewById(R.id.test);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, ReflectActivity.class);
                startActivity(intent);
            }
        });

        titleFreeView  = rootview.findViewById(R.id.tv_title_free);
        titleHotView = rootview.findViewById(R.id.tv_title_hot);
        titleLiveView = rootview.findViewById(R.id.tv_title_live);
        titleArtistView = rootview.findViewById(R.id.tv_title_artist);

        // Each title string needs at least four characters, because spans reach index 4 and
        // setSpan throws IndexOutOfBoundsException on a shorter string. Characters 0, 2 and 3 get
        // price_text, and 1 and 3 get light_price_text; character 3 is covered by two overlapping
        // spans.
        String free = getResources().getString(R.string.handpick_title_free);
        SpannableString freeSpannableString = new SpannableString(free);
        freeSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_text)),0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        freeSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_price_text)),1,2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        freeSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_text)),2,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        freeSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_price_text)),3,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleFreeView.setText(freeSpannableString);

        String hot = getResources().getString(R.string.handpick_title_hot);
        SpannableString hotSpannableString = new SpannableString(hot);
        hotSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_text)),0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        hotSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_price_text)),1,2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        hotSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_text)),2,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        hotSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_price_text)),3,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleHotView.setText(hotSpannableString);


        // Uses the same four span ranges as the two titles above, but with the grey title colours,
        // so the same four-character length rule applies.
        String live = getResources().getString(R.string.handpick_title_live);
        SpannableString liveSpannableString = new SpannableString(live);
        liveSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_handpick_title_grey)),0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        liveSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.handpick_title_grey)),1,2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        liveSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_handpick_title_grey)),2,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        liveSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.handpick_title_grey)),3,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleLiveView.setText(liveSpannableString);


        String artist= getResources().getString(R.string.handpick_title_art);
        SpannableString artSpannableString = new SpannableString(artist);
        artSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_handpick_title_grey)),0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        artSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.handpick_title_grey)),1,2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        artSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_handpick_title_grey)),2,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        artSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.handpick_title_grey)),3,4,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleArtistView.setText(artSpannableString);

        // Routed through the fragment's onClick, where it opens the artist list with the
        // curated-column type.
        checkMoreView = rootview.findViewById(R.id.tv_checkMore);
        checkMoreView.setOnClickListener(HandpickFragment.this);

        // The scroll listener compares the scroll offset against the banner height to switch
        // between the two search bar layouts.
        scrollView = rootview.findViewById(R.id.scroll_handpick);
        scrollView.setScrollViewListener(scrollListener);

        searchBarLayout = rootview.findViewById(R.id.rl_search_bar);
        searchLayout = rootview.findViewById(R.id.ll_search);
        // The top margin equals the status bar height, so the search box sits below the status
        // bar; the 20dp side margins inset it from the screen edges.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)searchLayout.getLayoutParams();
        params.setMargins(CommonUtils.dp2px(20f),Screen.barHeight,CommonUtils.dp2px(20f),0);
        searchLayout.setLayoutParams(params);
        searchLayout.setOnClickListener(HandpickFragment.this);

        searchHintLayout = rootview.findViewById(R.id.ll_search1);
        RelativeLayout.LayoutParams searchHintParams = (RelativeLayout.LayoutParams)searchHintLayout.getLayoutParams();
        // The hint layout gets the same status-bar top offset but no side margins, so both search
        // layouts line up vertically when the scroll listener swaps them.
        searchHintParams.setMargins(0,Screen.barHeight,0,0);
        searchHintLayout.setLayoutParams(searchHintParams);
        searchHintLayout.setOnClickListener(HandpickFragment.this);
        // The bar starts fully transparent over the banner; scrollListener makes it white once the
        // page scrolls past the banner.
        searchBarLayout.setBackgroundColor(Color.argb(0,255,255,255));

        initBanner(rootview);

        freeSectionLayout = rootview.findViewById(R.id.rl_free);
        hotSectionLayout = rootview.findViewById(R.id.rl_hot);
        liveSectionLayout = rootview.findViewById(R.id.rl_live);
        artistSectionLayout = rootview.findViewById(R.id.rl_artist);

        freeSectionLayout.setVisibility(View.GONE);
        hotSectionLayout.setVisibility(View.GONE);
        liveSectionLayout.setVisibility(View.GONE);
        artistSectionLayout.setVisibility(View.GONE);

        // A pull gesture calls onRefresh, which goes through loadData and its loading guard.
        refreshLayout = rootview.findViewById(R.id.swipe_handpick);
        refreshLayout.setOnRefreshListener(this);

        // All three course rows scroll horizontally and get their adapters only in showResult.
        freeListView = rootview.findViewById(R.id.Rv_freeList);
        freeListView.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));

        hotListView = rootview.findViewById(R.id.Rv_hotList);
        hotListView.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));

        liveListView = rootview.findViewById(R.id.Rv_liveList);
        liveListView.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));

        // The artist list uses a BaseAdapter; each of its rows holds its own horizontal course
        // list.
        artistListView = rootview.findViewById(R.id.list_artist);

        artLearnLayout = rootview.findViewById(R.id.ll_artLearn);
        artLearnLayout.setOnClickListener(this);
        columnLayout = rootview.findViewById(R.id.ll_column);
        columnLayout.setOnClickListener(this);
        liveLayout = rootview.findViewById(R.id.ll_live);
        liveLayout.setOnClickListener(this);
        storeLayout = rootview.findViewById(R.id.ll_store);
        storeLayout.setOnClickListener(this);
        artTestLayout = rootview.findViewById(R.id.ll_artTest);
        artTestLayout.setOnClickListener(this);

        // These three rows open fixed web pages through onClick, each behind a one-second
        // fast-click check.
        userSignLayout = rootview.findViewById(R.id.rl_userSign);
        serviceLayout = rootview.findViewById(R.id.rl_service);
        partnerLayout = rootview.findViewById(R.id.rl_partner);
        userSignLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        partnerLayout.setOnClickListener(this);

        itemLayout = rootview.findViewById(R.id.rl_item);
        itemLayout.setOnClickListener(this);


        // The first request happens here, after all views are bound, because the response
        // callbacks write to these fields.
        loadData();

    }

    /**
     * The gallery height is set from the screen width, and the page-change listener keeps the
     * indicator and auto-scroll in step with the user.
     */
    private void initBanner(View rootview) {
        bannerGallery = rootview.findViewById(R.id.vp_banner);
        bannerIndicator = rootview.findViewById(R.id.indicator_vp);

        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams)bannerGallery.getLayoutParams();
        // Integer arithmetic gives a 16:9 banner; for example, a 1080 px wide screen gives 1080*9
        // = 9720, and 9720/16 = 607 px after truncation.
        bannerParams.height = Screen.widthPixels*9/16;
        bannerGallery.setLayoutParams(bannerParams);

        bannerGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator follows the gallery's selected position; its dot count is set in
                // showResult from the banner list size.
                bannerIndicator.setSelPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pause auto-scrolling while the user drags, resume two seconds after release
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                    bannerGallery.stopAutoScroll();
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // Only a settle that follows a user drag schedules the restart, so
                    // programmatic page changes do not stack extra delayed starts.
                    if (isDragging) {
                        bannerGallery.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bannerGallery.startAutoScroll();
                            }
                        }, 2000);
                    }
                    // Cleared on every settle, so the next settle needs a new drag before it can
                    // schedule a restart.
                    isDragging = false;
                }
            }
        });
    }

    /**
     * True while a request is in flight; stopRefreshing resets it in each of the three callbacks.
     */
    private boolean loading = false;
    /**
     * A call made while a request is still running returns at once. If that call came from a
     * pull-to-refresh, the spinner stays up until the running request ends and stopRefreshing
     * hides it.
     */
    private void loadData() {
        if (loading)
            return;
        loading = true;
        // The null check matters because loadData can in principle run before lazyLoad has bound
        // the refresh layout.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);
        // The request carries an empty parameter map, so the server gets only the bare index URL.
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setParams(new HashMap<String, String>())
                .setUrl("https://api.company.example/index/queryindexinfo")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String data) {
                        // This runs before the body is parsed, so the loading flag and the spinner
                        // are cleared even if the body cannot be read or the result cannot be shown.
                        stopRefreshing();
                        HandpickInfoBean handpickInfo;
                        try {
                            handpickInfo = JSON.parseObject(data, HandpickInfoBean.class);
                        } catch (JSONException e) {
                            handpickInfo = null;
                        }
                        // An empty or unreadable body leaves the page as it is, as a failed request does.
                        if (handpickInfo == null)
                            return;
                        // Code 100 means success. Every other code shows the server's message, and
                        // code 101 first sends the user to login.
                        int code = handpickInfo.getCode();
                        if (code == 100) {
                            HandpickResultBean result = handpickInfo.getResult();
                            showResult(result);
                        } else {
                            // For 101 the toast still shows after gotoLogin is called, since the
                            // toast sits outside this inner check.
                            if (code == 101) {
                                mainActivity.gotoLogin();
                            }
                            ToastUtils.showToast(mainActivity,handpickInfo.getMsg());
                        }
                    }

                    // Network errors and failed HTTP statuses only stop the spinner; the page
                    // keeps whatever it last showed and no message appears.
                    @Override
                    public void onError(String error) {
                        stopRefreshing();
                    }

                    @Override
                    public void onFailed(int errorCode, String bodyString) {
                        stopRefreshing();
                    }
                });
    }

    /**
     * Resets the guard before it touches the spinner, so a later pull can start a new request even
     * if the layout is null.
     */
    private void stopRefreshing() {
        loading = false;
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
    /**
     * A null result leaves the page unchanged. Otherwise it replaces the banners and all four
     * lists, and a null list from the server becomes an empty one so that later size calls cannot
     * throw.
     */
    private void showResult(HandpickResultBean result) {
        if (result == null)
            return;
        // Stored for the store tile; it can be null if the result has no URL.
        storeUrl = result.getUrl();

        banners = result.getBannerList();
        if (banners == null) {
            banners = new ArrayList<>();
        }
        // A new adapter is built each load, and the indicator size is set from the same list, so
        // dot count and page count stay equal.
        bannerAdapter = new BannerAdapter();
        bannerGallery.setAdapter(bannerAdapter);
        bannerIndicator.setSize(banners.size());
        bannerGallery.setItemClickListener(bannerClickListener);
        // Auto-scroll starts two seconds after the data is shown; each refresh posts another
        // delayed start.
        bannerGallery.postDelayed(new Runnable() {
            @Override
            public void run() {
                bannerGallery.startAutoScroll();
            }
        }, 2000);

        // One snap helper is shared by all three course rows and is attached to each row in turn.
        StartSnapHelper snapHelper = new StartSnapHelper(Gravity.START);

        freeCourses = result.getFreeCourseList();
        // The free, hot and live sections become visible even when their list is empty; only the
        // artist section is hidden when it has no items.
        freeSectionLayout.setVisibility(View.VISIBLE);

        if (freeCourses == null) {
            freeCourses = new ArrayList<>();
        }
        // Rows are capped at nine items. subList returns a view backed by the server list, so a
        // list of 12 shows items 0 to 8, and a list of 5 is used as it is.
        if (freeCourses.size() > 9)
            freeCourses = freeCourses.subList(0,9);
        freeCourseAdapter = new HandpickCourseListAdapter(freeCourses, mainActivity);
        freeCourseAdapter.setType(HandpickCourseListAdapter.COURSE_FREE);
        freeCourseAdapter.setItemClickListener(courseClickListener);
        freeListView.setAdapter(freeCourseAdapter);
        snapHelper.attachToRecyclerView(freeListView);

        // Follows the same steps as the free row: a null list becomes empty, the section is shown
        // and the row is cut to nine.
        hotCourses = result.getHotCourseList();
        if (hotCourses == null) {
            hotCourses = new ArrayList<>();
        }
        hotSectionLayout.setVisibility(View.VISIBLE);

        if (hotCourses.size() > 9)
            hotCourses = hotCourses.subList(0,9);
        hotCourseAdapter = new HandpickCourseListAdapter(hotCourses, mainActivity);
        hotCourseAdapter.setType(HandpickCourseListAdapter.COURSE_HOT);
        hotCourseAdapter.setItemClickListener(courseClickListener);
        hotListView.setAdapter(hotCourseAdapter);
        snapHelper.attachToRecyclerView(hotListView);

        liveCourses = result.getLiveCourseList();
        if (liveCourses == null) {
            liveCourses = new ArrayList<>();
        }
        liveSectionLayout.setVisibility(View.VISIBLE);

        if (liveCourses.size() > 9)
            liveCourses = liveCourses.subList(0,9);
        liveCourseAdapter = new HandpickCourseListAdapter(liveCourses, mainActivity);
        liveCourseAdapter.setType(HandpickCourseListAdapter.COURSE_LIVE);
        liveCourseAdapter.setItemClickListener(courseClickListener);
        liveListView.setAdapter(liveCourseAdapter);
        snapHelper.attachToRecyclerView(liveListView);

        // Artists have no item cap here, but each artist row caps its own course list at nine
        // inside ArtistAdapter.
        artistList = result.getArtistList();
        if (artistList == null) {
            artistList = new ArrayList<>();
        }
        // The artist section alone follows the data: hidden for zero artists, shown for one or
        // more.
        if (artistList.size() == 0) {
            artistSectionLayout.setVisibility(View.GONE);
        } else {
            artistSectionLayout.setVisibility(View.VISIBLE);
        }

        // The adapter reads artistList through the outer instance, so it must be set after
        // artistList is assigned above.
        artistListView.setAdapter(new ArtistAdapter());

    }

    /**
     * Each row shows one artist's avatar, name, attention count and a horizontal course list, and
     * every row reads the outer artistList when it is asked for.
     */
    class ArtistAdapter extends BaseAdapter {

        private StartSnapHelper snapHelper = new StartSnapHelper(Gravity.START);

        public ArtistAdapter () {

        }

        @Override
        public int getCount() {
            // The count follows the outer field, so it matches whatever list showResult stored
            // last.
            return HandpickFragment.this.artistList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row builds
            // its own layout manager and course adapter.
            View rootview = LayoutInflater.from(HandpickFragment.this.mainActivity).inflate(R.layout.handpick_artist_item, parent, false);
            TextView nameView = ViewUtils.findViewCached(rootview, R.id.tv_name);
            TextView sentimentView = ViewUtils.findViewCached(rootview, R.id.tv_sentiment);
            ImageView avatarView = ViewUtils.findViewCached(rootview,R.id.img_pic);
            SpeedRecyclerView courseListview = ViewUtils.findViewCached(rootview,R.id.rv_artistList);
            courseListview.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));

            TextView checkArtistView = ViewUtils.findViewCached(rootview, R.id.check_artist);

            View lineView = rootview.findViewById(R.id.line);

            // The divider is hidden only under the last artist; for three artists, rows 0 and 1
            // show it and row 2 does not.
            if (position == HandpickFragment.this.artistList.size() -1 ) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            // Final so the click listener below can use this row's artist when it is tapped.
            final ArtistBean artist = HandpickFragment.this.artistList.get(position);
            checkArtistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String artistId = artist.getId();
                    // An artist without an id ignores the tap instead of opening an empty lecturer
                    // page.
                    if (TextUtils.isEmpty(artistId))
                        return;
                    Intent intent = new Intent(mainActivity, LecturerActivity.class);
                    intent.putExtra("artistId", artistId);
                    startActivity(intent);
                }
            });

            // Loads the avatar through the base class's image request manager and shows the column
            // placeholder until the image arrives.
            requestManager.load(artist.getAvatarUrl())
                    .apply(new RequestOptions().placeholder(R.mipmap.column_default))
                    .into(avatarView);

            nameView.setText(artist.getNickname());
            // Joins the localized label, a space and the attention value, for example the label
            // followed by " 120".
            sentimentView.setText(mainActivity.getString(R.string.sentiment) + " " + artist.getAttention());

            List<CourseBean> coursesInfo = artist.getCourseInfoList();

            // The list is shown only when the artist has courses. For a null or empty list it
            // keeps its layout visibility, and the adapter below is still built with that null or
            // empty list.
            if (coursesInfo != null && coursesInfo.size()>0) {
                courseListview.setVisibility(View.VISIBLE);
                if (coursesInfo.size() > 9)
                    coursesInfo = coursesInfo.subList(0,9);
                // Only the first of up to nine courses gets the artist id stamped on it; the
                // adapter also receives the id through setUserId below.
                CourseBean course = coursesInfo.get(0);
                course.setUserId(artist.getId());
            }
            // ARTIST type rows share courseClickListener, so a type click from them reaches the
            // default branch of onTypeClick.
            HandpickCourseListAdapter courseListAdapter = new HandpickCourseListAdapter(coursesInfo, mainActivity);
            courseListview.setAdapter(courseListAdapter);
            courseListAdapter.setUserId(artist.getId());
            courseListAdapter.setType(HandpickCourseListAdapter.ARTIST);
            courseListAdapter.setItemClickListener(courseClickListener);
            snapHelper.attachToRecyclerView(courseListview);

            return rootview;
        }

    }

    /**
     * Pull-to-refresh goes through the same guarded path as the first load.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Switches between the two search bar layouts when the scroll passes the banner's bottom, less
     * the bar's own height.
     */
    private ScrollViewListener scrollListener = new ScrollViewListener() {
        @Override
        public void onScrollChanged(int x, int y, int oldx, int oldy) {

            // floatTarget is the banner height minus 50dp and the status bar, so the bar turns
            // solid just as its lower edge would leave the banner. For example, if the banner is
            // 607 px, 50dp is 150 px and the status bar is 75 px, the switch happens past y = 382.
            float floatTarget = Screen.widthPixels * 9 / 16 - (CommonUtils.dp2px(50f) + Screen.barHeight);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)searchBarLayout.getLayoutParams();
            // Runs on every scroll event; each branch sets both layouts' visibility, so the state
            // always follows the current offset.
            if (y > floatTarget) {
                searchLayout.setVisibility(View.VISIBLE);
                searchHintLayout.setVisibility(View.GONE);
                searchLayout.setBackgroundColor(getResources().getColor(R.color.search_bar_bg_grey));
                searchBarLayout.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                // Color.alpha(0) is 0, which as a colour int is fully transparent, so the bar goes
                // back to showing the banner behind it.
                searchBarLayout.setBackgroundColor(Color.alpha(0));
                searchLayout.setVisibility(View.GONE);
                searchHintLayout.setVisibility(View.VISIBLE);

            }
        }
    };


    /**
     * Serves banner pages to the looping gallery: getItemCount gives the number of banners and
     * getItemView builds a page by calling instantiateItem.
     */
    class BannerAdapter extends PagerAdapter implements LoopGalleryAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public int getItemCount() {
            // The gallery gets its real page count from this method and reads the current banners
            // field.
            return banners.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(mainActivity).inflate(R.layout.banner_content, container, false);
            ImageView bannerContent = view.findViewById(R.id.banner_content);
            // Each page shows the banner's avatar URL with the same placeholder that the artist
            // rows use.
            requestManager.load(banners.get(position).getAvatarUrl())
                    .apply(new RequestOptions().placeholder(R.mipmap.column_default))
                    .into(bannerContent);

            return view;
        }

        @Override
        public View getItemView(ViewGroup container, int position) {
            // The gallery asks for pages through this interface method; the view inflated in
            // instantiateItem is returned with a cast.
            return (View)instantiateItem(container,position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return false;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView((View) object);
        }

    }

    /**
     * pos indexes the current banners list, and the banner's id is sent to LecturerActivity under
     * the "artistId" key.
     */
    private LoopGalleryByViewPager.OnBannerItemClickListener bannerClickListener = new LoopGalleryByViewPager.OnBannerItemClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            String teacherId = banners.get(pos).getId();
            startActivity(new Intent(mainActivity, LecturerActivity.class).putExtra("artistId", teacherId));
        }
    };

   /**
    * Shared by all course adapters: a course tap opens its detail page, and a type tap opens the
    * matching full list.
    */
   private  HandpickCourseListAdapter.HandpickClickListener courseClickListener = new HandpickCourseListAdapter.HandpickClickListener() {
        @Override
        public void onCourseIdClick(String id) {
            // An empty or null id is ignored, so no detail page opens without a course id.
            if (!TextUtils.isEmpty(id)) {
                Intent intent = new Intent(mainActivity, CourseDetailActivity.class);
                intent.putExtra("courseId", id);
                startActivity(intent);
            }
        }

        // Maps each adapter row type to a CourseListActivity type; for example, COURSE_HOT sends
        // CourseListActivity.HOT as the "type" extra.
        @Override
        public void onTypeClick(int type) {
            Intent intent = new Intent(mainActivity, CourseListActivity.class);
            switch (type) {
                case HandpickCourseListAdapter.COURSE_FREE:
                    intent.putExtra("type",CourseListActivity.FREE);
                    break;
                case HandpickCourseListAdapter.COURSE_HOT:
                    intent.putExtra("type",CourseListActivity.HOT);
                    break;
                case HandpickCourseListAdapter.COURSE_LIVE:
                    intent.putExtra("type",CourseListActivity.LIVE);
                    break;
                // Any other type, including ARTIST, still starts CourseListActivity, but without a
                // "type" extra.
                default:
                    break;
            }
            startActivity(intent);
        }
    };

    /**
     * Handles every tile and link bound in lazyLoad, choosing the action by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_checkMore:
                openArtistList(ArtistBaseFragment.HANDPICK_COLUMN);
                break;
            case R.id.ll_search:
            case R.id.ll_search1:
                mainActivity.openActivity(SearchActivity.class);
                break;
            case R.id.rl_partner:
                // The one-second fast-click check returns early, so a double tap opens only one
                // web page.
                if (CommonUtils.isFastClick(1000L))
                    return;
                openWebPage("招募合伙人", "http://www.company.example/zmhhr.html");
                break;
            case R.id.rl_userSign:
                if (CommonUtils.isFastClick(1000L))
                    return;
                openWebPage("使用指南", "http://www.company.example/syzn.html");
                break;
            case R.id.rl_service:
                if (CommonUtils.isFastClick(1000L))
                    return;
                openWebPage("服务说明", "http://www.company.example/fwsm.html");
                break;
            case R.id.ll_store:
                // Uses whatever storeUrl the last successful load set, and an empty string before
                // any load.
                mainActivity.openInWebBrowser(storeUrl);
                break;
            case R.id.ll_artLearn:
                openCourseList(CourseListActivity.VIP_FREE);
                break;
            case R.id.ll_live:
                openCourseList(CourseListActivity.LIVE);
                break;
            case R.id.ll_column:
                mainActivity.openActivity(VIPFreeColumnListActivity.class);
                break;
            case R.id.ll_artTest:
                mainActivity.openActivity(SimpleInfoActivity.class);
                break;
            case R.id.rl_item:
                startActivity(new Intent(mainActivity, OpenVipActivity.class));
                break;
            default:
                break;
        }
    }
    /**
     * An empty URL shows a toast instead of opening the web view; otherwise the title and URL go
     * as intent extras.
     */
    private void openWebPage(String title,String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(mainActivity, WebViewActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("title",title);
            startActivity(intent);
        } else {
            ToastUtils.showToast(mainActivity,"无效链接");
        }
    }


    /**
     * The type is passed on as given, and CourseListActivity reads it from the "type" extra.
     */
    private void openCourseList(int type) {
        Intent intent = new Intent(mainActivity, CourseListActivity.class);
        intent.putExtra("type",type);
        startActivity(intent);
    }
    /**
     * Passes the list type to ArtistListActivity in the "type" extra; this file calls it only with
     * the curated-column type.
     */
    private void openArtistList(int type) {
        Intent intent = new Intent(mainActivity, ArtistListActivity.class);
        intent.putExtra("type",type);
        startActivity(intent);
    }
}
