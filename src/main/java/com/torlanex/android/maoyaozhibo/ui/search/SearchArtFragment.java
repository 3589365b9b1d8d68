/*
 * Shows a paged, searchable list of artists in one of two modes taken from the fragment arguments.
 * In banner mode the bottom button of a row adds that artist to the banners or removes them. In
 * manager mode the bottom button opens a category picker and the top button toggles certification.
 * The host SingleSearchActivity starts each search through requestData, and parseArtistList turns
 * each response into ArtistModel rows in the artists list that the adapter draws. Scrolling near
 * the end asks for the next page. The three row actions share the operating flag, so only one of
 * them runs at a time.
 */
package com.torlanex.android.maoyaozhibo.ui.search;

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
import com.torlanex.android.devlibs.okhttp.GetBuilder;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.CategorySelectAdapter;
import com.torlanex.android.maoyaozhibo.adapter.OnStringSelectedListener;
import com.torlanex.android.maoyaozhibo.adapter.SearchArtistListAdapter;
import com.torlanex.android.maoyaozhibo.base.BaseFragment;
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

public class SearchArtFragment extends BaseFragment {
    /**
     * Made visible when the list holds at most the single header row. It is looked up in
     * onViewCreated and is null until then.
     */
    private TextView noDataView;
    public static final String TYPE_KEY = "SEARCH_TYPE";
    /**
     * Mode values passed under TYPE_KEY. searchType is compared against these two values in every
     * switch in this class.
     */
    public static final int BANNER_LIST = 106;
    public static final int ARTIST_MANAGER = 107;
    private int searchType = 0;
    private RecyclerView artistRecyclerView;
    /**
     * Next page index to request. It starts at 0, is reset to 0 by a successful refresh and is
     * incremented after each successful page, so after the first refresh it is 1.
     */
    private int currentPage = 0;
    /**
     * Page count from the last parsed result. The scroll listener stops asking for pages once
     * currentPage reaches it.
     */
    private int totalPageCount;
    /**
     * True while a list request is in flight. hideLoading clears it on every callback path of the
     * latest request.
     */
    private boolean requesting = false;
    /**
     * Counts the list requests sent; only the answer of the latest one is used.
     */
    private int listRequest = 0;
    /**
     * Passed to the adapter in initAdapter. Rows are added or changed here, and each change is
     * followed by notifyDataSetChanged. The row listeners use the adapter position directly as an
     * index into this list, header row included.
     */
    private List<ArtistModel> artists = new ArrayList<>();
    private SearchArtistListAdapter artistAdapter;
    /**
     * Set in onAttach. The listeners and request callbacks use it for dialogs, toasts, the
     * progress dialog and login.
     */
    private SingleSearchActivity activity;
    /**
     * Set in initAdapter. Both modes use the same value.
     */
    private String requestUrl;
    /**
     * Last search text. The scroll listener reuses it for the pages that follow a search.
     */
    private String searchInfo;
    private SearchArtistListAdapter.OnBottomClickListener bottomListener;
    private SearchArtistListAdapter.OnTopClickListener topListener;
    private OnStringSelectedListener itemListener;
    /**
     * Extra query parameters merged into every list request after page, size and searchInfo, so a
     * key here overrides those. setParams replaces the whole map, and a null or empty map adds
     * nothing.
     */
    private HashMap<String, String> params = new HashMap<>();

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * Stores the mode in the arguments bundle. initData reads it back with getArguments, so the
     * fragment needs these arguments.
     */
    public static SearchArtFragment newInstance(int searchType) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, searchType);
        SearchArtFragment fragment = new SearchArtFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the three row listeners here, and initAdapter attaches them later. Each listener
     * reads searchType, artists and activity only when a row is tapped, so the values set later in
     * onAttach and initData are the ones used.
     */
    public SearchArtFragment() {
        bottomListener = new SearchArtistListAdapter.OnBottomClickListener() {
            @Override
            public void onItemClick(final int position) {
                switch (searchType) {
                    // A row already in the banners gets a confirm dialog and is removed with type
                    // 2. Any other row first has the banner count checked, and it is added with
                    // type 1 only while there is room.
                    case BANNER_LIST:
                        if (artists.get(position).isBanner()) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                            builder.setMessage(getResources().getString(R.string.del_banner_tip1) + "\"" + artists.get
                                    (position).getNameTitle() + "\"" + getResources().getString(R.string.del_banner_tip2));
                            builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setBannerState(2, position);
                                }
                            });
                            // Cancel only closes the dialog, and no request is sent.
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } else {
                            checkBannerCount(position);
                        }
                        break;
                    case ARTIST_MANAGER:
                        showCategoryDialog(position);
                        break;
                }
            }
        };
        topListener = new SearchArtistListAdapter.OnTopClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only manager mode reacts. The status sent is the opposite of the row's current
                // state: a certified row sends 1 and an uncertified row sends 2.
                if (searchType == ARTIST_MANAGER) {
                    if (artists.get(position).isCertification()) {
                        modifyCertification(1, position);
                    } else {
                        modifyCertification(2, position);
                    }
                }
            }
        };
        itemListener = new OnStringSelectedListener() {
            @Override
            public void onSelected(String artistId) {
                // Opens the artist's page with the id as the "artistId" extra. A null or empty id
                // is ignored.
                if (!TextUtils.isEmpty(artistId)) {
                    Intent intent = new Intent(activity, LecturerActivity.class);
                    intent.putExtra("artistId", artistId);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a SingleSearchActivity; any other host throws a
        // ClassCastException here.
        activity = (SingleSearchActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_single_artist;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Bundle bundle = getArguments();
        // Yields 0 when the key is missing, and 0 matches neither mode.
        searchType = bundle.getInt(TYPE_KEY, 0);
        // The layout is set and the RecyclerView is looked up first, because initAdapter sets its
        // adapter on artistRecyclerView and must run after this.
        setContentView(getLayoutId());
        artistRecyclerView = getContentView().findViewById(R.id.Rv_artist);
        artistRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        initAdapter();
        artistRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // 滑动到距底部 10 条以内时加载下一页
                    if (totalItemCount >= 20) {
                        // For 41 rows (header plus two full pages), a load starts once the last
                        // visible position passes 31. The currentPage < totalPageCount check stops
                        // at the last page, and requestData drops calls while one is in flight, so
                        // a burst of scroll events sends one request.
                        if (lastVisibleItem > totalItemCount - 10 && currentPage < totalPageCount) {
                            requestData(false, searchInfo);
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up from the view passed in here rather than in initData.
        noDataView = view.findViewById(R.id.noData);
    }

    private void initAdapter() {
        // Both modes query the same list endpoint. They differ only in the adapter flags and in
        // which listeners are attached.
        requestUrl = "https://api.example/user/querycategoryteeacherlist";
        switch (searchType) {
            case BANNER_LIST:
                artistAdapter = new SearchArtistListAdapter(activity, artists, false, true);
                artistAdapter.setBottomListener(bottomListener);
                artistAdapter.setType(searchType);
                artistRecyclerView.setAdapter(artistAdapter);
                break;
            case ARTIST_MANAGER:
                // Only this mode sets the third adapter flag to true and attaches the top
                // listener.
                artistAdapter = new SearchArtistListAdapter(activity, artists, true, true);
                artistAdapter.setBottomListener(bottomListener);
                artistAdapter.setTopListener(topListener);
                artistAdapter.setType(searchType);
                artistRecyclerView.setAdapter(artistAdapter);
                break;
        }
        // Set after the switch, so the item listener is attached in both modes.
        artistAdapter.setOnItemListener(itemListener);
    }

    /**
     * A page load is dropped while a request is in flight; a search (refresh) is sent anyway, and
     * the answer of the list request it replaces is then dropped. refresh asks for page 0, and
     * rows and page are reset only when that response succeeds, so a failed refresh keeps the old
     * list and its page.
     */
    public void requestData(final boolean refresh, String searchInfo) {
        // Stored before the in-flight check, so even a dropped page load updates the text that
        // later pages use.
        this.searchInfo = searchInfo;
        if (requesting && !refresh) {
            return;
        }
        requesting = true;
        // Each callback compares this number with listRequest. An older answer that finds them
        // different returns at once, touching neither the list, the progress dialog nor
        // requesting. The callback of the newer request clears those instead.
        final int request = ++listRequest;
        activity.showProgressDialog();
        HashMap<String, String> mapParams = new HashMap<>();
        // On refresh the page is 0. A later scroll sends currentPage, which is 1 after the first
        // successful page.
        mapParams.put("page", (refresh ? 0 : currentPage) + "");
        mapParams.put("size", "20");
        mapParams.put("searchInfo", searchInfo);
        if (null != params && params.size() > 0) {
            mapParams.putAll(params);
        }
        GetBuilder builder = HttpBuilderFactory.getInstance().newGetBuilder().setUrl(requestUrl);
        builder.setParams(mapParams).execute(new HttpCallback() {
            @Override
            public void onResponse(String data) {
                if (request != listRequest) {
                    return;
                }
                // Runs before the code check, so the flag and the progress dialog are cleared
                // whatever code comes back.
                hideLoading();
                JSONObject jsonObject = JSONObject.parseObject(data);
                int code = jsonObject.getInteger("code");
                // Code 100 is success and 101 sends the user to log in. Any other code only hides
                // the progress dialog and leaves the list as it was.
                if (code == 100) {
                    // The old rows are cleared here, only once a refresh has succeeded, so that
                    // parseArtistList sees an empty list and adds the header row again.
                    if (refresh) {
                        artists.clear();
                        currentPage = 0;
                    }
                    LogUtils.debug("parse");
                    parseResult(jsonObject);
                    // Incremented after parsing, so a refresh leaves currentPage at 1 and the next
                    // scroll asks for page 1.
                    currentPage++;
                } else if (code == 101) {
                    activity.gotoLogin();
                }
            }

            @Override
            public void onError(String error) {
                if (request != listRequest) {
                    return;
                }
                hideLoading();
            }

            @Override
            public void onFailed(int errorCode, String error) {
                if (request != listRequest) {
                    return;
                }
                hideLoading();
            }
        });
    }

    /**
     * Clears the in-flight flag so that page loads are accepted again, then closes the progress
     * dialog.
     */
    private void hideLoading() {
        requesting = false;
        activity.dismissProgressDialog();
    }

    /**
     * Both modes parse the same way. A searchType that matches neither mode adds no rows and
     * leaves the empty view and the adapter untouched.
     */
    private void parseResult(JSONObject json) {
        LogUtils.debug(searchType);
        switch (searchType) {
            case BANNER_LIST:
                parseArtistList(json, false);
                break;
            case ARTIST_MANAGER:
                parseArtistList(json, false);
                break;
        }
    }

    /**
     * Appends one header row (headType 3 here, since both callers pass false) to an empty list and
     * then one headType 2 row per result, so only the first page starts with a header. A null
     * value list adds nothing, not even the header.
     */
    private void parseArtistList(JSONObject json, boolean hasHeader) {
        String result = json.getString("result");
        LearnArtResultBean resultBean = JSON.parseObject(result, LearnArtResultBean.class);
        // Overwritten by every successful response, so the scroll limit follows the latest search.
        totalPageCount = resultBean.getTotalPageCount();
        List<LearnArtResultBean.LearnArtValueBean> valueBeen = resultBean.getValue();
        if (null != valueBeen) {
            if (hasHeader && artists.isEmpty()) {
                ArtistModel header = new ArtistModel();
                header.setHeadType(SearchArtistListAdapter.HEADER_TYPE);
                artists.add(header);
            } else if (artists.isEmpty()) {
                ArtistModel header = new ArtistModel();
                header.setHeadType(SearchArtistListAdapter.MARGIN_TOP_TYPE);
                artists.add(header);
            }
            for (LearnArtResultBean.LearnArtValueBean bean : valueBeen) {
                ArtistModel model = new ArtistModel();
                // Status is copied only when present; otherwise the model keeps its own default.
                if (null != bean.getStatus()) {
                    model.setStatus(bean.getStatus());
                }
                model.setImgUrl(bean.getAvatarUrl());
                model.setHeadType(SearchArtistListAdapter.BODY_TYPE);
                model.setId(bean.getId());
                model.setNameTitle(bean.getNickName());
                model.setDes(bean.getIntro());
                // A missing banner flag counts as false, so the row is treated as not in the
                // banners and tapping it goes through checkBannerCount.
                model.setBanner((null == bean.getBanner()) ? false : bean.getBanner());
                model.setCertification(bean.isCertification());
                artists.add(model);
            }
        }
        // At most one row means only the header or nothing. For example, a first page with zero
        // results leaves one header row, so the no-data view shows. A null value list after a
        // cleared refresh leaves zero rows, and it shows too.
        if (artists.size() <= 1) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
        artistAdapter.notifyDataSetChanged();
    }


    /**
     * Asks the server for the allowed and existing banner counts and adds the row only when
     * existing < allowed. With 5 allowed and 5 existing it shows the "max" toast and sends
     * nothing. It does not set operating, and its error and failure callbacks do nothing.
     */
    private void checkBannerCount(final int position) {
        HttpBuilderFactory.getInstance().newGetBuilder().setUrl("https://api.example/banner/getBannerCount").execute(new HttpCallback() {

            @Override
            public void onResponse(String data) {
                if (!isAdded()) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(data);
                int code = jsonObject.getInteger("code");
                if (code == 100) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    int bannerCount = resultObject.getInteger("bannerCount");
                    int existBannerCount = resultObject.getInteger("existBannerCount");
                    if (existBannerCount >= bannerCount) {
                        ToastUtils.showToast(activity, getResources().getString(R.string.banner_count_is_max));
                    } else {
                        setBannerState(1, position);
                    }
                } else if (code == 101) {
                    activity.gotoLogin();
                }

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFailed(int errorCode, String error) {

            }
        });
    }

    /**
     * Shared by setBannerState, modifyCertification and showCategoryDialog, so a tap on any of
     * them is ignored while one runs. Each of their callbacks clears it before the isAdded check,
     * so it is reset even after the fragment is detached.
     */
    private boolean operating = false;

    /**
     * Type 1 adds the row's artist to the banners and type 2 removes them. The body is the JSON of
     * Re_SetBannerModel with a one-element user id list. On code 100 the row's banner flag is set
     * to match the type and the list is redrawn.
     */
    private void setBannerState(final int type, final int position) {
        if (operating) {
            return;
        }
        operating = true;
        activity.showProgressDialog();
        String id = artists.get(position).getId();

        Re_SetBannerModel reSetBannerModel = new Re_SetBannerModel();
        reSetBannerModel.setType(type + "");
        List<String> userIds = new ArrayList<>();
        userIds.add(id);
        reSetBannerModel.setUserIdList(userIds);
        String params = JSON.toJSONString(reSetBannerModel);
        // The progress dialog opened above is closed in every callback, before the isAdded check.
        HttpBuilderFactory.getInstance().newPostBuilder().setUrl("https://api.example/banner/modifybanner").setParams_json(params).excuteByJson(new HttpCallback() {

            @Override
            public void onResponse(String data) {
                operating = false;
                activity.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(data);
                int code = jsonObject.getInteger("code");
                if (code == 100) {
                    ToastUtils.showToast(activity, getResources().getString(R.string.operation_success));
                    if (type == 1) {
                        artists.get(position).setBanner(true);
                    } else {
                        artists.get(position).setBanner(false);
                    }
                    artistAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                    if (code == 101) {
                        activity.gotoLogin();
                    }
                }
            }

            @Override
            public void onError(String error) {
                operating = false;
                activity.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
            }

            @Override
            public void onFailed(int errorCode, String error) {
                operating = false;
                activity.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
            }
        });

    }

    /**
     * Posts the status and user id as JSON. On code 100 the row's certification is set to status
     * == 2, so status 2 certifies the artist and status 1 removes certification.
     */
    private void modifyCertification(final int status, final int position) {
        if (operating) {
            return;
        }
        operating = true;
        activity.showProgressDialog();
        String id = artists.get(position).getId();

        Re_ModifyArtistModel reModifyArtistModel = new Re_ModifyArtistModel();
        reModifyArtistModel.setStatus(status + "");
        reModifyArtistModel.setUserId(id);

        String params = JSON.toJSONString(reModifyArtistModel);
        HttpBuilderFactory.getInstance().newPostBuilder().setUrl("https://api.example/user/modifyarteinfo").setParams_json(params).excuteByJson(new HttpCallback() {

            @Override
            public void onResponse(String data) {
                operating = false;
                activity.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(data);
                int code = jsonObject.getInteger("code");
                if (code == 100) {
                    ToastUtils.showToast(activity, getResources().getString(R.string.operation_success));
                    artists.get(position).setCertification(status == 2);
                    artistAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                    if (code == 101) {
                        activity.gotoLogin();
                    }
                }
            }

            @Override
            public void onError(String error) {
                operating = false;
                activity.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
            }

            @Override
            public void onFailed(int errorCode, String error) {
                operating = false;
                activity.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
            }
        });

    }

    /**
     * Loads the categories for the row's artist and shows them in a dialog with a selectable list.
     * Submit posts the selected ids together with the user id. operating covers only this fetch:
     * it is cleared when the list arrives, so the dialog and the update request run without it.
     */
    private void showCategoryDialog(final int position) {
        if (operating) {
            return;
        }
        operating = true;
        String id = artists.get(position).getId();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", id);
        HttpBuilderFactory.getInstance().newGetBuilder().setParams(params).setUrl("https://api.example/user/getCategoryList").execute(new HttpCallback() {

            @Override
            public void onResponse(String data) {
                operating = false;
                if (!isAdded()) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(data);
                int code = jsonObject.getInteger("code");
                if (code == 100) {
                    final List<CategoryBean> categoryBeen = JSON.parseArray(jsonObject.getString("result"), CategoryBean.class);
                    // A null or empty category list shows the "no tag" toast instead of a dialog.
                    if (null != categoryBeen && categoryBeen.size() > 0) {
                        if (isAdded()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            // Inflated with no parent, so the dialog's own container holds the
                            // content.
                            View contentView = LayoutInflater.from(activity).inflate(R.layout.recycler_view_layout, null, false);
                            RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                            final CategorySelectAdapter listAdapter = new CategorySelectAdapter(categoryBeen, activity);
                            recyclerView.setAdapter(listAdapter);
                            // 把 recyclerView 作为 AlertDialog 的内容
                            builder.setTitle(getResources().getString(R.string.set_tag));
                            builder.setView(contentView);
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The selection is read from the adapter only when submit is
                                    // pressed. The user id is read from the row at that moment.
                                    activity.showProgressDialog();
                                    Re_ModifyCategoryModel reModifyCategoryModel = new Re_ModifyCategoryModel();
                                    reModifyCategoryModel.setCategoryId(listAdapter.getSelectedCategoryIds());
                                    reModifyCategoryModel.setUserId(artists.get(position).getId());
                                    String params = JSON.toJSONString(reModifyCategoryModel);
                                    // This update neither sets operating nor changes the row. Code
                                    // 100 only shows the success toast.
                                    HttpBuilderFactory.getInstance().newPostBuilder().setParams_json(params).setUrl("https://api.example/user/updateArteCategory").excuteByJson(new HttpCallback() {
                                        @Override
                                        public void onResponse(String data) {
                                            activity.dismissProgressDialog();
                                            if (!isAdded()) {
                                                return;
                                            }
                                            JSONObject jsonObject = JSONObject.parseObject(data);
                                            int code = jsonObject.getInteger("code");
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
                                        public void onError(String error) {
                                            activity.dismissProgressDialog();
                                            if (!isAdded()) {
                                                return;
                                            }
                                            ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                                        }

                                        @Override
                                        public void onFailed(int errorCode, String error) {
                                            activity.dismissProgressDialog();
                                            if (!isAdded()) {
                                                return;
                                            }
                                            ToastUtils.showToast(activity, getResources().getString(R.string.operation_failed));
                                        }
                                    });

                                }
                            });
                            builder.show();
                            // Caps the list at 80% of the screen height after each layout. On a
                            // 2000-pixel screen, a list taller than 1600 pixels is set to 1600.
                            // The cast requires the list's layout params to be RelativeLayout
                            // params.
                            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    if (v.getHeight() > Screen.heightPixels * 0.8) {
                                        RelativeLayout.LayoutParams mRealParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                        mRealParams.height = (int) (Screen.heightPixels * 0.8);
                                        v.setLayoutParams(mRealParams);
                                    }
                                }
                            });
                        }
                    } else {
                        ToastUtils.showToast(activity, getResources().getString(R.string.no_tag_list));
                    }

                } else {
                    // Any code other than 100 shows the "failed to load tags" toast, and 101 also
                    // sends the user to log in.
                    ToastUtils.showToast(activity, getResources().getString(R.string.get_tag_list_failed));
                    if (code == 101) {
                        activity.gotoLogin();
                    }
                }
            }

            @Override
            public void onError(String error) {
                operating = false;
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, getResources().getString(R.string.get_tag_list_failed));
            }

            @Override
            public void onFailed(int errorCode, String error) {
                operating = false;
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(activity, getResources().getString(R.string.get_tag_list_failed));
            }
        });
    }
}
