/*
 * Collects an email address and asks MailVerifyPlatform to send a verification code to it. The
 * input is checked on every edit, and the send button refuses empty or invalid input. A static
 * MailVerify.Callback is set at construction and cleared in onDestroy. Only the most recently
 * constructed frame gets the results, and onCodeSending moves to the code-entry frame. Each show
 * rebinds the views and restores the last address saved in MailVerify's cache.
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
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.base.BaseFormFrameView;

public class EmailVerifyFrame extends BaseFormFrameView {

	@Override
	protected void bindViews() {
		super.bindViews();
		// Views are looked up again on every bindViews, since setData and onShow both call it.
		emailInputLayout = (TextInputLayout) findView("emailInputLayout");
		emailInput = (TextInputEditText) emailInputLayout.getEditText();
		sendVerifyButton = (MaterialButton) findView("btnSendVerify");
		titleView = (MaterialTextView) findView("textEmailVerfiyTitle");

		// 設定文字
		setTitle(UjTools.GetStringResource("title_email_verify"));
		titleView.setText(UjTools.GetStringResource("verifyCode_title_msg_email"));
		sendVerifyButton.setOnClickListener(sendVerifyClickListener);

		// The previous watcher is detached before a new one is made; otherwise every rebind would
		// add another watcher to the same field.
		emailInput.removeTextChangedListener(emailWatcher);
		emailWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text clears the error and non-empty text that fails IsEmailAddress sets
				// MailFormatError, so the layout's error state tracks the text.
				boolean isEmail = UjTools.IsEmailAddress(s.toString());

				if(!isEmail && !s.toString().equals(""))
				{
					emailInputLayout.setError(UjTools.GetStringResource("MailFormatError"));
				}
				else
				{
					emailInputLayout.setError(null);
				}
			}
		};
		emailInput.addTextChangedListener(emailWatcher);
	}

	@Override
	protected void setData(Object[] params) {
		// New params only trigger a rebind of the views.
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearVerifyCallback();
	}

	public EmailVerifyFrame(Object[] params) {
		super("view_email_verify", params);
		// Registered before onShow; because Callback is a static field, constructing another frame
		// replaces this one's handler.
		registerVerifyCallback();
		onShow();
	}

	private void clearVerifyCallback() {
		// After this, MailVerify results no longer reach this frame.
		MailVerify.Callback = null;
	}

	private void registerVerifyCallback() {
		MailVerify.Callback = new MailVerify.VerifyCallback() {

			@Override
			public void onStatusChanged() {
			}

			@Override
			public void onVerifyFailed() {
			}

			@Override
			public void onNumberRepeat() {
				UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt"));
			}

			@Override
			public void onVerifySuccess() {
			}

			@Override
			public void onCodeSending() {
				// A code being sent is the signal to move on to code entry.
				navigateToVerifyCodeView();
			}

			@Override
			public void onRequestFailed() {
				UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));
			}
		};
	}

	private void navigateToVerifyCodeView() {
		// The static verifyType must be set before switching so the code frame starts in email
		// mode.
		VerifyCodeFrameView.verifyType = VerifyCodeFrameView.VerifyCodeType.Email;
		FrameViewFactory.getInstance().switchToFrame(999);
	}

	private TextInputEditText emailInput;
	private TextInputLayout emailInputLayout;
	private MaterialButton sendVerifyButton;
	private MaterialTextView titleView;
	private TextWatcher emailWatcher;

	private View.OnClickListener sendVerifyClickListener = wrapClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty input is forced into the error state so the following check stops the send.
			if (emailInput.getText().toString().equals("")) {
				emailInputLayout.setError(UjTools.GetStringResource("MailFormatError"));
			}

			// Any error, whether set by the watcher or just above, stops the send.
			if (emailInputLayout.getError() != null)
				return;

			// While the platform reports itself locked, nothing is sent; the frame goes back only
			// when there is a previous frame and the current frame id is 127.
			if(MailVerifyPlatform.Instance().GetLockStatus())
			{
				if(FrameViewFactory.getInstance().hasPreviousFrame() && FrameViewFactory.getInstance().getCurrentFrameId() == 127)
				{
					FrameViewFactory.getInstance().backToPreviousFrame();
				}
				return;
			}
			final String toAddress = emailInput.getText().toString();
			// The address is cached before the request so reopening this frame shows it again.
			MailVerify.SetEmailAddressCache(toAddress);
			MailVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
			UjLog.LogDebug("Sending Email Verify : " + toAddress);
			if (toAddress.isEmpty()) {
				UjTools.SafeToast(UjTools.GetStringResource("email_address_hint"));
				return;
			}
			MailVerifyPlatform.Instance().RequestSendVerifyCode(toAddress);
		}
	});

	@Override
	public void onShow() {

		bindViews();

		String cache = MailVerify.GetEmailAddressCache();
		// Restores the cached address, so the watcher runs and shows a format error if the cached
		// text is not a valid address.
		if(!cache.equals(""))
			emailInput.setText(cache);
		else
			emailInput.setText("");

		if(MailVerifyPlatform._tmpTime != 0)
		{
			long timeNow = System.currentTimeMillis() / 1000;
		}
	}
}
