/*
 * Runs one post-login verification step on a background thread. It shows an "Authing" progress
 * message, waits the given delay, and opens the verification view chosen by the action. It then
 * dismisses the progress; the caller passes the action and delay to the constructor, then starts
 * the thread.
 */
package com.pribevan.mars.net.marsagent.rule;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;

/**
 * Android 登入延遲執行的 Action 在 Thread 中執行
 */

public class AuthDelayThread extends Thread {
    private long delayMillis;
    private LoginMgr.ActionAfterLogin action;

    public AuthDelayThread(LoginMgr.ActionAfterLogin theAction, long millis) {
        delayMillis = millis;
        action = theAction;
    }

    @Override
    public void run() {
        super.run();
        WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Authing"));

        //等待指定的時間再來做
        try {
            // If the sleep is interrupted, the stack trace is printed and the chosen view still
            // opens, only sooner.
            Thread.sleep(delayMillis);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        // An action not listed here opens nothing, but the progress below is still dismissed.
        switch (action) {
            case ACTION_VERTIFY_MOBILE:
                TelephoneVerify.Instance().SwitchToView();
                break;

            case ACTION_VERIFY_EMAIL:
                MailVerify.Instance().SwitchToView();
                break;

            case ACTION_MOJOY_VERIFY_EMAIL:
                MoJoyMailVerify.Instance().SwitchToView();
                break;
        }

        WaitProgressManager.Instance().Dismiss(0);
    }
}
