package com.pribevan.mars.view.frame;

import com.pribevan.mars.view.frame.login.WebViewFrame;

/**
 * Web billing page. args: {url, redirectNo, setId, characterId, nickname}; the page is args[0]
 * (the other values already went to the server with the token request).
 */
public class WebBillingFrame extends WebViewFrame {
    public WebBillingFrame(Object[] args) {
        super(new Object[]{args[0], "", "view_webview_fullscreen"});
    }
}
