/*
 * Turns an alarm broadcast into a notification built from the intent's extras. With no "url" extra
 * it builds the notification at once and may attach a bitmap decoded from a local image file,
 * which is deleted after posting. With a url, NotificationTask downloads the image in the
 * background and posts the notification when it finishes. Both paths open the app's launch intent
 * on tap. The default "UJMSDK_CHANNEL" channel is registered here, named after the app label,
 * while other channel ids are used as given.
 */
package com.pribevan.mars.LocalNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // A missing channelID falls back to the default channel, which is the only one this
        // receiver registers.
        String channelID = intent.getExtras().getString("channelID", "UJMSDK_CHANNEL");
        int notifyID = intent.getExtras().getInt("notifyID");
        String title = intent.getExtras().getString("title");
        String msg = intent.getExtras().getString("msg");
        Bitmap bm = null;
        int iconID = intent.getExtras().getInt("iconID");
        String packageName = context.getPackageName();

        String imagePath = intent.getExtras().getString("imagePath");

        // The empty-string default sends a missing url extra down the synchronous path.
        String url = intent.getExtras().getString("url", "");

        if (url.equals("") == true) { // 單純推播

            NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            if (nm != null) {
                PendingIntent pendingIntent; //點下推播時的 Intent
                if (Build.VERSION.SDK_INT >= 23) {
                    // notifyID doubles as the PendingIntent request code, so notifications with
                    // ids 3 and 4 get separate tap intents. FLAG_CANCEL_CURRENT replaces a pending
                    // intent with the same id. FLAG_IMMUTABLE exists from API 23, so older
                    // releases use the plain flag.
                    pendingIntent = PendingIntent.getActivity(context, notifyID, context.getPackageManager().getLaunchIntentForPackage(packageName), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, notifyID, context.getPackageManager().getLaunchIntentForPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
                }

                if (channelID.equals("UJMSDK_CHANNEL") == true) {

                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    String appName = null;

                    int labelRes = applicationInfo.labelRes;
                    // A label without a resource id falls back to the raw label text; otherwise
                    // the localized string resource is read.
                    if (labelRes == 0) {
                        appName = applicationInfo.nonLocalizedLabel.toString();
                    } else {
                        appName = context.getString(labelRes);
                    }

                    // Creating a channel that already exists does not duplicate it, so this runs
                    // on every broadcast; before API 26 channels do not exist.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(channelID, appName, NotificationManager.IMPORTANCE_HIGH);
                        nm.createNotificationChannel(channel);
                    }
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSmallIcon(iconID)
                        .setContentIntent(pendingIntent); //intent

                File imageFile = null;
                // A null or empty imagePath skips the picture, leaving a text-only notification.
                if (imagePath != null && imagePath.equals("") == false) {
                    imageFile = new File(imagePath);
                    FileInputStream imageIs = null;
                    try {
                        imageIs = new FileInputStream(imageFile);
                        bm = BitmapFactory.decodeStream(imageIs);
                        // The stream is closed only when decoding returns normally; an IOException
                        // is printed and leaves bm null.
                        imageIs.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If decoding gives null, no big-picture style is set and the notification
                    // stays plain text.
                    if (bm != null) {
                        // 用 NotificationCompat.BigPictureStyle() 設定圖片
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(bm);
                        style.bigLargeIcon(null);
                        style.setSummaryText(msg); // 縮成一張圖片時

                        builder.setStyle(style);
                    }
                }

                //呼叫推播
                nm.notify(notifyID, builder.build());

                // The file is deleted after posting whenever it exists, even if decoding failed;
                // the result is logged at error level.
                if (imagePath != null && imagePath.equals("") == false && imageFile.exists() == true) {
                    
                    boolean isDelete = imageFile.delete();
                    UjLog.LogErr("Image delete = " + isDelete);
                }
            }
        } else {
            // A non-empty url is handed to the background task, so the receiver returns before the
            // download finishes.
            NotificationTask task = new NotificationTask(context, intent);
            task.execute();
        }
    }

    /**
     * Downloads the notification image off the main thread and posts the notification in
     * onPostExecute. It copies its values from the intent up front so later steps do not read the
     * intent again.
     */
    private class NotificationTask extends ExecutorAsyncTask<String, Void, Bitmap> {
        private String channelID = "UJMSDK_CHANNEL";
        private int notifyID = 0;
        private String title = "";
        private String msg = "";
        private int iconID = 0;
        private String url = "";

        private Context context = null;

        public NotificationTask(Context context, Intent intent) {
            this.context = context;

            this.channelID = intent.getExtras().getString("channelID", "UJMSDK_CHANNEL");
            this.notifyID = intent.getExtras().getInt("notifyID");
            this.title = intent.getExtras().getString("title");
            this.msg = intent.getExtras().getString("msg");
            this.iconID = intent.getExtras().getInt("iconID");
            // No default is given here, since this task is only created when the url extra is
            // non-empty.
            this.url = intent.getExtras().getString("url");
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            HttpURLConnection request = null;
            InputStream input = null;
            try {
                URL requestUrl = new URL(url);

                request = (HttpURLConnection) requestUrl.openConnection();
                request.setDoInput(true);
                request.connect();

                input = request.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (request != null) {
                    request.disconnect();
                }
            }
            // A malformed URL or an IO failure returns null, and onPostExecute then posts the
            // notification without an image.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            if (nm != null) {
                PendingIntent pendingIntent; // 點下推播時的 Intent
                if (Build.VERSION.SDK_INT >= 23) {
                    pendingIntent = PendingIntent.getActivity(context, notifyID, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, notifyID, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
                }

                // From API 26 the channel governs importance; before it, priority is set on the
                // builder instead.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    if (channelID.equals("UJMSDK_CHANNEL") == true) {

                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        String appName = null;

                        int labelRes = applicationInfo.labelRes;
                        if (labelRes == 0) {
                            appName = applicationInfo.nonLocalizedLabel.toString();
                        } else {
                            appName = context.getString(labelRes);
                        }

                        NotificationChannel channel = new NotificationChannel(channelID, appName, NotificationManager.IMPORTANCE_HIGH);
                        nm.createNotificationChannel(channel);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(iconID)
                            .setContentIntent(pendingIntent); //intent

                    // 設定圖片
                    if (result != null) {

                        // The image is the collapsed large icon, and bigLargeIcon(null) hides that
                        // icon when the notification is expanded, so the picture is not shown
                        // twice.
                        builder.setLargeIcon(result);
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(result);
                        style.bigLargeIcon(null);
                        builder.setStyle(style);
                    }

                    //呼叫推播
                    nm.notify(notifyID, builder.build());
                } else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(iconID)
                            .setContentIntent(pendingIntent); //intent

                    // 設定圖片
                    if (result != null) {
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(result);
                        // Without a large icon, the summary text keeps the message visible when
                        // the picture is expanded.
                        style.setSummaryText(msg); // 縮成一張圖片時
                        builder.setStyle(style);

                        // Before API 26 only notifications with an image get PRIORITY_MAX;
                        // text-only ones keep the builder's default priority.
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }

                    //呼叫推播
                    nm.notify(notifyID, builder.build());
                }
            }
        }
    }
}
