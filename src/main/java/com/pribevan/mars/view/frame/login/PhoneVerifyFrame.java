/*
 * Collects an area code and a phone number, then asks TelephoneVerify to send a verification code,
 * switching to the code entry frame when that request is under way. The constructor launches
 * PhoneNumberProxyActivity and installs two static hooks: TelephoneVerify.Callback, which receives
 * progress events, and numberListener, which receives a picked number and splits it into area code
 * and local part. initView binds the fields and listeners and then fills the area code dropdown;
 * in landscape, the area and phone fields share one spot and are swapped with animations, while
 * inputLocked and phoneShown track that swap for the send button. onDestroy clears both static
 * hooks.
 */
package com.pribevan.mars.view.frame.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.common.PhoneNumberProxyActivity;
import com.pribevan.mars.common.SMSProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.FrameViewFactory;
import com.pribevan.mars.view.frame.base.BaseFormFrameView;

public class PhoneVerifyFrame extends BaseFormFrameView {
    private TextInputLayout areaInputLayout;
    private TextInputLayout phoneInputLayout;
    private MaterialButton sendButton;
    /**
     * True while a swap animation runs; the send button ignores taps during that time.
     */
    private boolean inputLocked;
    private boolean isLandscape;
    /**
     * Full area code list entry chosen last; applyAreaCode derives both the displayed text and the
     * phone prefix from it, and the send handler takes its digits.
     */
    private String areaCode = "";
    /**
     * Set when numberListener filled the fields, so that onCodeSending also launches
     * SMSProxyActivity.
     */
    private boolean autoFilled = false;
    private boolean phoneShown = false;
    private TextWatcher phoneWatcher;
    private TextWatcher areaWatcher;

    public interface PhoneNumberListener {
        void onNumberPasted(String normalizedPhoneNumber);
    }

    /**
     * Static, so it outlives this instance until onDestroy sets it to null.
     */
    public static PhoneNumberListener numberListener;

    /**
     * The number picker is launched before the hooks are installed, so a picked number is only
     * handled if it arrives after registerCallbacks has run.
     */
    public PhoneVerifyFrame(Object[] objArray) {
        super("view_mobile_phone_verify", objArray);
        openPhoneNumberProxy();
        registerCallbacks();
        onShow();
    }

    private void openPhoneNumberProxy() {
        Intent intent = new Intent(MarsMain.Instance().GetActivity(), PhoneNumberProxyActivity.class);
        MarsMain.Instance().GetActivity().startActivity(intent);
    }

