/*
 * Shows a web page inside the activity. onCreate inflates the layout, then initView sets the title
 * and loads the URL, both read from the starting intent's extras.
 */
package com.brariria.imjczvat.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brariria.imjczvat.R;
import com.brariria.imjczvat.config.AppConfig;

/**
 * 网页页面：标题取extra webview_title，加载extra link_url（见AppUtil.toWebView）
 */
public class WebView2Activity extends BaseActivity {
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        setTitleText(getIntent().getStringExtra(AppConfig.WEBVIEW_TITLE));
        WebView webView = (WebView) findViewById(R.id.wv_web_view2);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        //页面内的链接仍在本WebView中打开
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(AppConfig.LINK_URL);
        // Without a URL extra the WebView stays blank, but the title is still set.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view2);
        // This must come after setContentView, because findViewById in initView needs the inflated
        // layout.
        initView();
    }
}
