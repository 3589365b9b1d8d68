/*
 * Shows the category tab as two vertical lists side by side. On lazy load it sets a top spacer to
 * Screen.barHeight, sets the title, gives both RecyclerViews linear layout managers and requests
 * the category list with type 1. A successful reply is split so that the first half, plus the
 * extra item when the count is odd, fills the first column and the rest fills the second. Each
 * column gets its own adapter, and both share one click listener. Choosing a category with a
 * non-empty ID opens the artist list filtered to it.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.SortAdapter;
import com.torlanex.android.maoyaozhibo.model.SortModel;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistBaseFragment;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc - 分类列表
 */
public class SortFragment extends MainTabFragment {

    private TextView titleText;
    private RecyclerView column1View;//第一列
    private RecyclerView column2View;//第二列
    /**
     * Backing lists handed to the two adapters; bindSortList fills them from the response.
     */
    private List<SortModel> column1Data = new ArrayList<>();
    private List<SortModel> column2Data = new ArrayList<>();

    public static SortFragment newInstance(boolean isLazyInit) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BOOLEAN_LAZY_INIT, isLazyInit);
        SortFragment fragment = new SortFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_sort;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);
        View view = getContentView();
        View viewSpaceTop = view.findViewById(R.id.view_topMargin);
        LinearLayout.LayoutParams spaceTopParams = (LinearLayout.LayoutParams) viewSpaceTop.getLayoutParams();
        // The cast requires the spacer's parent to be a LinearLayout; the new height takes effect
        // when the params are set back on the view.
        spaceTopParams.height = Screen.barHeight;
        viewSpaceTop.setLayoutParams(spaceTopParams);
        titleText = view.findViewById(R.id.toolbar_title);
        titleText.setText(getResources().getString(R.string.handpick_sort));
        column1View = view.findViewById(R.id.rv_column1);
        column2View = view.findViewById(R.id.rv_column2);
        column1View.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayout.VERTICAL, false));
        column2View.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayout.VERTICAL, false));
        loadSortList();
    }

    /**
     * @describe 加载分类列表
     */
    private void loadSortList() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "1");
        // The parameter map sends type 1 with the GET request; the reply is bound only when its
        // code is 100.
        HttpBuilderFactory.getInstance().newGetBuilder().setParams(paramsMap).setUrl("https://api.streaming.example/category/queryusercategorylist")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = JSONObject.parseObject(response);
                        int code = obj.getInteger("code");
                        if (code == 100) {
                            String result = obj.getString("result");
                            bindSortList(result);
                        }
                    }

                    // Errors and failures are ignored, so the columns stay as they were, empty on
                    // the first load.
                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onFailed(int code, String msg) {

                    }
                });

    }

    /**
     * @describe 绑定数据，前一半放第一列，其余放第二列
     */
    private void bindSortList(String result) {
        List<SortModel> data = JSON.parseArray(result, SortModel.class);
        int total = data.size();
        // Rounding up puts the odd item in the first column. For example, 7 items give count 4, so
        // items 0 to 3 go left and 4 to 6 go right; 0 items give two empty lists.
        int count = (total + 1) / 2;
        column1Data.addAll(data.subList(0, count));
        column2Data.addAll(data.subList(count, total));
        SortAdapter adapter1 = new SortAdapter(mainActivity, column1Data);
        SortAdapter adapter2 = new SortAdapter(mainActivity, column2Data);
        column1View.setAdapter(adapter1);
        column2View.setAdapter(adapter2);
        adapter1.setOnSortClickListener(sortClickListener);
        adapter2.setOnSortClickListener(sortClickListener);
    }

    /**
     * One listener serves both columns. A category with an empty ID is ignored; otherwise the
     * artist list opens in SORT_ARTIST mode with that ID and title.
     */
    private SortAdapter.OnSortClickListener sortClickListener = new SortAdapter.OnSortClickListener() {
        @Override
        public void onSortSelected(String sortId, String sortTitle) {
            if (!TextUtils.isEmpty(sortId)) {
                Intent intent = new Intent(mainActivity, ArtistListActivity.class);
                intent.putExtra("type", ArtistBaseFragment.SORT_ARTIST);
                intent.putExtra("sortId", sortId);
                intent.putExtra("sortTitle", sortTitle);
                startActivity(intent);
            }
        }
    };

}
