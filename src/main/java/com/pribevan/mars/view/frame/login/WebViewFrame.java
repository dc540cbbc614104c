/*
 * Shows a web page inside a frame whose layout name, URL and title come from the construction
 * data. bindViews runs on init and on each refresh. It installs a client that loads matched links
 * into the same view, loads the URL only if nothing has been loaded yet, enables JavaScript and
 * DOM storage, and wires an exit control that depends on the layout name. Every exit path posts
 * message 0 to FrameViewFactory.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import com.pribevan.mars.view.frame.base.BaseFrameView;
import com.pribevan.mars.view.frame.webview.client.UJWebViewClient;

import java.util.Map;

public class WebViewFrame extends BaseFrameView {


    /**
     * Loads the URL passed in the handler's info map into this same web view, so matched links
     * stay inside the frame.
     */
    private UJWebViewClient.UrlHandler webActionCallback = new UJWebViewClient.UrlHandler() {
        @Override
        public void handle(Map<String, String> info) {

            UjLog.LogInfo("!!!!! UJWebViewClient webActBrowser => " + info.get("url"));
            webView.loadUrl(info.get("url"));
        }
    };

    public WebViewFrame(Object[] data) {
        // data must hold at least three Strings: data[2] is the layout name, data[0] the URL and
        // data[1] the title. data[2] is read before the super constructor runs.
        super((String)data[2], data);

        keepHistory = false;
        url = (String)(data[0]);
        title = (String)(data[1]);
        onShow();
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // Without a web view nothing else is set up, including the exit button.
        if (webView == null) {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }

        UJWebViewClient client = new UJWebViewClient();
        client.registerHandler("2", "http", webActionCallback);
        webView.setWebViewClient(client);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setVerticalFadingEdgeEnabled(true);
        webView.setHorizontalFadingEdgeEnabled(true);

        // A refresh keeps the page that is already showing. Only an empty view loads the URL given
        // at construction.
        if (webView.getUrl() == null || webView.getUrl().isEmpty()) {
            UjLog.LogErr("!!!!! webView getUrl isEmpty");
            webView.loadUrl(url);
        }
        else {
            UjLog.LogErr("!!!!! webView reload Url :" + webView.getUrl());
        }

        setHidden();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        // The two embedded or fullscreen layouts get a navigation exit button. Every other layout
        // uses its "imageButton" view, if it has one, and both routes post the same message.
        if (getFrameName().equals("view_webview_embedded") ||
                getFrameName().equals("view_webview_fullscreen")) {

            setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
                @Override
                public void onClicked() {
                    super.onClicked();
                    FrameViewFactory.getInstance().postMessage(0, null);
                }
            });

            setTitle(title);

            // The icon is shown only when the title is non-empty.
            if (title.length()>0) {
                setIconVisibility(View.VISIBLE);
            }
            else {
                setIconVisibility(View.INVISIBLE);
            }
        }
        else {
            exitButton = (ImageButton)findView("imageButton");
            if (exitButton != null) {
                exitButton.setOnClickListener(backClickListener);
            }
        }

        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
    }


    @Override
    protected void onInit(Object[] data) {
        super.onInit(data);

        bindViews();
    }

    /**
     * Posts the same message 0 as the navigation exit, so both kinds of layout close the same way.
     */
    View.OnClickListener backClickListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FrameViewFactory.getInstance().postMessage(0, null);
        }
    });

    @Override
    protected void onHide() {

    }

    @Override
    public boolean isBackHandled() {
        return false;
    }

    @Override
    protected void onDestroy() {

    }


    @Override
    protected void onRefresh() {
        // Each refresh reruns bindViews, which installs a fresh client but does not reload a page
        // that is already showing.
        bindViews();
    }


}
