/*
 * Tests the watch flow end to end. A seeded artist creates a free live course, a seeded user signs
 * up, the fake server's live state is set, and 观看 on the course detail opens WatchActivity. Chat,
 * definition switching and playback comments are then checked by visible text on the watch
 * screen's decor view. The last two tests build WatchLive and WatchPlayback directly and hand them
 * a WebinarInfo through reflection, so their behaviour is checked without going through a room.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvador.business.Watch;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.business_support.WatchLive;
import com.pelvador.business_support.WatchPlayback;
import com.pelvador.uilibs.watch.WatchActivity;
import com.torlanex.android.maoyaozhibo.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Watching live and playback: from a course's 观看 into the watch screen that runs the app's WatchLive and WatchPlayback. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** A free live course of 林墨's in the given state, which the seeded user signed up for and opens with 观看. */
    private View watch(int status, int recordStatus) {
        // The sign-in order matters: the course is created as the artist, then the user signs in,
        // signs up and opens the detail under their own account.
        AppDriver.signIn("13800000011", "artist123");
        String id = AppDriver.call("/course/addcourse", "{\"title\":\"课\",\"type\":1,\"startTime\":\"1000\",\"price\":\"0\"}")
                .getJSONObject("result").getString("id");
        AppDriver.signIn("13800000021", "user123");
        AppDriver.call("/order/signUpCourse", "{\"referenceId\":\"" + id + "\",\"type\":1}");
        // Sets the course's live state on the fake server before the detail opens; in these tests
        // (1, 2) leads to the live screen and (2, 1) to the playback screen.
        server.api.setLiveState(id, status, recordStatus);
        AppDriver.tap(CourseDetailTest.open(id).getWindow().getDecorView(), "观看");
        WatchActivity watch = AppDriver.followNext();
        AppDriver.idleFor(10);
        return watch.getWindow().getDecorView();
    }

    private static void send(View screen, String text) {
        ((EditText) ((ViewGroup) AppDriver.find(screen, "发送").getParent()).getChildAt(0)).setText(text);
        AppDriver.tap(screen, "发送");
    }

    @Test
    public void liveChatShowsWhatIsSentAndRefusesEmpty() {
        View screen = watch(1, 2);
        assertTrue(AppDriver.texts(screen).containsAll(Arrays.asList("播放中", "聊天已连接", "消息已连接")));
        send(screen, "老师好");
        assertTrue(AppDriver.texts(screen).contains("老师好"));
        // An empty message must not be sent; the screen answers with a toast instead.
        send(screen, "");
        assertEquals("聊天内容不能为空", AppDriver.lastToast());
    }

    @Test
    public void liveSwitchesToAnOfferedDefinition() {
        View screen = watch(1, 2);
        assertTrue(AppDriver.texts(screen).contains("清晰度：默认"));
        AppDriver.tap(screen, "高清");
        AppDriver.idleFor(10);
        List<String> texts = AppDriver.texts(screen);
        assertTrue(texts.contains("清晰度：高清") && texts.contains("播放中"));
    }

    @Test
    public void playbackCommentShowsInItsHistory() {
        View screen = watch(2, 1);
        assertTrue(AppDriver.texts(screen).contains("播放中"));
        send(screen, "好课");
        assertTrue(AppDriver.texts(screen).contains("好课"));
    }

    /** Hands a watch webinar info, as the streaming service does for a room (PelvadorSDK.initWatch). */
    private static void give(Watch watch, WebinarInfo info) throws Exception {
        // setWebinarInfo is not public, so it is looked up and made accessible before it is
        // invoked.
        Method set = Watch.class.getDeclaredMethod("setWebinarInfo", WebinarInfo.class);
        set.setAccessible(true);
        set.invoke(watch, info);
    }

    @Test
    public void liveWithoutAnAudioStreamOffersNoAudio() throws Exception {
        WatchLive live = new WatchLive.Builder().context(AppDriver.app()).build();
        WebinarInfo info = new WebinarInfo();
        // Only SD and HD are marked valid and the audio entry keeps its default, so HD counts as
        // available and audio does not.
        info.SD.valid = info.HD.valid = 1;
        give(live, info);
        assertTrue(live.isAvailableRes(WatchLive.DPI_HD));
        assertFalse(live.isAvailableRes(WatchLive.DPI_AUDIO));
    }

    @Test
    public void playbackWithoutAVideoAddressStartsNothing() throws Exception {
        WatchPlayback playback = new WatchPlayback.Builder().context(AppDriver.app()).containerLayout(new ContainerLayout(AppDriver.app())).build();
        give(playback, new WebinarInfo()); // no video address yet
        // start() with a default WebinarInfo and no video address must leave the player not
        // playing, without throwing.
        playback.start();
        assertFalse(playback.isPlaying());
    }
}
