/*
 * Shows course or column search results, one kind per fragment, chosen by the isCourse argument
 * given to newInstance. A picked row opens CourseDetailActivity with courseId, or
 * ColumnDetailActivity with columnId. setCourseList may run before lazyLoad. It stores the data
 * and the empty state, and lazyLoad later builds the adapter over the stored list, so either call
 * order shows the same rows.
 */
package com.torlanex.android.maoyaozhibo.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torlanex.android.maoyaozhibo.adapter.CommonCourseAdapter2;
import com.torlanex.android.maoyaozhibo.adapter.OnItemClickListener;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.ui.column.ColumnDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchCourseFragment extends BaseSearchFragment {

    private List<CommonCourseModel> courseList = new ArrayList<>();
    private CommonCourseAdapter2 adapter;
    /**
     * Read from the arguments only in lazyLoad and false until then, so the adapter and the click
     * handling both depend on lazyLoad having run.
     */
    private boolean isCourse = false;
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes courseList directly, so it must match the adapter's current rows; a
            // position outside the list throws IndexOutOfBoundsException.
            String id = courseList.get(position).getId();
            if (!TextUtils.isEmpty(id)) {
                Intent intent;
                // Example: newInstance(true, true) leads to CourseDetailActivity with extra
                // courseId, and newInstance(true, false) leads to ColumnDetailActivity with extra
                // columnId.
                if (isCourse) {
                    intent = new Intent(activity, CourseDetailActivity.class);
                    intent.putExtra("courseId", id);
                } else {
                    intent = new Intent(activity, ColumnDetailActivity.class);
                    intent.putExtra("columnId", id);
                }
                startActivity(intent);
            }
        }
    };

    public static SearchCourseFragment newInstance(boolean lazyInit, boolean isCourse) {
        Bundle args = new Bundle();
        args.putBoolean("isCourse", isCourse);
        args.putBoolean(BOOLEAN_LAZY_INIT, lazyInit);
        SearchCourseFragment fragment = new SearchCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key or a missing Bundle both leave false, which means column mode.
            isCourse = bundle.getBoolean("isCourse", false);
        }
        // isCourse has to be read before this line because the adapter receives it.
        adapter = new CommonCourseAdapter2(activity, courseList, false, false, isCourse, false);
        recyclerView.setAdapter(adapter);
        // resultsArrived becomes true only in setCourseList, so results that came before lazyLoad
        // get their empty-state check here.
        if (resultsArrived) {
            updateNoDataVisibility(courseList.size() == 0);
        }
        adapter.notifyDataSetChanged();
        // Clicks reach itemClickListener only from here on, after isCourse is known.
        adapter.setOnItemClickListener(itemClickListener);
    }

    public void setCourseList(List<CommonCourseModel> list) {
        // Set before the list changes, so a lazyLoad that runs afterwards also checks for the
        // empty state.
        resultsArrived = true;
        courseList.clear();
        courseList.addAll(list);
        // An empty result list passes true, and so does a null list, because addAll on null throws
        // only after the clear.
        updateNoDataVisibility(courseList.size() == 0);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
