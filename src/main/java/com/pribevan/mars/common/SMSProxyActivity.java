/*
 * onCreate registers smsReceiver and starts the user-consent wait. When the broadcast arrives with
 * SUCCESS, the receiver launches the consent screen. onActivityResult then takes the first
 * six-digit run from the message. The static instance lets other code reach the running proxy.
 * onDestroy unregisters the receiver and clears instance only if it still points here.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Invisible proxy that waits, with the player's consent (SMS User Consent API), for the SMS holding
 * the verify code and hands its six digits to VerifyCodeFrameView.smsCallback. It finishes once the
 * code is read or refused, when the wait times out, or when the verify-code frame closes it.
 */
public class SMSProxyActivity extends Activity {
    private static final int REQUEST_SMS_CONSENT = 1;
    /**
     * Set in onCreate and cleared in onDestroy; null while no proxy is running.
     */
    private static SMSProxyActivity instance = null;

    public static SMSProxyActivity getInstance() {
        return instance;
    }

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A missing bundle, a missing status or a non-success code such as a timeout falls to
            // the else branch and finishes the proxy.
            Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                startActivityForResult(consentIntent, REQUEST_SMS_CONSENT);
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // RECEIVER_EXPORTED exists from API 33; the broadcast comes from Play services, so the
        // receiver is exported, with SEND_PERMISSION limiting who may send it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
        }
        // A null sender accepts the SMS from any number.
        SmsRetriever.getClient(this).startSmsUserConsent(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SMS_CONSENT && resultCode == RESULT_OK && VerifyCodeFrameView.smsCallback != null) {
            // Example: "Your code is 123456." gives 123456. "1234567" gives its first six digits,
            // 123456. A message with no six-digit run passes nothing.
            Matcher code = Pattern.compile("\\d{6}").matcher(data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE));
            if (code.find()) {
                VerifyCodeFrameView.smsCallback.onCodeReceived(code.group());
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(smsReceiver);
        // A newer proxy may already have replaced instance, so only a reference to this one is
        // cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
