/*
 * Shows an account-and-password login form that checks both fields' formats before handing them to
 * LoginMgr for a player-ID login. bindViews finds the views, swaps in fresh text watchers that
 * clear a field's error as soon as it is edited, and wires the login and title-bar back buttons.
 * It runs again from setData and onRefresh, so each rebind detaches the previous watchers first.
 * The back button returns to the previous frame when LoginMgr already holds login info, and
 * otherwise opens the platform's account login panel.
 */
package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.base.BaseFormFrameView;

import java.util.Objects;

public class AccountLoginFrameView extends BaseFormFrameView {

    // ---- Config ---- //
    private TextInputLayout         accountInputLayout;
    private TextInputLayout         passwordInputLayout;
    private TextInputEditText       accountInput;
    private TextInputEditText       passwordInput;
    private MaterialButton          loginButton;
    /**
     * Kept in fields so the next bindViews can detach the watcher it attached last time before
     * attaching a new one.
     */
    private TextWatcher             accountWatcher;
    private TextWatcher             passwordWatcher;
    
    // 登入按鈕的 ClickListener
    View.OnClickListener loginClickListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // requireNonNull throws a NullPointerException if either field returns a null
            // Editable, rather than passing null on to the format checks.
            String playerId = Objects.requireNonNull(accountInput.getText()).toString();
            String password = Objects.requireNonNull(passwordInput.getText()).toString();
            boolean inputIsOK = true;
            // Both checks always run, so a bad account and a bad password show their errors
            // together in one click.
            if (UjTools.CheckPlayerIdFormat(playerId) == false) {
                accountInputLayout.setError(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
                inputIsOK = false;
            }
            if (UjTools.CheckPasswordFormat(password) == false) {
                passwordInputLayout.setError(UjTools.GetStringResource("PasswordFormatError"));
                inputIsOK = false;
            }
            // The login request goes out only when both formats pass; otherwise the errors stay
            // until the user edits the field.
            if (inputIsOK) {
                LoginMgr.Instance().LoginByPlayerIDWithPassword(playerId, password);
            }
        }
    });

	public AccountLoginFrameView(Object[] datas) {
		super("view_account_login", datas);
        UjLog.LogErr("!!!!! InputFrameView construct " );
        // onShow runs once the superclass constructor has finished.
        onShow();
    }
    @Override
    protected void bindViews() {
        super.bindViews();
        
        setTitle(UjTools.GetStringResource("title_acc_login"));
        
        accountInputLayout = (TextInputLayout)findView("inputFieldLayoutAccount");
        passwordInputLayout = (TextInputLayout)findView("inputFieldLayoutPassword");
        accountInput = (TextInputEditText)findView("inputFieldAccount");
        passwordInput = (TextInputEditText)findView("inputFieldPassword");
        loginButton = (MaterialButton)findView("loginButton");
        
        // Removing before adding keeps repeated binds from stacking several watchers on the same
        // field.
        accountInput.removeTextChangedListener(accountWatcher);
        accountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {accountInputLayout.setError(null);
            }
        };
        accountInput.addTextChangedListener(accountWatcher);
        passwordInput.removeTextChangedListener(passwordWatcher);
        passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {passwordInputLayout.setError(null);
            }
        };
        passwordInput.addTextChangedListener(passwordWatcher);
        // Setting the listener replaces any earlier one, so rebinding does not double the login
        // action.
        loginButton.setOnClickListener(loginClickListener);

        // 選單列的返回按鈕
        setButtonListener("_rootBtnBack", backClickListener);
    }
    private final View.OnClickListener backClickListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With saved login info the user goes back one frame; without it the platform login
            // account panel is opened.
            if (LoginMgr.Instance().HasInfoForLogin()) {
                FrameViewFactory.getInstance().backToPreviousFrame();
            }
            else {
                MarsPlatform.OpenLoginAccountPanel();
            }
        }
    });
    @Override
    protected void setData(Object[] datas) {
        // setData ignores its data and only rebinds the views.
        bindViews();
    }
    
    @Override
    public void onHide() {
    }
    
    @Override
    public boolean isBackKeyEnabled() {
        // Returns false for the back key; the title-bar button with backClickListener handles
        // going back.
        return false;
    }
    @Override
    public void onDestroy() {
    }

    @Override
    public void onRefresh() {
        // A refresh runs the full bind again, including the watcher swap.
        bindViews();
    }
}
