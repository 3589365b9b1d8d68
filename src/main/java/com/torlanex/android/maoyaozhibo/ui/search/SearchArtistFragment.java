/*
 * Shows artist search results in a list and opens LecturerActivity with the picked artist's id.
 * Results may arrive through setArtistList before or after lazyLoad builds the adapter.
 * setArtistList fills artistList and sets the empty state, and it notifies the adapter only once
 * the adapter exists. lazyLoad then wraps that same list, so results stored earlier appear when
 * the adapter is attached.
 */
package com.torlanex.android.maoyaozhibo.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torlanex.android.maoyaozhibo.adapter.ArtistListAdapter;
import com.torlanex.android.maoyaozhibo.adapter.OnStringSelectedListener;
import com.torlanex.android.maoyaozhibo.model.ArtistModel;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchArtistFragment extends BaseSearchFragment {

    /**
     * Cleared and refilled in place by setArtistList, and the same object is passed to the adapter
     * in lazyLoad.
     */
    private List<ArtistModel> artistList = new ArrayList<>();
    private ArtistListAdapter adapter;
    private OnStringSelectedListener itemClickListener = new OnStringSelectedListener() {
        @Override
        public void onSelected(String artistId) {
            // A null or empty id is ignored, so nothing opens.
            if (!TextUtils.isEmpty(artistId)) {
                Intent intent = new Intent(activity, LecturerActivity.class);
                intent.putExtra("artistId", artistId);
                startActivity(intent);
            }
        }
    };

    /**
     * lazyInit is kept in the arguments Bundle under BOOLEAN_LAZY_INIT, which the framework
     * restores when it re-creates the fragment.
     */
    public static SearchArtistFragment newInstance(boolean lazyInit) {
        Bundle args = new Bundle();
        args.putBoolean(BOOLEAN_LAZY_INIT, lazyInit);
        SearchArtistFragment fragment = new SearchArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);
        // Built here, so it wraps whatever artistList already holds, including results stored
        // before this point.
        adapter = new ArtistListAdapter(activity, artistList, false, false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemListener(itemClickListener);
        // resultsArrived is set only by setArtistList, so this empty-state check runs only once
        // results have arrived.
        if (resultsArrived) {
            updateNoDataVisibility(artistList.size() == 0);
        }
        // Refreshes rows for results that came in while the adapter was still null.
        adapter.notifyDataSetChanged();
    }

    public void setArtistList(List<ArtistModel> list) {
        // Set before the list changes, so a later lazyLoad also runs its empty-state check.
        resultsArrived = true;
        // A null list makes addAll throw NullPointerException after the clear, leaving the list
        // empty.
        this.artistList.clear();
        artistList.addAll(list);
        updateNoDataVisibility(this.artistList.size() == 0);
        // adapter is null until lazyLoad runs, and until then the data only waits in artistList.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
