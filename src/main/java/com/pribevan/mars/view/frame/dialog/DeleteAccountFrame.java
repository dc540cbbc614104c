/*
 * Content of the account-deletion dialog. setupViews, run from the constructor, builds a message
 * with the player id highlighted in bold red, wires the id input, and wires the delete button. The
 * delete button is enabled only while the input exactly matches the player id. Pressing it opens a
 * second, danger-styled confirmation, and its positive button requests the account reset and
 * dismisses the outer dialog.
 */
package com.pribevan.mars.view.frame.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

public class DeleteAccountFrame extends LifecycleFrame {

    private final AlertDialog dialog;

    public DeleteAccountFrame(AlertDialog dialog, View layout) {
        super(layout);

        this.dialog = dialog;
        // Views are found under rootView, which the LifecycleFrame constructor has already stored,
        // so setup can run here.
        setupViews();
    }

    private void setDeleteEnabled(boolean isEnabled) {
        // The button is looked up again on each call instead of being cached.
        MaterialButton deleteAccountButton = findViewByName("custom_delete_acc_button");
        deleteAccountButton.setEnabled(isEnabled);
    }

    private void setAccountMessage() {

        MaterialTextView messageText = findViewByName("custom_delete_acc_message");
        String accountTips = UjTools.GetStringResource("delete_account_page_account_tips");
        String current_id = LoginMgr.Instance().GetPlayerID();
        String delete_rules = UjTools.GetStringResource("delete_account_page_rules");
        String input_tips = UjTools.GetStringResource("delete_account_page_input_tips");
        // For example, tips "ID:" and id "12345" give "ID: 12345", followed by a blank line, the
        // rules, a blank line, and the input hint.
        String warningMessage = String.format("%s %s\n\n%s\n\n%s", accountTips, current_id, delete_rules, input_tips);
        SpannableString spannableString  = new SpannableString(warningMessage);

        // The span covers the first place the id occurs in the message, so the highlighted range
        // is start to start plus the id length. In the example, that is 4 to 9.
        int id_start = warningMessage.indexOf(current_id);
        int id_end = id_start + current_id.length();
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(foregroundColorSpan, id_start, id_end, spannableString .SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, id_start, id_end, spannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageText.setText(spannableString);
    }

    private void setupPlayerIdInput() {
        TextInputEditText playerIdInput = findViewByName("custom_delete_acc_playerid_input");
        // Adds a custom IME action, code 99, whose label is the player id; the listener below
        // answers to that same code.
        playerIdInput.setImeActionLabel(LoginMgr.Instance().GetPlayerID(), 99);

        playerIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Choosing that action fills in the player id, which fires the text watcher and so
                // enables the delete button.
                if (actionId == 99) {
                    v.setText(LoginMgr.Instance().GetPlayerID());
                }
                // Returning false leaves the editor's default handling for the action in place.
                return false;
            }
        });

        playerIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence str, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence str, int i, int i1, int i2) {
                // Re-checks the match on every edit, so the button's state always follows the
                // current input.
                onPlayerIdChanged(str.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setupDeleteButton() {
        MaterialButton deleteButton = findViewByName("custom_delete_acc_button");
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UjMaterialAlertDialog.AlertDialogEvent alertEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                        if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                            // The reset is requested only after this second confirmation, and the
                            // outer dialog is dismissed right after the request is made.
                            LoginMgr.Instance().RequestResetAccount();
                            dialog.dismiss();
                        }
                    }
                };

                String title = UjTools.GetStringResource("title_delete_acc");
                String message = UjTools.GetStringResource("delete_account_warning_content");

                UjMaterialAlertDialog.getInstance().createAlert(title,
                                message,
                                "MarsWidget.Light.Dialog.Danger",
                                alertEvent)
                        .setPositiveButton(UjTools.GetStringResource("delete_account_button_title"))
                        .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                        .show();
            }
        });
    }

    private void onPlayerIdChanged(String input) {
        // The comparison is exact and case-sensitive. For example, for id "A1B2", the input "a1b2"
        // or "A1B2 " leaves the delete button disabled.
        setDeleteEnabled(LoginMgr.Instance().GetPlayerID().equals(input));
    }

    //region Public Method

    public void setupViews() {
        setAccountMessage();
        setupPlayerIdInput();
        setupDeleteButton();
    }
    //endregion
}
