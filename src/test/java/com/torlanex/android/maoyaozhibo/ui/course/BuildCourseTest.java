/*
 * Exercises BuildCourseActivity and its intro editor, SetIntroActivity, end to end against the
 * test server, signed in as the artist. Helpers write cache files, answer the screens' content
 * pickers through Robolectric's result replay, and submit only after the one-second tap guard.
 * Results are read back through the course list and detail APIs. The tests cover a live course
 * with a chosen time and price, a video upload, the intro's image and text rows, failing uploads
 * and the form's validation messages.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_RichTextBean;
import com.torlanex.android.maoyaozhibo.ui.live.StartLiveActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuildCourseTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Before
    public void setUp() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
    }

    /**
     * Writes a cache file whose whole content is "bytes of " plus its name, so a later download
     * can be compared with that exact text.
     */
    public static File file(String name) throws Exception {
        File f = new File(AppDriver.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("bytes of " + name).getBytes("UTF-8"));
        }
        return f;
    }

    /** A picture as wide as the screen and lower than an image row's delete icon, then the bytes that name it. */
    private static File strip(String name) throws Exception {
        File f = new File(AppDriver.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The 320 by 16 PNG is written first and the name bytes are appended after its end.
            // The file still decodes as an image, and a download can be matched with endsWith.
            ImageIO.write(new BufferedImage(320, 16, BufferedImage.TYPE_INT_RGB), "png", out);
            out.write(("bytes of " + name).getBytes("UTF-8"));
        }
        return f;
    }

    /** Answers the picker the screen opened last with files, the first also as its data. */
    public static void pick(Activity a, File... fs) {
        // Takes the latest request the screen started for a result; it must be an
        // ACTION_GET_CONTENT picker.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // The first file goes into both the clip data and the intent data, so code reading either
        // one sees it; the rest follow in order as extra clip items.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(fs[0]));
        for (int i = 1; i < fs.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(fs[i])));
        Intent picked = new Intent().setData(Uri.fromFile(fs[0]));
        picked.setClipData(clip);
        // The reply is replayed as RESULT_OK against the same request intent the screen sent.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, picked);
    }

    /** The detail of the signed-in artist's one course, upcoming or past. */
    public static JSONObject onlyCourse() {
        // Joins the courses listed under classType 0 and 1, then fetches the detail of the first
        // one. With no course at all, getJSONObject(0) fails; with several, whichever the server
        // lists first is picked.
        JSONArray found = AppDriver.call("/course/queryusercourseinfolist?classType=0", null).getJSONObject("result").getJSONArray("value");
        found.addAll(AppDriver.call("/course/queryusercourseinfolist?classType=1", null).getJSONObject("result").getJSONArray("value"));
        return AppDriver.call("/course/queryothercourseinfo?courseId=" + found.getJSONObject(0).getString("id"), null).getJSONObject("result");
    }

    private static String download(String url) throws Exception {
        // A blocking GET with a fresh OkHttp client, returning the body as text so stored files
        // can be compared with what was written.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /**
     * Every submitting test starts from here, so the title and cover checks always pass and only
     * the fields a test sets differ.
     */
    private static BuildCourseActivity form(String title) throws Exception {
        BuildCourseActivity build = Robolectric.buildActivity(BuildCourseActivity.class).setup().get();
        ((EditText) build.findViewById(R.id.title)).setText(title);
        build.findViewById(R.id.img_postPorts).performClick();
        pick(build, file("cover.png"));
        return build;
    }

    private static void submit(Activity build) {
        AppDriver.idleFor(1000); // a tap within a second of the last is dropped
        build.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void createsLiveCourseAtChosenTimeThatShowsInListAndDetail() throws Exception {
        BuildCourseActivity build = form("写意牡丹");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        build.findViewById(R.id.time).performClick();
        AppDriver.idleFor(10);
        // The date and time dialogs are found by the fragment tags "Data" and "Time" and driven
        // through their listeners. The looper is run before each lookup so the fragment is
        // attached.
        DatePickerDialog date = (DatePickerDialog) build.getFragmentManager().findFragmentByTag("Data");
        date.getOnDateSetListener().onDateSet(date, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppDriver.idleFor(10);
        TimePickerDialog time = (TimePickerDialog) build.getFragmentManager().findFragmentByTag("Time");
        time.getOnTimeSetListener().onTimeSet(time, 19, 30, 0);
        // %tF formats the picked day as year-month-day, so a day three ahead at 19:30 must appear
        // as that date followed by " 19:30".
        assertTrue(AppDriver.texts(build).contains(String.format("%tF 19:30", day)));
        build.findViewById(R.id.switch_price).performClick();
        ((EditText) build.findViewById(R.id.et_price)).setText("9.9");
        submit(build);
        AppDriver.idleUntil(build::isFinishing);
        assertEquals("创建成功", AppDriver.lastToast());

        // The new course is reached through StartLiveActivity's course list; its first row opens
        // the detail screen.
        RecyclerView list = Robolectric.buildActivity(StartLiveActivity.class).setup().get().findViewById(R.id.rv_course);
        AppDriver.idleUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        CourseDetailActivity detail = AppDriver.followNext();
        AppDriver.idleUntil(() -> ((TextView) detail.findViewById(R.id.title)).getText().length() > 0);
        day.set(Calendar.HOUR_OF_DAY, 19);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        // Whole days left until the chosen 19:30, truncated. Run at 10:00, that is three days and
        // nine and a half hours, so 3, shown as "03" by %02d.
        long days = (day.getTimeInMillis() - System.currentTimeMillis()) / 86400000L; // the countdown
        List<String> texts = AppDriver.texts(detail);
        // The first six texts come in this order: title, column, heat, price, countdown, "天".
        assertEquals(Arrays.asList("写意牡丹", "专栏  无", "热度  0", "¥9.9", String.format("%02d", days), "天"), texts.subList(0, 6));
        assertTrue(texts.containsAll(Arrays.asList("暂无简介", "推送", "编辑", "删除")));
    }

    @Test
    public void videoCourseGoesToStorage() throws Exception {
        BuildCourseActivity build = form("山水小品");
        build.findViewById(R.id.ll_video).performClick();
        build.findViewById(R.id.tv_uploadVideo).performClick();
        pick(build, file("lesson.mp4"));
        assertTrue(AppDriver.texts(build).contains("已选择"));
        submit(build);
        AppDriver.idleUntil(build::isFinishing);
        JSONObject course = onlyCourse();
        assertEquals("山水小品", course.getString("title"));
        // The stored videoAddress must serve exactly the bytes file wrote, so the picked video
        // itself was uploaded.
        assertEquals("bytes of lesson.mp4", download(course.getString("videoAddress")));
    }

    @Test
    public void introTextAndImagesGoWithTheCourse() throws Exception {
        BuildCourseActivity build = form("花鸟技法");
        build.findViewById(R.id.rl_intro).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(build).getNextStartedActivityForResult();
        SetIntroActivity intro = AppDriver.start(asked.intent);
        RecyclerView rows = intro.findViewById(R.id.rv_richText);
        EditText text = rows.getChildAt(0).findViewById(R.id.et_editContent);
        text.setText("先勾线");
        text.setSelection(3); // the cursor after what was typed
        intro.findViewById(R.id.sel_img).performClick();
        // Six images, each followed by a new text row, give 13 rows: 先勾线 at 0, the images at odd
        // positions 1 to 11, and empty text rows at the even positions 2 to 12.
        pick(intro, strip("step1.png"), strip("step2.png"), strip("step3.png"), strip("step4.png"), strip("step5.png"), strip("step6.png"));
        rows.scrollBy(0, 100000); // swipes to the end: "先勾线", then each image and a text row after it
        AppDriver.idleUntil(() -> rows.findViewHolderForAdapterPosition(12) != null);
        // No more than 12 rows are bound at once, so holders are recycled and the later edits are
        // made on rebound rows.
        assertTrue(rows.getChildCount() <= 12);
        ((EditText) rows.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.et_editContent)).setText("落款");
        // Deleting step6 at 11 drops only that row, so the 落款 row moves up to 11 and the empty row
        // at 10 receives "题字".
        rows.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.img_delete).performClick(); // the last image
        AppDriver.idleUntil(() -> rows.findViewHolderForAdapterPosition(10) != null);
        ((EditText) rows.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.et_editContent)).setText("题字");
        rows.scrollBy(0, -100000); // back to the top: the captions' rows leave the screen
        AppDriver.idleUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        assertTrue(rows.findViewHolderForAdapterPosition(11) == null);
        // Deleting step1 at 1 keeps both neighbouring text rows and shifts everything up by one.
        // step2 is now at 2, the blank at 3 sits between step2 and step3, and the row after step3
        // is at 5.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_delete).performClick(); // the first image
        AppDriver.idleUntil(() -> rows.findViewHolderForAdapterPosition(5) != null);
        ((EditText) rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.et_editContent)).setText("设色");
        EditText between = rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.et_editContent); // empty, between two images
        between.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        between.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // Eleven rows less the deleted blank give 10: 先勾线, a blank, step2, step3, 设色, step4, a
        // blank, step5, 题字, 落款.
        assertEquals(10, rows.getAdapter().getItemCount());
        AppDriver.idleUntil(() -> rows.findViewHolderForAdapterPosition(4) != null); // the rows on screen are bound again
        intro.findViewById(R.id.down).performClick();
        // Hands the editor's result code and intent back to the form as the reply to the request
        // the form sent.
        shadowOf(build).receiveResult(asked.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        submit(build);
        AppDriver.idleUntil(build::isFinishing);

        JSONArray rich = onlyCourse().getJSONArray("richTextList");
        // Dropping the two blanks from the ten rows gives 8: 设色 at 3, 题字 at 6 and 落款 at 7.
        assertEquals(8, rich.size()); // the blank rows around the images are dropped
        assertEquals("先勾线", rich.getJSONObject(0).getString("context"));
        // Image rows carry a URL, and its download ends in the bytes strip appended, so index 1 is
        // step2, since step1 was deleted.
        assertTrue(download(rich.getJSONObject(1).getString("context")).endsWith("bytes of step2.png"));
        assertEquals("设色", rich.getJSONObject(3).getString("context"));
        assertEquals("题字", rich.getJSONObject(6).getString("context"));
        assertEquals("落款", rich.getJSONObject(7).getString("context"));
    }

    @Test
    public void deleteKeyRemovesOnlyTheEmptyRow() throws Exception {
        BuildCourseActivity build = form("工笔");
        build.findViewById(R.id.rl_intro).performClick();
        SetIntroActivity intro = AppDriver.start(shadowOf(build).getNextStartedActivityForResult().intent);
        RecyclerView rows = intro.findViewById(R.id.rv_richText);
        intro.findViewById(R.id.sel_img).performClick();
        // Three images give seven rows: an empty text row at 0, then a, text, b, text, c, text at
        // 1 to 6.
        pick(intro, strip("a.png"), strip("b.png"), strip("c.png")); // a text row, then each image and a text row after it
        AppDriver.idleUntil(() -> rows.findViewHolderForAdapterPosition(3) != null);
        // Removing b at 3 leaves the text rows from 2 and 4 side by side at 2 and 3; 3 receives
        // "设色" and 2 stays empty.
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_delete).performClick(); // b: two text rows meet
        AppDriver.idleUntil(() -> rows.findViewHolderForAdapterPosition(3) != null);
        ((EditText) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.et_editContent)).setText("设色");
        EditText empty = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.et_editContent);
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // Seven rows, less b and less the empty row, leave 5.
        assertEquals(5, rows.getAdapter().getItemCount()); // the row with 设色 stays
    }

    /** An intro editor holding step1.png, then 落款 typed in the text row below it, which has the focus. */
    private static SetIntroActivity typedBelowAnImage() throws Exception {
        SetIntroActivity intro = AppDriver.start(new Intent(AppDriver.app(), SetIntroActivity.class));
        RecyclerView rows = intro.findViewById(R.id.rv_richText);
        intro.findViewById(R.id.sel_img).performClick();
        pick(intro, strip("step1.png"));
        // One image gives three rows: the empty text row at 0, the image at 1 and the text row
        // below it at 2.
        AppDriver.idleUntil(() -> rows.findViewHolderForAdapterPosition(2) != null);
        EditText below = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.et_editContent);
        below.requestFocus();
        below.setText("落款");
        return intro;
    }

    /** Taps 完成 and names the rows the editor hands back: an image by its file name, a text row by its text. */
    private static List<String> done(SetIntroActivity intro) {
        intro.findViewById(R.id.down).performClick();
        // Each returned row's getContext is a file path for an image or the text itself.
        // File.getName leaves text without a slash unchanged. The empty first row is already
        // absent from what the editor returns, as the expected lists show.
        List<Re_RichTextBean> got = shadowOf(intro).getResultIntent().getBundleExtra("data").getParcelableArrayList("bundle");
        return got.stream().map(b -> new File(b.getContext()).getName()).collect(Collectors.toList());
    }

    @Test
    public void imagesPutAtTheStartOfALowerRowGoBeforeItsText() throws Exception {
        SetIntroActivity intro = typedBelowAnImage();
        RecyclerView rows = intro.findViewById(R.id.rv_richText);
        ((EditText) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.et_editContent)).setSelection(0);
        intro.findViewById(R.id.sel_img).performClick();
        pick(intro, strip("step2.png"));
        assertEquals(Arrays.asList("step1.png", "step2.png", "落款"), done(intro));
    }

    @Test
    public void imagesPutAfterAnImageAboveWasRemovedGoIntoTheEditedRow() throws Exception {
        SetIntroActivity intro = typedBelowAnImage();
        RecyclerView rows = intro.findViewById(R.id.rv_richText);
        // step1 is removed while the 落款 row keeps the focus, so the result holds only step2 and
        // 落款.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_delete).performClick();
        intro.findViewById(R.id.sel_img).performClick();
        pick(intro, strip("step2.png"));
        assertEquals(Arrays.asList("step2.png", "落款"), done(intro));
    }

    @Test
    public void failedUploadsLeaveTheFormToSubmitAgain() throws Exception {
        BuildCourseActivity build = form("山水小品");
        File empty = new File(AppDriver.app().getCacheDir(), "empty.mp4");
        empty.createNewFile(); // Qiniu's SDK answers an empty file without a response
        // Each entry is a file to pick (or "intro", or null), a path to refuse once (or null), and
        // the expected toast. A null toast marks the last attempt, which must succeed. All rows
        // run in order on one form, so the cover, the intro image and the latest video carry over.
        String[][] tries = {{null, "/upload/image", "封面上传失败"}, {"lesson2.mp4", "/upload/getqiniutoken", "视频上传失败，请重试。"},
                {"intro", "/upload/image", "简介图片上传失败"}, {"empty.mp4", null, "视频上传失败，请重试。"}, {"lesson.mp4", null, null}};
        for (String[] t : tries) {
            if ("intro".equals(t[0])) { // the cover is up already: the intro image alone is refused
                build.findViewById(R.id.rl_intro).performClick();
                ShadowActivity.IntentForResult asked = shadowOf(build).getNextStartedActivityForResult();
                SetIntroActivity intro = AppDriver.start(asked.intent);
                intro.findViewById(R.id.sel_img).performClick();
                pick(intro, strip("step1.png"));
                intro.findViewById(R.id.down).performClick();
                shadowOf(build).receiveResult(asked.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
            } else if (t[0] != null) {
                build.findViewById(R.id.ll_video).performClick();
                build.findViewById(R.id.tv_uploadVideo).performClick();
                pick(build, t[0].equals("empty.mp4") ? empty : file(t[0]));
            }
            // The refusal is armed just before submitting, so only this attempt's call to that
            // path fails.
            if (t[1] != null) server.api.refuseNext(t[1], 102, t[2]);
            submit(build);
            if (t[2] == null) break;
            // After each failure the latest dialog must close, the toast must name the failed
            // step, and submit must be clickable again.
            AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(t[2], AppDriver.lastToast());
            assertTrue(build.findViewById(R.id.tv_submit).isClickable());
        }
        AppDriver.idleUntil(build::isFinishing);
        // Only the last pick, lesson.mp4, ends up stored.
        assertEquals("bytes of lesson.mp4", download(onlyCourse().getString("videoAddress")));
    }

    @Test
    public void missingFieldsShowTheirMessages() throws Exception {
        BuildCourseActivity build = Robolectric.buildActivity(BuildCourseActivity.class).setup().get();
        build.findViewById(R.id.tv_submit).performClick();
        // The first tap needs no wait, since the one-second guard only drops a tap that follows
        // another.
        assertEquals("请输入标题", ((EditText) build.findViewById(R.id.title)).getError().toString());
        ((EditText) build.findViewById(R.id.title)).setText("无图");
        submit(build);
        assertEquals("请设置海报图片", AppDriver.lastToast());
        build.findViewById(R.id.img_postPorts).performClick();
        pick(build, file("cover.png"));
        build.findViewById(R.id.ll_video).performClick();
        submit(build);
        assertEquals("请选择录播视频", AppDriver.lastToast());
        // Each missing field stops the submission with its own message, and the form stays open.
        assertFalse(build.isFinishing());
    }
}
