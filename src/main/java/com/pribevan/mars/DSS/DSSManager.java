/*
 * Manages downloaded voice clips: it keeps an ordered list of download keys, saved as a JSON array
 * in SettingsPrefs, and finds each clip in the external "DSS" folder by the last path segment of
 * its key. Clips are played through a VoicePlayer cached per key in voicePlayers. When a key has
 * no local file, a download request goes to the voice download agent, and the key enters the list
 * only through WriteDownloadKeyToKeyMap. CheckPermissionAndPlay stores the key in pendingPlayKey
 * and runs the storage permission flow on the UI thread before DownloadAndPlayFile. The class also
 * holds an upload session key and two byte buffers, sends upload requests, and plays or stops the
 * recorder's temporary voice with the same player map.
 */
package com.pribevan.mars.DSS;

import android.Manifest;
import android.os.Build;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.ConfigData;
import com.pribevan.mars.core.common.prefs.SettingsPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkAgentManager;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoicePlayer;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DSSManager {
    /**
     * Public upload error codes, with distinct values 1 through 14.
     */
    public static final int UPLOAD_ERROR_GET_DATA_MGR_FAIL = 1;
    public static final int UPLOAD_ERROR_GET_DSS_PROPERTY_FAIL = 2;
    public static final int UPLOAD_ERROR_SESSION_KEY_NOT_MATCH = 3;
    public static final int UPLOAD_ERROR_UPLOAD_DENY = 4;
    public static final int UPLOAD_ERROR_CREATE_ENTITY_FAIL = 5;
    public static final int UPLOAD_ERROR_GET_ENTITY_FAIL = 6;
    public static final int UPLOAD_ERROR_MISS_DSS_SESSION = 7;
    public static final int UPLOAD_ERROR_MISS_PLAYER_ID = 8;
    public static final int UPLOAD_ERROR_MOVE_FILE_FAIL = 9;
    public static final int UPLOAD_ERROR_FILE_SIZE_LIMIT = 10;
    public static final int UPLOAD_ERROR_COMBINE_DOWNLOAD_KEY_FAIL = 11;
    public static final int UPLOAD_ERROR_NEED_HOST_PERMISSION = 12;
    public static final int UPLOAD_ERROR_PERSONAL_VOICE_OUT_OF_LIMIT = 13;
    public static final int UPLOAD_ERROR_ENVIRONMENT_NOT_MATCH = 14;

    /**
     * Upper bound for personal voice slot numbers checked by CheckUploadVoicePersonalKey, so valid
     * slots are 1 to 5.
     */
    public static final int MaxPersonalVoiceCount = 5;

    /**
     * 1024 * 300 = 307200 bytes.
     */
    public static final int MaxImageSize = 1024 * 300;
    /**
     * Subfolder passed to getExternalFilesDir, and every local clip is looked up or deleted inside
     * it.
     */
    public static final String FolderName = "DSS";

    /**
     * Storage permissions checked before playback; when MarsDefine.ENABLE_EXTERNAL_STORAGES is
     * false the array is empty, so the permission calls receive no permissions at all.
     */
    private static String[] permissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ?
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[0];

    private String downloadKeyMapName = "DownloadKeyMap";
    /**
     * Once the list holds 100 or more keys, trimDownloadKeyList drops the 10 oldest, so 100 keys
     * become 90.
     */
    public static final int MaxDownloadKeyMapSize = 100;
    public static final int RemoveOverdueFileCount = 10;
    /**
     * Stays empty until SetSessionKey is called.
     */
    private String sessionKey = "";
    private byte[] buffer;
    private byte[] buffer2;

    /**
     * Keys in insertion order, with index 0 the oldest, which the trimming relies on; duplicates
     * are possible because WriteDownloadKeyToKeyMap does not check for them.
     */
    private ArrayList<String> downloadKeyList = new ArrayList<>();
    public String currentDownloadKey = "";
    /**
     * Created on the first Instance() call and reused afterwards.
     */
    private static DSSManager instance;
    private boolean permissionCancelled;
    /**
     * Key saved by CheckPermissionAndPlay and played by whichever permission path succeeds.
     */
    private String pendingPlayKey;
    /**
     * Player most recently used to start a clip.
     */
    private VoicePlayer voicePlayer;
    /// 使否多語音同步撥放
    private boolean multiVoicePlayerEnabled = false;
    /**
     * Players keyed by full download key for downloaded clips, and by bare file name for the
     * temporary recording.
     */
    private Map<String, VoicePlayer> voicePlayers = new HashMap<>();

    public static DSSManager Instance() {
        if (instance == null) {
            instance = new DSSManager();
        }
        return instance;
    }

    /**
     * Needs MarsMain's activity to exist already. The constructor restores the list from the
     * "DSSDownloadKeyMap" preference. If parsing fails, the list is emptied but the stored string
     * is left unchanged; if the preference is missing or empty, "[]" is written back. It then
     * trims an oversized list.
     */
    public DSSManager() {
        downloadKeyMapName += MarsMain.Instance().GetActivity().getPackageName();
        String stringSettingResource = SettingsPrefs.getInstance().getString("DSSDownloadKeyMap", "");
        if (stringSettingResource != null && !stringSettingResource.isEmpty()) {
            downloadKeyList.clear();
            try {
                JSONArray jsonArray = new JSONArray(stringSettingResource);
                for (int i = 0; i < jsonArray.length(); i++) {
                    downloadKeyList.add(jsonArray.getString(i));
                    UjLog.LogInfo("Check Data List => " + jsonArray.getString(i));
                }
            } catch (JSONException e) {
                downloadKeyList.clear();
                UjLog.LogErr(DSSManager.class.getSimpleName(), e);
            }
        } else {
            downloadKeyList.clear();
            saveDownloadKeyMap();
        }
        voicePlayers.clear();
        trimDownloadKeyList();
    }

    /**
     * Acts only at 100 or more entries, removing from the front. For each key it deletes the file
     * named by the key's last segment, and drops the key whether or not that file existed. For
     * example, 105 keys become 95 and the shorter list is persisted, while a list of 99 keys is
     * neither trimmed nor saved.
     */
    private void trimDownloadKeyList() {
        if (downloadKeyList.size() >= MaxDownloadKeyMapSize) {
            // The size here is at least 100, so removeCount is always 10.
            int removeCount = Math.min(RemoveOverdueFileCount, downloadKeyList.size());
            for (int i = 0; i < removeCount; ++i) {
                String oldestKey = downloadKeyList.get(0);
                File voiceDir = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
                // The local file name is the text after the last "/", so "voice/abc/123.amr" maps
                // to "123.amr", and a key without "/" is used whole.
                String[] pathSegments = oldestKey.split("/");
                String fileName = pathSegments[pathSegments.length - 1];
                File file = new File(voiceDir, fileName);
                if (file.exists()) {
                    file.delete();
                    downloadKeyList.remove(0);
                } else {
                    downloadKeyList.remove(0);
                }
            }
            saveDownloadKeyMap();
        }
    }

    private void saveDownloadKeyMap() {
        // The whole list is serialized on every change, so the stored JSON always mirrors the
        // in-memory order.
        JSONArray jsonArray = new JSONArray(downloadKeyList);
        SettingsPrefs.getInstance().setString("DSSDownloadKeyMap", jsonArray.toString());
    }

    // --------------------------------
    // DownloadAndPlayFile
    // --------------------------------

    public void DownloadAndPlayFile(String fileID) {
        /// 如果有voiceplayer卻沒有東西的話，先砍掉
        checkVoicePlayersAlive();
        // There are three outcomes. A known key with a local file plays. A known key whose file is
        // gone has its key dropped and persisted, then is downloaded again. An unknown key is only
        // downloaded. Beforehand, checkVoicePlayersAlive stops other clips unless multi-play is
        // enabled.
        if (this.downloadKeyList.contains(fileID)) {
            File voiceDir = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
            String[] pathSegments = fileID.split("/");
            String fileName = pathSegments[pathSegments.length - 1];
            File file = new File(voiceDir, fileName);
            /// file 存在
            if (file.exists()) {
                /// 在本地檔案夾中找到檔案, 直接播放
                UjLog.LogInfo("Play from local folder");
                // An existing player is reused only while its MediaPlayer is non-null; if it is
                // already playing, seekTo(0) restarts the clip from the beginning instead of
                // continuing.
                if (voicePlayers.containsKey(fileID)
                        && voicePlayers.get(fileID) != null
                        && voicePlayers.get(fileID).getMediaPlayer() != null) {
                    voicePlayer = voicePlayers.get(fileID);
                    UjLog.LogInfo("Play by exist VoicePlayer");
                    if (voicePlayer.getMediaPlayer().isPlaying()) {
                        voicePlayer.getMediaPlayer().seekTo(0);
                    }
                    voicePlayer.getMediaPlayer().start();

                } else {
                    voicePlayer = new VoicePlayer();
                    // The player is registered before prepare, so StopPlayingFile and
                    // IsPlayingFile can find it under fileID right away.
                    voicePlayers.put(fileID, voicePlayer);
                    UjLog.LogInfo("Play by new VoicePlayer");
                    voicePlayer.prepare(file.getPath(), fileID);
                }

                // Playing is one of the two points where an oversized list is trimmed; the
                // constructor is the other.
                trimDownloadKeyList();
            } else {
                // The stale key is removed first so the list never keeps a key whose file is
                // missing.
                this.downloadKeyList.remove(fileID);
                this.saveDownloadKeyMap();
                /// 重新下載一次
                DownloadFile(fileID);
            }
        } else {
            DownloadFile(fileID);
        }
    }

    // Download file

    public void DownloadFile(String downloadKey) {
        // Sends request code 1 to the voice download agent with the key as its only argument; this
        // method does not add the key to downloadKeyList.
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.VoiceDownloadAgent, 1, new String[]{downloadKey});
    }

    /***
     * 描述: 1. 確認版本號並且申請權限
     *       2. DownloadAndPlayFile
     */
    public void GetStoragePermission() {
        // Runtime permissions exist from API 23. Below that, or when permissions are already
        // granted, the pending key plays at once. Otherwise a rationale dialog decides whether the
        // system request is made.
        if (Build.VERSION.SDK_INT >= 23) {
            // Callback outcomes: confirm plays the pending key; denial shows a dialog whose
            // positive button opens the permission settings and whose other button sends the
            // voice-permission-deny message; cancel shows a confirm-only dialog that sends the
            // user-cancel message.
            PermissionManager.PermissionRequestCallbacks callback = new PermissionManager.PermissionRequestCallbacks() {

                @Override
                public void OnConfirm(String[] permission) {
                    UjLog.LogInfo("permission request OnConfirm");
                    DownloadAndPlayFile(pendingPlayKey);
                }

                @Override
                public void OnDenied(String[] permission) {
                    UjMaterialAlertDialog.AlertDialogEvent deniedEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                            if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                                PermissionManager.Instance().OpenPermissionSetting();
                            } else {
                                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, new String[0]);
                            }
                        }
                    };

                    String description = UjTools.GetStringResource("VoicePlayPermissionGet");
                    UjMaterialAlertDialog.getInstance().createPermissionDialog(description, deniedEvent).show();

                }

                @Override
                public void OnCancel(String[] permission) {
                    UjLog.LogInfo("permission request OnCancel");
                    permissionCancelled = false;
                    UjMaterialAlertDialog.AlertDialogEvent cancelEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
                        }
                    };

                    String description = UjTools.GetStringResource("VoicePlayNeedPermission");
                    UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(description, cancelEvent).show();
                }
            };
            if (!PermissionManager.Instance().CheckPermissions(permissions)) {
                UjMaterialAlertDialog.AlertDialogEvent rationaleEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                        if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                            // The positive choice in the rationale dialog triggers the real
                            // permission request, whose result arrives in the callback above.
                            PermissionManager.Instance().RequestPermissions(permissions, callback, true);
                        } else {
                            // Declining the rationale never reaches the system request; the user
                            // sees a confirm-only dialog, then the platform receives the
                            // user-cancel message.
                            UjMaterialAlertDialog.AlertDialogEvent cancelEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                                @Override
                                public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
                                }
                            };

                            String cancelDescription = UjTools.GetStringResource("VoicePlayNeedPermission");
                            UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(cancelDescription, cancelEvent).show();
                        }
                    }
                };

                String rationaleDescription = UjTools.GetStringResource("VoicePlayPermissionSetting");
                UjMaterialAlertDialog.getInstance().createPermissionDialog(rationaleDescription, rationaleEvent).show();
            } else {
                DownloadAndPlayFile(pendingPlayKey);
            }
        } else {
            DownloadAndPlayFile(pendingPlayKey);
        }
    }


    /**
     * Appends the key as the newest entry and persists the list, without checking for duplicates
     * and without trimming.
     */
    public void WriteDownloadKeyToKeyMap(String key) {
        this.downloadKeyList.add(key);
        this.saveDownloadKeyMap();
    }

    public String GetSessionKey() {
        return sessionKey;
    }


    public void ClearDownloadFile(String downloadKey) {
        // remove(Object) drops only the first occurrence, so a duplicated key stays listed once.
        if (this.downloadKeyList.contains(downloadKey)) {
            this.downloadKeyList.remove(downloadKey);
            this.saveDownloadKeyMap();
        }
        // The local file is deleted even when the key was not in the list.
        File voiceDir = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
        String[] pathSegments = downloadKey.split("/");
        String fileName = pathSegments[pathSegments.length - 1];
        File file = new File(voiceDir, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns true unless the upload URL contains "studio.example". Otherwise the fourth character
     * of the player ID decides: "0" with a service URL containing "test" gives false, "1" without
     * "test" gives false, and anything else gives true. substring(3, 4) throws when the ID is
     * shorter than four characters.
     */
    public boolean CheckEnvironmentSettingMatch() {
        if (!ConfigData.getInstance().getDssUploadUrl().contains("studio.example")) {
            return true;
        }

        String env = LoginMgr.Instance().GetPlayerID().substring(3, 4);
        if (env.equals("0") && LoginMgr.Instance().GetServiceURL().contains("test")) {
            return false;
        }

        return !env.equals("1") || LoginMgr.Instance().GetServiceURL().contains("test");
    }

    public boolean CheckUploadVoicePersonalKey(int key) {
        // 0 and 6 are rejected, while 1 through 5 pass.
        return key > 0 && key <= MaxPersonalVoiceCount;
    }

    /// 使否多語音同步撥放
    public void SetEnableMultiVoicePlayer(boolean enable) {
        // When false, each DownloadAndPlayFile first stops and releases every player, so only one
        // clip plays. When true, only players whose MediaPlayer is null are dropped.
        multiVoicePlayerEnabled = enable;
    }

    public void CheckPermissionAndPlay(String key) {
        // A second call before the posted runnable runs overwrites this value, so both runs would
        // play the later key.
        pendingPlayKey = key;
        // The permission flow shows dialogs, so it is posted to the UI thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetStoragePermission();
            }
        });
    }

    private void checkVoicePlayersAlive() {
        try {
            // The loop runs over a copy because StopPlayingFile and remove change the map, and
            // changing a HashMap while iterating its keySet throws
            // ConcurrentModificationException.
            ArrayList<String> copyTaskIdList = new ArrayList<>(voicePlayers.keySet());
            for (String key : copyTaskIdList) {
                if (!multiVoicePlayerEnabled) {
                    StopPlayingFile(key);
                } else {
                    if (voicePlayers.containsKey(key)) {
                        if (voicePlayers.get(key).getMediaPlayer() == null) {
                            voicePlayers.remove(key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a failure partway leaves the remaining
            // players as they were.
            UjLog.LogErr("[DSSManager] CheckProcessorAlive:" + e.getMessage());
        }
    }

    public void SetSessionKey(String _sessionkey) {
        this.sessionKey = _sessionkey;
    }

    public void SetBuffer(byte[] _buffer) {
        // Only non-null arrays of at most 1048576 bytes (1 MiB) are copied; otherwise the previous
        // buffer is kept. The copy stops later edits to the caller's array from reaching the
        // stored one.
        if (_buffer != null && _buffer.length <= 1048576) {
            this.buffer = new byte[_buffer.length];
            System.arraycopy(_buffer, 0, this.buffer, 0, _buffer.length);
        }
    }

    public void SetBuffer2(byte[] _buffer) {
        if (_buffer != null && _buffer.length <= 1048576) {
            this.buffer2 = new byte[_buffer.length];
            System.arraycopy(_buffer, 0, this.buffer2, 0, _buffer.length);
        }
    }

    /**
     * Returns the stored array itself, which is null until a SetBuffer call succeeds.
     */
    public byte[] GetBuffer() {
        return buffer;
    }

    public byte[] GetBuffer2() {
        return buffer2;
    }


    // --------------------------------
    // Request for dss messages
    // --------------------------------

    public void RequestUploadSessionKey() {
        // Sends request code 30 to MarsAgent with no arguments; this method does not itself change
        // sessionKey.
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 30, new String[0]);
    }

    public void CopyFile(File src, File dst) {
        // Try-with-resources closes both streams even when copying fails, and the destination is
        // written from its start.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Throwable t) {
            // Any failure, including a checked IOException, is rethrown unchanged without being
            // declared by CopyFile.
            throw sneakyThrow(t);
        }
    }

    public boolean IsPlayingFile(String fileName) {
        // Gives false when no player is registered or its MediaPlayer is null.
        if (voicePlayers.containsKey(fileName) && voicePlayers.get(fileName).getMediaPlayer() != null) {
            return voicePlayers.get(fileName).getMediaPlayer().isPlaying();
        }
        return false;
    }

    public void StopPlayingFile(String fileID) {
        try {
            // A completion message is sent only when the clip was actually playing. The
            // MediaPlayer is released whenever it is non-null, and the map entry is removed even
            // when it is null.
            if (voicePlayers.containsKey(fileID)) {
                if (voicePlayers.get(fileID).getMediaPlayer() != null) {
                    if (voicePlayers.get(fileID).getMediaPlayer().isPlaying()) {
                        voicePlayers.get(fileID).getMediaPlayer().stop();
                        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{fileID});
                    }
                    voicePlayers.get(fileID).getMediaPlayer().release();
                }
                voicePlayers.remove(fileID);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed.
            UjLog.LogErr("[DSSManager] StopPlayingFile:" + e.getMessage());
        }
    }

    public void StopAllPlayingFiles() {
        try {
            UjLog.LogInfo("[DSSManager] StopPlayingFile list:" + voicePlayers.keySet());
            // Iterates a copy of the keys for the same reason as checkVoicePlayersAlive.
            ArrayList<String> copyTaskIdList = new ArrayList<>(voicePlayers.keySet());
            for (String fileID : copyTaskIdList) {
                if (voicePlayers.containsKey(fileID)) {
                    if (voicePlayers.get(fileID).getMediaPlayer() != null) {
                        if (voicePlayers.get(fileID) != null) {
                            if (voicePlayers.get(fileID).getMediaPlayer().isPlaying()) {
                                voicePlayers.get(fileID).getMediaPlayer().stop();
                                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{fileID});

                            }
                            voicePlayers.get(fileID).getMediaPlayer().release();
                        }

                    }
                    voicePlayers.remove(fileID);
                }
            }
        } catch (Exception e) {
            // One exception ends the whole loop, leaving later players unstopped and still in the
            // map.
            e.printStackTrace();
        }

    }

    public void UploadFile(String directory, String fileName) {
        // Sends request code 1 to the voice upload agent with the directory and file name as
        // arguments.
        NetworkAgentManager.getInstance().sendRequest(NetworkDefine.AgentID.VoiceUploadAgent, 1, new String[]{directory, fileName});
    }

    public boolean IsPlayingTemporaryVoice() {
        // The temporary recording is keyed by its bare file name, and a missing recording file
        // gives false.
        if (new File(VoiceRecorder.Instance().currentVoicePath).exists()) {
            String[] pathSegments = VoiceRecorder.Instance().currentVoicePath.split("/");
            String fileName = pathSegments[pathSegments.length - 1];
            if (voicePlayers.containsKey(fileName) && voicePlayers.get(fileName).getMediaPlayer() != null) {
                return voicePlayers.get(fileName).getMediaPlayer().isPlaying();
            }
        }
        return false;
    }

    /**
     * Uses the same reuse-or-create logic as DownloadAndPlayFile but skips checkVoicePlayersAlive,
     * so other clips keep playing; nothing happens when the recording file does not exist.
     */
    public void PlayTemporaryVoice() {
        File file = new File(VoiceRecorder.Instance().currentVoicePath);
        if (file.exists()) {
            String[] pathSegments = VoiceRecorder.Instance().currentVoicePath.split("/");
            String fileName = pathSegments[pathSegments.length - 1];
            if (voicePlayers.containsKey(fileName)
                    && voicePlayers.get(fileName) != null
                    && voicePlayers.get(fileName).getMediaPlayer() != null) {
                voicePlayer = voicePlayers.get(fileName);
                UjLog.LogInfo("Play by exist VoicePlayer");
                if (voicePlayer.getMediaPlayer().isPlaying()) {
                    voicePlayer.getMediaPlayer().seekTo(0);
                }
                voicePlayer.getMediaPlayer().start();

            } else {
                voicePlayer = new VoicePlayer();
                voicePlayers.put(fileName, voicePlayer);
                UjLog.LogInfo("Play by new VoicePlayer");
                voicePlayer.prepare(file.getPath(), fileName);
            }
        }
    }

    public void StopTemporaryVoice() {
        // Follows StopPlayingFile under the file-name key, and does nothing when the recording
        // file no longer exists.
        if (new File(VoiceRecorder.Instance().currentVoicePath).exists()) {
            try {
                String[] pathSegments = VoiceRecorder.Instance().currentVoicePath.split("/");
                String fileName = pathSegments[pathSegments.length - 1];
                if (voicePlayers.containsKey(fileName)) {
                    if (voicePlayers.get(fileName).getMediaPlayer() != null) {
                        if (voicePlayers.get(fileName).getMediaPlayer().isPlaying()) {
                            voicePlayers.get(fileName).getMediaPlayer().stop();
                            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{fileName});
                        }
                        voicePlayers.get(fileName).getMediaPlayer().release();
                    }
                    voicePlayers.remove(fileName);
                }
            } catch (Exception e) {
                UjLog.LogErr("[DSSManager] StopPlayingFile:" + e.getMessage());
            }

        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as-is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)", which tells the
        // compiler the method ends there.
        throw (T) thrown;
    }
}
