/*
 * Lazily created bridge that forwards each call to the LocalNotificationManager singleton, one
 * manager method per bridge method, under names that differ from the bridge's. Its only logic is
 * in the three register methods, which turn a delay in seconds into an absolute time in epoch
 * milliseconds before scheduling.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.LocalNotification.LocalNotificationManager;

public class NotificationBridge {
    private static NotificationBridge instance = null;

    public static NotificationBridge getInstance() {
        if(instance == null) {
            instance = new NotificationBridge();
        }
        return instance;
    }

    public boolean areNotificationsEnabled() { return LocalNotificationManager.getInstance().isNotificationEnabled(); }

    public boolean areNotificationsPaused() { return LocalNotificationManager.getInstance().areNotificationsPaused(); }

    public void cancelAllNotify() { LocalNotificationManager.getInstance().cancelAllNotifications(); }

    public void cancelNotify(int identifier) { LocalNotificationManager.getInstance().cancelNotification(identifier); }

    /**
     * Returns whatever group id the manager finds for channelId.
     */
    public String checkChannelParentGroup(String channelId) { return LocalNotificationManager.getInstance().findGroupIdForChannel(channelId); }

    public void createChannel(String id, String name, int importance, String groupId) { LocalNotificationManager.getInstance().createNotificationChannel(id, name, importance, groupId); }

    public void createChannelGroup(String groupId, String groupName, String groupDescription) { LocalNotificationManager.getInstance().createNotificationChannelGroup(groupId, groupName, groupDescription); }

    public void deleteChannel(String id) { LocalNotificationManager.getInstance().deleteNotificationChannel(id); }

    public void deleteChannelGroup(String groupId) { LocalNotificationManager.getInstance().deleteNotificationChannelGroup(groupId); }

    public String[] getAllChannel()
    {
        return LocalNotificationManager.getInstance().getNotificationChannelIds();
    }

    public String[] getAllGroup()
    {
        return LocalNotificationManager.getInstance().getNotificationChannelGroupIds();
    }

    /**
     * force is handed straight to checkNotificationPermission.
     */
    public void getNotificationPermission(boolean force) { LocalNotificationManager.getInstance().checkNotificationPermission(force); }

    /**
     * Returns the manager's targetsApi33 answer as is.
     */
    public boolean hasRuntimePermissionSupported() { return LocalNotificationManager.getInstance().targetsApi33(); }

    /**
     * The trigger time is now plus delayInSeconds times 1000, e.g. 60 seconds at time T gives T +
     * 60000; 0 means now, and a negative delay gives a time already past.
     */
    public void registerNotify(String id, int identifier, String title, String body, String param, long delayInSeconds) { LocalNotificationManager.getInstance().scheduleNotification(id, identifier, title, body, param, System.currentTimeMillis() + delayInSeconds * 1000); }

    /**
     * Same time conversion as registerNotify; the image bytes are passed on as given.
     */
    public void registerNotifyWithImage(String id, int identifier, String title, String body, String param, long delayInSeconds, byte[] bitmap) { LocalNotificationManager.getInstance().scheduleNotificationWithImage(id, identifier, title, body, param, System.currentTimeMillis() + delayInSeconds * 1000, bitmap); }

    /**
     * Same time conversion; the url string is passed on as the last argument.
     */
    public void registerNotifyWithURL(String id, int identifier, String title, String body, String param, long delayInSeconds, String url) { LocalNotificationManager.getInstance().scheduleNotificationWithUrl(id, identifier, title, body, param, System.currentTimeMillis() + delayInSeconds * 1000, url); }
}
