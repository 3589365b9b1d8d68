/*
 * Abstract base for the artist list fragments: initData reads the list type from the arguments,
 * sets the layout, and wires a vertical RecyclerView and a SwipeRefreshLayout whose pull gesture
 * calls this fragment's onRefresh, which a subclass supplies.
 */
package com.torlanex.android.maoyaozhibo.ui.artist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseFragment;

/**
 * 明星艺术家基础类
 */
public abstract class ArtistBaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    public static final String TYPE_KEY = "FragmentType";

    public static final int ART_LEARN = 101; //艺术学习明星艺术家
    public static final int HANDPICK_COLUMN = 102; //精选专栏 明星艺术家
    public static final int SORT_ARTIST = 103; // 艺术分类
    public static final int FOCUS_LIST = 104; // 关注列表
    public static final int ALL_LIST = 105; // 全部
    public static final int BANNER_LIST = 106; // banner
    public static final int ARTIST_MANAGER = 107; //老师管理
    public static final int ART_TEST_ARTIST = 108; // 艺术测试 各方向对应的老师

    /**
     * Stays 0 until initData runs; it then holds one of the codes above, or 0 when the TYPE_KEY
     * argument is absent.
     */
    protected int fragmentType = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        fragmentType = getArguments().getInt(TYPE_KEY,0);
        setContentView(getLayoutId());
        // setContentView must run first, and the layout must contain Rv_artist and swipe_artist.
        View mView = getContentView();
        recyclerView = mView.findViewById(R.id.Rv_artist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        swipeRefreshLayout = mView.findViewById(R.id.swipe_artist);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

}
