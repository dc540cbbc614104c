package com.pribevan.mars.view.frame;

import com.pribevan.mars.platform.ApplePlatform;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.login.WebViewFrame;
import com.pribevan.mars.view.frame.webview.client.UJWebViewClient;

import java.util.Map;

/**
 * Sign in with Apple page. args: {loginUrl, title}.
 */
public class AppleSignInFrame extends WebViewFrame {
    public AppleSignInFrame(Object[] args) {
        super(new Object[]{args[0], args[1], "view_webview_embedded"});
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        if (webView != null) {
            UJWebViewClient client = new UJWebViewClient();
            // The page ends on a URL whose query has siwa_result (0 succeeded, 2 failed,
            // 3 canceled) and, on success, credential.
            client.registerHandler("1", "siwa_result=", new UJWebViewClient.UrlHandler() {
                @Override
                public void handle(Map<String, String> params) {
                    ApplePlatform.Instance().CompleteLogin(params.get("siwa_result"), params.get("credential"));
                    FrameViewFactory.getInstance().postMessage(0, null);
                }
            });
            webView.setWebViewClient(client);
        }
    }
}
