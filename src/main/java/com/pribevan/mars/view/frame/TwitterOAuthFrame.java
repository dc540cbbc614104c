package com.pribevan.mars.view.frame;

import com.pribevan.mars.view.frame.login.WebViewFrame;
import com.pribevan.mars.view.frame.webview.client.OAuthWebViewClient;

/**
 * Twitter OAuth page. args: {authenticationUrl, title}; OAuthWebViewClient completes the login on
 * the callback URL.
 */
public class TwitterOAuthFrame extends WebViewFrame {
    public TwitterOAuthFrame(Object[] args) {
        super(new Object[]{args[0], args[1], "view_webview_embedded"});
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        if (webView != null) {
            webView.setWebViewClient(new OAuthWebViewClient());
        }
    }
}
