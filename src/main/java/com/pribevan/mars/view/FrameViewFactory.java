/*
 * Lazily created frame manager: createFrame turns a numeric id into the matching frame object, the
 * constructor fills frameProcessors slots 0 to 2 with close, refresh and do-nothing handlers, and
 * postMessage queues a frame message on the manager's Android handler. Two further methods build
 * Material dialogs for deleting and restoring an account from layouts looked up by name, and tie
 * each dialog's dismissal to its helper's destroy call.
 */
package com.pribevan.mars.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.DialogFrameManager;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.core.view.MessageArgs;
import com.pribevan.mars.view.frame.AppleSignInFrame;
import com.pribevan.mars.view.frame.TwitterOAuthFrame;
import com.pribevan.mars.view.frame.WebBillingFrame;
import com.pribevan.mars.view.frame.dialog.DeleteAccountFrame;
import com.pribevan.mars.view.frame.dialog.RestoreAccountFrame;
import com.pribevan.mars.view.frame.giftcode.GiftCodeFrame;
import com.pribevan.mars.view.frame.login.LoginMainFrame;
import com.pribevan.mars.view.frame.login.AccountInfoFrame;
import com.pribevan.mars.view.frame.login.UserCenterFrame;
import com.pribevan.mars.view.frame.login.AccountLoginFrameView;
import com.pribevan.mars.view.frame.login.AgreementReadmeFrame;
import com.pribevan.mars.view.frame.login.ChangePasswordFrame;
import com.pribevan.mars.view.frame.login.WebViewFrame;
import com.pribevan.mars.view.frame.login.AccountManagementFrame;
import com.pribevan.mars.view.frame.login.AccountBindingFrame;
import com.pribevan.mars.view.frame.login.PhoneVerifyFrame;
import com.pribevan.mars.view.frame.login.FanPageFrame;
import com.pribevan.mars.view.frame.login.EmailVerifyFrame;
import com.pribevan.mars.view.frame.login.MoJoyEmailVerifyFrame;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;

public class FrameViewFactory extends DialogFrameManager {
    private static FrameViewFactory instance;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * constructor is public, so separately built factories are not this one.
     */
    public static FrameViewFactory getInstance(){
        if(instance == null){
            instance = new FrameViewFactory();
        }
        return instance;
    }
    public FrameViewFactory(){
        // emptyHandler is set here because it has no field initializer; the other two handler
        // fields were already initialized before this body ran, so all three slots receive
        // non-null processors.
        emptyHandler = new FrameMessageProcessor() {
            @Override
            public void process(MessageArgs args) {}
        };
        this.frameProcessors[0] = frameMessageHandler;
        this.frameProcessors[1] = refreshHandler;
        this.frameProcessors[2] = emptyHandler;
    }
    FrameMessageProcessor frameMessageHandler = new FrameMessageProcessor(){
        @Override
        public void process(MessageArgs args){
            // FrameViewFactory.this targets the enclosing manager, so close and
            // refreshCurrentFrame act on the factory, not on the anonymous processor.
            FrameViewFactory.this.close();
        }
    };

    FrameMessageProcessor refreshHandler = new FrameMessageProcessor(){
        @Override
        public void process(MessageArgs args){
            FrameViewFactory.this.refreshCurrentFrame();
        }
    };

    FrameMessageProcessor emptyHandler;

    @Override
    public FrameBase createFrame(int frameId, Object[] objs){
        FrameBase frame = null;
        switch(frameId){
            case 4: frame = new WebBillingFrame(objs); break;
            case 109: frame = new LoginMainFrame(objs); break;
            case 110: frame = new AccountInfoFrame(objs); break;
            case 111: frame = new UserCenterFrame(objs); break;
            case 114: frame = new AccountLoginFrameView(objs); break;
            case 115: frame = new AgreementReadmeFrame(objs); break;
            case 119: frame = new ChangePasswordFrame(objs); break;
            case 120: frame = new WebViewFrame(objs); break;
            case 121: frame = new AccountManagementFrame(objs); break;
            case 122: frame = new AccountBindingFrame(objs); break;
            case 123: frame = new PhoneVerifyFrame(objs); break;
            case 124: frame = new FanPageFrame(objs); break;
            case 125: frame = new AppleSignInFrame(objs); break;
            case 126: frame = new TwitterOAuthFrame(objs); break;
            case 127: frame = new EmailVerifyFrame(objs); break;
            case 128: frame = new MoJoyEmailVerifyFrame(objs); break;
            case 129: frame = new GiftCodeFrame(objs); break;
            case 999: frame = new VerifyCodeFrameView(objs); break;
            default:
                return null;
        }
        return frame;
    }

    public void postMessage(int frameId, String[] args){
        MessageArgs mArgs = new MessageArgs(args);
        // obtainMessage sets what to frameId and obj to the wrapped args; sendToTarget only
        // enqueues it, so the frame sees the message later on the handler's thread, not within
        // this call.
        Message msg = this.getHandler().obtainMessage(frameId, mArgs);
        msg.sendToTarget();
    }

    /**
     * Builds and shows the dialog on the calling thread, unlike showRestoreAccountDialog, which
     * hops to the UI thread first.
     */
    public void showDeleteAccountDialog(){
        Context context = MarsMain.Instance().GetContext();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

        int layout_id = UjTools.GetResourceId("layout",  "delete_acc_custom_dialog");

        // The layout is located by name at run time and inflated with no parent, then becomes the
        // dialog's whole content view.
        View cus_layout = LayoutInflater.from(context).inflate(layout_id,null);

        builder.setView(cus_layout);

        AlertDialog dialog = builder.show();

        // The helper is created after show so it receives a live dialog along with the inflated
        // view it works on.
        DeleteAccountFrame deleteDialog = new DeleteAccountFrame(dialog, cus_layout);

        // Forwards every dismissal of the dialog to the helper through destroy().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                deleteDialog.destroy();
            }
        });
    }
    public void showRestoreAccountDialog(){
        // Build and show the dialog on the UI thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = MarsMain.Instance().GetContext();
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

                int layout_id = UjTools.GetResourceId("layout",  "restore_acc_custom_view");

                View cus_layout = LayoutInflater.from(context).inflate(layout_id,null);

                builder.setView(cus_layout);

                AlertDialog dialog = builder.show();

                RestoreAccountFrame restoreDialog = new RestoreAccountFrame(dialog, cus_layout);

                // Every dismissal of the dialog calls destroy on its restore helper, as the delete
                // dialog does.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restoreDialog.destroy();

                    }
                });
            }
        });
    }
}
