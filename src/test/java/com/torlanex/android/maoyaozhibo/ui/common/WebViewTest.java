/*
 * Checks WebViewActivity's two modes. In the first, the login screen's account link loads a URL,
 * and the toolbar keeps the screen's own getAccountSign string even after the page reports a
 * title. In the second, TYPE_RICH_CONTENT, the "url" extra is HTML loaded as data, and the page's
 * reported title becomes the toolbar title. The title is reported by calling the WebChromeClient
 * the shadow WebView recorded.
 */
package com.torlanex.android.maoyaozhibo.ui.common;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void theAccountLinkOpensItsPageUnderItsOwnTitle() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) login.findViewById(R.id.tab_loginType)).getChildAt(0)).getChildAt(1).performClick();
        AppDriver.idleFor(100);
        login.findViewById(R.id.tv_getAccountUrl).performClick();
        WebViewActivity page = AppDriver.followNext();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://www.company.example/zhzcsm.html", shadowOf(web).getLastLoadedUrl());
        // Reporting a title must not replace the toolbar text here: the screen's own string is
        // still shown afterwards.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面标题");
        assertTrue(AppDriver.texts(page).contains(page.getString(R.string.getAccountSign)));
    }

    @Test
    public void anHtmlStringIsShownAsThePageAndThePagesTitleGoesLeft() {
        WebViewActivity page = AppDriver.start(new Intent(AppDriver.app(), WebViewActivity.class)
                .putExtra("type", WebViewActivity.TYPE_RICH_CONTENT).putExtra("url", "<p>课程介绍</p>"));
        WebView web = page.findViewById(R.id.webView);
        assertEquals("<p>课程介绍</p>", shadowOf(web).getLastLoadData().data);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面标题");
        assertEquals("页面标题", ((Toolbar) page.findViewById(R.id.base_toolbar)).getTitle());
    }
}
