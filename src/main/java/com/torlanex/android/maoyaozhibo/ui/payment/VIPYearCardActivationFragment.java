/*
 * A paged, pull-to-refresh list of VIP year cards, shown as activated or unactivated according to
 * the "type" argument given to newInstance. lazyLoad builds the views, adapter and scroll
 * listener, then makes the first refresh request. requestData fetches one page, appends it to
 * cardList and advances pageIndex, while a refresh clears the list and restarts at page 0. The
 * loading flag, reset by resetLoadingState in each callback, stops requestData from starting a
 * second request while one is pending. CardAdapter binds cardList with a holder chosen by
 * cardType, and unactivated cards offer copy and share actions.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.VipYearCardModel;
import com.torlanex.android.maoyaozhibo.ui.common.ShareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 年卡激活tab界面
 * 1.已激活
 * 2.未激活
 */

public class VIPYearCardActivationFragment extends BaseVipCardFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stored in the arguments under "type"; requestData sends "isAwake" as "true" for
     * TYPE_ACTIVATED and "false" otherwise.
     */
    public static final int TYPE_ACTIVATED = 0;
    public static final int TYPE_UNACTIVATE = 1;

    private TextView countView; // 已激活或者未激活总数
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private CardAdapter cardAdapter;

    private int cardType = TYPE_ACTIVATED;  // 卡种类型（已激活或者未激活）

    /**
     * Public; set true in lazyLoad once the views are built, and false again in onDestroyView.
     */
    public boolean isInited = false;
    /**
     * Zero-based page to request next: reset to 0 on refresh and incremented after each code-100
     * page.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Taken from the latest code-100 response; the scroll listener stops asking for pages once
     * pageIndex reaches it.
     */
    private int totalPageCount;
    private List<VipYearCardModel> cardList = new ArrayList<>();
    /**
     * Set when a request starts and cleared by resetLoadingState in every callback.
     */
    private boolean loading = false;

    public static VIPYearCardActivationFragment newInstance(boolean lazyInit, int cardType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BOOLEAN_LAZY_INIT, lazyInit);
        bundle.putInt("type", cardType);
        VIPYearCardActivationFragment fragment = new VIPYearCardActivationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip_year_card_activation;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);
        // cardType must be read before the adapter creates holders and before requestData builds
        // its isAwake parameter.
        cardType = getArguments().getInt("type", TYPE_ACTIVATED);
        View contentView = getContentView();
        countView = contentView.findViewById(R.id.tv_title);
        recyclerView = contentView.findViewById(R.id.rv_activationList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        cardAdapter = new CardAdapter();
        recyclerView.setAdapter(cardAdapter);

        refreshLayout = contentView.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);
        emptyView = contentView.findViewById(R.id.tv_noData);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Loads more when the list holds at least one full page and the last visible
                    // row is among the final nine; with 20 items, showing position 11 or later
                    // qualifies.
                    int itemCount = layoutManager.getItemCount();
                    int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    if (itemCount >= pageSize && lastVisibleItem > itemCount - 10) {
                        // Further pages are requested only while the zero-based pageIndex is below
                        // the totalPageCount from the last response.
                        if (pageIndex < totalPageCount) {
                            requestData(false);
                        }
                    }
                }
            }
        });
        isInited = true;
        // The first load is a refresh, so it shows the spinner and starts at page 0.
        requestData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInited = false;
    }

    public void requestData(boolean isRefresh) {
        if (loading)
            return;

        loading = true;
        // The spinner is started only for refreshes, and is skipped when the swipe gesture has
        // already started it.
        if (isRefresh && !refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(true);

        if (isRefresh)
            pageIndex = 0;
        Map<String, String> params = new HashMap<>();
        params.put("page", pageIndex + "");
        params.put("size", pageSize + "");
        // String concatenation turns the comparison into "true" or "false".
        params.put("isAwake", (cardType == TYPE_ACTIVATED) + "");
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setParams(params)
                .setUrl("https://api.example/vip/getVipCardList")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        resetLoadingState();
                        JSONObject result = JSONObject.parseObject(response);
                        int code = result.getInteger("code");
                        if (code == 100) {
                            JSONObject jsonObject = result.getJSONObject("result");
                            totalPageCount = jsonObject.getInteger("totalPageCount");
                            int totalCount = jsonObject.getInteger("totalCount");
                            // The count header appears only for a positive total; for example, 3
                            // activated cards show 共3张已激活.
                            if (totalCount > 0) {
                                countView.setVisibility(View.VISIBLE);
                                if (cardType == TYPE_ACTIVATED) {
                                    countView.setText("共" + totalCount + "张已激活");
                                } else {
                                    countView.setText("共" + totalCount + "张未激活");
                                }
                            } else {
                                countView.setVisibility(View.GONE);
                            }

                            // On refresh the old cards are dropped only after the new page
                            // arrives, so the old list stays visible while the request runs.
                            if (isRefresh) {
                                cardList.clear();
                            }

                            List<VipYearCardModel> models = JSONArray.parseArray(jsonObject.getString("value"), VipYearCardModel.class);
                            if (models != null && models.size() > 0) {
                                cardList.addAll(models);
                            }
                            // Follows the whole accumulated list rather than this page, so an
                            // empty later page keeps earlier cards showing.
                            emptyView.setVisibility(cardList.size() > 0 ? View.GONE : View.VISIBLE);
                            // Advances even when the page was empty; after the first refresh it is
                            // 1, which the scroll listener compares with totalPageCount.
                            pageIndex++;
                            cardAdapter.notifyDataSetChanged();
                        } else if (code == 101) {
                            activity.gotoLogin();
                        }
                    }

                    @Override
                    public void onError(String exceptionName) {
                        resetLoadingState();
                    }

                    @Override
                    public void onFailed(int errorCode, String erroMsg) {
                        resetLoadingState();
                    }
                });
    }

    /**
     * Checks refreshLayout for null because it is only assigned in lazyLoad.
     */
    private void resetLoadingState() {
        loading = false;
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        requestData(true);
    }

    /**
     * getItemViewType is not overridden, so every row shares one holder class, picked by cardType
     * when holders are created.
     */
    public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            RecyclerView.ViewHolder viewHolder = null;
            if (cardType == TYPE_ACTIVATED)
                viewHolder = new ActivatedViewHolder(inflater.inflate(R.layout.item_activated_list, parent, false));
            else
                viewHolder = new UnactivatedViewHolder(inflater.inflate(R.layout.item_un_activate_list, parent, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // New listeners are set on each bind and capture this position's card, so a reused
            // holder acts on the card it currently shows.
            final VipYearCardModel card = cardList.get(position);
            if (holder instanceof ActivatedViewHolder) {
                ActivatedViewHolder activatedViewHolder = (ActivatedViewHolder) holder;
                activatedViewHolder.cardNumberView.setText(card.getCardId());
                activatedViewHolder.activateNameView.setText(card.getAwakeUserNickName());
                activatedViewHolder.activateTimeView.setText(card.getAwakeTime());
            }

            if (holder instanceof UnactivatedViewHolder) {
                UnactivatedViewHolder unactivatedViewHolder = (UnactivatedViewHolder) holder;
                unactivatedViewHolder.cardNumberView.setText(card.getCardId());
                unactivatedViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ShareActivity.class);
                        // The share text embeds the card id, and ShareActivity also receives
                        // vipCard set to true.
                        intent.putExtra("text", "猫腰VIP年卡为" + card.getCardId() + "请前往App进行激活");
                        intent.putExtra("vipCard", true);
                        startActivity(intent);
                    }
                });

                unactivatedViewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(card.getCardId());
                        ToastUtils.showToast(activity, "复制成功");
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return cardList.size();
        }
    }

    /**
     * Looks up its views once at creation, so binding only sets text.
     */
    class ActivatedViewHolder extends RecyclerView.ViewHolder {

        TextView cardNumberView;
        TextView activateNameView;
        TextView activateTimeView;

        public ActivatedViewHolder(View itemView) {
            super(itemView);
            this.cardNumberView = itemView.findViewById(R.id.tv_cardNumber);
            this.activateNameView = itemView.findViewById(R.id.tv_activateName);
            this.activateTimeView = itemView.findViewById(R.id.tv_activateTime);
        }
    }

    class UnactivatedViewHolder extends RecyclerView.ViewHolder {

        TextView cardNumberView;
        Button copyButton;
        Button shareButton;

        public UnactivatedViewHolder(View itemView) {
            super(itemView);
            this.cardNumberView = itemView.findViewById(R.id.tv_cardNumber);
            this.copyButton = itemView.findViewById(R.id.bt_copy);
            this.shareButton = itemView.findViewById(R.id.bt_share);
        }
    }
}
