/*
 * Covers the column screens end to end against the AppDriver.Server rule. An artist builds, edits
 * and deletes columns, a buyer subscribes to free and paid ones, and SelColumnActivity picks
 * columns. Screens ask for one another through intents, which the tests take with nextStarted and
 * launch themselves with AppDriver.start. When a child screen finishes, returnResult passes its
 * result code and intent back to the caller in place of the framework's result delivery. Fixtures
 * are made through the API rather than the UI: addCourse creates courses, column posts a column
 * the way the build screen does, and columnInfo reads a column back to check what the app sent.
 */
package com.torlanex.android.maoyaozhibo.ui.column;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_BuildColumnModel;
import com.torlanex.android.maoyaozhibo.model.Re_RichTextBean;
import com.torlanex.android.maoyaozhibo.ui.payment.PayActivity;
import com.pingplusplus.android.Pingpp;
import com.torlanex.android.maoyaozhibo.ui.course.BuildCourseTest;
import com.torlanex.android.maoyaozhibo.ui.course.SelCourseActivity;
import com.torlanex.android.maoyaozhibo.ui.course.SetIntroActivity;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static com.torlanex.android.maoyaozhibo.AppDriver.addCourse;
import static com.torlanex.android.maoyaozhibo.AppDriver.idleUntil;
import static com.torlanex.android.maoyaozhibo.AppDriver.nextStarted;
import static com.torlanex.android.maoyaozhibo.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColumnTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void artistCreatesColumnThatShowsInHisColumnList() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
        addCourse("素描入门");
        addCourse("色彩入门");
        // Opens the lecturer page for the signed-in artist, using the userId that DataManager
        // holds after signIn.
        LecturerActivity lecturer = AppDriver.start(new Intent(AppDriver.app(), LecturerActivity.class)
                .putExtra("artistId", DataManager.readTempData("userId")));
        AppDriver.tap(lecturer.findViewById(R.id.lecturer_tab), "专栏");
        lecturer.findViewById(R.id.tv_build).performClick();
        Intent buildIntent = nextStarted();
        // Every child screen follows the same pattern. The test clicks, takes the intent the
        // screen asked for, and starts it by hand. After the child finishes, the test hands its
        // result back together with that same intent.
        BuildColumnActivity build = AppDriver.start(buildIntent);

        ((EditText) build.findViewById(R.id.title)).setText("素描专栏");
        ((EditText) build.findViewById(R.id.et_price)).setText("19.9");
        build.findViewById(R.id.img_postPorts).performClick();
        // pick delivers the given image file to the picker the click opened, which sets the
        // column's poster.
        BuildCourseTest.pick(build, BuildCourseTest.file("cover.png"));

        build.findViewById(R.id.rl_intro).performClick();
        Intent introIntent = nextStarted();
        SetIntroActivity intro = AppDriver.start(introIntent);
        intro.findViewById(R.id.sel_img).performClick();
        BuildCourseTest.pick(intro, BuildCourseTest.file("intro.png"));
        intro.findViewById(R.id.down).performClick();
        // The intro image reaches the column only through this result. Its upload is checked at
        // the end through richTextList.
        returnResult(intro, build, introIntent);

        build.findViewById(R.id.bt_addCourse).performClick();
        Intent selIntent = nextStarted();
        SelCourseActivity sel = AppDriver.start(selIntent);
        RecyclerView list = sel.findViewById(R.id.rv_columnList);
        // Both courses the artist added are listed, and clicking both rows selects them for the
        // column.
        idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.rl_item).performClick();
        list.getChildAt(1).findViewById(R.id.rl_item).performClick();
        sel.findViewById(R.id.down).performClick();
        returnResult(sel, build, selIntent);

        server.api.refuseNext("/upload/image", 102, "图片上传失败"); // the poster's or the intro image's: the form stays to submit again
        build.findViewById(R.id.tv_submit).performClick();
        // The failed run is over once the refusal toast has shown and the progress dialog has
        // closed.
        idleUntil(() -> "图片上传失败".equals(AppDriver.lastToast()) && !ShadowDialog.getLatestDialog().isShowing());
        long settled = System.currentTimeMillis() + 500; // the other upload answers
        idleUntil(() -> System.currentTimeMillis() > settled);
        // The second submit must upload again and create the column, after which the screen
        // finishes with a success toast.
        build.findViewById(R.id.tv_submit).performClick();
        idleUntil(build::isFinishing);
        assertEquals("创建成功", AppDriver.lastToast());
        // The new title appears on the lecturer page only after the build result is handed back to
        // it.
        returnResult(build, lecturer, buildIntent);
        idleUntil(() -> texts(lecturer).contains("素描专栏"));

        // The server's list for this artist holds the one new column. Its detail must show the
        // price as typed, version 2 (matching the two courses), and both images as file URLs under
        // the server base.
        JSONObject col = AppDriver.call("/column/queryusercolumninfolist?userId=" + DataManager.readTempData("userId"), null)
                .getJSONObject("result").getJSONArray("value").getJSONObject(0);
        JSONObject detail = columnInfo(col.getString("id"));
        assertEquals("19.9", detail.getString("price"));
        assertEquals(2, detail.getIntValue("version"));
        assertTrue(detail.getString("cover").startsWith(server.api.base() + "/files/"));
        assertTrue(detail.getJSONArray("richTextList").getJSONObject(0).getString("context").startsWith(server.api.base() + "/files/"));
    }

    @Test
    public void buyerSeesIntroAndCoursesAndBuysThroughVipDialogAndPay() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
        // The column is made as the artist, with useVip set and two courses, before the buyer
        // signs in. The detail must then show title, price, intro and the subscribe button.
        String id = column("色彩专栏", "19.9", true, addCourse("色彩一"), addCourse("色彩二"));
        AppDriver.signIn("13800000021", "user123");
        ColumnDetailActivity detail = detail(id);
        assertTrue(texts(detail).containsAll(Arrays.asList("色彩专栏", "¥19.9", "专栏介绍", "色彩专栏的介绍", "立即订阅")));
        AppDriver.tap(detail.findViewById(R.id.lecturer_tab), "课程列表");
        idleUntil(() -> texts(detail).containsAll(Arrays.asList("色彩一", "色彩二")));

        detail.findViewById(R.id.tv_start).performClick();
        // Subscribing to this column first shows a dialog, and its negative button leads on to
        // PayActivity with type 3 on the intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The request for the pay screen may come after the click returns, so the test idles until
        // nextStarted yields it.
        Intent payIntent = awaitStarted();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(3, payIntent.getIntExtra("type", 0));
        PayActivity pay = AppDriver.start(payIntent);
        assertTrue(texts(pay).containsAll(Arrays.asList("色彩专栏", "¥19.9")));
        // Pingpp.answerPaidForTest makes the payment report success. markPaid must then return
        // true on the server for the orderId the pay intent carried.
        Pingpp.answerPaidForTest(true);
        pay.findViewById(R.id.bt_payNow).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.api.markPaid(payIntent.getStringExtra("orderId")));
        idleUntil(pay::isFinishing);
        returnResult(pay, detail, payIntent);
        // The subscribed state shows only once the pay result has been handed to the detail
        // screen.
        idleUntil(() -> texts(detail).contains("已订阅"));
    }

    @Test
    public void vipDialogTickedOnceIsSkippedAfterwards() {
        AppDriver.signIn("13800000011", "artist123");
        String id = column("会员专栏", "9.9", true);
        AppDriver.signIn("13800000021", "user123");
        ColumnDetailActivity detail = detail(id);
        detail.findViewById(R.id.tv_start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.check)).setChecked(true);
        dialog.dismiss();
        assertNull(nextStarted());
        detail.findViewById(R.id.tv_start).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // no second VIP dialog
        assertEquals(PayActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void ownerEditsColumnFromDetailAndAddsACourse() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
        // The column holds one course and a second course exists outside it, so the course picker
        // offers only that second one.
        String id = column("旧名专栏", "9.9", false, addCourse("线条"));
        addCourse("明暗");
        ColumnDetailActivity detail = detail(id);
        detail.findViewById(R.id.rl_edit).performClick();
        Intent editIntent = nextStarted();
        BuildColumnActivity edit = AppDriver.start(editIntent);
        // The existing course's title appearing shows the edit screen has loaded the column, so
        // its fields can be checked.
        idleUntil(() -> texts(edit).contains("线条"));
        EditText title = edit.findViewById(R.id.title);
        assertEquals("旧名专栏", title.getText().toString());
        assertEquals("9.9", ((EditText) edit.findViewById(R.id.et_price)).getText().toString());
        title.setText("新名专栏");

        edit.findViewById(R.id.bt_addCourse).performClick();
        Intent selIntent = nextStarted();
        SelCourseActivity sel = AppDriver.start(selIntent);
        RecyclerView list = sel.findViewById(R.id.rv_columnList);
        idleUntil(() -> texts(list).contains("明暗"));
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.rl_item).performClick();
        sel.findViewById(R.id.down).performClick();
        returnResult(sel, edit, selIntent);

        edit.findViewById(R.id.tv_submit).performClick();
        idleUntil(edit::isFinishing);
        returnResult(edit, detail, editIntent);
        // After the edit result comes back, the detail shows the new title and an update count of
        // 2 for the added course.
        idleUntil(() -> texts(detail).containsAll(Arrays.asList("新名专栏", "更新至第2期")));

        // The edit screen is started again from the same intent. Stopping the server then shows
        // that a failed save closes the dialog and ends with the network error toast.
        BuildColumnActivity again = AppDriver.start(editIntent);
        idleUntil(() -> texts(again).contains("线条"));
        server.api.stop(); // the network fails
        again.findViewById(R.id.tv_submit).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络异常，请检查网络后重试", AppDriver.lastToast());
    }

    @Test
    public void userSignsUpForFreeColumn() {
        AppDriver.signIn("13800000011", "artist123");
        // A price of "0" makes the column free. The detail shows the free label, and subscribing
        // needs no payment: the screen switches to subscribed and shows one signup.
        String id = column("免费专栏", "0", false, addCourse("速写"));
        AppDriver.signIn("13800000021", "user123");
        ColumnDetailActivity detail = detail(id);
        assertTrue(texts(detail).containsAll(Arrays.asList("免费", "立即订阅")));
        detail.findViewById(R.id.tv_start).performClick();
        idleUntil(() -> texts(detail).containsAll(Arrays.asList("已订阅", "1人已报名")));
    }

    @Test
    public void ownerRemovesCourseFromColumn() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
        String id = column("速写专栏", "9.9", false, addCourse("速写一"), addCourse("速写二"));
        ColumnDetailActivity detail = detail(id);
        AppDriver.tap(detail.findViewById(R.id.lecturer_tab), "课程列表");
        RecyclerView list = detail.findViewById(R.id.Rv_artist);
        idleUntil(() -> list.getChildCount() == 2);
        // The first row's delete button asks for confirmation. Afterwards the row is gone, the
        // second course remains, and the column's version drops to 1.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains("速写二"));
        assertEquals(1, columnInfo(id).getIntValue("version"));
    }

    @Test
    public void ownerDeletesColumn() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
        String id = column("待删专栏", "9.9", false);
        ColumnDetailActivity detail = detail(id);
        detail.findViewById(R.id.rl_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Deleting finishes the screen with RESULT_OK. Reading the column back then answers with
        // code 102 instead of a result.
        assertEquals(102, AppDriver.call("/column/querypurchasedcolumninfo?columnId=" + id, null).getIntValue("code"));
    }

    @Test
    public void selectColumnKeepsChosenOnTopAndReturnsTheSelection() {
        AppDriver.signIn("13800000011", "artist123");
        String first = column("第一专栏", "9.9", false), second = column("第二专栏", "9.9", false);
        // idList lists the columns already chosen. The chosen second column is listed first and
        // ticked, and ticking the other appends it, so the result is second then first.
        SelColumnActivity sel = AppDriver.start(new Intent(AppDriver.app(), SelColumnActivity.class)
                .putExtra("idList", JSON.toJSONString(Arrays.asList(second))));
        RecyclerView list = sel.findViewById(R.id.rv_columnList);
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("第二专栏", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_course)).isChecked());
        list.getChildAt(1).findViewById(R.id.rl_item).performClick();
        sel.findViewById(R.id.down).performClick();
        assertEquals(Arrays.asList(second, first), shadowOf(sel).getResultIntent().getStringArrayListExtra("columnIds"));
    }

    @Test
    public void buildColumnStopsAtMissingTitlePriceOrCover() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
        BuildColumnActivity build = AppDriver.start(new Intent(AppDriver.app(), BuildColumnActivity.class));
        EditText title = build.findViewById(R.id.title), price = build.findViewById(R.id.et_price);
        // Each submit stops at the first missing field: first a title error, then a price error
        // with the price field shown, then a toast asking for the poster.
        build.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入标题", String.valueOf(title.getError()));
        title.setText("专栏");
        build.findViewById(R.id.tv_submit).performClick();
        assertEquals("请设置专栏价格", String.valueOf(price.getError()));
        assertTrue(price.isShown());
        price.setText("5");
        build.findViewById(R.id.tv_submit).performClick();
        assertEquals("请设置海报图片", AppDriver.lastToast());
        build.findViewById(R.id.img_postPorts).performClick();
        BuildCourseTest.pick(build, BuildCourseTest.file("cover.png"));
        // With a poster set, a price of 0 passes the empty check but is refused after the dialog
        // closes, with the same price error. Clearing the error first proves the error seen
        // afterwards was set again by this submit.
        price.setText("0");
        price.setError(null);
        build.findViewById(R.id.tv_submit).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请设置专栏价格", String.valueOf(price.getError()));
        // Idling half a second more catches a late finish or create. The screen must stay open and
        // the server must list no column.
        AppDriver.idleFor(500);
        assertFalse(build.isFinishing());
        assertEquals(0, AppDriver.call("/column/queryusercolumninfolist", null).getJSONObject("result").getIntValue("totalCount"));
    }

    @Test
    public void detailShowsServerMessageAndSendsStaleSignInToLogin() {
        AppDriver.signIn("13800000011", "artist123");
        // An unknown id gets the server's message as a toast. Once the token is replaced with one
        // the server does not accept, the same request toasts a sign-in prompt and starts
        // LoginActivity.
        detail("404");
        assertEquals("专栏不存在", AppDriver.lastToast());
        DataManager.saveTempData("token", "stale");
        detail("404");
        assertEquals("请重新登录", AppDriver.lastToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    /** The next screen the app starts, once it asks for one. */
    private Intent awaitStarted() {
        // A one-slot array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Hands what a finished screen set as its result back to the screen that started it. */
    private void returnResult(Activity finished, Activity caller, Intent started) {
        // The finished screen must already have called finish, so its result code and intent are
        // final when they are passed on.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** A column of the signed-in artist, made as the app's column screen posts it. */
    private String column(String title, String price, boolean vip, String... courseIds) {
        // Posts a Re_BuildColumnModel whose single rich-text entry is the title followed by 的介绍.
        // It returns the new column's id, taken from result.
        Re_BuildColumnModel bean = new Re_BuildColumnModel();
        bean.setTitle(title);
        bean.setPrice(price);
        bean.setUseVip(vip);
        bean.setRichTextList(Arrays.asList(new Re_RichTextBean(title + "的介绍", 1)));
        bean.setCourseIdList(Arrays.asList(courseIds));
        return AppDriver.call("/column/createcolumn", bean).getString("result");
    }

    private ColumnDetailActivity detail(String id) {
        // Waits until the loading dialog has closed, so the detail shows either its data or its
        // error toast.
        ColumnDetailActivity detail = AppDriver.start(new Intent(AppDriver.app(), ColumnDetailActivity.class).putExtra("columnId", id));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return detail;
    }

    private JSONObject columnInfo(String id) {
        // Reads the column as the signed-in user. Its result holds the price, version, cover and
        // richTextList that the tests check.
        return AppDriver.call("/column/querypurchasedcolumninfo?columnId=" + id, null).getJSONObject("result");
    }
}
