/*
 * Shows a paged list of teachers in one RecyclerView, with fragmentType choosing the endpoint,
 * title, adapter flags and row listeners in setupAdapter. initData calls setupAdapter, which
 * starts the first load. Later pages come from the scroll listener, and onRefresh reloads from
 * page 0; both go through loadArtists, whose successful response passes through dispatchResult to
 * parseArtistList and is appended to the shared artists list that the adapter draws. The loading
 * flag allows one list request at a time. The separate requesting flag serializes the banner,
 * status and tag actions started from the row buttons.
 */
package com.torlanex.android.maoyaozhibo.ui.artist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.ArtistListAdapter;
import com.torlanex.android.maoyaozhibo.adapter.CategorySelectAdapter;
import com.torlanex.android.maoyaozhibo.adapter.OnStringSelectedListener;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.ArtistModel;
import com.torlanex.android.maoyaozhibo.model.CategoryBean;
import com.torlanex.android.maoyaozhibo.model.LearnArtResultBean;
import com.torlanex.android.maoyaozhibo.model.Re_ModifyArtistModel;
import com.torlanex.android.maoyaozhibo.model.Re_ModifyCategoryModel;
import com.torlanex.android.maoyaozhibo.model.Re_SetBannerModel;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The type parameter only types the attached activity: onAttach casts the context to it, and the
 * fragment relies on it for showProgressDialog, dismissProgressDialog and gotoLogin.
 */
public class ArtistFragment<T extends BaseActivity> extends ArtistBaseFragment {
    /** 当前页码 ­*/
    private int page = 0;
    /** 加载中的标志 ­*/
    private boolean loading = false;
    /** 数据列表的适配器 */
    private ArtistListAdapter adapter;
    /** 数据集合 */
    private List<ArtistModel> artists = new ArrayList<>();
    /** 上层 Activity */
    private T activity;
    /** 无数据提示 */
    private TextView noDataView;
    /** baseurl  */
    private String apiUrl;
    /** 总页数 */
    private int totalPageCount;

    /** 额外参数 */
    private HashMap<String, String> extraParams = new HashMap<>();

