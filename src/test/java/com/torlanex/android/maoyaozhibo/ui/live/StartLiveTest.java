/*
 * Tests starting a live broadcast. From StartLiveActivity the artist confirms a dialog, then fills
 * in BuildCourseActivity with a title and a cover and submits. The test follows into
 * BroadcastActivity and checks that its Param carries the new course's liveRoomId and the stored
 * streaming token. It also checks that the screen shows the title, the room and a not-started
 * status.
 */
package com.torlanex.android.maoyaozhibo.ui.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelvador.uilibs.Param;
import com.pelvador.uilibs.broadcast.BroadcastActivity;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.course.BuildCourseActivity;
import com.torlanex.android.maoyaozhibo.ui.course.BuildCourseTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartLiveTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Before
    public void setUp() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
    }

    @Test
    public void createsCourseAndBroadcastsInItsRoom() throws Exception {
        StartLiveActivity start = Robolectric.buildActivity(StartLiveActivity.class).setup().get();
        start.findViewById(R.id.ll_start_course).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(10);
        BuildCourseActivity build = AppDriver.followNext();
        // The 提交并开播 label shows that the build screen was opened to submit and start broadcasting.
        assertTrue(AppDriver.texts(build).contains("提交并开播"));
        ((EditText) build.findViewById(R.id.title)).setText("今晚直播");
        build.findViewById(R.id.img_postPorts).performClick();
        // The cover is picked through BuildCourseTest's helper with a test image file.
        BuildCourseTest.pick(build, BuildCourseTest.file("cover.png"));
        AppDriver.idleFor(1000); // taps within a second of the last are dropped
        build.findViewById(R.id.tv_submit).performClick();
        AppDriver.idleUntil(build::isFinishing);

        BroadcastActivity broadcast = AppDriver.followNext();
        Param param = (Param) broadcast.getIntent().getSerializableExtra("param");
        // onlyCourse reads the single course on the server, whose liveRoomId must be the broadcast
        // room.
        assertEquals(BuildCourseTest.onlyCourse().getString("liveRoomId"), param.broId);
        assertEquals(DataManager.readTempData("pelvadorToken"), param.broToken);
        assertTrue(AppDriver.texts(broadcast).containsAll(Arrays.asList("今晚直播", "直播间：" + param.broId, "未开始")));
    }
}
