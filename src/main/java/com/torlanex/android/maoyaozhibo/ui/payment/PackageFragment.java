/*
 * Shows one page of the wallet's transaction history, either income or expenses depending on type,
 * in a pull-to-refresh list that loads further pages as the user scrolls. Nothing is set up until
 * lazyLoad, which builds the views and starts the first request. loadIncome then fetches page by
 * page, and handleIncomeResult appends rows and toggles the no-data view. A single loading flag,
 * cleared in hideRefreshing on every callback, stops refresh and scroll-triggered loads from
 * overlapping. The adapter formats each row's price, name, label and date, choosing its label set
 * by whether type equals IN.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DateUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;
import com.torlanex.android.maoyaozhibo.model.IncomeModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 钱包界面
 *
 */
public class PackageFragment extends LazyInitFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * IN and OUT are sent as typeList.
     */
    public static final int IN = 1;
    public static final int OUT = 2;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;


    /**
     * Host activity, cast in onAttach; used as the inflater context and for gotoLogin.
     */
    private PackageActivity activity;
    /**
     * Stays 0 until the owning activity calls setType, which keeps it in the arguments too, so a
     * fragment the pager restores after a recreation has it.
     */
    private int type = 0;
    private TextView noDataView;
    /**
     * Zero-based index of the next page to request. It is reset to 0 on refresh and incremented
     * after each successful response.
     */
    private int page = 0;
    private int itemCount = 0;
    /**
     * Updated from every non-empty result and compared with page to decide whether the scroll
     * listener loads more.
     */
    private int totalPages = 0;     // 总页数


    /**
     * Rows from every page loaded since the last successful refresh.
     */
    private List<IncomeModel.IncomeValue> incomeValues = new ArrayList<>();
    private IncomeAdapter adapter;



    /**
     * Set while a request is in flight and cleared only by hideRefreshing.
     */
    private boolean loading = false;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_artist;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PackageActivity) context;
        // getArguments is non-null here because newInstance always sets arguments, and the current
        // field value is the fallback when no type was stored.
        type = getArguments().getInt("type", type);
    }

    /**
     * Stores only the lazy-init flag; the caller must call setType afterwards, because setType
     * writes into these same arguments.
     */
    public static PackageFragment newInstance(boolean lazyInit) {

        Bundle args = new Bundle();
        args.putBoolean(BOOLEAN_LAZY_INIT, lazyInit);

        PackageFragment fragment = new PackageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);
        View view = getContentView();
        recyclerView = view.findViewById(R.id.Rv_artist);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int itemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // More rows load only once the list holds at least 20. For example, with 20
                    // rows, last visible index 11 (which is over 10), page 1 and totalPages 3,
                    // page 1 is requested. The loading flag stops repeated scroll events from
                    // starting duplicate requests.
                    if (itemCount >= 20) {
                        if (lastVisibleItemPosition > itemCount - 10 && page < totalPages) {
                            loadIncome(false);
                        }
                    }
                }
            }
        });

        adapter = new IncomeAdapter();
        recyclerView.setAdapter(adapter);

        noDataView = view.findViewById(R.id.noData);
        refreshLayout = view.findViewById(R.id.swipe_artist);

        refreshLayout.setOnRefreshListener(this);


        // The first load is a refresh, so it starts at page 0.
        loadIncome(true);

    }



    /**
     * 加载收入/支出信息
     * @param refresh 是否刷新
     */
    private void loadIncome(final boolean refresh) {
        // Skips the call while another load is in flight, whether it is a refresh or a next page.
        if (loading) return;

        loading = true;
        if (refresh) {
            // A refresh restarts at page 0. The old rows are cleared only when a successful
            // response arrives, so they stay visible in the meantime.
            page = 0;
        }
        refreshLayout.setRefreshing(true);

        HashMap<String, String> params = new HashMap<>();
        // The page size of 20 matches the threshold in the scroll listener, typeList carries this
        // fragment's type, and results are sorted newest first by createTime.
        params.put("page", "" + page);
        params.put("size","20");
        params.put("typeList", "" + type);
        params.put("sort", "createTime,desc");


        HttpBuilderFactory.getInstance().newGetBuilder()
                .setParams(params)
                .setUrl("https://api.example/user/getIncomeResponse")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Called first so the flag and spinner are cleared on every response,
                        // including error codes.
                        hideRefreshing();
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        if (code == 100) {
                            // The list is cleared only when a refresh succeeds, so a failed
                            // refresh keeps the old rows.
                            if (refresh) {
                                incomeValues.clear();
                            }
                            handleIncomeResult(jsonObject);
                            // page advances after every successful response, even one that adds no
                            // rows.
                            page++;

                        } else if (code == 101) {
                            // Code 101 sends the user to login through the host activity; other
                            // codes are ignored.
                            activity.gotoLogin();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        hideRefreshing();
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        hideRefreshing();
                    }
                });

    }

    /**
     * 关闭刷新
     */
    private void hideRefreshing() {
        loading = false;
        // The null check covers a call that arrives before lazyLoad has assigned refreshLayout.
        if (refreshLayout != null &&  refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * 处理加载信息的结果
     */
    private void handleIncomeResult(JSONObject jsonObject) {
        // The result is read as a string and then parsed into IncomeModel.
        String result = jsonObject.getString("result");
        // An empty or literal "null" result adds no rows; a list a refresh cleared shows the no-data view.
        if (TextUtils.isEmpty(result) || result.equals("null")) {
            noDataView.setVisibility(incomeValues.size() > 0 ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
            return;
        }

        IncomeModel incomeModel = JSON.parseObject(result, IncomeModel.class);
        // Taken from each parsed page, so the most recent response decides whether more pages are
        // fetched.
        totalPages = incomeModel.getTotalPageCount();
        List<IncomeModel.IncomeValue> value = incomeModel.getValue();
        // New rows are appended after the rows already loaded, which keeps the server's order
        // across pages.
        if (value != null && value.size() > 0){
            incomeValues.addAll(value);
        }

        // The no-data view depends on the whole accumulated list, not just this page.
        if (incomeValues.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        loadIncome(true);
    }



    public class IncomeAdapter extends RecyclerView.Adapter<IncomeAdapter.IncomeViewHolder> {

        @Override
        public IncomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(activity);
            View itemView = inflater.inflate(R.layout.income_item, parent, false);
            return new IncomeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(IncomeViewHolder holder, int position) {
            final IncomeModel.IncomeValue value = incomeValues.get(position);
            String amount = value.getAmount();
            // An empty, "0.00" or "0" amount shows the free label; any other amount gets the
            // currency prefix.
            if (TextUtils.isEmpty(amount) || amount.equals("0.00") || amount.equals("0")) {
                holder.priceView.setText("免费");
            } else {
                holder.priceView.setText("¥" + amount);
            }

            // 加载头像
            requestManager
                    .load(value.getAvatar())
                    .apply(new RequestOptions().placeholder(R.mipmap.column_default))
                    .into(holder.avatarView);


            String nickName = value.getNickName();
            // An empty string is set explicitly so a recycled row does not keep the previous
            // nickname.
            if (!TextUtils.isEmpty(nickName)) {
                holder.nickNameView.setText(nickName);
            } else {
                holder.nickNameView.setText("");
            }


            int incomeType = value.getIncomeType();  // 交易类型 1:分享收入  2:代理商收入  3:出售收入  4:购买支出  5:购买付费推荐支出   6:购买VIP支出
            int referenceType = value.getReferenceType(); // 引用类型 1:课程  2:专栏


            // The IN tab labels income types 1 to 3 and the other tab labels types 4 to 6. Any
            // unmatched combination sets empty text; for example, incomeType 3 with referenceType
            // 2 shows "出售专栏".
            if (type == IN) {
                String typeStr = "";
                switch (incomeType) {
                    case 1:
                        if (referenceType == 1) {
                            typeStr = "分享课程";
                        } else if (referenceType == 2) {
                            typeStr = "分享专栏";
                        }
                        break;

                    case 2:
                        typeStr = "代理商提成";
                        break;

                    case 3:
                        if (referenceType == 1) {
                            typeStr = "出售课程";
                        } else if (referenceType == 2) {
                            typeStr = "出售专栏";
                        }
                        break;
                }
                holder.typeView.setText(typeStr);
            } else {
                String typeStr = "";
                switch (incomeType) {
                    case 4:
                        if (referenceType == 1) {
                            typeStr = "购买课程";
                        } else if (referenceType == 2) {
                            typeStr = "购买专栏";
                        }
                        break;

                    case 5:
                        typeStr = "购买付费推广";
                        break;

                    case 6:
                        typeStr = "购买VIP";
                        break;
                }
                holder.typeView.setText(typeStr);
            }


            String referenceName = value.getReferenceName();
            // The text is cleared when no name is present, so a recycled row does not keep the old
            // title.
            if (!TextUtils.isEmpty(referenceName)) {
                holder.titleView.setText(referenceName);
            } else {
                holder.titleView.setText("");
            }

            String happenTime = value.getHappenTime();
            if (!TextUtils.isEmpty(happenTime)) {
                // 不足 13 位时按秒处理
                long mills;
                // For example, a 10-digit value is multiplied by 1000, while a value of 13 or more
                // digits is used as is.
                if (happenTime.length() < 13) {
                    mills = Long.valueOf(happenTime) * 1000;
                } else {
                    mills = Long.valueOf(happenTime);
                }
                // Only month and day are shown, formatted through DateUtils.
                happenTime = DateUtils.formatDate("MM-dd", new Date(mills));
                holder.timeView.setText(happenTime);
            } else {
                holder.timeView.setText("");
            }


        }

        @Override
        public int getItemCount() {
            return incomeValues.size();
        }

        class IncomeViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView;
            TextView nickNameView;
            TextView priceView;
            TextView typeView;
            TextView titleView;
            TextView timeView;

            public IncomeViewHolder(View itemView) {
                super(itemView);

                avatarView = itemView.findViewById(R.id.img_show);
                nickNameView = itemView.findViewById(R.id.nickName);
                priceView = itemView.findViewById(R.id.price);
                typeView = itemView.findViewById(R.id.type);
                titleView = itemView.findViewById(R.id.title);
                timeView = itemView.findViewById(R.id.time);
            }
        }
    }


    /**
     * Returns IN, OUT or the default 0, as set through setType or restored from the arguments in
     * onAttach.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        // Writing into the arguments requires them to exist already, so this must be called on an
        // instance made by newInstance.
        getArguments().putInt("type", type);
    }
}
