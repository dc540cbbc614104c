/*
 * Drives the account-deletion screen. A single background scheduler keeps recomputing the seconds
 * left until the restore deadline from LoginMgr and posts a formatted countdown. When the time
 * runs out, it sets isDeleting to true and shuts itself down. The ViewModel observes its own
 * isDeleting LiveData forever and turns each value into the tip text, and at construction it
 * builds a rules string once with the player id in red and bold. The observer and the scheduler
 * are released only in onCleared, so the ViewModel must be cleared to stop them.
 */
package com.pribevan.mars.view.frame.deleteaccount;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeleteAccountViewModel extends ViewModel {

    /**
     * Read once when the instance is built; both the rules text and the deletion tip use this
     * value, so a later change of player is not reflected.
     */
    private final String playerId = LoginMgr.Instance().GetPlayerID();

    // 狀態
    private ScheduledExecutorService scheduler;
    public MutableLiveData<String> deleteTipText = new MutableLiveData<>();
    public MutableLiveData<String> countdownText = new MutableLiveData<>();
    public MutableLiveData<Boolean> isDeleting = new MutableLiveData<>();
    public MutableLiveData<SpannableString> rulesText = new MutableLiveData<>();
    /**
     * Deadline in epoch milliseconds, compared directly against System.currentTimeMillis().
     */
    private final long restoreTimestamp;

    public DeleteAccountViewModel() {

        // postValue defers delivery to the main thread, so the value can reach the observer that
        // is attached at the end of the constructor.
        isDeleting.postValue(false);
        restoreTimestamp = LoginMgr.Instance().GetRestoreAccountTimestamp();

        startCountdown();
        buildRulesText();
        // deleteObserver is set by a field initializer, which Java runs before the constructor
        // body, so it is already non-null here; it is removed again in onCleared.
        isDeleting.observeForever(deleteObserver);
    }

    /** 計算剩餘幾秒 */
    private long remainingSeconds() {
        long currentTimeMillis = System.currentTimeMillis();
        // Integer division truncates: 2500 ms left gives 2 seconds, and a passed deadline gives a
        // negative number that is clamped to 0.
        long remaining = (restoreTimestamp - currentTimeMillis) / 1000L;
        return remaining < 0 ? 0 : remaining;
    }

    /** 啟動倒數計時器 */
    private void startCountdown() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Runs on the scheduler's own thread with no initial delay, which is why every update goes
        // through postValue instead of setValue.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                long remaining = remainingSeconds();

                if (remaining > 0) {

                    // 時間格式化
                    String formatted;

                    long days = remaining / 86400;
                    // Example: 200000 s is 2 whole days and shows "2 days"; 90061 s is 1 whole day
                    // and shows "1 day"; 3725 s has no whole day and falls to the clock format,
                    // giving "01:02:05".
                    if (days > 1) {
                        formatted = String.format("%d days", days);
                    } else if (days == 1) {
                        formatted = String.format("%d day", days);
                    } else { // 剩一天內
                        formatted = String.format("%02d:%02d:%02d",
                                remaining / 3600,                   //時
                                (remaining % 3600) / 60,  //分
                                remaining % 60);                    //秒
                    }
                    setCountdownText(formatted);

                } else {

                    // 完成倒數
                    isDeleting.postValue(true);
                    // Shutting down from inside the task ends the ticks after isDeleting has been
                    // posted true; remainingSeconds clamps at 0, so this branch is reached as soon
                    // as the deadline passes.
                    stopCountdown();
                }
            }
        }, 0, 1, TimeUnit.MILLISECONDS);
    }

    // 觸發 UI 更新
    public void setCountdownText(String newText) {
        MutableLiveData<String> countdownText = this.countdownText;
        if (countdownText != null) {
            countdownText.postValue(newText);
        }
    }

    public void stopCountdown() {
        // shutdown lets a running tick finish but accepts no more; the check makes the repeated
        // calls from the task and from onCleared do nothing after the first.
        if (!scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    /** 組合 Spannable 字串 */
    public void buildRulesText() {

        String tip = UjTools.GetStringResource("delete_account_page_account_tips");
        String playerID = LoginMgr.Instance().GetPlayerID();
        String rulesTipsTitle = UjTools.GetStringResource("restore_account_page_title_rules");
        // The id goes between the tip and the rules title, followed by a blank line, and its
        // position is then looked up so the spans cover only the id. Example: a 7-character id
        // found at index 12 gets spans from 12 up to but not including 19.
        String text = String.format("%s %s\n\n%s\n", tip, playerId, rulesTipsTitle);

        SpannableString spannable = new SpannableString(text);

        // 變數位置
        int start = text.indexOf(playerID);
        int end = start + playerID.length();

        // 變數字串紅色
        spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 變數字串粗體
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        rulesText.postValue(spannable);
    }

    /** 刪除狀態 */
    private final Observer<Boolean> deleteObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isDeleting) {

            String tip;
            // true selects the deletion wording: the id with the delete-now text while the id is
            // non-empty and the account is not yet flagged deleted, otherwise the completed text;
            // false shows the restore title.
            if (isDeleting) {

                if (!playerId.equals("") && !LoginMgr.Instance().GetAccountIsDelete()) {
                    tip = String.format("%s %s", playerId, UjTools.GetStringResource("delete_account_now"));
                } else {
                    tip = UjTools.GetStringResource("delete_account_complete");
                }

            } else {
                tip = UjTools.GetStringResource("restore_account_page_title");
            }

            deleteTipText.postValue(tip);
        }
    };

    @Override
    protected void onCleared() {
        super.onCleared();

        isDeleting.removeObserver(deleteObserver);
        stopCountdown();
    }
}