    private void registerCallbacks() {
        TelephoneVerify.Callback = new TelephoneVerify.VerifyCallback() {
            @Override
            public void onCodeSending() {
                // Launching SMSProxyActivity is limited to numbers that came from the picker; the
                // code frame opens either way.
                if (autoFilled) {
                    Intent intent = new Intent(MarsMain.Instance().GetActivity(), SMSProxyActivity.class);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
                openVerifyCodeFrame();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onBindSuccess() {
            }

            @Override
            public void onVerifyFailed() {
            }

            @Override
            public void onAreaCodeListReceived() {
                // The dropdown is rebuilt when the area code list arrives, and the progress
                // message is scheduled to close 2000 ms later.
                WaitProgressManager.Instance().ShowProgressWithMessage(
                        UjTools.GetStringResource("LoadingFinish"));
                setupAreaCodeDropdown();
                WaitProgressManager.Instance().Dismiss(2000);
            }

            @Override
            public void onSendFailed() {
                // When the verify platform reports a lock and this frame (id 123) is current, the
                // user is sent back to the previous frame.
                if (TelephoneVerifyPlatform.Instance().GetLockStatus()) {
                    if (FrameViewFactory.getInstance().hasPreviousFrame() &&
                            FrameViewFactory.getInstance().getCurrentFrameId() == 123) {
                        FrameViewFactory.getInstance().backToPreviousFrame();
                    }
                }
            }

            @Override
            public void onNumberRejected() {
            }

            @Override
            public void onStatusUpdated() {
                refreshHelperText();
            }
        };

        // Takes the first list entry whose digits and '+' appear anywhere in the number, not only
        // at its start. Example: number "+447700900123" and entry "+44 (A)" give the code "+44",
        // so areaCode becomes "+44 (A)" and the phone field gets "7700900123". A number with no
        // matching entry only shows a toast.
        numberListener = normalizedPhoneNumber -> {
            for (String countryEntry : UjTools.GetAreaCodeList()) {
                String numericCode = stripNonDigits(countryEntry);
                if (normalizedPhoneNumber.contains(numericCode)) {
                    areaCode = countryEntry;
                    applyAreaCode();
                    autoFilled = true;
                    // replace removes every occurrence of the code, not just the first one.
                    String localNumber = normalizedPhoneNumber.replace(numericCode, "");
                    // Setting areaCode, applying it and then writing the phone text all happen
                    // before return, so the area watcher's animation and the phone text reflect
                    // the same entry.
                    phoneInputLayout.getEditText().setText(localNumber);
                    return;
                }
            }
            UjTools.SafeToast(UjTools.GetStringResource("phone_select_phone_not_supported"));
        };
    }

    private void clearCallback() {
        TelephoneVerify.Callback = null;
    }

    private void openVerifyCodeFrame() {
        // The code frame reads this static type to know it is verifying a phone number.
        VerifyCodeFrameView.verifyType = VerifyCodeFrameView.VerifyCodeType.Phone;
        FrameViewFactory.getInstance().switchToFrame(999);
    }

    private void refreshHelperText() {
        // Applies the same lock check as onSendFailed before updating the helper text.
        if (TelephoneVerifyPlatform.Instance().GetLockStatus()) {
            if (FrameViewFactory.getInstance().hasPreviousFrame() &&
                    FrameViewFactory.getInstance().getCurrentFrameId() == 123) {
                FrameViewFactory.getInstance().backToPreviousFrame();
            }
        }
        // The helper text is the request message followed by the remaining count, for example "…3"
        // when three sends are left.
        String helperMsg = UjTools.GetStringResource("verify_code_request_msg")
                .concat(String.valueOf(TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount()));
        phoneInputLayout.setHelperText(helperMsg);
        areaInputLayout.setError(null);
        phoneInputLayout.setError(null);
    }

    private void bindListeners() {
        // initView reruns on refresh, so each watcher is removed before a new one is added, which
        // keeps one instance per field.
        phoneInputLayout.getEditText().removeTextChangedListener(phoneWatcher);
        phoneInputLayout.getEditText().addTextChangedListener(phoneWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void afterTextChanged(Editable s) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneInputLayout.setError(null);
            }
        });

        // In portrait both fields stay visible, so the swap-back icon handler is only installed in
        // landscape.
        if (isLandscape) {
            // Reverses animateInputFields: the area field fades in and the phone field fades out
            // over 1000 ms, and the phone text loses focusability so it cannot take input while
            // hidden.
            phoneInputLayout.setEndIconOnClickListener(view -> {
                phoneInputLayout.setEndIconVisible(false);
                Animation anim = loadShowAnimation();
                anim.setFillAfter(true);
                anim.setDuration(1000);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        inputLocked = true;
                        areaInputLayout.setVisibility(View.VISIBLE);
                        phoneInputLayout.getEditText().setFocusable(false);
                    }
                    @Override public void onAnimationRepeat(Animation animation) { }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        phoneInputLayout.getEditText().setVisibility(View.INVISIBLE);
                        phoneInputLayout.setVisibility(View.INVISIBLE);
                        // phoneShown is false after swapping back to the area field and true at
                        // the end of animateInputFields. The send button reads it.
                        phoneShown = false;
                        inputLocked = false;
                    }
                });
                Animation hideAnim = loadHideAnimation();
                hideAnim.setFillAfter(true);
                hideAnim.setDuration(1000);
                // Both animations start together; only the incoming field's listener updates the
                // flags.
                areaInputLayout.startAnimation(anim);
                phoneInputLayout.startAnimation(hideAnim);
            });
        }

        areaInputLayout.getEditText().removeTextChangedListener(areaWatcher);
        areaInputLayout.getEditText().addTextChangedListener(areaWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Every change to the area text, including the ones written by applyAreaCode, moves to
            // the phone field in landscape.
            @Override public void afterTextChanged(Editable s) {
                areaInputLayout.setError(null);
                animateInputFields();
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        sendButton.setOnClickListener(wrapClickListener(view -> {
            if (inputLocked) {
                return;
            }
            // Each empty field gets its own error; the check below sends only when neither field
            // has one.
            if (areaInputLayout.getEditText().getText().toString().isEmpty()) {
                areaInputLayout.setError(UjTools.GetStringResource("phone_area_please_select"));
            }
            if (phoneInputLayout.getEditText().getText().toString().isEmpty()) {
                phoneInputLayout.setError(UjTools.GetStringResource("phone_number_hint"));
            }
            // An error left over from an earlier attempt also blocks sending until it is cleared
            // by typing or by the delayed clear.
            if (areaInputLayout.getError() == null && phoneInputLayout.getError() == null) {
                // The number sent is the area code's digits and '+' followed by the typed text,
                // for example "+44" plus "7700900123" giving "+447700900123".
                String fullNumber = stripNonDigits(areaCode) +
                        phoneInputLayout.getEditText().getText().toString();
                int result = TelephoneVerify.Instance().RequestSendVerifyCode(fullNumber);
                // Result 2 shows a format error that clears after a delay, and result 6 opens the
                // code frame directly; other results change nothing here.
                switch (result) {
                    case 2:
                        phoneInputLayout.setError(
                                UjTools.GetStringResource("phone_verify_format_prompt"));
                        clearErrorsDelayed();
                        break;
                    case 6:
                        openVerifyCodeFrame();
                        break;
                }
            } else {
                // If the area is valid but the phone is empty and phoneShown is false, the phone
                // field is revealed before the errors are cleared.
                if (!phoneShown && areaInputLayout.getError() == null) {
                    animateInputFields();
                }
                clearErrorsDelayed();
            }
        }));
    }

    /**
     * Both errors are cleared once, after 2000 ms; the one-second ticks do nothing.
     */
    private void clearErrorsDelayed() {
        new CountDownTimer(2000, 1000) {
            @Override public void onTick(long millisUntilFinished) { }
            @Override public void onFinish() {
                if (phoneInputLayout != null) phoneInputLayout.setError(null);
                if (areaInputLayout != null) areaInputLayout.setError(null);
            }
        }.start();
    }

    private void setupAreaCodeDropdown() {
        String[] areaCodes = UjTools.GetAreaCodeList();
        int layoutId = UjTools.GetResourceId("layout", "list_item");
        ArrayAdapter<String> adapter;
        // The dropdown is offered only when there is a choice. With a single entry, the end icon
        // is hidden and that entry is applied at once, which in landscape also fires the area
        // watcher's swap. The list must hold at least one entry, since index 0 is read.
        if (areaCodes.length > 1) {
            adapter = new ArrayAdapter<>(MarsMain.Instance().GetContext(), layoutId, areaCodes);
        } else {
            areaInputLayout.setEndIconVisible(false);
            adapter = null;
            areaCode = UjTools.GetAreaCodeList()[0];
            applyAreaCode();
        }
        ((AppCompatAutoCompleteTextView) areaInputLayout.getEditText()).setAdapter(adapter);
        ((AppCompatAutoCompleteTextView) areaInputLayout.getEditText())
                .setOnItemClickListener((adapterView, view, pos, id) -> {
                    // Every entry containing the picked text is applied in turn, so when several
                    // match, the last one wins, and the helper text refreshes once for each match.
                    for (String entry : UjTools.GetAreaCodeList()) {
                        if (entry.contains((String) adapterView.getItemAtPosition(pos))) {
                            areaCode = entry;
                            applyAreaCode();
                            refreshHelperText();
                        }
                    }
                });
    }

    private void applyAreaCode() {
        String numericCode = stripNonDigits(areaCode);
        // The phone prefix is "010" when the code contains "+8210"; otherwise it is the code
        // itself.
        String prefix = numericCode.contains("+8210") ? "010" : numericCode;
        ((AutoCompleteTextView) areaInputLayout.getEditText())
                .setText(stripRegionSuffix(areaCode), false);
        // The prefix is shown before the typed digits but is not part of the field text that the
        // send handler reads.
        phoneInputLayout.setPrefixText(prefix + " ");
    }

    /**
     * Keeps the text before the first "(": "+44 (A)" becomes "+44 ", and an entry without "(" is
     * returned whole.
     */
    private String stripRegionSuffix(String input) {
        return input.split("\\(")[0];
    }

    /**
     * Keeps digits, ',' and '+': "+44 (A)" becomes "+44".
     */
    private String stripNonDigits(String input) {
        return input.replaceAll("[^0-9,+]", "");
    }

    /**
     * Has an effect only in landscape: it fades the area field out and the phone field in over
     * 1000 ms, and fillAfter holds each end state.
     */
    private void animateInputFields() {
        if (!isLandscape) {
            return;
        }
        Animation showAnim = loadShowAnimation();
        showAnim.setFillAfter(true);
        showAnim.setDuration(1000);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                inputLocked = true;
                phoneInputLayout.setVisibility(View.VISIBLE);
                phoneInputLayout.getEditText().setVisibility(View.VISIBLE);
                // The phone text regains focus here, since the swap-back handler made it
                // unfocusable.
                phoneInputLayout.getEditText().setFocusableInTouchMode(true);
                phoneInputLayout.getEditText().setFocusable(true);
                phoneInputLayout.getEditText().requestFocus();
                phoneInputLayout.setEndIconVisible(true);
            }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The area field is hidden only after the animation ends, so it stays visible
                // while it fades out.
                areaInputLayout.setVisibility(View.INVISIBLE);
                phoneShown = true;
                inputLocked = false;
            }
        });
        Animation hideAnim = loadHideAnimation();
        hideAnim.setFillAfter(true);
        hideAnim.setDuration(1000);
        areaInputLayout.startAnimation(hideAnim);
        phoneInputLayout.startAnimation(showAnim);
    }

    private Animation loadShowAnimation() {
        int animId = UjTools.GetResourceId("anim", "telephone_verify_show");
        return AnimationUtils.loadAnimation(MarsMain.Instance().GetContext(), animId);
    }

    private Animation loadHideAnimation() {
        int animId = UjTools.GetResourceId("anim", "telephone_verify_hide");
        return AnimationUtils.loadAnimation(MarsMain.Instance().GetContext(), animId);
    }

    protected void initView() {
        super.bindViews();
        setTitle(UjTools.GetStringResource("title_phone_vertify"));
        // Orientation is read on every initView, so a refresh after rotation switches between the
        // swapped and the side-by-side layout.
        isLandscape = UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        areaInputLayout = (TextInputLayout) findView("areaInputLayout");
        phoneInputLayout = (TextInputLayout) findView("phoneInputLayout");
        sendButton = (MaterialButton) findView("btnPhoneVerfiySend");
        inputLocked = false;
        if (isLandscape) {
            // In landscape the phone field starts hidden, and its end icon is the control that
            // swaps back to the area field.
            phoneInputLayout.setVisibility(View.INVISIBLE);
            phoneInputLayout.setEndIconVisible(true);
            phoneInputLayout.setEndIconDrawable(
                    UjTools.GetResourceId("drawable", "ic_baseline_reply_24"));
        }
        // Listeners are bound before the dropdown is set up, so a single auto-applied area code
        // already triggers the area watcher.
        bindListeners();
        setupAreaCodeDropdown();
    }

    @Override protected void onInit(Object[] objArray) {
        initView();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // TelephoneVerify.Callback and numberListener are both cleared.
        clearCallback();
        // The static hooks would otherwise keep pointing at this destroyed frame and its views.
        numberListener = null;
    }

    @Override public void onRefresh() {
        initView();
    }
}
