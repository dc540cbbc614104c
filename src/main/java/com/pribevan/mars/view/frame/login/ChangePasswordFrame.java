/*
 * Collects a new password twice and, once both entries pass validation, passes the old and new
 * passwords to LoginMgr.ModifyMarsPassword. The old password defaults to LoginMgr's one-click
 * password and is replaced by data[0] when the frame is built with data. bindViews runs from both
 * onInit and onRefresh, so it swaps out earlier text watchers instead of adding more. onHide
 * clears both fields and their errors, so the form starts empty the next time it is shown.
 */
package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.frame.base.BaseFormFrameView;

public class ChangePasswordFrame extends BaseFormFrameView {

    private TextInputEditText passwordEdit;
    private TextInputEditText confirmEdit;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmLayout;
    private MaterialButton submitButton;
    private TextWatcher passwordWatcher;
    private TextWatcher confirmWatcher;
    /**
     * Read once, when the frame is built. The constructor overwrites it when data[0] is given.
     */
    private String oldPassword = LoginMgr.Instance().GetOneClickPassword();

    public ChangePasswordFrame(Object[] data) {
        super("view_change_pwd", data);

        if (data!=null && data.length>0) {
            oldPassword = data[0].toString();
        }

        onShow();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        setTitle(UjTools.GetStringResource("title_change_pwd"));

        passwordLayout = (TextInputLayout)findView("inputFieldLayoutPassword");
        confirmLayout = (TextInputLayout)findView("inputFieldLayoutConfirmPassword");
        passwordEdit = (TextInputEditText)findView("inputFieldPassword");
        confirmEdit = (TextInputEditText)findView("inputFieldConfirmPassword");
        submitButton = (MaterialButton)findView("sendButton");

        // Removes the watcher from the previous bind before adding a new one, so repeated
        // bindViews calls leave exactly one watcher on each field.
        passwordEdit.removeTextChangedListener(passwordWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears this field's error. Errors are set again only when submit is
                // pressed.
                passwordLayout.setError(null);
            }
        });
        confirmEdit.removeTextChangedListener(confirmWatcher);
        confirmEdit.addTextChangedListener(confirmWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                confirmLayout.setError(null);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String newPW = passwordEdit.getText().toString();
                String confirmPW = confirmEdit.getText().toString();
                String requiredError = "*" + UjTools.GetStringResource("required");
                // Empty fields are reported together, so both can show the required error at once.
                // The format and match checks run only when both fields are filled, and they stop
                // at the first failure. For example, a valid new password with a different
                // confirmation marks only the confirm field with password_not_match.
                if (newPW.equals("") || confirmPW.equals("")) {
                    if (newPW.equals("")) {
                        passwordLayout.setError(requiredError);
                    }
                    if (confirmPW.equals("")) {
                        confirmLayout.setError(requiredError);
                    }
                }
                else {
                    if (!UjTools.CheckPasswordFormat(newPW)) {
                        passwordLayout.setError(UjTools.GetStringResource("NewPasswordFormatError"));
                        return;
                    }
                    if (!confirmPW.equals(newPW)) {
                        confirmLayout.setError(UjTools.GetStringResource("password_not_match"));
                        return;
                    }
                    // Reached only when the new password passes CheckPasswordFormat and both
                    // entries are equal.
                    LoginMgr.Instance().ModifyMarsPassword(oldPassword, newPW);
                }
            }
        });


        // Shrinks the field to 80% of the height the confirm field takes (the two are alike and
        // that one is never resized), measured now, so the result holds before the first layout
        // and stays 80% on each refresh. For example, 100 px becomes 80 px.
        confirmEdit.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        passwordEdit.setHeight((int) (confirmEdit.getMeasuredHeight() * 0.8));

    }


    @Override
    protected void onInit(Object[] data) {
        super.onInit(data);
        // bindViews runs after the base onInit, and again on every onRefresh.
        bindViews();
    }


    @Override
    public void onHide() {
        // Hiding the frame clears both errors and both texts. Clearing the text also fires each
        // watcher, which clears the error again.
        passwordLayout.setError(null);
        confirmLayout.setError(null);
        passwordEdit.setText("");
        confirmEdit.setText("");
    }

    @Override
    public boolean isBackHandled() {
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    protected void onRefresh() {
        bindViews();
    }


}
