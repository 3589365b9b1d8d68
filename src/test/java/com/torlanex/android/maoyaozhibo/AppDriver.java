package com.torlanex.android.maoyaozhibo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.Pingpp;
import com.torlanex.android.apistub.ApiServer;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.model.Re_BuildCourseModel;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;
import com.torlanex.android.maoyaozhibo.utils.OrderUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a person would: the API stand-in, the launcher the manifest names,
 * the screens one opens from another, and what a screen shows.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Starts the API stand-in and points the app's api.base setting at it; clears the fast-tap guard's last tap,
     * a static that outlives a test while the test clock starts again.
     */
    public static ApiServer startServer() throws Exception {
        // A stale time from an earlier test can be later than the restarted clock. With 5000
        // stored and now at 100, now minus last is negative and below any interval, so every tap
        // would count as too fast.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.base", server.base());
        return server;
    }

    /** Screen tests' rule: a fresh API stand-in for each test (see startServer), stopped after it; payments unpaid and order polling stopped again. */
    public static final class Server extends ExternalResource {
        public ApiServer api;

        @Override
        protected void before() throws Exception {
            api = startServer();
        }

        @Override
        protected void after() {
            Pingpp.answerPaidForTest(false);
            OrderUtils.exitRx();
            // answers still on their way land in this test, not on the next test's main looper
            long end = System.currentTimeMillis() + 300;
            idleUntil(() -> System.currentTimeMillis() > end);
            api.stop();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until done holds, while OkHttp answers on its own threads. */
    public static void idleUntil(Callable<Boolean> done) {
        // Ten seconds in total. done is checked before each round, so a condition that already
        // holds returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            // Assertion failures and unchecked exceptions from done pass through unchanged;
            // checked ones are wrapped in AssertionError.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs step with the network down (the api.base setting on a closed local port) and idles until done holds; then the setting points back. */
    public static void offline(Runnable step, Callable<Boolean> done) {
        String base = System.getProperty("api.base");
        // Port 1 on the local host has no listener, so connections are refused at once.
        System.setProperty("api.base", "http://127.0.0.1:1");
        step.run();
        idleUntil(done);
        // Restored only after done holds, so requests started during the wait also go to the
        // closed port.
        System.setProperty("api.base", base);
    }

    /** Lets the main looper's clock run on, for delayed work. */
    public static void idleFor(long millis) {
        // Moves the looper's clock ahead so work posted with a delay of up to millis runs; for
        // example, 3000 runs a post delayed by three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app's API as the signed-in user calls it through the app's builders (body null: GET), once answered: its {code,msg,result}. */
    public static JSONObject call(String path, Object body) {
        // Filled by whichever outcome arrives; a failed answer stores its body, so error codes
        // still parse as JSON.
        AtomicReference<String> out = new AtomicReference<>();
        HttpCallback cb = new HttpCallback() {
            public void onError(String e) { out.set(e); }
            public void onFailed(int code, String r) { out.set(r); }
            public void onResponse(String r) { out.set(r); }
        };
        // Uses the same fixed host prefix that the app's utilities pass to these builders.
        String url = "https://api.example" + path;
        // A String body is sent as it is; any other object is serialized by fastjson first.
        if (body == null) HttpBuilderFactory.getInstance().newGetBuilder().setUrl(url).execute(cb);
        else HttpBuilderFactory.getInstance().newPostBuilder().setUrl(url)
                .setParams_json(body instanceof String ? (String) body : JSON.toJSONString(body)).excuteByJson(cb);
        idleUntil(() -> out.get() != null);
        return JSON.parseObject(out.get());
    }

    /** A free recorded course of the signed-in artist, posted as the app's course screen posts it: its id. */
    public static String addCourse(String title) {
        Re_BuildCourseModel bean = new Re_BuildCourseModel();
        bean.setTitle(title);
        bean.setType("2");
        bean.setPrice("0");
        return call("/course/addcourse", bean).getJSONObject("result").getString("id");
    }

    /** The first artist the API's artist list gives for a name. */
    public static JSONObject artist(String name) {
        // The name is appended to the query as it is. At least one artist must match, since the
        // first entry of result.value is read.
        return call("/user/getTeacherListByCategory?searchInfo=" + name, null).getJSONObject("result").getJSONArray("value").getJSONObject(0);
    }

    /** The activity the manifest names as the launcher, started as the home screen starts it. */
    public static Activity launch() {
        // The package manager's launcher intent names the activity that the manifest marks as
        // launcher.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The activity class is loaded by the component's name, so the intent must name an
            // explicit component.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity from creation through to resumed and visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        // Each read removes the intent from Robolectric's queue, so two calls return two different
        // starts.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next activity the app asked to start, which must be screen. */
    public static Intent opened(Class<?> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the activity the app asked for next. */
    public static <T extends Activity> T followNext() {
        Intent intent = nextStarted();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return start(intent);
    }

    /** Signs a seeded user in through the login screen's own login call. */
    public static void signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login(phone, "", "", password, 3, "");
        // The login screen finishing is the sign that the login answer has been handled.
        idleUntil(() -> login.isFinishing());
        // Draining every queued start leaves later opened and followNext calls with only the
        // starts the test itself causes.
        while (nextStarted() != null) {
            // drops the screen the login opened
        }
    }

    /** The texts of the visible views of a screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped together with their whole subtree, so a gone layout
        // hides its children's texts even when the children are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones dropped, so padding spaces never reach assertions.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The visible view that shows exactly text, in layout order; null if none. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches the full untrimmed text; the first match in depth-first layout order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps what shows text: the nearest view up from it that takes clicks. */
    public static void tap(View root, String text) {
        // Climbs from the matching view through its parents to the first one with a click
        // listener, so tapping a label inside a clickable row clicks the row.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The texts of each shown row of a list, joined by spaces. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only the children the list currently has laid out are read, not every item of its
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** The text of the last toast shown. */
    public static String lastToast() {
        // Robolectric records the latest toast shown, so its text can be read without a window.
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /**
     * The token stored in DataManager, which the app's requests send as their bearer header.
     */
    public static String token() {
        return DataManager.readTempData("token");
    }
}
