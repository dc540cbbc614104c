/*
 * A non-modal form frame, built from the view_gift_code layout, that sends the typed gift code to
 * MarsGiftCodeBridge when the send button is tapped. A cooldown timer gates taps. While it runs, a
 * tap shows a toast and reports a too-many-requests status through MarsMain instead of redeeming.
 */
package com.pribevan.mars.view.frame.giftcode;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.bridge.MarsGiftCodeBridge;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.CountdownTimer;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.giftcode.GiftCodeManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.frame.base.BaseFormFrameView;

import java.util.Objects;

public class GiftCodeFrame extends BaseFormFrameView {

    // 防連點
    private final CountdownTimer cooldown = new CountdownTimer();

    // 輸入區域
    private final TextInputEditText giftCodeInput;

    public GiftCodeFrame(Object[] createFuncParams) {
        super("view_gift_code", createFuncParams);

        // 標題翻譯
        setTitle(UjTools.GetStringResource("text_giftcode_title"));

        // 文字區域
        MaterialTextView textTitle = (MaterialTextView) findView("textTitle");

        // 輸入區域
        giftCodeInput = (TextInputEditText) findView("inputGiftCode");

        // 兌換按鈕
        MaterialButton btnSend = (MaterialButton) findView("btnSend");
        // onSendClick is set by a field initializer, so Java has already assigned it before this
        // constructor body runs.
        setButtonListener("btnSend", onSendClick);

        onRefresh();
    }

    @Override
    protected void onRefresh() {

    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onDestroy(){}

    @Override
    public void onShow() {}

    @Override
    public void onHide() {
        UjLog.LogWarn("DoHide");
    }

    // 兌換按鈕監聽事件
    private final View.OnClickListener onSendClick = wrapClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // While cooling down, STATUS_TOO_MANY_REQUEST is sent as a string under message id
            // "20" with the redeem result key, and no request is made.
            if (!cooldown.isFinished()) {
                UjTools.SafeToast(UjTools.GetStringResource("giftcode_cool_down"));

                // 回報錯誤碼
                MarsMain.Instance().SendMessage("20",
                        GiftCodeManager.redeemResultKey, new String[]{String.valueOf(MarsNetworkAgent.STATUS_TOO_MANY_REQUEST)});
                return;
            }
            // The cooldown restarts before the input is checked, so a tap with an empty code still
            // blocks the next tap.
            cooldown.start(2000.0F);

            String giftCode = Objects.requireNonNull(giftCodeInput.getText()).toString();
            // An empty code is dropped without a request or a message.
            if (giftCode.length() <= 0) return;

            MarsGiftCodeBridge.getInstance().redeemGiftCode(giftCode);
        }
    });
}
