/*
 * Shows web content in a WebView. The intent's "url" extra is loaded as an address, or rendered as
 * an HTML string when "type" is TYPE_RICH_CONTENT. A progress dialog stays up until load progress
 * passes 90. The title comes from the "title" extra, or else from the page's own title.
 */
package com.torlanex.android.maoyaozhibo.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    public static final int TYPE_URL_CONTENT = 1;

    public static final int TYPE_RICH_CONTENT = 2;

    private WebView webView;

    private int contentType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {

        showBackButton(R.mipmap.back_grey);

        webView = findViewById(R.id.webView);

        String url = getIntent().getStringExtra("url");

        final String title = getIntent().getStringExtra("title");

        // A missing extra falls back to TYPE_URL_CONTENT; any value other than 1 or 2 loads
        // nothing, although JavaScript and the progress dialog are still set up.
        contentType = getIntent().getIntExtra("type",TYPE_URL_CONTENT);

        webView.getSettings().setJavaScriptEnabled(true);

        if (contentType == TYPE_URL_CONTENT) {
            webView.loadUrl(url);
        } else if (contentType == TYPE_RICH_CONTENT) {
            // loadData treats the extra's text as the page's HTML markup rather than as an
            // address.
            webView.loadData(url, "text/html;charset=utf-8", "utf-8");
        }

        showProgressDialog();

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress runs from 0 to 100, so the dialog closes at 91 or later, a little
                // before loading fully ends.
                if (newProgress > 90) {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);

                // A non-empty "title" extra always wins and goes through setTitleText; only
                // without it is the page title shown, through setTitleLeft.
                if (!TextUtils.isEmpty(title)) {
                    setTitleText(title);
                } else {
                    if (!TextUtils.isEmpty(pageTitle)) {
                        setTitleLeft(pageTitle);
                    }
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
