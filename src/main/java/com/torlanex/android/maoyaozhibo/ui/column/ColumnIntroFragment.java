/*
 * Shows a column's introduction as a vertical list of rich-text items, or an empty-state text when
 * there are none. Intros can arrive through setIntros before or after lazyLoad builds the views.
 * The same intros list object is handed to the adapter, and the null checks in setIntros and
 * updateVisibility cover the case where the views do not exist yet.
 */
package com.torlanex.android.maoyaozhibo.ui.column;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.IntroAdapter;
import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;
import com.torlanex.android.maoyaozhibo.model.Re_RichTextBean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Desc: 专栏简介
 */
public class ColumnIntroFragment extends LazyInitFragment {

    private List<Re_RichTextBean> intros = new ArrayList<>();
    private IntroAdapter introAdapter;
    private RecyclerView introList;
    private TextView emptyView;
    private ColumnDetailActivity activity;

    public ColumnIntroFragment() {
        // Required empty public constructor
    }

    public static ColumnIntroFragment newInstance(boolean isLazyInit) {
        ColumnIntroFragment fragment = new ColumnIntroFragment();
        Bundle args = new Bundle();
        args.putBoolean(BOOLEAN_LAZY_INIT, isLazyInit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ColumnDetailActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (ColumnDetailActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.column_intro_fl_content;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);

        View view = getContentView();

        introList = view.findViewById(R.id.rv_intro);
        introList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        introAdapter = new IntroAdapter(activity, intros);
        introList.setAdapter(introAdapter);

        emptyView = view.findViewById(R.id.tv_noIntro);

        // Applies whatever intros already holds, which may have been filled by a setIntros call
        // made before this lazy load.
        updateVisibility();
    }

    public void setIntros(List<Re_RichTextBean> intros) {
        // A null or empty list is ignored, so a later empty result leaves earlier intros on
        // screen.
        if (intros == null || intros.size() <= 0)
            return;
        // Fills the existing list instead of replacing the field, because that list object is the
        // one given to the adapter.
        this.intros.clear();
        this.intros.addAll(intros);
        updateVisibility();
        // introAdapter stays null until lazyLoad runs, and the rows are bound then.
        if (introAdapter != null)
            introAdapter.notifyDataSetChanged();
    }

    /**
     * Exactly one of the list and the empty text is visible. With 0 intros only the empty text
     * shows, and with 3 only the list shows.
     */
    private void updateVisibility() {
        if (introList != null)
            introList.setVisibility(intros.size() == 0 ? View.GONE : View.VISIBLE);
        if (emptyView != null)
            emptyView.setVisibility(intros.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
