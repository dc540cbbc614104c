/*
 * Handles Google sign-in, sign-out and access revoke in an invisible proxy activity chosen by the
 * "action" extra in onCreate. Login shows a progress overlay and starts the sign-in intent with
 * request code 1, and onActivityResult reads the result. On success it copies account details into
 * GooglePlatform, passes a credential string to LoginMgr and reports success to MarsMain;
 * otherwise it reports cancel or failure and signs out. The static client, context and
 * current-activity fields are shared across instances. resultHandled tells onDestroy whether the
 * overlay still needs dismissing.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.GooglePlatform;

public class GoogleLoginProxyActivity extends Activity {
    /**
     * Cached client shared by all instances; sign-out and revoke set it back to null, so the next
     * getSignInClient call rebuilds it with the full login options.
     */
    private static GoogleSignInClient signInClient = null;
    /**
     * Becomes true once this instance has settled its outcome; onDestroy reads it, and it is
     * compared by unboxing.
     */
    private Boolean resultHandled = false;
    /**
     * Points at the live proxy instance, and onDestroy clears it only if it still points at that
     * instance.
     */
    public static Activity currentActivity = null;
    /**
     * Application context captured in onCreate, so clients built later do not hold on to a
     * particular activity.
     */
    private static Context appContext = null;

    /**
     * Lazily builds the shared client with the default sign-in options plus ID, email, profile and
     * the Drive app-folder scope. The application context must already be set, and onCreate does
     * that before any action runs.
     */
    public static GoogleSignInClient getSignInClient() {
        if(signInClient == null){
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestEmail()
                    .requestProfile()
                    .requestScopes(new Scope(Scopes.DRIVE_APPFOLDER))
                    .build();
            signInClient = GoogleSignIn.getClient(appContext, gso);
        }
        return signInClient;
    }

    // 註銷用Google登入物件
    private void signOutGoogle() {
        //註銷時清除Auth
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        // Swaps the cached client for one built with the games sign-in options, so the signOut
        // call below goes through that client and not the cached login client.
        signInClient = GoogleSignIn.getClient(appContext, gso);

        //SignOut
        getSignInClient().signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                UjLog.LogInfo("[GoogleSignInClient SignOut] onComplete");
            }
        });

        // signOut completes asynchronously; clearing the cache and finishing do not wait for it,
        // and the listener only logs.
        signInClient = null;
        resultHandled = true;
        finish();
    }

    private void startLogin(){
        // The overlay is dismissed in onActivityResult when a result arrives, or in onDestroy if
        // the activity closes with resultHandled still false.
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));
        Intent signInIntent = getSignInClient().getSignInIntent();
        // Request code 1 must match the check in onActivityResult, or the result is ignored and
        // the activity just finishes.
        startActivityForResult(signInIntent, 1);
    }

    private void revokeGoogleAccess() {
        //註銷時清除Auth
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        // Same swap as in signOutGoogle, so the revoke goes through a client built with the games
        // options.
        signInClient = GoogleSignIn.getClient(appContext, gso);

        //RevokeAccess
        // The listener is not tied to this activity: it finishes below, and an activity-scoped
        // listener would be dropped at its stop, before the revoke completes.
        getSignInClient().revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>(){
            @Override
            public void onComplete(Task<Void> task)
            {
                // MarsMain gets the revoke message once the task completes, whether it succeeded
                // or failed, with no arguments.
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_REVOKE_ACCESS_MSG, new String[0]);
            }
        });

        signInClient = null;
        resultHandled = true;
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UjLog.LogInfo("[GoogleLoginProxyActivity] requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result finishes before the overlay is dismissed and without setting
            // resultHandled, so onDestroy dismisses it.
            if(result == null){
                finish();
                return;
            }
            // The code is kept as a string because it is passed as a message argument;
            // statusMessage is the library's readable name for the same code.
            final String statusCode = Integer.toString(result.getStatus().getStatusCode());
            final String statusMessage = GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode());
            UjLog.LogInfo("[GoogleLoginProxyActivity] getStatusCode:" + statusCode);
            WaitProgressManager.Instance().Dismiss(0);
            if (result.isSuccess()) {
                GoogleSignInAccount signInAccount = result.getSignInAccount();
                // Success without an account shows a confirm dialog; only the positive button
                // logs, toasts, reports failure and signs out.
                if(signInAccount == null){
                    // 登入成功但 SignInAccount 是 Null
                    UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                            if(type == UjMaterialAlertDialog.ButtonType.Positive) {
                                UjLog.LogErr("[GoogleLoginProxyActivity] GoogleSignInResult is success but signedInAccount is Null");
                                String displayError = UjTools.GetStringResource("RedisAuthError") + ":" + statusCode;
                                UjTools.SafeToast(displayError);
                                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_LOGIN_FAIL_MSG, new String[]{statusCode, "GoogleSignInResult is success but signedInAccount is Null"});
                                signOutGoogle();
                            }
                        }
                    };
                    // The prompt wraps the code in localized text, e.g. code 8 gives front + "
                    // Google " + middle + "8" + last.
                    String message = UjTools.GetStringResource("CommunityCertification_FrontString") + " Google " + UjTools.GetStringResource("CommunityCertification_MiddleString") + statusCode + UjTools.GetStringResource("CommunityCertification_LastString");
                    UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", message, event).show();
                }else{
                    // An expired account is signed out and not stored; signOutGoogle already marks
                    // the result handled and finishes, so the method returns here.
                    if(signInAccount.isExpired()){
                        UjLog.LogErr("[GoogleLoginProxyActivity] result isExpired, do signout");

                        //註銷Google登入
                        signOutGoogle();
                        return;
                    }else{
                        // Each value is written to both the plain and the Sys setter.
                        GooglePlatform.SetGoogleAccountDisplayName(signInAccount.getDisplayName());
                        GooglePlatform.SetSysGoogleAccountDisplayName(signInAccount.getDisplayName());
                        GooglePlatform.SetGoogleAccountEmail(signInAccount.getEmail());
                        GooglePlatform.SetSysGoogleAccountEmail(signInAccount.getEmail());
                        GooglePlatform.SetGoogleAccountUID(signInAccount.getId());
                        GooglePlatform.SetSysGoogleAccountUID(signInAccount.getId());
                        GooglePlatform.SetGoogleAccountUID(signInAccount.getId());
                        // Photo and account type are optional; when absent their setters are
                        // skipped and any earlier stored values stay.
                        if(signInAccount.getPhotoUrl() != null){
                            GooglePlatform.SetGoogleAccountPhotoUri(signInAccount.getPhotoUrl().toString());
                            GooglePlatform.SetSysGoogleAccountPhotoUri(signInAccount.getPhotoUrl().toString());
                        }

                        if(signInAccount.getAccount() != null){
                            GooglePlatform.SetGoogleAccountType(signInAccount.getAccount().type);
                            GooglePlatform.SetSysGoogleAccountType(signInAccount.getAccount().type);
                        }

                        // 取得第三方登入資訊
                        final String credential = signInAccount.getId() + ","
                                + signInAccount.getDisplayName() + ","
                                + ((signInAccount.getPhotoUrl() != null) ? signInAccount.getPhotoUrl().toString() : "");

                        // The credential goes to LoginMgr before the success message is sent.
                        LoginMgr.Instance().RequestDispatcherSns(3, credential);

                        // 回傳登入成功
                        MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_LOGIN_SUCCESS_MSG, new String[]{statusCode, statusMessage});
                    }
                }
            } else {
                // The status code is a string, so the constants are converted before comparing. A
                // cancel shows a toast and sends the cancel message, then signs out below.
                if(statusCode.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))){
                    UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
                    MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_LOGIN_CANCEL_MSG, new String[]{statusCode, statusMessage});
                }else if(statusCode.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS))){
                    // A sign-in already in progress finishes without sending a message or signing
                    // out.
                    resultHandled = true;
                    finish();
                    return;
                }else{
                    UjLog.LogErr("[GoogleLoginProxyActivity] is not success");

                    // Any other failure shows the confirm dialog and sends the fail message on the
                    // positive button; sign-out below runs without waiting for the click.
                    UjMaterialAlertDialog.AlertDialogEvent event = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                            if(type == UjMaterialAlertDialog.ButtonType.Positive) {
                                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_LOGIN_FAIL_MSG, new String[]{statusCode, statusMessage});
                            }
                        }
                    };
                    // 組合含錯誤碼的提示訊息
                    String message = UjTools.GetStringResource("CommunityCertification_FrontString") + " Google " + UjTools.GetStringResource("CommunityCertification_MiddleString") + statusCode + UjTools.GetStringResource("CommunityCertification_LastString");
                    UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", message, event).show();
                }
                //註銷Google登入
                signOutGoogle();
            }
        }
        // Success and null-account paths end here; the expired and in-progress paths returned
        // earlier.
        resultHandled = true;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        appContext = getApplicationContext();

        // The three action checks are independent; a missing bundle, a null action or an unknown
        // action starts nothing.
        Bundle b = getIntent().getExtras();
        if(b != null){
            String action = b.getString("action");

            if(action != null && action.equals("Login")){
                startLogin();
            }

            if(action != null && action.equals("Logout")){
                this.signOutGoogle();
            }

            if(action != null && action.equals("RevokeAccess")){
                this.revokeGoogleAccess();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Only clears the static reference if it still points here, so a newer instance's
        // reference survives this one's destruction.
        if(currentActivity == this){
            currentActivity = null;
        }

        // Dismisses the overlay only when no path marked the outcome handled, such as the
        // null-result case.
        if(resultHandled == false) {
            WaitProgressManager.Instance().Dismiss(0);
        }
    }
}
