/*
 * Sends each builder's kinds of request to a local MockWebServer and checks both what arrived and
 * which HttpCallback method received the answer. The callback writes every outcome into answer,
 * and awaitAnswer idles the main looper until one appears. take checks that every request carried
 * the bearer token saved in setUp. Responses are queued before each call and served in order.
 */
package com.torlanex.android.devlibs;

import android.app.Application;
import android.os.Looper;

import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.FormBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpBuildersTest {
    private MockWebServer server;
    /**
     * Holds the latest outcome; null means none has arrived yet, so it must be reset before a
     * second call in the same test.
     */
    private final String[] answer = new String[1];

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onError(String e) {
            // The prefixes keep the three outcomes apart in assertions, for example failed 500
            // boom.
            answer[0] = "error " + e;
        }

        @Override
        public void onFailed(int code, String result) {
            answer[0] = "failed " + code + " " + result;
        }

        @Override
        public void onResponse(String response) {
            answer[0] = response;
        }
    };

    @Before
    public void setUp() throws Exception {
        DataManager.initContext(RuntimeEnvironment.getApplication());
        // Every request in these tests must carry this token as Bearer t0k.
        DataManager.saveTempData("token", "t0k");
        server = new MockWebServer();
        // Starts on a free port; url builds absolute addresses against it.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private String awaitAnswer() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper so callbacks
        // posted to it run; on timeout it returns null.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    private RecordedRequest take() throws InterruptedException {
        // Waits up to five seconds for the next request; a null here fails on getHeader.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("Bearer t0k", request.getHeader("Authorization"));
        return request;
    }

    @Test
    public void getSendsParamsAndAuth() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":100}"));
        HashMap<String, String> params = new HashMap<>();
        // A space and non-ASCII characters check that the query is encoded and decodes back
        // unchanged.
        params.put("key", "油 画");
        HttpBuilderFactory.getInstance().newGetBuilder().setParams(params).setUrl(url("/search")).execute(callback);

        RecordedRequest request = take();
        assertEquals("GET", request.getMethod());
        assertEquals("油 画", request.getRequestUrl().queryParameter("key"));
        assertEquals("{\"code\":100}", awaitAnswer());
    }

    @Test
    public void formPostAndPutCarryTheForm() throws Exception {
        server.enqueue(new MockResponse().setBody("posted"));
        server.enqueue(new MockResponse().setBody("put"));
        FormBody form = new FormBody.Builder().add("name", "a b").build();
        HttpBuilderFactory.getInstance().newPostBuilder().setFormBody(form).setUrl(url("/p")).excutePost(callback);
        RecordedRequest post = take();
        assertEquals("POST", post.getMethod());
        // The form encoder writes the space as %20.
        assertEquals("name=a%20b", post.getBody().readUtf8());
        assertEquals("posted", awaitAnswer());

        // Cleared so awaitAnswer waits for the PUT's answer and not the POST's.
        answer[0] = null;
        HttpBuilderFactory.getInstance().newPostBuilder().setFormBody(form).setUrl(url("/p")).excutePut(callback);
        assertEquals("PUT", take().getMethod());
        assertEquals("put", awaitAnswer());
    }

    @Test
    public void jsonPostAndNon200GoesToOnFailed() throws Exception {
        // A 500 answer's status and body go to onFailed, not onResponse.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        HttpBuilderFactory.getInstance().newPostBuilder().setParams_json("{\"a\":1}").setUrl(url("/j")).excuteByJson(callback);
        RecordedRequest request = take();
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertEquals("failed 500 boom", awaitAnswer());
    }

    @Test
    public void bodyCutOffMidwayGoesToOnError() throws Exception {
        // The server drops the connection while sending the body, so reading fails and onError is
        // called.
        server.enqueue(new MockResponse().setBody("{\"code\":100,\"msg\":\"成功\"}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        HttpBuilderFactory.getInstance().newGetBuilder().setUrl(url("/cut")).execute(callback);
        // String.valueOf turns a timed-out null into text, so the check fails instead of throwing.
        assertTrue(String.valueOf(awaitAnswer()).startsWith("error "));
    }

    @Test
    public void imageUploadsAsMultipartWithToken() throws Exception {
        File image = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        server.enqueue(new MockResponse().setBody("{\"url\":\"u1\"}"));
        server.enqueue(new MockResponse().setBody("{\"url\":\"u2\"}"));
        HttpBuilderFactory.getInstance().newPostBuilder().setUrl(url("/upload/image")).postImage("file", image.getPath(), callback);
        String body = take().getBody().readUtf8();
        // The multipart body must name the form field and the file's own name, and must include a
        // token part.
        assertTrue(body.contains("name=\"file\"; filename=\"" + image.getName() + "\""));
        assertTrue(body.contains("name=\"token\""));
        assertEquals("{\"url\":\"u1\"}", awaitAnswer());

        // The Observable variant returns the body directly; the second queued answer shows it made
        // a new request.
        Observable<String> upload = HttpBuilderFactory.getInstance().newPostBuilder().setUrl(url("/upload/image")).postImags("file", image.getPath());
        assertEquals("{\"url\":\"u2\"}", upload.blockingFirst());
        // Takes the second request so its bearer header is checked as well.
        take();
    }
}
