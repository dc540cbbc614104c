/*
 * Runs six-digit code verification for a phone, email or MoJoy mail address, chosen by the static
 * verifyType, which must be set before the view is built because the constructor and bindViews
 * both switch on it. The constructor installs this view's callbacks on the chosen verify service.
 * Those callbacks clear the typed code, restart the resend countdown, or leave the frame after a
 * success. bindViews finds the views, attaches listeners, starts the countdown and picks the phone
 * or email digit row and target address. Typed text goes from the hidden codeInput through a
 * TextWatcher into the six digit boxes and, at six characters, to the service's RequestVerify.
 * resendTimer, resendTime and resendAllowed form the countdown state that the back button also
 * reads.
 */
package com.pribevan.mars.view.frame.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.common.SMSProxyActivity;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.base.BaseFormFrameView;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeEditText;
import com.pribevan.mars.view.frame.viewcomponent.VerifyCodeTextView;

import java.util.Locale;

public class VerifyCodeFrameView extends BaseFormFrameView {

    // ---- Verify code type ---- //
    public enum VerifyCodeType {
        Email,
        Phone,
        MoJoy
    }
    // ---- Config ---- //
    private VerifyCodeEditText          codeInput;
    /**
     * Each digit box id is a prefix plus 0 to 5; for example, phoneVerifyCodeTextView_3 is the
     * fourth phone digit.
     */
    private String                      phoneViewIdPrefix   = "phoneVerifyCodeTextView_";
    private String                      emailViewIdPrefix   = "emailVerifyCodeTextView_";
    private ConstraintLayout            phoneVerifyLayout;
    private ConstraintLayout            emailVerifyLayout;
    /**
     * Set by bindViews to either phoneCodeViews or emailCodeViews, whichever matches verifyType;
     * refreshCodeViews and the focus listener write only to this row.
     */
    private VerifyCodeTextView[]        activeCodeViews;
    private MaterialTextView            addressInfoText;
    private MaterialButton              regetButton, reEnterEmailButton;
    /**
     * Mirrors codeInput's focus; only while it is true does refreshCodeViews move the highlight to
     * the next empty box.
     */
    private boolean                     codeFocused = false;
    private VerifyCodeTextView          emailPrefixText;
    private VerifyCodeTextView[]        emailCodeViews, phoneCodeViews;
    /**
     * Static and assigned only in the Phone case of setupCallbacks; its onCodeReceived puts the
     * received code into codeInput through setCode.
     */
    public static SmsCodeCallback       smsCallback;
    /**
     * Countdown length in seconds (the timer multiplies it by 1000); 0 means no countdown is
     * started.
     */
    private long                        resendTime = 0L;
    /**
     * False while a countdown runs and true after it finishes or a phone code is cancelled; the
     * Phone back-button path keeps the user on this frame while it is false.
     */
    private boolean                     resendAllowed = false;
    public static VerifyCodeType        verifyType;
    private CountDownTimer              resendTimer = null;
    private TextWatcher                 codeWatcher = null;
    /**
     * Phone number or email read from the service's cache in bindViews; the reget button refuses
     * to send when it is empty or the text "Error".
     */
    public String                       targetAddress;
    
    public interface SmsCodeCallback {
        void onCodeReceived(String code);
    }
    
    public VerifyCodeFrameView(Object[] datas) {
        super("view_verify_code", datas);
        // Callbacks are installed after the superclass constructor; their bodies use view fields
        // that bindViews fills in.
        setupCallbacks();
        onShow();
    }
    
