/*
 * Shows toasts through a single reused Toast, built once from the application context and then
 * updated with each call's text and duration. When the Toast is created, its internal TN handler
 * is reached through reflection on Toast's private fields. That handler is swapped for a
 * SafeHandler, which catches exceptions thrown while the toast's messages are dispatched.
 */
package com.pribevan.mars.core.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastCompat
{
    private static Toast sharedToast;

    private static Field tnField;
    private static Field tnHandlerField;

    /**
     * If either field is absent, the lookup fails here and the fields stay null; hookHandler's own
     * catch then leaves the toast on its original handler.
     */
    static
    {
        try
        {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            tnHandlerField = tnField.getType().getDeclaredField("mHandler");
            tnHandlerField.setAccessible(true);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The context is used only on the first call; later calls reuse the first toast and ignore the
     * context passed in.
     */
    public static void show(Context context, CharSequence text, int duration)
    {
        if(sharedToast == null)
        {
            sharedToast = Toast.makeText(context.getApplicationContext(), text, duration);
            hookHandler(sharedToast);
        }
        else
        {
            sharedToast.setDuration(duration);
            sharedToast.setText(text);
        }

        sharedToast.show();
    }

    private static void hookHandler(Toast toast)
    {
        try
        {
            Object tn = tnField.get(toast);
            Handler preHandler = (Handler)tnHandlerField.get(tn);
            tnHandlerField.set(tn, new SafeHandler(preHandler));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static class SafeHandler extends Handler
    {
        private Handler delegate;

        /**
         * The no-argument Handler constructor binds to the calling thread's Looper, so the first
         * show must run on a thread that has one.
         */
        public SafeHandler(Handler delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public void dispatchMessage(Message msg)
        {
            try
            {
                // Handler.dispatchMessage runs the message's callback or handleMessage; an
                // exception from either is logged here instead of propagating out of the Looper.
                super.dispatchMessage(msg);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            //need to delegate one more time
            delegate.handleMessage(msg);
        }
    }
}
