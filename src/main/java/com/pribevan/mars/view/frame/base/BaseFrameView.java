/*
 * Base for frames built around a WebView. bindViews calls initWebView, which finds the web view,
 * installs the back-key listener on both the root view and the web view, registers a page-finished
 * callback that shows or hides the back control, and wires the navigation back button. The back
 * key and the back button both try web history first, then the previous frame. When there is no
 * history and no previous frame, the back key closes the frame by posting message 0, or asks for
 * confirmation first when MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE is off.
 */
package com.pribevan.mars.view.frame.base;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import com.pribevan.mars.view.frame.webview.client.UJWebViewClient;

public abstract class BaseFrameView extends FrameBase {

    //region Fields
    protected int designWidth = 1600;
    protected int designHeight = 900;
    public boolean forceClose = false;
    protected WebView webView = null;
    protected ImageButton exitButton = null;

    protected String title = "";
    protected String url = "";
    protected boolean keepHistory = true;
    protected boolean cancelable = true;
    String frameId;
    Object[] frameArgs;

    //endregion

    //region Constructors
    public BaseFrameView(String frameId, Object[] args) {
        super(frameId);
        this.frameArgs = args;
        // forceClose starts as true for every frame built here; the confirmation path sets it to
        // true again before closing.
        this.forceClose = true;
        this.frameId = frameId;
    }
    //endregion

    //region Properties
    public String frameName;
    //endregion

    private void SetOnKeyListener(View.OnKeyListener onKeyListener)
    {
        if(onKeyListener != null)
        {
            // A null rootView is only logged, and the listener then goes on to the web view alone.
            View sceneView = rootView;
            if(sceneView != null)
            {
                sceneView.setOnKeyListener(onKeyListener);
            }
            else
            {
                UjLog.LogErr("Couldn't set key listener to a null webview");
            }

            // The listener is also placed on the web view, so back presses reach it while the web
            // view has focus.
            if(webView != null)
            {
                webView.setOnKeyListener(onKeyListener);
            }
        }
    }

    private void SetOnOrientationChangeListener(View.OnLayoutChangeListener listener) {

        if (listener != null) {
            rootView.addOnLayoutChangeListener(listener);
        }
    }

    private void initWebView() {
        webView = (WebView) this.findView("webview");
        // The callback is stored in a static field of UJWebViewClient, so each call here replaces
        // it, and the frame that bound its views last receives page-finished events.
        UJWebViewClient.pageFinishedListener = new UJWebViewClient.PageFinishedListener() {
            @Override
            public void onPageFinished() {
                // Shows the back control when web history exists. It hides the control only when
                // there is neither history nor a previous frame; in other cases it leaves the
                // visibility as it was.
                if (webView != null && webView.canGoBack()) {
                    setBackVisibility(View.VISIBLE);
                }
                else if(webView != null && !webView.canGoBack() && !FrameViewFactory.getInstance().hasPreviousFrame()) {
                    setBackVisibility(View.INVISIBLE);
                }
            }
        };
        // Must run after webView is found above, or the web view would not get the listener.
        SetOnKeyListener(backKeyListener);

        // The button steps back through web history before leaving the frame. When there is no
        // history and no previous frame, a click does nothing.
        setNavigationBackButtonListener(new NavigationButtonOnTouchListener() {
            @Override
            public void onClicked() {
                super.onClicked();

                if (webView.canGoBack()) {
                    webView.goBack();
                } else if (FrameViewFactory.getInstance().hasPreviousFrame()) {
                    FrameViewFactory.getInstance().backToPreviousFrame();
                }
            }
        });
    }

    protected void bindViews() {
        initWebView();
    }

    @Override
    protected void onInit(Object[] objects) {
        // empty
    }

    @Override
    protected void onShow()
    {
        // Called on each show; subclasses override onRefresh to reload their content.
        onRefresh();
    }
    protected void onRefresh() {}

    @Override
    protected void onHide()
    {

    }

    /**
     * Returns the id given to the constructor; the public frameName field is not read.
     */
    protected String getFrameName() { return frameId; }

    @Override
    public boolean isModal() { return false; }

    @Override
    protected void onDestroy() {
    }

    private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Non-down events are consumed without action, so navigation happens once per
            // key-down.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (UjMaterialAlertDialog.getInstance().isShowing()) {
                    UjMaterialAlertDialog.getInstance().dismiss();
                } else {

                    // With this flag set, back walks web history, then the frame stack, and
                    // finally posts message 0 to close, with no confirmation.
                    if(MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE) {

                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else if (FrameViewFactory.getInstance().hasPreviousFrame()) {
                            FrameViewFactory.getInstance().backToPreviousFrame();
                        } else {
                            FrameViewFactory.getInstance().postMessage(0, null);
                        }

                        return false;
                    }

                    // Without the flag, closing needs confirmation; the positive button marks
                    // forceClose and posts the close message.
                    UjMaterialAlertDialog.AlertDialogEvent alertEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                            if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                forceClose = true;
                                FrameViewFactory.getInstance().postMessage(0, null);
                            }
                        }
                    };
                    String closeMessage = UjTools.GetStringResource("closeWebview");
                    UjMaterialAlertDialog.getInstance().createDefaultDialog("",
                                    closeMessage,
                                    alertEvent)
                            .show();
                }
                // A back key-down is consumed whichever branch ran, so the WebView's own back
                // handling does not also act on it.
                return true;
            }

            // Keys other than back are left unconsumed, so the WebView still receives typing and
            // other keys.
            return false;
        }
    };

    protected WebView getWebView() {
        // Looks up the view again each time and stores it in webView, so the field follows the
        // current layout.
        return webView = (WebView) this.findView("webview");
    }

}
