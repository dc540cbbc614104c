/*
 * Runs a full-screen wait overlay over the plugin's Activity that the user cannot cancel.
 * ShowProgressWithMessage and Dismiss post to the UI thread, where each show pushes its caller
 * onto callStack and each dismiss pops one. When the stack empties, a delayed dismissAll closes
 * the overlay. showSerial stamps each show so that a timer scheduled before a newer show does
 * nothing, and a safety timer closes everything NETWORK_UJMSDK_REQUEST_TIMEOUT ms after the latest
 * show. While the overlay is up the activity window is not touchable.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.net.NetworkDefineBase;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WaitProgressManager implements com.pribevan.mars.future.ActivityLifecycleListener
{
    private String message = "";
    private Dialog dialog = null;
    /**
     * A second dialog with the same message, shown in place of dialog by CheckCurrentProgress.
     */
    private Dialog backupDialog = null;
    private TextView messageView = null;
    private TextView backupMessageView = null;
    private ScheduledExecutorService scheduler = null;
    /**
     * The delayed dismissAll scheduled once the stack empties.
     */
    private ScheduledFuture<?> future = null;
    /**
     * Safety timer, restarted on every show.
     */
    private ScheduledFuture<?> safeDelayFuture = null;
    private UjSimpleLog log = null;
    /**
     * One entry per show not yet dismissed, holding the caller's Class.method or "unknown".
     */
    private final ArrayList<String> callStack = new ArrayList<>();
    /**
     * Raised on every show; each scheduled dismiss compares it with the value it captured.
     */
    private int showSerial = 0;

    private static WaitProgressManager instance;

    WaitProgressManager()
    {
        log = new UjSimpleLog("MARS-WaitProgress");
        log.LogDebug("WaitProgress create");

        // The dialogs are built on the UI thread. When the constructor already runs there, this
        // happens at once; otherwise it is queued ahead of any show that Instance() callers post
        // afterwards, so showProgress finds the dialogs built.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                View dialog_view = inflateDialogView();
                messageView = dialog_view.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
                dialog = createDialog(dialog_view);

                View backup_dialog_view = inflateDialogView();
                backupMessageView = backup_dialog_view.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
                backupDialog = createDialog(backup_dialog_view);
            }
        });

        // Two threads serve both timers; dismissAll and onActivityDestroyed shut the pool down,
        // and each scheduling path recreates it.
        scheduler = Executors.newScheduledThreadPool(2);

        // 註冊ActivityCallback
        com.pribevan.mars.future.ActivityLifecycleTracker.getInstance().registerCallback(this);
    }

    /**
     * Creates the manager lazily; after onActivityDestroyed clears instance, the next call builds
     * a fresh one with new dialogs and an empty stack.
     */
    public static WaitProgressManager Instance()
    {
        if(instance == null)
        {
            instance = new WaitProgressManager();
        }

        return instance;
    }

    private Dialog createDialog(View view)
    {
        Dialog dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ARGB colour: black with 0xCC alpha, so the content below shows through dimmed.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
        // Copying the activity's system UI flags keeps the overlay in the same fullscreen state,
        // and FLAG_NOT_FOCUSABLE leaves focus with the activity window.
        dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // On API 28 and above, lets the overlay extend into display cutout areas along the
            // short edges.
            dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        return dialog;
    }

    private ScheduledFuture<?> scheduleDelayDismiss(int delay)
    {
        if(scheduler == null)
            scheduler = Executors.newScheduledThreadPool(2);

        log.LogDebug("schedule delay dismiss -- add --" + delay);
        // The serial is captured now and compared on the UI thread when the timer fires. For
        // example, Dismiss schedules with serial 3, a new show then raises it to 4, and the stale
        // timer leaves the new overlay alone.
        final int serial = showSerial;

        return scheduler.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                log.LogDebug("run delay dismiss -- " + delay);
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(serial == showSerial)
                            Instance().dismissAll();
                    }
                });
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private void dismissAll()
    {
        if(scheduler != null)
        {
            // shutdown stops new scheduling; under the executor's default policy, tasks already
            // delayed still run, and their serial check stops them from closing a later show.
            scheduler.shutdown();
            scheduler = null;
        }

        for(int i = 0; i < callStack.size(); ++i)
        {
            // Entries still here were never matched by a Dismiss, as when the safety timer fired,
            // so they are logged as warnings before clearing.
            log.LogWarn("pop " + callStack.get(i));
        }
        callStack.clear();

        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Restores the touch input that showProgress removed with FLAG_NOT_TOUCHABLE.
                MarsMain.Instance().GetActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });

        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        if(backupDialog != null && backupDialog.isShowing())
        {
            backupDialog.dismiss();
        }
    }

    private void showProgress(String msg)
    {
        // Finds the ShowProgressWithMessage frame and records the next frame, its caller. That
        // frame is on this stack only when ShowProgressWithMessage was called on the UI thread,
        // because runOnUiThread then runs the runnable at once. A posted runnable starts on a
        // fresh stack, so its show is recorded as "unknown".
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        boolean callerFound = false;
        for (int i = 0; i < trace.length; i++)
        {
            if (trace[i].getMethodName().equals("ShowProgressWithMessage"))
            {
                callerFound = true;
                String caller = trace[i + 1].getClassName() + "." + trace[i + 1].getMethodName();
                log.LogDebug("Show Progress With Message -- from -- " + caller);
                callStack.add(caller);
                break;
            }
        }
        if(!callerFound)
        {
            log.LogDebug("ShowProgressWithMessage -- from -- unknown");
            callStack.add("unknown");
        }

        message = msg;
        // Raised before the safety timer is scheduled, so that timer captures this show's serial
        // and every timer from earlier shows becomes stale.
        showSerial++;
        log.LogDebug("Show Progress With Message: " + message);

        // Restarting the safety timer means the overlay closes no later than
        // NETWORK_UJMSDK_REQUEST_TIMEOUT ms after the last show, whatever the stack holds.
        enableSafeDelayDismiss(true);
        // A dismiss scheduled when the stack last emptied is cancelled, keeping the overlay up for
        // this show.
        if(future != null && !future.isDone())
        {
            future.cancel(true);
        }

        if(scheduler == null)
        {
            scheduler = Executors.newScheduledThreadPool(2);
        }

        // Blocks touches to the activity window until dismissAll clears the flag.
        MarsMain.Instance().GetActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if(messageView != null)
        {
            messageView.setText(message);
        }

        if(backupMessageView != null)
        {
            backupMessageView.setText(message);
        }

        // A show while either dialog is already up only changes the text.
        if(!dialog.isShowing() && !backupDialog.isShowing())
        {
            dialog.show();
            log.LogDebug("ShowProgressWithMessage -- show dialog ");
        }
    }

    /**
     * true cancels and reschedules the safety timer; false only cancels it if it is still pending.
     */
    private void enableSafeDelayDismiss(boolean enable)
    {
        if(enable)
        {
            if(scheduler == null)
            {
                scheduler = Executors.newScheduledThreadPool(2);
            }

            if(safeDelayFuture != null)
                safeDelayFuture.cancel(true);

            log.LogDebug("EnableSafeDelayDismiss -- " + NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT);
            safeDelayFuture = scheduleDelayDismiss(NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT);
        }
        else
        {
            if(safeDelayFuture != null && !safeDelayFuture.isDone())
            {
                safeDelayFuture.cancel(true);
            }
        }
    }

    private View inflateDialogView()
    {
        // The layout is looked up by name, and each inflated copy must contain the
        // wait_progress_message view that the constructor reads.
        int layoutId = UjTools.GetResourceId("layout", "uj_wait_dialog");
        LayoutInflater inflater = MarsMain.Instance().LayoutInflater();
        View dialog_view = inflater.inflate(layoutId, null);
        dialog_view.setFocusable(false);
        dialog_view.setFocusableInTouchMode(false);

        return dialog_view;
    }

    /**
     * Moves the overlay to the other dialog, which holds the same text. Nothing happens when
     * scheduler is null, as after dismissAll or onActivityDestroyed, or when neither dialog is
     * showing.
     */
    public void CheckCurrentProgress()
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                log.LogDebug("CheckCurrentProgress");
                if(scheduler == null)
                    return;

                if(dialog.isShowing())
                {
                    dialog.dismiss();
                    backupDialog.show();
                    log.LogDebug("CheckCurrentProgress -- show dialog backup");
                }
                else if(backupDialog.isShowing())
                {
                    backupDialog.dismiss();
                    dialog.show();
                    log.LogDebug("CheckCurrentProgress -- show dialog");
                }
            }
        });
    }

    /**
     * Pops one show on the UI thread; delay matters only if this empties the stack.
     */
    public void Dismiss(int delay)
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dismissTop(delay);
            }
        });
    }

    private void dismissTop(int delay)
    {
        // check call stack
        if(callStack.size() == 0)
        {
            // Dismisses beyond the number of shows are ignored here.
            log.LogDebug("Dismiss -- stack is empty,  return");
            return;
        }
        log.LogDebug("Dismiss -- remove -- " + callStack.get(callStack.size() - 1));
        callStack.remove(callStack.size() - 1);

        if(callStack.size() > 0)
        {
            // Other shows are still open, so a pending delayed dismiss is cancelled.
            if(future != null && !future.isDone())
                future.cancel(true);
        }
        else
        {
            // Once the stack is empty, the safety timer is stopped and the delayed dismiss
            // scheduled below takes over.
            enableSafeDelayDismiss(false);
            // The delay is clamped between 500 ms and the request timeout: Dismiss(100) waits 500
            // ms, and a delay above the timeout waits the timeout.
            int minDelay = 500;
            if(delay < minDelay)
                delay = minDelay;
            else if(delay > NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT)
                delay = NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT;
            log.LogDebug("schedule delay dismiss -- " + delay);
            future = scheduleDelayDismiss(delay);
        }
        log.LogWarn("call stack list count = " + callStack.size());
    }

    /**
     * Each call must be matched by one Dismiss for the overlay to close before the safety timer
     * does.
     */
    public void ShowProgressWithMessage(final String msg)
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showProgress(msg);
            }
        });
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        // Closes both dialogs and stops all timers before dropping the singleton; callStack is not
        // cleared, but the next instance starts with its own empty stack.
        log.LogWarn("onActivityDestroy -- WaitProgress");
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            log.LogDebug("dismiss dialog ");
        }
        if(backupDialog != null && backupDialog.isShowing())
        {
            backupDialog.dismiss();
            log.LogDebug("dismiss dialog backup ");
        }
        if(scheduler != null)
        {
            log.LogDebug("shutdown scheduler ");
            scheduler.shutdown();
            scheduler = null;
        }
        if(future != null && !future.isDone())
        {
            future.cancel(true);
        }
        if(safeDelayFuture != null && !safeDelayFuture.isDone())
        {
            safeDelayFuture.cancel(true);
        }
        // The next Instance() builds the overlay on the Activity the plugin runs on then.
        instance = null;
    }
}
