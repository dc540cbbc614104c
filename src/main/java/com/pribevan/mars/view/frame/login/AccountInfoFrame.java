/*
 * Shows the player's account ID and one-click password after a quick login, with buttons to toggle
 * the password, take a screenshot and start the game. The constructor binds the views and
 * listeners, fills in the account ID, hides the back and exit buttons, then calls onShow. The
 * password display depends on the passwordVisible flag, which the toggle button flips and
 * updatePasswordText reads, and onRefresh redraws it the same way. The screenshot path first
 * settles storage permissions on the UI thread, and the start path hands the login tokens to
 * MarsMain before the frame moves on.
 */
package com.pribevan.mars.view.frame.login;

import android.Manifest;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.marsagent.rule.account.HashedAccountLogin;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.base.BaseFormFrameView;

public class AccountInfoFrame extends BaseFormFrameView {

    /**
     * Starts false, so the password is masked until the visibility button is pressed.
     */
    private boolean passwordVisible = false;

    private final MaterialTextView accountText;
    private final MaterialTextView passwordText;
    private final MaterialTextView warnText;
    private final MaterialButton startButton;
    private final MaterialButton visibilityButton;
    public AccountInfoFrame(Object[] data) {
        super("view_account_info", data);
        findView("btnScreenshot").setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When MarsDefine.ENABLE_EXTERNAL_STORAGES is false, an empty array goes to
                // takeScreenshot, so it has no storage permissions to check or request.
                String[] permissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ?
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[0];
                takeScreenshot(permissions);
            }
        }));
        if (data!=null && data.length>0) {
            String targetScreen = data[0].toString();
        }
        accountText = (MaterialTextView)findView("accountValue");
        passwordText = (MaterialTextView)findView("passwordValue");
        warnText = (MaterialTextView)findView("textWarnMsg");
        startButton = (MaterialButton)findView("btnStartGame");
        visibilityButton = (MaterialButton)findView("passwordVisibilityButton");
        // The warning text stays visible only while the account is bound to no platform.
        if (LoginMgr.Instance().IsBindAnyPlatform()) {
            warnText.setVisibility(View.INVISIBLE);
        }

        // startGameClickListener is an instance field initializer, which Java runs right after the
        // super constructor returns, so it already holds the wrapped listener here.
        startButton.setOnClickListener(startGameClickListener);
        visibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordVisible = !passwordVisible;
                updatePasswordText();
                // The icon shows the opposite of the current state: while the password is shown it
                // is the "visibility off" icon, which offers to hide it again.
                visibilityButton.setIcon(
                        UjTools.GetImageResource(
                                passwordVisible ? "ic_baseline_visibility_off_24" : "ic_baseline_visibility_24"));
            }
        });
        // The account ID is written only here, once per frame instance, while the password is
        // redrawn on every refresh.
        accountText.setText(LoginMgr.Instance().GetPlayerID());

        setBackVisibility(View.INVISIBLE);
        setExitVisibility(View.INVISIBLE);
        setTitle(UjTools.GetStringResource("main_quick_login"));
        // onShow runs only after every view above has its listener and text.
        onShow();
    }

    /**
     * Reads the password from LoginMgr on each call, so it shows the current value. When masked,
     * the mask has the same length as the password: an 8-character password shows as 8 dots.
     */
    private void updatePasswordText() {
                if (passwordVisible) {
                    passwordText.setText(LoginMgr.Instance().GetOneClickPassword());
                }
                else {
                    // Mask the password with one dot per character
                    String pw = LoginMgr.Instance().GetOneClickPassword();
                    String hide = "";
                    for (int i = 0; i < pw.length(); i++) {
                        hide += "\u25CF";
                    }
                    passwordText.setText(hide);
                }
    }

    @Override
    protected void onInit(Object[] data) {
    }

    /**
     * Posts all the work to the activity's UI thread, because it shows toasts and dialogs. Each
     * success path takes the screenshot and then shows the warning_msg toast.
     */
    public void takeScreenshot(String[] permissions) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Before API 23, Android grants permissions at install time, so there is nothing
                // to ask and the screenshot is taken at once.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){ // Build.VERSION_CODES.M=23
                    UjTools.Screenshot("", false);
                    UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                    return;
                }
                // Permissions are already granted, so the screenshot is taken without showing any
                // dialog.
                if (PermissionManager.Instance().CheckPermissions(permissions)) {
                    UjTools.Screenshot("", false);
                    UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                    return;
                }

                // These callbacks take effect only after the user accepts the explanation dialog
                // below and the system request runs.
                PermissionManager.PermissionRequestCallbacks permissionRequestCallbacks = new PermissionManager.PermissionRequestCallbacks() {
                    @Override
                    public void OnConfirm(String[] permissions) {
                        UjLog.LogInfo("permission request OnConfirm");
                        UjTools.Screenshot("", false);
                        UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                    }

                    @Override
                    public void OnCancel(String[] permissions) {
                        UjLog.LogInfo("permission request OnCancel");
                    }

                    @Override
                    public void OnDenied(String[] permissions) {

                        UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                if ( buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                    PermissionManager.Instance().OpenPermissionSetting();
                                }
                            }
                        };
                        String msg = UjTools.GetStringResource("gotopermissionsetting");
                        UjMaterialAlertDialog.getInstance().createPermissionDialog(msg, dialogEvent).show();
                    }
                };
                // Shows an explanation dialog first. Only its positive button starts the system
                // permission request, with the callbacks above attached.
                if (!PermissionManager.Instance().CheckPermissions(permissions)) {

                    UjMaterialAlertDialog.AlertDialogEvent dialogEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                            if ( buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                PermissionManager.Instance().RequestPermissions(permissions, permissionRequestCallbacks, true);
                            }
                        }
                    };
                    String msg = UjTools.GetStringResource("needpermission");
                    UjMaterialAlertDialog.getInstance().createPermissionDialog(msg, dialogEvent).show();
                } else {
                    UjTools.Screenshot("", false);
                    UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                }
            }
        });
    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean isBackHandled() {
        return false;
    }


    @Override
    public void onDestroy() {

    }


    View.OnClickListener startGameClickListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes the access token, login session and pass key, in that order, together with
            // the platform success code.
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                    new String[]{LoginMgr.Instance().GetAccessToken()
                            , LoginMgr.Instance().GetLoginSession()
                            , LoginMgr.Instance().GetPassKey()});
            UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));

            // With a follow-up action pending, this goes back to the previous frame (if any)
            // before running the action. Otherwise the frames close.
            if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
                if (FrameViewFactory.getInstance().hasPreviousFrame()) {

                    // Returns to the previous frame before handleActionAfterLogin runs, so the
                    // pending action starts from that frame. With no previous frame, the action
                    // runs from this one.
                    FrameViewFactory.getInstance().backToPreviousFrame();
                }
                HashedAccountLogin.handleActionAfterLogin();
            }
            else {
                FrameViewFactory.getInstance().postMessage(0, null);
            }
        }
    });


    @Override
    public void onRefresh() {
        // getTextSize returns pixels, so the size is set back with COMPLEX_UNIT_PX. The password
        // value and both title labels take the account text's exact size, for example 42 px for
        // all four.
        float maxFontSize = accountText.getTextSize();
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
        MaterialTextView titleText = (MaterialTextView)findView("accountTitle");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
        titleText = (MaterialTextView)findView("passwordTitle");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);

        // Each refresh clears LoginMgr.ShowSuccessFrame before redrawing the password with the
        // current visibility.
        LoginMgr.ShowSuccessFrame = false;
        updatePasswordText();
    }
}
