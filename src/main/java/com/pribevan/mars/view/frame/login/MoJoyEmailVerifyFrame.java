/*
 * Asks for an email address and requests a MoJoy verification code for it through MoJoyPlatform. A
 * text watcher checks the address format as it is typed, and the send button refuses to act while
 * the layout shows an error. Results come back through the static MoJoyMailVerify.Callback, which
 * the constructor sets and onDestroy clears. A successful send marks the code type as MoJoy and
 * switches to the verify-code frame. The address is cached before sending and put back into the
 * field on refresh.
 */
package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.base.BaseFormFrameView;

public class MoJoyEmailVerifyFrame extends BaseFormFrameView {

    private TextInputEditText emailEdit;
    private TextInputLayout emailLayout;
    private MaterialButton sendButton;
    private TextWatcher emailWatcher;
    private MaterialTextView titleText;
    /**
     * The watcher leaves empty text without an error, so this click handler flags the empty case
     * itself. Any error, whether from here or from the watcher, stops the send.
     */
    private View.OnClickListener sendClickListener = wrapClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (emailEdit.getText().toString().equals("")){
                emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
            }

            if (emailLayout.getError() != null) {
                return;
            }

            // While locked, only leave the frame if it is the email registration frame
            if (MoJoyPlatform.Instance().GetLockStatus()) {
                // Moves back only when a previous frame exists and the current frame id is 128.
                if (FrameViewFactory.getInstance().hasPreviousFrame() && FrameViewFactory.getInstance().getCurrentFrameId() == 128) {
                    FrameViewFactory.getInstance().backToPreviousFrame();
                }
                // In every locked case the click returns without requesting a code.
                return;
            }

            String address = emailEdit.getText().toString();
            // Caches the address before the request, so onRefresh can restore it into the field.
            MoJoyMailVerify.SetEmailAddressCache(address);

            MoJoyPlatform.Instance().GetVerifyCodeExpiryTime();
            UjLog.LogDebug("Sending MoJoy Email Verify : " + address);
            if (address.isEmpty()) {
                UjTools.SafeToast(UjTools.GetStringResource("email_address_hint"));
                return;
            }
            // The outcome arrives later through the callback registered in registerCallback.
            MoJoyPlatform.Instance().RequestSendVerifyCode(address);
        }
    });
    public MoJoyEmailVerifyFrame(Object[] data) {
        super("view_mojoy_email_verify", data);

        registerCallback();
        onShow();
    }

    private void clearCallback(){
        // Because the callback is static, clearing it on destroy stops results from reaching this
        // frame after it is gone.
        MoJoyMailVerify.Callback = null;
    }

    private void registerCallback(){
        // Only OnVerifyCodeSent moves the flow forward. The locked and repeated-number results are only
        // logged.
        MoJoyMailVerify.Callback = new MoJoyMailVerify.VerifyCallback() {
            @Override
            public void OnVerifySuccess() {

            }

            @Override
            public void OnVerifyFailed() {

            }

            @Override
            public void OnVerifyCodeSendFailed() {

                UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));
            }

            @Override
            public void OnVerifyCodeSent() {
                openVerifyCodeFrame();
            }

            @Override
            public void OnVerifyCodeRepeat() {
                UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt"));
            }

            @Override
            public void OnStatusUpdated() {

            }
        };

    }
    private void openVerifyCodeFrame(){
        // verifyType is static and is set before the switch, so the verify-code frame can read it
        // when it opens.
        VerifyCodeFrameView.verifyType = VerifyCodeFrameView.VerifyCodeType.MoJoy;
        FrameViewFactory.getInstance().switchToFrame(999);
    }


    @Override
    protected void bindViews() {
        super.bindViews();
        emailLayout = (TextInputLayout)findView("emailInputLayout");
        // The edit text is taken from the layout, so it is the same field whose error the
        // listeners set and read.
        emailEdit = (TextInputEditText)emailLayout.getEditText();
        sendButton = (MaterialButton)findView("btnSendVerify");
        titleText = (MaterialTextView)findView("textEmailVerfiyTitle");
        setTitle(UjTools.GetStringResource("text_mojoyverify"));
        titleText.setText(UjTools.GetStringResource("text_mojoyhint"));
        sendButton.setOnClickListener(sendClickListener);
        // Removing the previous watcher keeps one watcher on the field across repeated bindViews
        // calls from onInit and onRefresh.
        emailEdit.removeTextChangedListener(emailWatcher);
        emailEdit.addTextChangedListener(emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Text that is empty or a valid address clears the error, and anything else sets
                // MailFormatError. For example, "a@" is flagged and "" is not.
                if (!UjTools.IsEmailAddress(s.toString()) && !s.toString().equals("")) {
                    emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
                } else {
                    emailLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    protected void onInit(Object[] data) {
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The base cleanup runs first, then the static callback is dropped.
        clearCallback();
    }
    @Override
    public void onRefresh() {
        bindViews();

        String cache = MoJoyMailVerify.GetEmailAddressCache();
        // Setting the text in either branch fires the watcher, so the error state is recomputed
        // for the restored address.
        if (!cache.equals("")){
            emailEdit.setText(cache);
        }else{
            emailEdit.setText("");
        }
        if (MoJoyPlatform._tmpTime != 0){
            long nowTimeSecond = System.currentTimeMillis() / 1000;
        }

    }

}
