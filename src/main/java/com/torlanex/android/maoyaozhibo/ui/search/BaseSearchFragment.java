/*
 * Base for the search-result fragments of a SearchActivity: it supplies the
 * search_fragment_content layout and, once the lazy load runs, a vertical RecyclerView and the
 * empty view for subclasses to fill.
 */
package com.torlanex.android.maoyaozhibo.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;

/**
 * 搜索列表 fragment 父类
 */

public class BaseSearchFragment extends LazyInitFragment {
	protected RecyclerView recyclerView;
	protected TextView noDataView;
	protected SearchActivity activity;
	protected boolean resultsArrived = false;
	
	
	@Override protected int getLayoutId() {
		return R.layout.search_fragment_content;
	}
	
	
	@Override public void onAttach(Context context) {
		super.onAttach(context);
		
		activity = (SearchActivity) context;
	}
	
	@Override protected void lazyLoad(Bundle savedInstanceState) {
		super.lazyLoad(savedInstanceState);
		View contentView = getContentView();
		// These views are looked up only here, so they stay null until lazyLoad has run.
		recyclerView = contentView.findViewById(R.id.rv_search);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		noDataView = contentView.findViewById(R.id.noData);
	}
	
	protected void updateNoDataVisibility(boolean noData) {
		// The checks make the call do nothing before lazyLoad or while the fragment is not added.
		if (isAdded() && noDataView != null)
			noDataView.setVisibility(noData ? View.VISIBLE : View.GONE);
	}
	
}
