/*
 * Tests the course picker SelCourseActivity in two ways: adding a course to an existing column
 * from the column's detail screen, and loading a second page on scroll. Each test signs in as a
 * seeded artist. The column is created through the API with one course already in it, so the
 * picker is expected to list only the other course.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_BuildColumnModel;
import com.torlanex.android.maoyaozhibo.ui.column.ColumnDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.torlanex.android.maoyaozhibo.AppDriver.addCourse;
import static com.torlanex.android.maoyaozhibo.AppDriver.idleUntil;
import static com.torlanex.android.maoyaozhibo.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelCourseTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Before
    public void setUp() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
    }

    @Test
    public void ownerAddsCoursesToColumnFromDetail() {
        String in = addCourse("已在专栏");
        String columnId = AppDriver.call("/column/createcolumn", column(in)).getString("result");
        addCourse("水彩");
        Intent open = new Intent(AppDriver.app(), ColumnDetailActivity.class).putExtra("columnId", columnId);
        ColumnDetailActivity detail = AppDriver.start(open);
        // Waits until the latest dialog, the detail screen's loading dialog, is no longer showing,
        // so the add tap hits a loaded screen.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.rl_add).performClick();
        SelCourseActivity sel = AppDriver.followNext();
        RecyclerView list = sel.findViewById(R.id.rv_columnList);
        idleUntil(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains("水彩"));
        // Selects the one listed course, then confirms with down; the picker finishing marks the
        // save as done.
        list.getChildAt(0).findViewById(R.id.rl_item).performClick();
        sel.findViewById(R.id.down).performClick();
        idleUntil(sel::isFinishing);
        // A fresh detail screen must now report 更新至第2期: two courses in the column, the seeded one
        // plus the one just picked.
        ColumnDetailActivity reopened = AppDriver.start(open);
        idleUntil(() -> texts(reopened).contains("更新至第2期"));
    }

    @Test
    public void scrollingLoadsTheNextPage() {
        // 23 courses make a full first page of 20 and a second page of 3, so 20 rows and then 23
        // are expected.
        for (int i = 0; i < 23; i++) {
            addCourse("课程" + i);
        }
        SelCourseActivity sel = AppDriver.start(new Intent(AppDriver.app(), SelCourseActivity.class));
        RecyclerView list = sel.findViewById(R.id.rv_columnList);
        idleUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        idleUntil(() -> list.getAdapter().getItemCount() == 23);
    }

    /**
     * Serializes a priced column holding just the given course id, as the JSON body for
     * /column/createcolumn.
     */
    private String column(String courseId) {
        Re_BuildColumnModel bean = new Re_BuildColumnModel();
        bean.setTitle("水墨专栏");
        bean.setPrice("9.9");
        bean.setCourseIdList(Arrays.asList(courseId));
        return JSON.toJSONString(bean);
    }
}
