/*
 * Exercises ArtistListActivity in each of its list types against the server of the
 * AppDriver.Server rule: followed artists, all artists as banner manager, the banner-only list,
 * the artist manager and a category list. Each test first signs in as a plain user or an admin,
 * and seeds extra data through call. Rows are found by the artist name they show, and in climbs
 * from that text to the enclosing rl_artistItem row to reach its top or bottom button. Every
 * action is checked twice: on screen, by waiting for a button label, row or toast to change, and
 * on the server, by reading the artist record back through artist. The last tests cover
 * recreation, leaving mid-request, and a failed refresh followed by paging.
 */
package com.torlanex.android.maoyaozhibo.ui.artist;

import com.torlanex.android.maoyaozhibo.AppDriver;
import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.*;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.*;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.ui.search.SingleSearchActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

import static com.torlanex.android.maoyaozhibo.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Artist lists: followed, banner manager, banner list, artist manager. */
@RunWith(RobolectricTestRunner.class)
public class ArtistListTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** The view viewId of the row of the artist name; null when that button is hidden. */
    private static View in(Activity list, String name, int viewId) {
        // find yields the view showing the name. Walking up the parents until the id is
        // rl_artistItem reaches the whole row, whatever nesting the row layout uses. When the name
        // is not shown, find yields null and the loop throws, so callers wait for the name first.
        View row = find(list.getWindow().getDecorView(), name);
        while (row.getId() != R.id.rl_artistItem) row = (View) row.getParent();
        View v = row.findViewById(viewId);
        // Hidden and gone buttons both count as absent, so label returns null rather than a
        // caption the user cannot see.
        return v.getVisibility() == View.VISIBLE ? v : null;
    }

    private static String label(Activity list, String name, int viewId) {
        View v = in(list, name, viewId);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Waiting for the given text means the first page of the list has loaded before the test
     * touches any row.
     */
    private static ArtistListActivity open(Intent intent, String shows) {
        ArtistListActivity list = start(intent);
        idleUntil(() -> find(list.getWindow().getDecorView(), shows) != null);
        return list;
    }

    /**
     * The type extra picks which list the screen builds, from the ArtistBaseFragment constants.
     */
    private static ArtistListActivity open(int type, String shows) {
        return open(new Intent(app(), ArtistListActivity.class).putExtra("type", type), shows);
    }

    /**
     * Presses the positive button of the newest dialog, which is the removal confirmation here.
     * That dialog must be a support AlertDialog or the cast fails.
     */
    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void followedListShowsTheFollowedArtistsAndOpensTheirPage() {
        signIn("13800000021", "user123");
        // Following the artist through the API before the list opens makes the followed list hold
        // that artist and not the other seeded one.
        Req_UpdateFocusStateModel follow = new Req_UpdateFocusStateModel();
        follow.setUserId("10012");
        follow.setType("1");
        call("/user/modifyattentionteacherlist", follow);
        ArtistListActivity list = open(ArtistBaseFragment.FOCUS_LIST, "苏青");
        assertTrue(texts(list).contains("我关注的达人"));
        assertNull(find(list.getWindow().getDecorView(), "林墨"));
        // Clicking the row itself, not a button, opens LecturerActivity with the artist's id as
        // artistId.
        in(list, "苏青", R.id.rl_artistItem).performClick();
        Intent next = nextStarted();
        assertEquals(LecturerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10012", next.getStringExtra("artistId"));
    }

    @Test
    public void bannerManagerAddsAndRemovesBanners() {
        signIn("13800000001", "root123");
        ArtistListActivity list = open(ArtistBaseFragment.ALL_LIST, "苏青");
        assertNull(find(list.getWindow().getDecorView(), "学员小王"));
        // An artist who is already a banner shows the removal caption and one who is not shows the
        // add caption. Adding takes effect at once, while removing needs the confirmation dialog.
        assertEquals("删除", label(list, "林墨", R.id.bt_bottom));
        in(list, "苏青", R.id.bt_bottom).performClick();
        idleUntil(() -> "删除".equals(label(list, "苏青", R.id.bt_bottom)));
        assertTrue(artist("苏青").getBooleanValue("banner"));
        in(list, "林墨", R.id.bt_bottom).performClick();
        confirm();
        idleUntil(() -> "设为轮播".equals(label(list, "林墨", R.id.bt_bottom)));
        assertFalse(artist("林墨").getBooleanValue("banner"));

        // The menu item opens the banner-only list as a new screen, started here from the recorded
        // intent. The first list stays in place for the search further down.
        shadowOf(list).clickMenuItem(R.id.change_to_banner_list);
        ArtistListActivity banners = open(nextStarted(), "苏青");
        assertTrue(texts(banners).contains("轮播列表"));
        in(banners, "苏青", R.id.bt_bottom).performClick();
        confirm();
        // In the banner-only list a removal drops the whole row instead of changing its caption.
        idleUntil(() -> find(banners.getWindow().getDecorView(), "苏青") == null);
        assertFalse(artist("苏青").getBooleanValue("banner"));

        // The first list's search opens SingleSearchActivity. Enter, with focus on the field,
        // submits the query, and the results in fl_content carry the same add and remove buttons.
        tap(list.getWindow().getDecorView(), "搜索"); // the banner manager's search
        SingleSearchActivity search = followNext();
        EditText input = search.findViewById(R.id.et_search);
        input.setText("苏青");
        shadowOf(search).setCurrentFocus(input);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View found = search.findViewById(R.id.fl_content);
        idleUntil(() -> find(found, "设为轮播") != null);
        // Only the artist that matches the query is listed.
        assertNull(find(found, "林墨"));
        tap(found, "设为轮播");
        idleUntil(() -> find(found, "删除") != null);
        assertTrue(artist("苏青").getBooleanValue("banner"));
    }

    @Test
    public void bannerManagerRefusesABannerOverTheLimit() {
        signIn("13800000001", "root123");
        // Registers four admins and makes them all banners through the API to fill the banner
        // slots. Adding one more in the app is then refused with a toast, and the artist's banner
        // flag stays false.
        Re_SetBannerModel five = new Re_SetBannerModel();
        five.setType("1");
        five.setUserIdList(new ArrayList<>());
        for (int i = 1; i <= 4; i++) {
            Re_RegisterModel r = new Re_RegisterModel();
            r.setUsername("1390000000" + i);
            r.setRoleList(Collections.singletonList("ROLE_ADMIN"));
            // The registration answer's result is the new user's id, which the banner request
            // lists.
            five.getUserIdList().add(call("/auth/register", r).getString("result"));
        }
        call("/banner/modifybanner", five);
        ArtistListActivity list = open(ArtistBaseFragment.ALL_LIST, "苏青");
        in(list, "苏青", R.id.bt_bottom).performClick();
        idleUntil(() -> "轮播数量已达上限".equals(lastToast()));
        assertFalse(artist("苏青").getBooleanValue("banner"));
    }

    @Test
    public void artistManagerCertifiesAndSetsCategories() {
        signIn("13800000001", "root123");
        ArtistListActivity list = open(ArtistBaseFragment.ARTIST_MANAGER, "周远");
        // bt_top carries the certification action. The label check after the press shows the
        // change reached the screen, and the status field shows it reached the server.
        assertEquals("添加认证", label(list, "周远", R.id.bt_top));
        in(list, "林墨", R.id.bt_top).performClick();
        idleUntil(() -> "添加认证".equals(label(list, "林墨", R.id.bt_top)));
        assertEquals(1, artist("林墨").getIntValue("status"));

        in(list, "苏青", R.id.bt_bottom).performClick();
        // bt_bottom first shows a progress dialog while categories load. Waiting until the newest
        // dialog is no longer a ProgressDialog yields the category picker.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        idleFor(100);
        ((View) find(dialog.getWindow().getDecorView(), "油画").getParent()).performClick(); // unticks it
        ((View) find(dialog.getWindow().getDecorView(), "书法").getParent()).performClick();
        // Clearing earlier toasts ensures the success toast awaited next comes from this save.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "操作成功".equals(lastToast()));
        StringBuilder belong = new StringBuilder();
        for (Object c : call("/user/getCategoryList?userId=10012", null).getJSONArray("result"))
            if (((JSONObject) c).getBooleanValue("belong")) belong.append(((JSONObject) c).getString("categoryName"));
        assertEquals("书法", belong.toString());

        shadowOf(list).clickMenuItem(R.id.search);
        assertEquals(2, nextStarted().getIntExtra("searchType", 0)); // the manager's artist search
    }

    @Test
    public void aRecreatedCategoryListHoldsOneListOfItsCategory() {
        signIn("13800000021", "user123");
        // setup then recreate destroys and rebuilds the activity as a configuration change would.
        // The rebuilt screen must hold exactly one ArtistFragment and still list only this
        // category's artists.
        ArtistListActivity list = Robolectric.buildActivity(ArtistListActivity.class, new Intent(app(), ArtistListActivity.class)
                .putExtra("type", ArtistBaseFragment.SORT_ARTIST).putExtra("sortId", "2")).setup().recreate().get();
        idleUntil(() -> find(list.getWindow().getDecorView(), "苏青") != null);
        // The extra idle lets any second load finish, so a duplicate list would already be showing
        // the other artist.
        idleFor(100);
        assertNull(find(list.getWindow().getDecorView(), "林墨"));
        assertEquals(1, list.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ArtistFragment).count());
    }

    @Test
    public void leavingTheBannerManagerWhileABannerIsRemovedEndsQuietly() {
        signIn("13800000001", "root123");
        ActivityController<ArtistListActivity> c = Robolectric.buildActivity(ArtistListActivity.class,
                new Intent(app(), ArtistListActivity.class).putExtra("type", ArtistBaseFragment.ALL_LIST)).setup();
        idleUntil(() -> find(c.get().getWindow().getDecorView(), "林墨") != null);
        in(c.get(), "林墨", R.id.bt_bottom).performClick();
        confirm();
        // The activity is torn down right after the confirmation, while the removal request is
        // still out. The test passes when the late answer arrives without a crash and the removal
        // still took effect on the server.
        c.pause().stop().destroy();
        // Idles for half a second of wall time so the answer to the removal arrives after
        // destruction.
        long end = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertFalse(artist("林墨").getBooleanValue("banner"));
    }

    @Test
    public void aFailedPullKeepsThePageTheNextScrollAsksFor() {
        signIn("13800000001", "root123");
        // Twenty more admins join the three seeded artists, 23 in all, which is more than the
        // first page of 20.
        for (int i = 10; i < 30; i++) {
            Re_RegisterModel r = new Re_RegisterModel();
            r.setUsername("139000000" + i);
            r.setRoleList(Collections.singletonList("ROLE_ADMIN"));
            call("/auth/register", r);
        }
        ArtistListActivity list = open(ArtistBaseFragment.ALL_LIST, "林墨");
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.Rv_artist);
        assertEquals(21, rows.getAdapter().getItemCount()); // a header and the first 20 of 23
        // The refresh is started by calling the fragment's onRefresh directly and counts as done
        // once the swipe spinner stops. After that failure the list must keep its rows and still
        // know which page comes next.
        offline(((ArtistFragment) list.getSupportFragmentManager().findFragmentById(R.id.Fl_artistList))::onRefresh, // the network is down for this pull
                () -> !((android.support.v4.widget.SwipeRefreshLayout) list.findViewById(R.id.swipe_artist)).isRefreshing());
        // Scrolling to the last row asks for the next page: 21 rows plus the 3 remaining artists
        // give 24. The extra idle makes sure no page is fetched twice, which would push the count
        // past 24.
        rows.scrollToPosition(20);
        idleUntil(() -> rows.getAdapter().getItemCount() >= 24);
        idleFor(300);
        assertEquals(24, rows.getAdapter().getItemCount());
    }
}
