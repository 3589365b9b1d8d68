/*
 * Tests the full search screen and the banner and artist single searches. search types a query,
 * presses Enter and returns the result container once a view with the expected text appears in it.
 * That container is the pager on the full search and the content frame otherwise. single opens a
 * single search of a given type and runs search on it. Tests seed content through call as an
 * artist, then search as a user or as root, and check the intents that were opened and the server
 * flags read back through artist. They also check that a new query, or leaving the screen, handles
 * an answer still in flight.
 */
package com.torlanex.android.maoyaozhibo.ui.search;

import com.torlanex.android.maoyaozhibo.AppDriver;
import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.*;
import com.torlanex.android.maoyaozhibo.ui.column.ColumnDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;


import static com.torlanex.android.maoyaozhibo.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The search screen (artists, courses, columns) and the single searches of the manager's lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** Types the query and presses Enter on the keyboard; returns the list, once it shows shows. */
    private static View search(Activity screen, String query, String shows) {
        EditText input = screen.findViewById(R.id.et_search);
        input.setText(query);
        input.requestFocus();
        shadowOf(screen).setCurrentFocus(input); // the shadow keeps its own focus
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The results sit in a pager on the full search screen and in a content frame on single
        // searches, so the id depends on the screen class.
        View list = screen.findViewById(screen instanceof SearchActivity ? R.id.viewPager : R.id.fl_content);
        // The wait is on a visible text rather than on a count, so callers pass the text of the
        // row they need.
        idleUntil(() -> find(list, shows) != null);
        return list;
    }

    @Test
    public void oneQueryFillsTheArtistCourseAndColumnTabs() {
        signIn("13800000011", "artist123");
        Re_BuildCourseModel course = new Re_BuildCourseModel();
        course.setTitle("林墨写意");
        // Course creation wraps the new id in an object under result, while column creation
        // returns the id itself as result.
        String courseId = call("/course/addcourse", course).getJSONObject("result").getString("id");
        Re_BuildColumnModel column = new Re_BuildColumnModel();
        column.setTitle("林墨专栏");
        String columnId = call("/column/createcolumn", column).getString("result");

        signIn("13800000021", "user123");
        SearchActivity screen = start(new Intent(app(), SearchActivity.class));
        // The artist's introduction text appearing shows that the artist tab has loaded.
        View pages = search(screen, "林墨", "国画讲师，专注写意花鸟二十年。");
        // An artist whose name does not match the query must not appear.
        assertNull(find(pages, "苏青"));
        tap(pages, "林墨");
        // Tapping the artist queues an intent that carries the creating account's id as artistId.
        assertEquals("10011", nextStarted().getStringExtra("artistId"));
        // The tab strip's first child holds the tab views, with courses at index 1 and columns at
        // index 2. Each idle lets the pager switch before the tap.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        idleFor(100);
        tap(pages, "林墨写意");
        assertEquals(courseId, opened(CourseDetailActivity.class).getStringExtra("courseId"));
        tabs.getChildAt(2).performClick();
        idleFor(100);
        tap(pages, "林墨专栏");
        assertEquals(columnId, opened(ColumnDetailActivity.class).getStringExtra("columnId"));
    }

    private static View single(int type, String query, String shows) {
        return search(start(new Intent(app(), SingleSearchActivity.class).putExtra("searchType", type)), query, shows);
    }

    @Test
    public void bannerSearchAddsAndRemovesABanner() {
        signIn("13800000001", "root123");
        View list = single(SingleSearchActivity.SEARCH_BANNER, "苏", "苏青");
        // Setting a banner turns the row's button into delete and sets the banner flag on the
        // server. Deleting through the confirm dialog turns both back.
        tap(list, "设为轮播");
        idleUntil(() -> find(list, "删除") != null);
        assertTrue(artist("苏青").getBooleanValue("banner"));
        tap(list, "删除");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> find(list, "设为轮播") != null);
        assertFalse(artist("苏青").getBooleanValue("banner"));
    }

    @Test
    public void artistSearchCertifiesAndSetsCategories() {
        signIn("13800000001", "root123");
        View list = single(SingleSearchActivity.SEARCH_ARTIST, "周", "周远");
        tap(list, "添加认证");
        idleUntil(() -> find(list, "取消认证") != null);
        // Certifying changes the button to cancel certification and sets the account status to 2.
        assertEquals(2, artist("周远").getIntValue("status"));

        tap(list, "设置标签");
        // A progress dialog shows while the categories load. Waiting until the latest alert dialog
        // is something else makes sure the dialog held next is the category picker.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        idleFor(100);
        tap(dialog.getWindow().getDecorView(), "水彩");
        // Clearing the toasts stops an earlier success toast from satisfying the wait below.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "操作成功".equals(lastToast()));
        StringBuilder belong = new StringBuilder();
        // Reads back the searched account's categories and keeps the ones marked belong, in server
        // order. This gives the calligraphy category it already had plus the newly ticked
        // watercolor.
        for (Object c : call("/user/getCategoryList?userId=10013", null).getJSONArray("result"))
            if (((JSONObject) c).getBooleanValue("belong")) belong.append(((JSONObject) c).getString("categoryName"));
        assertEquals("书法水彩", belong.toString());
    }

    @Test
    public void aRecreatedSearchHoldsOneListAndANewQueryReplacesTheRunningOne() {
        signIn("13800000001", "root123");
        ActivityController<SingleSearchActivity> c = Robolectric.buildActivity(SingleSearchActivity.class,
                new Intent(app(), SingleSearchActivity.class).putExtra("searchType", SingleSearchActivity.SEARCH_BANNER)).setup();
        c.recreate();
        SingleSearchActivity screen = c.get();
        // After recreation exactly one SearchArtFragment is attached, so restoring does not add
        // the list twice.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchArtFragment).count());
        EditText input = screen.findViewById(R.id.et_search);
        input.setText("林墨");
        shadowOf(screen).setCurrentFocus(input);
        // Only the down event is sent for the first query. search then sends the second query
        // before the first one is answered, and the final list must contain no row from the first
        // query.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View list = search(screen, "苏", "苏青"); // typed while 林墨 is still on its way
        idleFor(100);
        assertNull(find(list, "林墨"));
    }

    @Test
    public void leavingTheBannerSearchWhileABannerIsRemovedEndsQuietly() {
        signIn("13800000001", "root123");
        ActivityController<SingleSearchActivity> c = Robolectric.buildActivity(SingleSearchActivity.class,
                new Intent(app(), SingleSearchActivity.class).putExtra("searchType", SingleSearchActivity.SEARCH_BANNER)).setup();
        tap(search(c.get(), "林墨", "删除"), "删除");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity is destroyed right after confirming, while the remove request is still
        // pending.
        c.pause().stop().destroy();
        long end = System.currentTimeMillis() + 500;
        // Half a second of wall time lets the pending answer arrive after destruction. The test
        // passes only if that happens without a crash and the server has cleared the flag.
        idleUntil(() -> System.currentTimeMillis() > end);
        assertFalse(artist("林墨").getBooleanValue("banner"));
    }
}
