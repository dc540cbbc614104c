/*
 * Requests a test mail from the server and shows its mode, subject and body in an alert dialog.
 * buildRequestBody sends command 131 with the session, the SDK language and a type taken from
 * args[0]. onSuccess posts work to the UI thread, where the reply fields are read and a Material
 * dialog is built and shown.
 */
package com.pribevan.mars.net.marsagent.rule.mail;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.ServerReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MailTestDialog extends ServerReplyHandler
{
    public MailTestDialog(int handler_id)
    {
        super(handler_id);

        cmdId = 131;
        replyId = 1311;
    }

    @Override
    public void onSuccess()
    {
        // Android dialogs must be created and shown on the UI thread, so both reading the reply
        // and showing the dialog are posted through the activity.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String mode = null;
                String subtitle = null;
                String msg = null;
                // Reading stops at the first missing field. The dialog is still shown, and any
                // field that was not read is printed as "null".
                try
                {
                    mode = lastReply.getString("mode");
                    subtitle = lastReply.getString("subtitle");
                    msg = lastReply.getString("msg");
                }
                catch (JSONException e)
                {
                    UjLog.LogErr(getClass().getSimpleName(), e);
                }

                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext());
                dialog.setTitle("MSDK Server Mail TEST");
                dialog.setMessage("伺服器模式：" + mode + "\n信件主旨：" + subtitle + "\n\n信件內容：" + msg);
                // With a null listener, the button only closes the dialog.
                dialog.setPositiveButton("確認", null);
                dialog.show();
            }
        });
    }

    @Override
    public String buildRequestBody()
    {
        String testMode = args[0];
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("language_code", UjTools.GetSDKLanguage());
            // The test mode string from args[0] is sent as the "type" field.
            jsonObject.put("type", testMode);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(MailTestDialog.class.getSimpleName(), e);
        }
        return getTransmitData(jsonObject);
    }

    @Override
    public void onResponse(String response) {}

    @Override
    public void onHttpError(String log, int handler_id) {}
}
