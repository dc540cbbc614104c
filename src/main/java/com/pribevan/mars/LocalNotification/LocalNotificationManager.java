/*
 * Schedules local notifications as alarm broadcasts to AlarmReceiver, manages notification
 * channels and groups, and runs the notification-permission prompt. Scheduling goes through
 * buildIntent, which stores notifyID in the "LocalNotificationHistory" preference as a JSON array
 * and packs the extras, then through scheduleAlarm, which wraps the intent in a PendingIntent
 * whose request code is notifyID. cancelNotification rebuilds a matching PendingIntent from the
 * same component and request code, and cancelAllNotifications replays it for every stored ID.
 * Permission outcomes go back to the host as code strings through MarsMain.SendMessage with "17"
 * and "1". Channel and group calls do nothing, or return null, below API 26.
 */
package com.pribevan.mars.LocalNotification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalNotificationManager
{
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static LocalNotificationManager instance = null;
    /**
     * Fetched once in the constructor from the MarsMain context; the channel, group and status
     * queries below all read it.
     */
    private final NotificationManager notificationManager;

    /**
     * Records notifyID in the history first, so cancelAllNotifications can reach it. icon must not
     * be null. An empty name, or one with no drawable, falls back to push_notification_icon.
     */
    private Intent buildIntent(String channelID,int notifyID, String title, String msg,String icon){
        saveNotificationId(notifyID);
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        // With no channel ID the extra is left out entirely rather than sent as an empty string.
        if (channelID != null && !channelID.equals("")) {
            intent.putExtra("channelID", channelID);
        }
        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        int drawableResourceId = UjTools.GetResourceId("drawable", "push_notification_icon");//預設圖示
        if (!icon.isEmpty()) {
            int iconId = UjTools.GetResourceId("drawable", icon);
            // Any lookup result of 0 or below is treated as not found, so the default icon is
            // kept.
            if (iconId > 0) {
                drawableResourceId = iconId;
            }
        }
        // The icon is resolved to a resource ID now, at scheduling time, so the receiver only gets
        // an int.
        intent.putExtra("iconID", drawableResourceId);
        return intent;
    }

    public static LocalNotificationManager getInstance() {
        if (instance == null) {
            instance = new LocalNotificationManager();
        }
        return instance;
    }

    public LocalNotificationManager() {
        notificationManager = (NotificationManager) MarsMain.Instance().GetContext().getSystemService(Context.NOTIFICATION_SERVICE);

    }
    /* Schedules a broadcast to AlarmReceiver at the given time */
    private void scheduleAlarm(int pendingIntentRequestCode, Intent intent, long triggerTimeMillis) {
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23, and later versions require a mutability flag. Below
        // 23 only FLAG_UPDATE_CURRENT is passed, so new extras replace the old ones.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The request code is notifyID, so scheduling an ID that is already pending yields the
        // same PendingIntent with its extras replaced, and the alarm below replaces the earlier
        // one instead of adding a second.
        pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), pendingIntentRequestCode, intent, flag);

        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device; from API 19 on,
        // set() is inexact, so delivery can be deferred past triggerTimeMillis.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent);
    }

    /**
     * Every permission outcome goes back to the host as a one-element payload under message IDs
     * "17" and "1".
     */
    private void notifyPermissionResult(String resultCode) {
        MarsMain.Instance().SendMessage("17", "1", new String[]{resultCode});
    }

    private void showPermissionSettingDialog() {
        // The dialog is built and shown on the UI thread, since this can be reached from a
        // permission callback.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String alertTitle = UjTools.GetStringResource("notification_alert_title");
                String permissionMessage = UjTools.GetStringResource("notification_permission_denied_content");
                // 建立一個按鈕點擊事件 使用者可選擇到系統設定中調整
                UjMaterialAlertDialog.getInstance().createAlert(alertTitle, permissionMessage, new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                        // The positive button only opens system settings and sends no result code
                        // from here; any other button reports "4".
                        if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                            PermissionManager.Instance().OpenPermissionSetting();
                        } else {
                            notifyPermissionResult("4"); // 4 使用者選擇取消
                        }
                    }
                });
                // 建立對話框按鈕的文字
                String gotoPermissionSettingButton = UjTools.GetStringResource("gotoPermissionSettingButton");
                UjMaterialAlertDialog.getInstance().setPositiveButton(gotoPermissionSettingButton);
                // 建立取消按鈕的文字
                String cancelMsg = UjTools.GetStringResource("UjAlertDialogCancel");
                UjMaterialAlertDialog.getInstance().setNeutralButton(cancelMsg);
                // 顯示此對話框
                UjMaterialAlertDialog.getInstance().show();
            }
        });
    }
    /**
     * Read-modify-write of the stored ID list, with duplicates skipped. Example: "" plus 7 stores
     * "[7]", then 7 again leaves "[7]", then 9 stores "[7,9]".
     */
    private void saveNotificationId(int id) {
        String historyStr = DictionaryPrefs.getInstance().getString("LocalNotificationHistory", "");
        List<Integer> ids = new ArrayList<>();
        if(!historyStr.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(historyStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getInt(i));
                }
            }
            catch(JSONException ex){
                // On malformed JSON the IDs read before the failure are kept, and the stored value
                // is then overwritten with them plus the new ID.
                UjLog.LogWarn(ex.getMessage());
            }
        }
        if(!ids.contains(id)){
            ids.add(id);
        }
        JSONArray updatedArray = new JSONArray(ids);
        String updatedJson = updatedArray.toString();
        DictionaryPrefs.getInstance().setString("LocalNotificationHistory", updatedJson);
    }
    /**
     * With showSettingsDialog true, a denial also opens the go-to-settings dialog.
     */
    private void requestNotificationPermission(final boolean showSettingsDialog) {
        PermissionManager.Instance().RequestPermission("android.permission.POST_NOTIFICATIONS", new PermissionManager.PermissionRequestCallbacks() {
            @Override
            public void OnCancel(String[] permission) {
                // 使用者選擇取消權限
                notifyPermissionResult("2");  // 2 使用者取消權限請求
            }

            @Override
            public void OnConfirm(String[] permission) {
                // 使用者選擇允許權限
                notifyPermissionResult("1");  // 1 使用者選擇允許
            }

            @Override
            public void OnDenied(String[] permission) {
                // The dialog is only queued on the UI thread, so "3" is sent right away; if the
                // user then cancels that dialog, the host also gets "4".
                if (showSettingsDialog) {  // 如果使用者選擇拒絕，則顯示另一個對話框詢問他們是否要前往系統設定
                    showPermissionSettingDialog();
                }
                notifyPermissionResult("3");  // 3 使用者選擇【不允許】
            }
        });
    }

    /**
     * Returns null below API 26 and an empty array when no groups exist.
     */
    public String[] getNotificationChannelGroupIds(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannelGroup> channelGroups = notificationManager.getNotificationChannelGroups();
            String[] groupChannelIds = new String[channelGroups.size()];
            for (int i = 0; i < channelGroups.size(); i++) {
                groupChannelIds[i] = channelGroups.get(i).getId();
            }
            return groupChannelIds;
        } else {
            return null;
        }
    }

    public String findGroupIdForChannel(String channelId) {
        // getNotificationChannelGroup(String) needs API 28, so on older systems this always
        // returns "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            for (String groupId : getNotificationChannelGroupIds()) {
                //通過channelGroupId取得NotificationChannelGroup
                NotificationChannelGroup group = notificationManager.getNotificationChannelGroup(groupId);
                List<NotificationChannel> channels = group.getChannels();
                for (NotificationChannel channel : channels) {
                    // Returns the first group that holds the channel.
                    if (channel.getId().equals(channelId)) {
                        return groupId; // 找到對應的群組ID
                    }
                }
            }
        }
        return ""; // 如果找不到對應的群組ID，返回空字串
    }
    /**
     * Matching a PendingIntent ignores extras, so an intent with only the AlarmReceiver component
     * and notifyID as request code finds the one scheduleAlarm made.
     */
    public void cancelNotification(int notifyID){
        PendingIntent pendingIntent;
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        int flag = 0;
        // The immutable flag keeps the mutability the same as in scheduleAlarm.
        if(Build.VERSION.SDK_INT >= 23)
            flag = PendingIntent.FLAG_IMMUTABLE;
        pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, flag);
        AlarmManager alarmManager = (AlarmManager)MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        // Removes the pending alarm and then invalidates the PendingIntent itself; an ID that was
        // never scheduled is cancelled without error.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    public void scheduleNotification(String channelID,int notifyID, String title, String msg,String icon ,long triggerTimeMillis) {
        Intent intent = buildIntent(channelID,notifyID,title,msg,icon);
        scheduleAlarm(notifyID, intent, triggerTimeMillis);
    }

    public void scheduleNotificationWithUrl(String channelID,int notifyID, String title, String msg,String icon ,long triggerTimeMillis, String targetUrl){
        Intent intent = buildIntent(channelID,notifyID,title,msg,icon);
        // Same path as scheduleNotification, plus a "url" extra for the receiver.
        intent.putExtra("url", targetUrl);
        scheduleAlarm(notifyID, intent, triggerTimeMillis);
    }
    /**
     * Writes the image bytes to app-private storage and passes only the file path to the receiver,
     * not the bytes.
     */
    public void scheduleNotificationWithImage(String channelID,int notifyID, String title, String msg,String icon ,long triggerTimeMillis, byte[] imageBuffer){
        String imagePath = "";
        // With an empty buffer no file is written, and "imagePath" is still sent as "".
        if (imageBuffer.length > 0) {
            // A buffer starting with the JPEG start-of-image marker 0xFF 0xD8 is saved as .jpg;
            // anything else is named .png.
            boolean isJpg = (imageBuffer[0] == (byte) 0xFF && imageBuffer[1] == (byte) 0xD8);
            File folder = MarsMain.Instance().GetContext().getFilesDir();
            // The name is notifyID followed by the current millisecond count, e.g. ID 7 at count
            // 1234 with a JPEG gives "71234.jpg", so repeated calls for one ID do not overwrite
            // each other.
            String imageName = String.format(Locale.TAIWAN, "%d%s.%s", notifyID, String.valueOf(System.currentTimeMillis()), isJpg ? "jpg" : "png");
            File tempFile = new File(folder, imageName);
            try {
                UjLog.LogErr(tempFile.getAbsolutePath());
                FileOutputStream fos = new FileOutputStream(tempFile);
                try {
                    fos.write(imageBuffer);
                } finally {
                    fos.close();
                }
                imagePath = tempFile.getAbsolutePath();
            } catch (IOException e) {
                // A write failure is rethrown unchecked before buildIntent runs, so neither the
                // history nor an alarm is touched.
                throw new RuntimeException(e);
            }
        }
        Intent intent =  buildIntent(channelID, notifyID, title, msg, icon);
        intent.putExtra("imagePath", imagePath);
        scheduleAlarm(notifyID, intent, triggerTimeMillis);
    }
    /**
     * channelGroupID must be non-null; "" creates the channel with no group. Does nothing below
     * API 26.
     */
    public void createNotificationChannel( String channelID,  String channelName,  int importance,  String channelGroupID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
            if(!channelGroupID.equals("")){
                channel.setGroup(channelGroupID);
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void createNotificationChannelGroup(final String channelGroupID, final String groupName, final String groupDescription) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup group = new NotificationChannelGroup(channelGroupID, groupName);
            // setDescription exists only from API 28, so older systems get the group without a
            // description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                group.setDescription(groupDescription);
            notificationManager.createNotificationChannelGroup(group);
        }
    }

    /**
     * On API 31 and up with showSettingsDialog, an explanation dialog comes first, and the system
     * request is made only after its positive button.
     */
    public void checkNotificationPermission(final boolean showSettingsDialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 顯示提醒訊息
            if (showSettingsDialog) {
                // 取得 Activity 並在 UI 執行緒上顯示對話框
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String alertTitle = UjTools.GetStringResource("notification_alert_title");
                        String permissionMessage = UjTools.GetStringResource("notification_permission_content");
                        // 建立一個按鈕點擊事件 使用者可選擇開啟或取消權限
                        UjMaterialAlertDialog.getInstance().createAlert(alertTitle, permissionMessage, new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                    requestNotificationPermission(true);
                                } else {
                                    notifyPermissionResult("4"); // 4 使用者選擇取消
                                }
                            }
                        });
                        // 建立對話框按鈕的文字
                        String confirmMsg = UjTools.GetStringResource("UjAlertDialogConfirm");
                        UjMaterialAlertDialog.getInstance().setPositiveButton(confirmMsg);
                        // 建立取消按鈕的文字
                        String cancelMsg = UjTools.GetStringResource("UjAlertDialogCancel");
                        UjMaterialAlertDialog.getInstance().setNeutralButton(cancelMsg);
                        // 顯示此對話框
                        UjMaterialAlertDialog.getInstance().show();
                    }
                });
            } else {
                // Requested directly, and a denial here never opens the settings dialog.
                requestNotificationPermission(false);
            }
        } else {
            // Below API 31 the flag is passed through, so a denial can lead to the settings
            // dialog.
            requestNotificationPermission(showSettingsDialog);
        }
    }
    /**
     * Cancels each stored ID in turn; the stored list itself is left as it is.
     */
    public void cancelAllNotifications() {
        String historyStr = DictionaryPrefs.getInstance().getString("LocalNotificationHistory", "");
        if(historyStr.equals(""))
            return;
        List<Integer> ids = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(historyStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                ids.add(jsonArray.getInt(i));
            }
        }
        catch(JSONException ex){
            // As in saveNotificationId, the IDs read before a parse failure are still cancelled.
            UjLog.LogWarn(ex.getMessage());
        }
        for (int i =0;i<ids.size();i++) {
            cancelNotification(ids.get(i));
        }
    };

    public void deleteNotificationChannelGroup(String groupId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannelGroup(groupId);
        }
    }

    /**
     * The paused state can only be read from API 29; older systems report false.
     */
    public boolean areNotificationsPaused(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return
                notificationManager.areNotificationsPaused();
        else {
            return false;
        }
    };

    /**
     * Returns null below API 26, where channels do not exist, and an empty array when none were
     * created.
     */
    public String[] getNotificationChannelIds(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
            String[] channelIds = new String[notificationChannels.size()];
            for (int i = 0; i < notificationChannels.size(); i++) {
                channelIds[i] = notificationChannels.get(i).getId();
            }
            return channelIds;
        } else {
            return null;
        }
    }

    /**
     * True when the app's targetSdkVersion is 33 or higher, the level at which posting
     * notifications needs the runtime permission.
     */
    public boolean targetsApi33(){
        boolean targetApi33 = false;
        int targetSdkVersion = MarsMain.Instance().GetContext().getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion >= 33) {
            targetApi33 = true;
        }
        return targetApi33;
    };

    public void deleteNotificationChannel(String channelId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(channelId);
        }
    }

    /**
     * Below API 24 there is no query, so notifications are reported as enabled.
     */
    public boolean isNotificationEnabled(){
        boolean isEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isEnabled = notificationManager.areNotificationsEnabled();
        }
        return isEnabled;
    }
};