    /**
     * Replaces the map whose entries loadArtists merges into every list request after page, size
     * and categoryId, so a key given here overrides those. The map is read on each load, so it
     * must be set before the data is initialized to reach the first request; null is tolerated by
     * the check in loadArtists.
     */
    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * Puts only the type into the arguments; any extra request parameters have to be supplied
     * afterwards through setExtraParams.
     */
    public static ArtistFragment newInstance(int fragmentType) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, fragmentType);
        ArtistFragment fragment = new ArtistFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 依附上层 Activity
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context serves as host for the adapters, dialogs, toasts, progress dialog and
        // login redirect in every later callback.
        activity = (T) context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // None of page, the list or the loading and requesting flags is written to outState.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // setupAdapter runs before the scroll listener is added and already starts the first load,
        // so the listener only has to handle later pages.
        super.initData(savedInstanceState);
        setupAdapter();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging depends on a LinearLayoutManager; with any other manager the scroll check
                // is skipped and no further pages load.
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

                if (manager instanceof LinearLayoutManager) {
                    int size = manager.getItemCount();
                    int position = ((LinearLayoutManager) manager).findLastVisibleItemPosition();

                    // Load more only when at least one full page (20 rows) is present and the last
                    // visible row is within the last 10. For example, with 21 rows the load starts
                    // once position passes 11. page < totalPageCount stops it after the last
                    // page. Repeated onScrolled calls are absorbed by the loading flag.
                    if (size >= 20 && position > size - 10 && page < totalPageCount) {
                        //载入更多
                        loadArtists(false);
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // noDataView is found here and is shown or hidden by parseArtistList after each successful
        // load.
        noDataView = view.findViewById(R.id.noData);
    }

    /** 适配器 */
    private void setupAdapter() {
        // Each case fixes apiUrl and builds the adapter with its two flags. The banner-setting,
        // banner-exit and teacher-management cases pass true as the last flag and register
        // bottomListener, so only those lists react to the bottom button.
        switch (fragmentType) {
            case ART_LEARN:
                //精选学习
                apiUrl = "https://api.example/user/querypartartistlist";
                // Selected learning is the only case that never calls setType, and the only one
                // whose list is given a title header in dispatchResult.
                adapter = new ArtistListAdapter(activity, artists, false, false);
                setActivityTitle(getResources().getString(R.string.handpick_learn), true);
                recyclerView.setAdapter(adapter);
                break;
            case HANDPICK_COLUMN:
                //栏目所有(老师)
                apiUrl = "https://api.example/user/queryArtistList";
                adapter = new ArtistListAdapter(activity, artists, false, false);
                adapter.setType(fragmentType);
                setActivityTitle(getResources().getString(R.string.column_name), true);
                recyclerView.setAdapter(adapter);
                break;
            case SORT_ARTIST:
                //根据标签的列表
                apiUrl = "https://api.example/user/querycategoryteeacherlist";
                // The category list sets no activity title, unlike the other cases.
                adapter = new ArtistListAdapter(activity, artists, false, false);
                adapter.setType(fragmentType);
                recyclerView.setAdapter(adapter);
                break;
            case FOCUS_LIST:
                //我关注的老师
                apiUrl = "https://api.example/user/queryattentionteacherlist";
                setActivityTitle(getResources().getString(R.string.focus_artist), true);
                adapter = new ArtistListAdapter(activity, artists, false, false);
                adapter.setType(fragmentType);
                recyclerView.setAdapter(adapter);
                break;
            case ALL_LIST:
                //设定 banner 的时候
                apiUrl = "https://api.example/user/getTeacherListByCategory";
                setActivityTitle(getResources().getString(R.string.manager_banner), true);
                adapter = new ArtistListAdapter(activity, artists, false, true);
                adapter.setBottomListener(bottomListener);
                adapter.setType(fragmentType);
                recyclerView.setAdapter(adapter);
                break;
            case BANNER_LIST:
                //退出 banner
                apiUrl = "https://api.example/banner/getBannerList";
                setActivityTitle(getResources().getString(R.string.exit_banner), true);
                adapter = new ArtistListAdapter(activity, artists, false, true);
                adapter.setBottomListener(bottomListener);
                adapter.setType(fragmentType);
                recyclerView.setAdapter(adapter);
                break;
            case ARTIST_MANAGER:
                //管理老师
                apiUrl = "https://api.example/user/getTeacherListByCategory";
                setActivityTitle(getResources().getString(R.string.manager_artist), true);
                adapter = new ArtistListAdapter(activity, artists, true, true);
                adapter.setBottomListener(bottomListener);
                adapter.setTopListener(topListener);
                adapter.setType(fragmentType);
                recyclerView.setAdapter(adapter);
                break;
            case ART_TEST_ARTIST:
                // Same endpoint and title as the column list; loadArtists adds a fixed categoryId
                // for this type only.
                apiUrl = "https://api.example/user/queryArtistList";
                adapter = new ArtistListAdapter(activity, artists, false, false);
                adapter.setType(fragmentType);
                setActivityTitle(getResources().getString(R.string.column_name), true);
                recyclerView.setAdapter(adapter);
                break;
            default:
                break;
        }
        // The item listener is shared by all types. The first load is sent as a pull, so it
        // requests page 0 and clears the list once it succeeds.
        adapter.setOnItemListener(itemListener);
        loadArtists(true);
    }

    /** 顶部刷新回调(覆写基类) */
    @Override
    public void onRefresh() {
        // A refresh that arrives while another load is running is dropped by the loading check,
        // and the spinner then stays on until that earlier load ends.
        loadArtists(true);
    }

    /**
     * 下拉刷新
     * @param pull true 为刷新
     */
    private void loadArtists(final boolean pull) {
        // Returns at once while a request is out, so a scroll-triggered load and a refresh never
        // overlap; finishLoading clears the flag on the error, failure and response paths.
        if (loading) return;

        loading = true;

        // The spinner shows for load-more as well as for a pull.
        swipeRefreshLayout.setRefreshing(true);

        HashMap<String, String> paramMap = new HashMap<>();
        // A pull asks for page 0, else page is sent as is, with a fixed size of 20 that matches the
        // threshold in the scroll check. page is reset only when the pull succeeds.
        paramMap.put("page", "" + (pull ? 0 : page));
        paramMap.put("size", "20");
        if (fragmentType == ART_TEST_ARTIST) {
            paramMap.put("categoryId", "14");
        }
        // Extra parameters are merged last, so they can replace page, size or categoryId.
        if (extraParams != null && extraParams.size() > 0) {
            paramMap.putAll(extraParams);
        }
        HttpBuilderFactory.getInstance()
                .newGetBuilder()
                .setUrl(apiUrl)
                .setParams(paramMap)
                .execute(new HttpCallback() {
                    @Override
                    public void onError(String errorString) {
                        // An error only resets loading. The list and page stay unchanged, so the
                        // next qualifying scroll asks for the same page again.
                        finishLoading();
                    }

                    @Override
                    public void onResponse(String response) {
                        // finishLoading runs before parsing, so the flag and spinner are reset
                        // whatever code the body carries.
                        finishLoading();
                        // 解析结果
                        JSONObject object = JSON.parseObject(response);
                        // The response must contain a code field, because its boxed value is
                        // unboxed here.
                        int errorCode = object.getInteger("code");
                        // Only code 100 changes the list. Code 101 sends the user to login, and
                        // any other code leaves the rows and page as they were.
                        if (errorCode == 100) {
                            if (pull) {
                                // The list is cleared only after a successful refresh, so a failed
                                // pull keeps the old rows and page.
                                artists.clear();
                                page = 0;
                            }
                            LogUtils.debug("parse");
                            dispatchResult(object);
                            // page counts pages received so far. A successful pull leaves it at 1,
                            // so the next load-more asks for page 1; after pages 0, 1 and 2 it is
                            // 3, and with a totalPageCount of 3 the scroll check stops loading.
                            page++;
                        } else if (errorCode == 101) {
                            activity.gotoLogin();
                        }
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        // A failure is treated like an error: loading is cleared and nothing else
                        // changes.
                        finishLoading();
                    }
                });

    }

    /** 数据请求的完成标志 */
    private void finishLoading() {
        // Clearing loading is what lets loadArtists run again. The null check skips the spinner
        // when swipeRefreshLayout is not set.
        loading = false;

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 数据结果的分发器
     * @param object json 对象
     */
    private void dispatchResult(JSONObject object) {
        LogUtils.debug(fragmentType);
        // Every listed type goes through parseArtistList, and only selected learning asks for the
        // title header, so this switch matters only for that flag.
        switch (fragmentType) {
            case ART_LEARN:
                parseArtistList(object, true);
                break;
            case HANDPICK_COLUMN:
                //栏目所有(老师)
                parseArtistList(object, false);
                break;
            case SORT_ARTIST:
                //根据标签的列表
                parseArtistList(object, false);
                break;
            case FOCUS_LIST:
                //关注的老师
                parseArtistList(object, false);
                break;
            case ALL_LIST:
                //设定 banner 的时候
                parseArtistList(object, false);
                break;
            case BANNER_LIST:
                //退出 banner
                parseArtistList(object, false);
                break;
            case ARTIST_MANAGER:
                //管理老师
                parseArtistList(object, false);
                break;
            case ART_TEST_ARTIST:
                parseArtistList(object, false);
                break;
            default:
                break;
        }
    }


    /**
     * 解析响应数据
     * @param object json 对象
     * @param withTitleHeader 是否带头部分隔标题
     */
    private void parseArtistList(JSONObject object, boolean withTitleHeader) {
        // The result field is a JSON string parsed into LearnArtResultBean. For the banner-exit
        // list totalPageCount is left at its previous value, 0 unless set earlier, so after the
        // first page page is 1, the check 1 < 0 fails, and that list never loads more.
        String result = object.getString("result");
        List<LearnArtResultBean.LearnArtValueBean> dataList;
        //退出 banner 列表不更新总页数
        if (fragmentType == BANNER_LIST) {
            LearnArtResultBean resultBean = JSON.parseObject(result, LearnArtResultBean.class);
            dataList = resultBean.getValue();
        } else {
            LearnArtResultBean resultBean = JSON.parseObject(result, LearnArtResultBean.class);
            totalPageCount = resultBean.getTotalPageCount();
            dataList = resultBean.getValue();
        }

        LogUtils.debug(dataList == null ? 0 : dataList.size());
        // A null value list adds no rows and no header, but the no-data check below still runs.
        if (dataList != null) {

            // The first successful page puts one header row before its items: type 1 for 101 and
            // type 3 otherwise. A header is added even when dataList is empty but not null.
            if (withTitleHeader && artists.isEmpty()) {
                ArtistModel header = new ArtistModel();
                header.setHeadType(ArtistListAdapter.HEADER_TYPE);
                artists.add(header);
            } else if (artists.isEmpty()) {
                ArtistModel header = new ArtistModel();
                header.setHeadType(ArtistListAdapter.MARGIN_TOP_TYPE);
                artists.add(header);
            }

            ArtistModel model;
            // Each server item becomes one body row. Status is copied only when present, so a
            // missing status keeps ArtistModel's default.
            for (LearnArtResultBean.LearnArtValueBean bean : dataList) {
                model = new ArtistModel();
                if (bean.getStatus() != null)
                model.setStatus(bean.getStatus());
                model.setImgUrl(bean.getAvatarUrl());
                model.setCertification(bean.isCertification());
                model.setHeadType(ArtistListAdapter.BODY_TYPE);
                // The three admin lists store the user id, because modifyBanner,
                // modifyArtistStatus and showCategoryDialog send getId() as the userId. The other
                // lists store the item's own id.
                if (fragmentType == ALL_LIST ||
                        fragmentType == BANNER_LIST ||
                        fragmentType == ARTIST_MANAGER) {
                    model.setId(bean.getUserId());
                } else {
                    model.setId(bean.getId());
                }
                model.setNameTitle(bean.getNickName());
                model.setDes(bean.getIntro());
                // A missing banner flag reads as false, and bottomListener uses this flag to
                // choose between adding and removing.
                model.setBanner(bean.getBanner() != null ? bean.getBanner() : false);
                artists.add(model);
            }
        }

        // The check counts the header row, so a size of one means no items. For example, a first
        // page with 0 items leaves only the header, and the no-data view shows.
        if (artists.size() <= 1) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }

        // The whole list is redrawn after every parse, load-more included.
        adapter.notifyDataSetChanged();
    }
    /*---------------------------- 列表的继承项 ----------------------------*/
    /** 列表底部按钮回调 ­*/
    private ArtistListAdapter.ArtistBottomListener bottomListener = new ArtistListAdapter.ArtistBottomListener() {
        @Override
        public void onBottomClick(final int position) {
            // position is used directly as an index into artists, whose index 0 holds the header
            // row.
            switch (fragmentType) {
                case ALL_LIST:
                    //判断是否已经设置为 banner
                    //取消 banner 的情况
                    if (artists.get(position).isBanner()) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                        builder.setMessage(getResources().getString(R.string.del_banner_tip1) +
                                "\"" +artists.get(position).getNameTitle()+ "\"" +
                                getResources().getString(R.string.del_banner_tip2));
                        builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                modifyBanner(2, position, false);
                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                        //设置为 banner 的情况
                    } else {
                        checkBannerCount(position);
                    }
                    break;
                case BANNER_LIST:
                    // Every row on the banner-exit list is a banner, so only removal is offered,
                    // and on success modifyBanner drops the row from the list.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                    builder.setMessage(getResources().getString(R.string.del_banner_tip1) +
                            "\"" +artists.get(position).getNameTitle()+ "\"" +
                            getResources().getString(R.string.del_banner_tip2));
                    builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            modifyBanner(2, position, true);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                    break;
                case ARTIST_MANAGER:
                    //选择标签的
                    showCategoryDialog(position);
                    break;
                default:
                    break;
            }
        }
    };

    //检查是否可以再设定 banner 了
    private void checkBannerCount(final int position) {
        // This request is not guarded by requesting and shows no progress dialog. Errors and
        // failures show the operation-failed toast.
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setUrl("https://api.example/banner/getBannerCount")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Each callback returns early when the fragment is no longer added, since
                        // getResources needs an attached fragment.
                        if (!isAdded()) return;
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code == 100) {
                            JSONObject result = object.getJSONObject("result");
                            int banner = result.getInteger("bannerCount");
                            int existBanner = result.getInteger("existBannerCount");
                            // Adding is refused once the existing count reaches the allowed count.
                            // For example, with bannerCount 5 and existBannerCount 5 only the
                            // toast shows, while with 4 the add goes ahead.
                            if (existBanner >= banner) {
                                ToastUtils.showToast(activity, getResources().getString(R.string.banner_count_is_max));
                                return;
                            }

                            // An add from the banner-setting list is not an exit, so success only
                            // sets the row's flag.
                            modifyBanner(1, position, false);
                        } else if (code == 101) {
                            activity.gotoLogin();
                        }
                    }
                    @Override
                    public void onError(String errorString) {
                        if (!isAdded()) return;
                        ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                    }
                    @Override
                    public void onFailed(int i, String s) {
                        if (!isAdded()) return;
                        ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                    }
                });

    }

    /** 是否在请求中 */
    private boolean requesting = false;
    /**
     * 请求修改 banner 状态
     * @param type 1: 添加 2:退出
     * @param position 位置
     * @param isExitBanner 是否为退出 banner 列表
     */
    private void modifyBanner( final int type, final int position, final boolean isExitBanner ) {

        // requesting is shared with modifyArtistStatus and showCategoryDialog, so only one of
        // these admin requests runs at a time, and clicks made while one is pending are ignored.
        if (requesting) return;
        requesting = true;

        activity.showProgressDialog();
        // The id read now is sent as a one-element userId list. position is used again in the
        // callback, so it must still point at the same row when the response arrives.
        String userId = artists.get(position).getId();
        Re_SetBannerModel model = new Re_SetBannerModel();
        model.setType("" + type);
        List<String> ids = new ArrayList<String>();
        ids.add(userId);
        model.setUserIdList(ids);
        String json4Req = JSON.toJSONString(model);
        // The request model is serialized to JSON and sent as the request body through
        // excuteByJson, not as form parameters.
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setUrl("https://api.example/banner/modifybanner")
                .setParams_json(json4Req)
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // requesting and the progress dialog are released before the isAdded
                        // check, so they are freed even when the fragment is no longer added.
                        requesting = false;
                        // 隐藏进度对话框
                        activity.dismissProgressDialog();
                        if (!isAdded()) return;
                        // 解析结果
                        JSONObject object = JSON.parseObject(response);
                        int errorCode = object.getInteger("code");
                        if (errorCode == 100) {
                            ToastUtils.showToast(activity, getResources().getString(R.string.operation_success));
                            // Type 1 marks the row as a banner. Type 2 removes the row on the
                            // banner-exit list and only clears the flag elsewhere.
                            if (type == 1) {
                                artists.get(position).setBanner(true);
                            } else {
                                //是否为退出 banner 列表
                                if (isExitBanner) {
                                    // Removal shifts later rows down by one. The no-data view is
                                    // not recomputed here, because only parseArtistList updates
                                    // it.
                                    artists.remove(position);
                                } else {
                                    artists.get(position).setBanner(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                            // Every code other than 100 shows the failure toast, and 101 also
                            // sends the user to login.
                            if (errorCode == 101) {
                                activity.gotoLogin();
                            }
                        }
                    }

                    @Override
                    public void onError(String errorString) {
                        // The error and failure paths release the flag and dialog the same way as
                        // a response, then show the failure toast only if the fragment is still
                        // added.
                        requesting = false;
                        // 隐藏进度对话框
                        activity.dismissProgressDialog();
                        if (!isAdded()) return;
                        ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                    }
                    @Override
                    public void onFailed(int i, String s) {
                        requesting = false;
                        // 隐藏进度对话框
                        activity.dismissProgressDialog();
                        if (!isAdded()) return;
                        ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                    }
                });
    }

    /** 上下线老师 */
    private ArtistListAdapter.ArtistItemListener topListener = new ArtistListAdapter.ArtistItemListener() {
        @Override
        public void onItemClick(final int i) {
            //修改老师状态
            if (fragmentType == ARTIST_MANAGER) {
                // Status 2 is switched to 1, and every other value is sent as 2; for example, a
                // row with status 0 or 1 is sent 2.
                if (artists.get(i).getStatus() == 2) {
                    modifyArtistStatus(1, i);
                } else {
                    modifyArtistStatus(2, i);
                }
            }
        }
    };

    /** 请求修改老师状态 */
    private void modifyArtistStatus( final int status, final int position ) {

        // Uses the same shared requesting flag as the banner and tag requests, so a status change
        // is ignored while any of them is pending.
        if (requesting) return;
        requesting = true;

        activity.showProgressDialog();
        String userId = artists.get(position).getId();
        Re_ModifyArtistModel model = new Re_ModifyArtistModel();
        // Status is sent as a string together with the stored id in one JSON body.
        model.setStatus("" + status);
        model.setUserId(userId);
        String json4Req = JSON.toJSONString(model);
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setUrl("https://api.example/user/modifyarteinfo")
                .setParams_json(json4Req)
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // The flag and progress dialog are released before the isAdded check, as
                        // in modifyBanner.
                        requesting = false;
                        // 隐藏进度对话框
                        activity.dismissProgressDialog();
                        if (!isAdded()) return;
                        // 解析结果
                        JSONObject object = JSON.parseObject(response);
                        int errorCode = object.getInteger("code");
                        if (errorCode == 100) {
                            ToastUtils.showToast(activity, getResources().getString(R.string.operation_success));
                            //修改状态
                            artists.get(position).setStatus(status);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                            if (errorCode == 101) {
                                activity.gotoLogin();
                            }
                        }
                    }

                    @Override
                    public void onError(String errorString) {
                        // On an error the row keeps its old status, and only the failure toast
                        // shows.
                        requesting = false;
                        // 隐藏进度对话框
                        activity.dismissProgressDialog();
                        if (!isAdded()) return;
                        ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                    }
                    @Override
                    public void onFailed(int i, String s) {
                        requesting = false;
                        // 隐藏进度对话框
                        activity.dismissProgressDialog();
                        if (!isAdded()) return;
                        ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                    }
                });
    }

    /** 进入老师详情页 */
    private OnStringSelectedListener itemListener = new OnStringSelectedListener() {
        @Override
        public void onSelected(String id) {
            // Null or empty ids are ignored, so the row opens nothing. Otherwise the id goes to
            // LecturerActivity under the artistId key.
            if ( !TextUtils.isEmpty(id) ) {
                Intent intent = new Intent(activity, LecturerActivity.class);
                intent.putExtra("artistId", id);
                startActivity(intent);
            }
        }
    };

    /**
     * 显示标签修改框
     */
    private void showCategoryDialog(final int position) {
        // requesting covers only the tag-list fetch and is cleared in each of its callbacks. The
        // update sent after submit is tracked only by the progress dialog.
        if (requesting) return;
        requesting = true;

        String userId = artists.get(position).getId();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The GET carries the teacher's stored id as its only parameter, userId.
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setParams(params)
                .setUrl("https://api.example/user/getCategoryList").execute(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                // The flag is cleared before the isAdded check, so a response that arrives after
                // detaching still frees the other admin actions.
                requesting = false;
                if (!isAdded()) return;
                JSONObject object = JSON.parseObject(response);
                int code = object.getInteger("code");
                if (code == 100) {
                    String result = object.getString("result");
                    // The result is parsed as an array of CategoryBean. An empty or missing array
                    // shows the no-tags toast instead of a dialog.
                    final List<CategoryBean> dataList = JSON.parseArray(result, CategoryBean.class);
                    if (dataList != null && dataList.size() > 0) {
                        //展示
                        if (isAdded()) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            View contentView = LayoutInflater.from(activity).inflate(R.layout.recycler_view_layout, null, false);
                            RecyclerView categoryRecycler = contentView.findViewById(R.id.recyclerView);
                            categoryRecycler.setLayoutManager(new LinearLayoutManager(activity));
                            // This local adapter hides the field of the same name inside the
                            // callback; on submit, getSelectedCategoryIds reads the choices made
                            // in the dialog.
                            final CategorySelectAdapter adapter = new CategorySelectAdapter(dataList, activity);
                            categoryRecycler.setAdapter(adapter);
                            builder.setTitle(getResources().getString(R.string.set_tag));
                            builder.setView(contentView);
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {
                                    activity.showProgressDialog();
                                    Re_ModifyCategoryModel model = new Re_ModifyCategoryModel();
                                    // The selected ids and the teacher's id go out as one JSON
                                    // body. On success only a toast shows, and the row in the list
                                    // is not changed.
                                    model.setCategoryId(adapter.getSelectedCategoryIds());
                                    model.setUserId(artists.get(position).getId());
                                    String json4Req = JSON.toJSONString(model);

                                    //发请求解析
                                    HttpBuilderFactory.getInstance()
                                            .newPostBuilder()
                                            .setParams_json(json4Req)
                                            .setUrl("https://api.example/user/updateArteCategory")
                                            .excuteByJson(new HttpCallback() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // The progress dialog is dismissed before the
                                                    // isAdded check, so it closes on every outcome.
                                                    activity.dismissProgressDialog();
                                                    if (!isAdded()) return;
                                                    JSONObject object = JSON.parseObject(response);
                                                    int code = object.getInteger("code");
                                                    if (code == 100) {
                                                        ToastUtils.showToast(activity, getResources().getString(R.string.operation_success));
                                                    } else {
                                                        ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                                                        if (code == 101) {
                                                            activity.gotoLogin();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(String errorString) {
                                                    activity.dismissProgressDialog();
                                                    if (!isAdded()) return;
                                                    ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                                                }

                                                @Override
                                                public void onFailed(int i, String s) {
                                                    activity.dismissProgressDialog();
                                                    if (!isAdded()) return;
                                                    ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                                                }
                                            });
                                }
                            });
                            builder.show();

                            // After each layout the tag list is capped at 80% of the screen
                            // height; for example, on a 2000-pixel screen any height over 1600 is
                            // set to 1600. The cast requires the RecyclerView's parent in
                            // recycler_view_layout to be a RelativeLayout.
                            categoryRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right,
                                                           int bottom, int oldLeft, int oldTop,
                                                           int oldRight, int oldBottom) {
                                    if (v.getHeight() > Screen.heightPixels * 0.8) {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                        layoutParams.height = (int) (Screen.heightPixels * 0.8);
                                        v.setLayoutParams(layoutParams);
                                    }
                                }
                            });
                        }
                    } else {
                        ToastUtils.showToast(activity, getResources().getString(R.string.no_tag_list));
                    }
                } else {
                    // A code other than 100 shows the tag-list failure toast, and 101 also sends
                    // the user to login.
                    ToastUtils.showToast(activity, getResources().getString(R.string.get_tag_list_failed));
                    if (code == 101) {
                        activity.gotoLogin();
                    }
                }
            }

            @Override
            public void onError(String errorString) {
                // Errors and failures of the tag fetch free requesting, then show the tag-list
                // failure toast if the fragment is still added.
                requesting = false;
                if (!isAdded()) return;
                ToastUtils.showToast(activity, getResources().getString(R.string.get_tag_list_failed));
            }

            @Override
            public void onFailed(int i, String s) {
                requesting = false;
                if (!isAdded()) return;
                ToastUtils.showToast(activity, getResources().getString(R.string.get_tag_list_failed));
            }
        });
    }
    @Override
    protected int getLayoutId() {
        // The layout must contain the noData view read in onViewCreated.
        return R.layout.fragment_artist;
    }
}
