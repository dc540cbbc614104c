/*
 * Shows the user rule and privacy policy pages in an embedded web view and asks the player to
 * accept each before login goes on. The constructor and onInit read the same four arguments, and
 * refresh binds the views and opens the first requested page through showReadme. The agree button
 * stays disabled until a loaded page's countdown runs out or the player scrolls to the end.
 * handleResult then moves from the user rule to the privacy policy, opens frame 111 after saving
 * the accepted time, or closes and logs in; declining clears the stored time.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.prefs.PlayerPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.UJWebViewBase;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import com.pribevan.mars.view.frame.base.BaseFrameView;
import com.pribevan.mars.view.frame.webview.chrome.UJWebChromeClient;

import java.util.Locale;

public class AgreementReadmeFrame extends BaseFrameView {

    private boolean showAgreement = false;
    private boolean showPrivacy = false;

    private String agreementUrl = "";
    private String privacyUrl = "";

    private UJWebViewBase webView = null;
    private Button agreeButton = null;
    private  Button declineButton = null;
    private TextView countdownText = null;

    private ReadmeType currentType = ReadmeType.None; // 0:None, 1:User Rule 2: Privacy Policy

    public AgreementReadmeFrame(Object[] args) {
        super("view_reconfirm_agreement", args);

        cancelable = false;

        // Arguments are read by position and may be cut short from the end, which leaves later
        // fields at their defaults; entries 0 and 1 must be Boolean and entries 2 and 3 String.
        // For example {true, false} shows only the user rule, from the configured URL.
        if(args!=null) {
            if(args.length > 0)
                showAgreement = (Boolean) args[0];
            if(args.length>1)
                showPrivacy = (Boolean) args[1];
            if(args.length>2)
                agreementUrl = (String) args[2];
            if(args.length>3)
                privacyUrl = (String) args[3];
        }

        UjLog.LogInfo("ReadmeFrameView : , "  +showAgreement + ", " + showPrivacy );

        onShow();
    }

    /**
     * Copies the accepted page's update time from UJConfirmAgreement into the current player's
     * prefs; with currentType None nothing is stored.
     */
    private void saveAgreementTime(){
        if (currentType == ReadmeType.Agreement){
            PlayerPrefs.forPlayer(LoginMgr.Instance().GetPlayerID()).setUserRuleUpdateTime(UJConfirmAgreement.getInstance().getUserRuleUpdateTime());
        }
        else if(currentType == ReadmeType.Privacy){
            PlayerPrefs.forPlayer(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(UJConfirmAgreement.getInstance().getPrivacyUpdateTime());
        }
    }

    /**
     * Zeroes the stored time of the given page for the current player, and writes nothing at all
     * when LoginMgr has no login info.
     */
    private void clearUpdateTime(ReadmeType type){
        if(!LoginMgr.Instance().HasInfoForLogin()){
            UjLog.LogWarn("clear last update time failed!!!");
            return;
        }
        switch(type){
            case Privacy:
                PlayerPrefs.forPlayer(LoginMgr.Instance().GetPlayerID()).setPrivacyUpdateTime(Long.valueOf("0"));
                break;
            case Agreement:
                PlayerPrefs.forPlayer(LoginMgr.Instance().GetPlayerID()).setUserRuleUpdateTime(Long.valueOf("0"));
                break;
        }

        // The shared user rule key is zeroed for every type, including Privacy and None, whereas
        // the per-player value changes only for the two named pages.
        DictionaryPrefs.getInstance().setLong("Mars_UserRule_UpdateTime", Long.valueOf("0"));
    }

    // Back handler, registered with the frame only
    {
        wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameViewFactory.getInstance().postMessage(0, null);
            }
        });
    }

    View.OnClickListener agreeListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleResult(true);
        }
    });

    View.OnClickListener declineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleResult(false);
        }
    };

    /**
     * Every event that is not ACTION_DOWN is consumed, so key-ups stop here; a back press counts
     * as declining, and other key-downs return false so the web view still handles them.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handleResult(false);
                return true;
            }
            return false;
        }
    };

    /**
     * Every path resets the confirm action to NONE except the step from user rule to privacy
     * policy, which returns early so the pending action is still there when the second page is
     * answered.
     */
    private void handleResult(boolean agree) {
        if (agree) {
            // With both pages requested, accepting the user rule only opens the privacy page;
            // currentType then becomes Privacy, so the next accept reaches the action switch.
            if (currentType == ReadmeType.Agreement && showPrivacy) {
                // User Rule=>Privacy Policy
                showReadme(ReadmeType.Privacy);
                return;
            }
            switch (UJConfirmAgreement.getInstance().getAction()){
                case ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL:
                    saveAgreementTime();
                    FrameViewFactory.getInstance().switchFrameOnUiThread(111, false, true, false, null);
                    break;
                default:
                    closeReadme();
                    LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
                    break;

            }

        } else {
            // Declining clears the page on screen, so declining the privacy page zeroes this
            // player's privacy time and the shared user rule key, then resets UJConfirmAgreement.
            closeReadme();
            clearUpdateTime(currentType);
            UJConfirmAgreement.getInstance().reset();
        }
        UJConfirmAgreement.getInstance().setAction(UJConfirmAgreement.ActionConfirmAgreement.ACTION_AGREEMENT_NONE);
    }

    private void closeReadme() {

        FrameViewFactory.getInstance().postMessage(0, null);
    }

    private enum ReadmeType {
        None,
        Agreement,
        Privacy
    }

    /**
     * Cancels any timer left from the previous page so it cannot unlock this one early, resets the
     * buttons, loads the page URL and installs a fresh WebViewClient whose onPageFinished starts
     * the countdown, so the timer runs only after loading.
     */
    private void showReadme(ReadmeType readmeType){
        UjLog.LogDebug("RequestShowPanel: " + readmeType.toString());
        currentType = readmeType;

        countDownTimer.cancel();


        agreeButton.setText(UjTools.GetStringResource("readme_agree"));
        declineButton.setText(UjTools.GetStringResource("readme_decline"));
        agreeButton.setEnabled(false);
        countdownText.setVisibility(View.VISIBLE);

        if(readmeType==ReadmeType.Agreement){
            // An empty URL argument falls back to the setting for the current SDK language.
            String view_url = agreementUrl.equals("") ? UjTools.GetMarsSettingWithSDKLanguage("UserRule"):agreementUrl;
            webView.loadUrl(view_url);
            setTitle(UjTools.GetStringResource("readmetitle_agreement"));
        }
        else if(readmeType==ReadmeType.Privacy) {
            String view_url = privacyUrl.equals("") ? UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy"):privacyUrl;
            webView.loadUrl(view_url);
            setTitle(UjTools.GetStringResource("readmetitle_privacy"));
        }

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                countDownTimer.start();
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new UJWebChromeClient());
    }

    /**
     * Reaching the end of the page unlocks agree at once and stops the countdown, so the player
     * need not wait it out.
     */
    UJWebViewBase.ScrollEndListener bottomListener = new UJWebViewBase.ScrollEndListener() {
        @Override
        public void onScrollEnd(WebView webView) {
            UjLog.LogDebug("onBottomReached");
            countDownTimer.cancel();
            agreeButton.setEnabled(true);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
        }
    };

    /**
     * Runs for MarsDefine.AGREEMENT_COUNTDOWN seconds with one tick a second; finishing enables
     * agree and hides the countdown text.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(MarsDefine.AGREEMENT_COUNTDOWN * 1000, 1000){
        @Override
        public void onFinish() {
            agreeButton.setEnabled(true);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            countdownText.setVisibility(View.INVISIBLE);
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 4700 ms left shows as (4s).
            countdownText.setText(String.format(Locale.getDefault(),"(%ds)", millisUntilFinished/1000));
        }
    };


    /**
     * Binds the views, hides back and exit, routes the navigation exit to a decline, and wires the
     * buttons and the scroll and key listeners only when at least one page was requested;
     * agreement is shown first when both flags are set.
     */
    protected void refresh() {
        super.bindViews();
        webView =  (UJWebViewBase)findView("webview");
        if(webView==null)
            UjLog.LogErr("!!!!! webView not found");
        webView.getSettings().setJavaScriptEnabled(true);
        agreeButton = (Button) findView("readme_ask_agree");
        declineButton = (Button) findView("readme_ask_decline");


        countdownText = (TextView) findView("text_countdown");

        countdownText.setVisibility(View.VISIBLE);

        agreeButton.setEnabled(false);

        setBackVisibility(View.INVISIBLE);

        setExitVisibility(View.INVISIBLE);

        setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
            @Override
            public void onClicked() {
                super.onClicked();
                handleResult(false);
            }
        });

        if( showAgreement || showPrivacy) {
            agreeButton.setOnClickListener(agreeListener);
            declineButton.setOnClickListener(declineListener);

            declineButton.setText(UjTools.GetStringResource("readme_decline"));
            agreeButton.setEnabled(false);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));

            webView.setOnScrollEndListener(bottomListener,10);
            webView.setOnKeyListener(keyListener);
            webView.setVerticalFadingEdgeEnabled(true);
            webView.setHorizontalFadingEdgeEnabled(true);
        }
        UjLog.LogDebug("ReadmeFrameView: " + String.valueOf(showAgreement) + ", " + String.valueOf(showPrivacy) );
        if(showAgreement) {
            showReadme(ReadmeType.Agreement);
        }
        else if(showPrivacy) {
            showReadme(ReadmeType.Privacy);
        }
        setHidden();

        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
    }

    @Override
    protected void onInit(Object[] args) {
        super.onInit(args);
        // Reads the arguments in the same positions as the constructor, so a reused frame can be
        // given new pages and URLs before refresh binds the views again.
        if(args!=null) {
            if(args.length > 0) {
                showAgreement = (Boolean) args[0];
            }
            if(args.length > 1) {
                showPrivacy = (Boolean) args[1];
            }
            if(args.length > 2) {
                agreementUrl = (String) args[2];
            }
            if(args.length > 3) {
                privacyUrl = (String) args[3];
            }
        }
        if(showAgreement) {
            showReadme(ReadmeType.Agreement);
        }
        else if(showPrivacy) {
            showReadme(ReadmeType.Privacy);
        }

       refresh();
    }


    @Override
    public boolean isModal() {
        return false;
    }

    /**
     * Cancelling the timer keeps its callbacks from touching the buttons after the frame is gone,
     * and clearing both flags means a later refresh shows no page until onInit sets them again.
     */
    @Override
    protected void onDestroy(){
         countDownTimer.cancel();
         showAgreement = false;
         showPrivacy = false;
    }

    @Override
    protected void onRefresh() {
        refresh();
    }

}