    // Reset resend time timer.
    private void resetResendTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        initResendTime();
        startResendTimer();
    }
    
    // Show the cached mail prefix on the prefix textView.
    private void showEmailPrefix() {
        emailPrefixText.setText(MailVerify.GetPrefixCache());
    }
    
    private void showMoJoyPrefix() {
        emailPrefixText.setText(MoJoyMailVerify.GetPrefixCache());
    }
    
    private void initResendTime() {
        // Phone reads the code expiry time, while Email and MoJoy read their resend time.
        switch (verifyType) {
            case Phone:
                resendTime = TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
                break;
            case Email:
                resendTime = MailVerifyPlatform.Instance().GetVerifyCodeResendTime();
                break;
            case MoJoy:
                resendTime = MoJoyPlatform.Instance().GetVerifyCodeResendTime();
                break;
            default:
                UjLog.LogErr("[VerifyCodeView] - Resend time set error, because Verify Code Type value is not define !");
                break;
        }
        
        // Adds one second when the time is nonzero: 60 becomes 61. Zero stays zero, so
        // startResendTimer skips the timer.
        if (resendTime != 0) {
            resendTime += 1;
        }
    }
    
    private void doVerify(String input) {
        // The soft keyboard is hidden before the code is submitted.
        InputMethodManager inputMethodManager = (InputMethodManager)MarsMain.Instance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            // This method is supposed to be hiding the IME.
            inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }

        // Only a code of exactly six characters is sent. The watcher calls this at six or more,
        // and LengthFilter(6) caps the input, so a full code normally meets this.
        if (input.length() == 6) {
            switch (verifyType) {
                case Phone:
                    TelephoneVerifyPlatform.Instance().RequestVerify(input);
                    break;
                case Email:
                    MailVerifyPlatform.Instance().RequestVerify(input);
                    break;
                case MoJoy:
                    MoJoyPlatform.Instance().RequestVerify(input);
                    break;
                default:
                    UjLog.LogErr("[VerifyCodeView] - doVerify Verify Code Type value is not define !");
                    break;
            }
        } else {
            UjLog.LogErr("[VerifyCodeView] - doVerify code length is not 6");
        }
    }
    
    // Callback setup for EmailVerify & PhoneVerify & MojoyVerify.
    private void setupCallbacks() {
        // Each case overwrites that service's static Callback, so events reach the most recently
        // built view; the default case installs nothing.
        switch (verifyType) {
            case Phone:
                TelephoneVerify.Callback = new TelephoneVerify.VerifyCallback() {
                    
                    @Override
                    public void onStatusUpdated() {}
                    
                    @Override
                    public void onSendFailed() {
                        // A send failure on a locked service tries to jump back to frame 121; on
                        // an unlocked one it only re-enables the reget button so the user can
                        // retry.
                        final boolean locked = TelephoneVerify.Instance().GetLockStatus();
                        if (locked) {
                            if (isBackHandled()) {
                                return;
                            }
                        } else {
                            regetButton.setEnabled(true);
                        }
                    }
                    
                    @Override
                    public void onCancelled() {
                        // A cancelled code clears the input, stops the countdown and allows an
                        // immediate resend. It also closes the SMS proxy activity if one is open.
                        codeInput.setText("");
                        
                        // The countdown is cancelled without being restarted, and the reget text
                        // loses its seconds suffix.
                        if (resendTimer != null) {
                            resendTimer.cancel();
                            resendTimer = null;
                        }
                        updateRegetText("");
                        regetButton.setEnabled(true);
                        resendAllowed = true;
                        
                        if (SMSProxyActivity.getInstance() != null) {
                            SMSProxyActivity.getInstance().finish();
                        }
                        // When the service is locked and the jump back to frame 121 does not
                        // happen, this clears the login-UI flag and posts message 0, the same exit
                        // the success callbacks take.
                        final boolean locked = TelephoneVerify.Instance().GetLockStatus();
                        if (locked) {
                            if (isBackHandled()) {
                                return;
                            }
                            LoginMgr.Instance().SetIsUJLoginUI(false);
                            FrameViewFactory.getInstance().postMessage(0, null);
                        }
                    }
                    
                    @Override
                    public void onCodeSending() {
                        // A new code is on its way, so old digits are cleared and the countdown
                        // restarts from the service's time.
                        codeInput.setText("");
                        resetResendTimer();
                    }
                    
                    @Override
                    public void onVerifyFailed() {
                        codeInput.setText("");
                    }
                    
                    @Override
                    public void onBindSuccess() {
                        // Success first tries backToFrame(121); only if that returns false does it
                        // clear the login-UI flag and post message 0. The Email and MoJoy success
                        // callbacks follow the same pattern.
                        if (isBackHandled()) {
                            return;
                        }
                        LoginMgr.Instance().SetIsUJLoginUI(false);
                        FrameViewFactory.getInstance().postMessage(0, null);
                    }
                    
                    @Override
                    public void onAreaCodeListReceived() {}
                    
                    @Override
                    public void onNumberRejected() {}
                };
                
                smsCallback = new SmsCodeCallback() {
                    @Override
                    public void onCodeReceived(String message) {
                        UjLog.LogErr("SMS Callback Call! " + message);
                        // setCode fills the input from the SMS message, which triggers the watcher
                        // and can submit the code automatically.
                        codeInput.setCode(message);
                    }
                };
                break;
            case Email:
                // Email send and repeat failures are only logged; the countdown and button state
                // are left as they are.
                MailVerify.Callback = new MailVerify.VerifyCallback() {
                    
                    @Override
                    public void onRequestFailed() {
                        UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));
                    }
                    
                    @Override
                    public void onNumberRepeat() {
                        UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt"));
                    }
                    
                    @Override
                    public void onVerifyFailed() {
                        codeInput.setText("");
                    }
                    
                    @Override
                    public void onStatusChanged() {
                    }
                    
                    @Override
                    public void onVerifySuccess() {
                        if (isBackHandled()) {
                            return;
                        }
                        LoginMgr.Instance().SetIsUJLoginUI(false);
                        FrameViewFactory.getInstance().postMessage(0, null);
                    }
                    
                    @Override
                    public void onCodeSending() {
                        // The cached prefix is refreshed before the digits are cleared, so the new
                        // code's prefix is in place when the user starts typing.
                        showEmailPrefix();
                        codeInput.setText("");
                        resetResendTimer();
                    }
                };
                break;
            case MoJoy:
                MoJoyMailVerify.Callback = new MoJoyMailVerify.VerifyCallback() {
                    
                    @Override
                    public void OnVerifyCodeSendFailed() {
                        UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));
                    }
                    
                    @Override
                    public void OnVerifyCodeRepeat() {
                        UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt"));
                    }
                    
                    @Override
                    public void OnStatusUpdated() {
                    }
                    
                    @Override
                    public void OnVerifySuccess() {
                        if (isBackHandled()) {
                            return;
                        }
                        LoginMgr.Instance().SetIsUJLoginUI(false);
                        FrameViewFactory.getInstance().postMessage(0, null);
                    }
                    
                    @Override
                    public void OnVerifyFailed() {
                        codeInput.setText("");
                    }
                    
                    @Override
                    public void OnVerifyCodeSent() {
                        // Same steps as the Email onCodeSending, but using the MoJoy prefix cache.
                        showMoJoyPrefix();
                        codeInput.setText("");
                        resetResendTimer();
                    }
                };
                break;
            default:
                break;
        }
    }
    
    private void setupListeners() {
        // Removing the previous watcher keeps repeated binds from stacking watchers that would
        // each call doVerify for the same code.
        if (codeWatcher != null) {
            codeInput.removeTextChangedListener(codeWatcher);
        }
        codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The boxes are redrawn first, so the sixth digit shows before verification
                // starts.
                refreshCodeViews();
                if (s.length() >= 6) {
                    doVerify(s.toString());
                }
            }
        };
        codeInput.addTextChangedListener(codeWatcher);
        // setOnFocusChangeListener holds a single listener, so rebinding replaces it rather than
        // adding another.
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                codeFocused = hasFocus;
                
                if (codeFocused) {
                    refreshCodeViews();
                } else {
                    // Losing focus clears the highlight on every box in the active row.
                    for (VerifyCodeTextView codeView : activeCodeViews) {
                        codeView.setFocus(false);
                    }
                }
            }
        });
        regetButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a resend when the address cache gave an empty string or the text "Error".
                if (targetAddress.equals("") || targetAddress.equals("Error")) {
                    UjLog.LogErr("[VerifyCodeView] - targetAddress is empty.");
                    UjTools.SafeToast("Error ! address is empty.");
                    return;
                }
                
                // This only requests the send; the countdown restarts later, when the service
                // calls onCodeSending or OnVerifyCodeSent.
                switch (verifyType) {
                    case Phone:
                        TelephoneVerifyPlatform.Instance().RequestSendVerifyCode(targetAddress);
                        break;
                    case Email:
                        MailVerifyPlatform.Instance().RequestSendVerifyCode(targetAddress);
                        break;
                    case MoJoy:
                        MoJoyPlatform.Instance().RequestSendVerifyCode(targetAddress);
                        break;
                    default:
                        UjLog.LogErr("[VerifyCodeView] - Reget button click exception, because Verify Code Type value is not define !");
                        break;
                }
            }
        }));
        reEnterEmailButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When frame 127 is already in the stack the view goes back to it; otherwise it
                // switches to it, so the frame is not added twice.
                if (FrameViewFactory.getInstance().containsFrame(127)) {
                    FrameViewFactory.getInstance().backToPreviousFrame();
                } else {
                    FrameViewFactory.getInstance().switchToFrame(127);
                }
            }
        }));
        // 選單列的返回按鈕
        setImageButtonListener("btnTitleBarBack", wrapClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FrameViewFactory.getInstance().hasPreviousFrame()) {
                    // The extra checks apply only when frame 123 or 127 is in the stack; in every
                    // other case the button simply goes back one frame.
                    if (FrameViewFactory.getInstance().containsFrame(123) || FrameViewFactory.getInstance().containsFrame(127)) {
                        
                        // For Phone with the countdown still running, this tries backToFrame(121)
                        // and returns whatever the result. Once resend is allowed, Phone falls
                        // into the Email case and checks MailVerify's expiry time.
                        switch (verifyType) {
                            case Phone:
                                if (!resendAllowed) {
                                    isBackHandled();
                                    return;
                                }
                                // fall through
                            case Email:
                                // While the service reports a positive expiry time, the button
                                // tries to jump to frame 121; if that returns false, it falls
                                // through to backToPreviousFrame below.
                                if (MailVerify.Instance().GetVerifyCodeExpiryTime() > 0) {
                                    if (isBackHandled()) {
                                        return;
                                    }
                                }
                                break;
                            case MoJoy:
                                if (MoJoyMailVerify.Instance().GetVerifyCodeExpiryTime() > 0) {
                                    if (isBackHandled()) {
                                        return;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    FrameViewFactory.getInstance().backToPreviousFrame();
                }
            }
        }));
    }
    
    // Change resend text: resend ( 60 )
    private void updateRegetText(String content) {
        // The text is the base resource string plus an optional suffix; for example, with " (45)"
        // the button shows the base text followed by (45).
        String regetText = UjTools.GetStringResource("verifyCode_Reget");
        if (!content.equals("")) {
            regetText += content;
        }
        regetButton.setText(regetText);
    }
    
    /**
     * Returns what backToFrame(121) reports; callers treat true as already navigated and stop
     * their own handling.
     */
    public boolean isBackHandled() {
        return FrameViewFactory.getInstance().backToFrame(121);
    }
    
    private void refreshCodeViews() {
        String currentCode = codeInput.getText().toString();
        for (int i = 0; i < 6; i += 1) {
            if (codeFocused) {
                // The highlight goes on the box where the next digit will land. With "12" it is
                // box 2; with "123456", 6+1>6 gives 999, so no box is highlighted.
                final int editPosition = ((currentCode.length() + 1) > 6) ?  999: currentCode.length();
                activeCodeViews[i].setFocus(i == editPosition);
            }
            // Boxes past the typed length are cleared, so deleting a digit empties its box.
            if (i < currentCode.length()) {
                activeCodeViews[i].setText(String.valueOf(currentCode.charAt(i)));
            } else {
                activeCodeViews[i].setText("");
            }
        }
    }
    
    private void startResendTimer() {
        // Only one countdown may exist; when one is already set, the else branch restarts it.
        if (resendTimer == null) {
            if (resendTime > 0) {
                UjLog.LogErr("[Verify Code View] - Timer create.");
                regetButton.setEnabled(false);
                // The re-enter-email button is hidden for the whole countdown and shown again in
                // onFinish.
                if (verifyType == VerifyCodeType.Email || verifyType == VerifyCodeType.MoJoy) {
                    reEnterEmailButton.setVisibility(View.INVISIBLE);
                }
                resendAllowed = false;
                // With resendTime 61 the timer runs (61+1)*1000 = 62000 ms with 1000 ms ticks.
                resendTimer = new CountDownTimer((resendTime + 1) * 1000, 1000) {
                        int tickCount = 0;
                        int remainingSeconds = 0;
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tickCount++;
                        // The remaining time comes from a tick count rather than
                        // millisUntilFinished. Android's CountDownTimer ticks once at start, so
                        // with resendTime 61 the first tick shows 60. Math.max keeps it from going
                        // below 0.
                        remainingSeconds = Math.max(0, (int)resendTime - tickCount);
                        
                        if (verifyType == VerifyCodeType.Email) {
                            // Stores the moment the resend unlocks as epoch seconds; for example,
                            // now plus 45 remaining seconds.
                            MailVerifyPlatform._tmpTime = System.currentTimeMillis() / 1000L + remainingSeconds;
                        } else if (verifyType == VerifyCodeType.MoJoy) {
                            MoJoyPlatform._tmpTime = System.currentTimeMillis() / 1000L + remainingSeconds;
                        }
                        // %02d pads to two digits, so 5 seconds reads " (05)".
                        String time = String.format(Locale.getDefault(), " (%02d)", remainingSeconds);
                        updateRegetText(time);
                    }
                    
                    @Override
                    public void onFinish() {
                        // Finishing restores the plain reget text and allows both a resend and the
                        // Phone back path.
                        updateRegetText("");
                        regetButton.setEnabled(true);
                        resendAllowed = true;
                        
                        switch (verifyType) {
                            case Email:
                            case MoJoy:
                                reEnterEmailButton.setVisibility(View.VISIBLE);
                                break;
                        case Phone:
                            // Phone shows a timeout toast and closes any open SMS proxy activity.
                            final String outdatedCode = UjTools.GetStringResource("verifyCode_timeout");
                            final long codeResendTime = TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
                            UjTools.SafeToast(outdatedCode);
                            if (SMSProxyActivity.getInstance() != null) {
                                SMSProxyActivity.getInstance().finish();
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }.start();
            } else {
                UjLog.LogInfo("[VerifyCodeView] - Timer is not init, because resend time is zero.");
            }
        } else {
            // resetResendTimer cancels the existing timer and calls back here, where the null
            // check then passes.
            UjLog.LogErr("[VerifyCodeView] - CountDownTimer init error maybe already have instance!");
            resetResendTimer();
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        
        setTitle(UjTools.GetStringResource("verifyCode_view_title"));
        
        addressInfoText = (MaterialTextView)findView("addressInfoTextView");
        regetButton = (MaterialButton)findView("buttonRegetCode");
        reEnterEmailButton = (MaterialButton)findView("buttonReEnterEmail");
        
        codeInput = (VerifyCodeEditText)findView("verify_code_input_filed");
        
        // Both digit rows are looked up again on every bind.
        emailCodeViews = new VerifyCodeTextView[6];
        phoneCodeViews    = new VerifyCodeTextView[6];
        
        for (int i = 0; i < 6; i += 1) {
            String index = String.valueOf(i);
            String emailCodeViewId = emailViewIdPrefix + index;
            String phoneCodeViewId    = phoneViewIdPrefix + index;
            
            emailCodeViews[i] = (VerifyCodeTextView)findView(emailCodeViewId);
            phoneCodeViews[i]    = (VerifyCodeTextView)findView(phoneCodeViewId);
        }
        
        emailPrefixText = (VerifyCodeTextView)findView("emailVerifyCodePrefixTextView");
        
        emailVerifyLayout = (ConstraintLayout)findView("Email_VerifyCode_ConstraintLayout");
        phoneVerifyLayout = (ConstraintLayout)findView("Phone_VerifyCode_ConstraintLayout");
        
        // The cursor is hidden and LengthFilter(6) caps the code at six characters, matching the
        // six boxes.
        codeInput.setCursorVisible(false);
        codeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        
        // Listeners are attached before the countdown starts on this bind.
        setupListeners();
        
        // Every bind starts a countdown; if one is already running, startResendTimer restarts it
        // from the full time.
        initResendTime();
        startResendTimer();
        
        // The unused row's layout is hidden. activeCodeViews and targetAddress are set from the
        // service matching verifyType.
        switch (verifyType) {
            case Phone:
                emailVerifyLayout.setVisibility(View.INVISIBLE);
                reEnterEmailButton.setVisibility(View.INVISIBLE);
                activeCodeViews = phoneCodeViews;
                targetAddress = TelephoneVerify.GetPhoneNumberCache();
                break;
            case Email:
                emailPrefixText.showAsPrefix();
                TextView dashMarkTextView = (TextView)findView("dashMarkTextView");
                phoneVerifyLayout.setVisibility(View.INVISIBLE);
                activeCodeViews = emailCodeViews;
                targetAddress = MailVerify.GetEmailAddressCache();
                showEmailPrefix();
                break;
            case MoJoy:
                emailPrefixText.showAsPrefix();
                TextView dashMarkTextView_MoJoy = (TextView)findView("dashMarkTextView");
                phoneVerifyLayout.setVisibility(View.INVISIBLE);
                activeCodeViews = emailCodeViews;
                targetAddress = MoJoyMailVerify.GetEmailAddressCache();
                showMoJoyPrefix();
                break;
            default:
                UjLog.LogErr("Error, The Verify Code Type value is not define !");
                activeCodeViews =  null;
                targetAddress = "";
                break;
        }
        // A placeholder message is shown when the address cache is empty.
        addressInfoText.setText(targetAddress.equals("") ? "Load address cache failed." : targetAddress);
    }
    
    @Override
    protected void setData(Object[] datas) {
        // Every setData or onRefresh runs the full bind again, including the listeners and the
        // countdown.
        bindViews();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops further ticks and the onFinish handling after the view is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }
    
    @Override
    protected void onRefresh() {
        bindViews();
    }
}
