/*
 * Shows a web page under a title bar. newInstance puts the url and title into the arguments.
 * initUi sets up the title, the back button and the WebView, and loadData loads the url.
 */
package com.weltarex.bus.business.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weltarex.bus.business.R;

/**
 * 网页页面（使用说明、下载、二维码地址）：标题栏加WebView
 */
public class DownloadFragment extends BaseFragment2 {

    private WebView webView;

    public static DownloadFragment newInstance(String url, String title) {
        DownloadFragment fra = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fra.setArguments(args);
        return fra;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        View llLeft = mContainerView.findViewById(R.id.ll_left);
        llLeft.setVisibility(View.VISIBLE);
        llLeft.setOnClickListener(this);
        ((TextView) mContainerView.findViewById(R.id.tv_title)).setText(getArguments().getString("title"));
        webView = mContainerView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps page navigation inside this WebView instead of opening
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void loadData() {
        // Uses the url stored by newInstance. initUi must have run first so that webView is set.
        webView.loadUrl(getArguments().getString("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_left) {
            finish();
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_download;
    }
}
