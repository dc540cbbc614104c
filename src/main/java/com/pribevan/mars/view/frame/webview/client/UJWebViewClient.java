/*
 * Routes WebView page events through handlers registered by type and URL substring. Type "1" runs
 * when a page finishes loading, and type "2" runs when a navigation is about to happen. A matching
 * handler receives the query string split into key-value pairs plus the full url. Finished pages
 * also hide the soft keyboard and notify a static listener. SSL errors are cancelled unless they
 * come from one hard-coded host that the user approves in a dialog. Links with non-HTTP schemes
 * are handed to outside browsable activities instead of being loaded in the WebView.
 */
package com.pribevan.mars.view.frame.webview.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class UJWebViewClient extends WebViewClient {

    /**
     * Static, so one listener is shared by every instance; it is read once per finished page.
     */
    public static PageFinishedListener pageFinishedListener;
    /**
     * The outer key is the handler type and the inner key is the URL substring to look for.
     */
    private Map<String, Map<String, UrlHandler>> urlHandlers = null;

    public UJWebViewClient() {
        urlHandlers = new HashMap<String, Map<String, UrlHandler>>();
    }

    // UrlHandler interface
    public interface UrlHandler {
        void handle(Map<String, String> params);
    }

    /**
     * 頁面載入完成通知
     */
    public interface PageFinishedListener {
        void onPageFinished();
    }

    /**
     * 解析網址'?'後以'&'分隔的鍵值
     */
    private Map<String, String> parseParams(String url) {

        String key = "";
        String value = null;
        int cycle_protector = 0;

        // 網址初始化參數鍵值
        Map<String, String> urlParams = new HashMap<String, String>();
        String rest = url.substring(url.indexOf("?") + 1);
        urlParams.put("url", url);

        while (!rest.equals("") && rest.contains("=")) {
            key = rest.substring(0, rest.indexOf("="));
            rest = rest.substring(rest.indexOf("=") + 1);

            if (rest.indexOf("&") > 0) {
                value = rest.substring(0, rest.indexOf("&"));
                rest = rest.substring(rest.indexOf("&") + 1);
            } else {
                value = rest.substring(0);
                rest = "";
            }
            UjLog.LogInfo("!!!!! key = " + key + ", value = " + value);
            // Pairs with an empty key or value are skipped, and a repeated key keeps its last
            // value.
            if (!key.equals("") && !value.equals("")) {
                urlParams.put(key, value);
            }
            cycle_protector++;
            // Caps the loop at 21 pairs; any later pairs are not parsed.
            if (cycle_protector > 20) {
                break;
            }
        }

        return urlParams;
    }

    /**
     * 依類型找出鍵值包含於網址中的 UrlHandler 並處理
     */
    private boolean handleUrl(String handleType, String url) {

        // 取得指定類別的 UrlHandler & 鍵值集合
        Map<String, UrlHandler> handlers = urlHandlers.get(handleType);

        // 防空
        if (handlers == null) {
            return false;
        }

        // The inner map is a HashMap, so when several registered substrings occur in the url,
        // which handler runs is not defined; at most one runs.
        for (Map.Entry<String, UrlHandler> entry : handlers.entrySet()) {

            if (entry == null) {
                continue;
            }

            // 鍵值是否包含在網址中
            String checkUrl = entry.getKey();
            // An empty substring would match every url, so it is never used.
            if (!checkUrl.equals("") && url.contains(checkUrl)) {

                // 自定義處理
                UrlHandler handler = handlers.get(checkUrl);

                if (handler != null) {
                    handler.handle(parseParams(url));

                    // 返回自定義處理結果
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 註冊 UrlHandler 事件
     */
    public void registerHandler(String handleType, String url, UrlHandler handler) {
        try {

            if (!urlHandlers.containsKey(handleType)) {
                urlHandlers.put(handleType, new HashMap<String, UrlHandler>());
            }
            // Registering the same type and url again replaces the earlier handler.
            urlHandlers.get(handleType).put(url, handler);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        UjLog.LogInfo("Webview is onPageFinished for url:" + url);

        // 觸發類型 "1" 的 UrlHandler
        handleUrl("1", url);

        InputMethodManager imm = (InputMethodManager) MarsMain.Instance().GetActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the input method reports active, the keyboard is hidden through the decor view's
        // window token after each page load.
        boolean isOpen = imm.isActive();

        UjLog.LogInfo("[Billing] WebView DoVisible. isOpen = " + isOpen);
        if (isOpen == true) {
            View decorView = MarsMain.Instance().GetActivity().getWindow().peekDecorView();
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

        // Read into a local once, so the null check and the call see the same listener.
        PageFinishedListener listener = pageFinishedListener;
        if (listener != null) {
            listener.onPageFinished();
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        UjLog.LogInfo("Webview is onPageStarted for url:" + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Only errors from one hard-coded host get a choice: Positive proceeds and any other
        // button cancels; every other SSL error cancels the load.
        if (error != null && "192.168.199.91".equals(Uri.parse(error.getUrl()).getHost())) {
            UjLog.LogErr("Webview connect to 192.168.199.91 allow self-certs");
            UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType clickType) {
                    if (clickType == UjMaterialAlertDialog.ButtonType.Positive) {
                        UjLog.LogErr("Webview connect to MSDK-Dev Server 192.168.199.91 needs allow self-certs");
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }
            };
            UjMaterialAlertDialog.getInstance().createPermissionDialog("Webview connect to 192.168.199.91 allow self-certs", alertDialogEvent).show();
            return;
        }
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UjLog.LogDebug("Webview shouldOverrideUrlLoading - 21");
            // When a type "2" handler matches, the method returns false, so the WebView goes on
            // loading the url itself.
            if (handleUrl("2", request.getUrl().toString())) {
                return false;
            }
            try {
                // Non-HTTP urls are parsed as intent URIs and launched outside the WebView,
                // limited to browsable activities, with component and selector cleared so the url
                // cannot name a specific target.
                if (!request.getUrl().toString().startsWith("http://") && !request.getUrl().toString().startsWith("https://")) {
                    Intent intent = Intent.parseUri(request.getUrl().toString(), 0);
                    // 僅允許開啟可由瀏覽器啟動的外部 Activity
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
            } catch (Exception e) {
                // A url that cannot be parsed or launched is blocked.
                return true;
            }
        }

        // HTTP and HTTPS urls go to the default handling; everything else returns true, so the
        // WebView never loads other schemes itself.
        if (request.getUrl().toString().startsWith("http://") || request.getUrl().toString().startsWith("https://")) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        return true;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Below API 21 this overload does the handler and scheme work itself; on newer levels the
        // request overload does that work, and this one only defers to the default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UjLog.LogWarn("Webview shouldOverrideUrlLoading");
            if (handleUrl("2", url)) {
                return false;
            }
            try {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent = Intent.parseUri(url, 0);
                    // 僅允許開啟可由瀏覽器啟動的外部 Activity
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
            } catch (Exception e) {
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
