/*
 * Records voice clips from the microphone or another chosen audio source into AAC/MPEG-4 files in
 * the app's external files directory, then uploads each one through DSSManager or posts a
 * completion message. CheckPermissionAndRecordStart leads through permission dialogs to
 * RecordStart_SyncLock. A recording ends through RecordStop_SyncLock, through
 * RecordCancel_SyncLock, or through a background timer when a duration was given. Start, stop,
 * cancel and the timer all take the shared lock, and the mode, upload and personal-info setters do
 * nothing while a recording runs. Separate helpers read and set the music stream volume.
 */
package com.pribevan.mars.recordofvoice;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder {

    /**
     * The timer first fires 33 ms after construction and then every 100 ms, so one tick is a tenth
     * of a second.
     */
    public static final long RECORD_TIMER_DELAY = 33;
    public static final long RECORD_TIMER_PERIOD = 100;
    /**
     * The mode is the first field of the recording's file name and picks how the rest of the name
     * is built.
     */
    public static final int PERSONAL_VOICE_MODE = 1;
    public static final int MESSAGE_VOICE_MODE = 2;

    private static VoiceRecorder instance = null;
    /**
     * Chosen once, when the class loads. The storage permissions are requested only when
     * MarsDefine.ENABLE_EXTERNAL_STORAGES is on.
     */
    private static String[] recordPermissions;

    /**
     * Full path of the latest recording. DeleteAudioData and UploadTemporaryVoice both act on this
     * file.
     */
    public String currentVoicePath = "";

    private String recordDirectory = "";
    private String recordFileName = "";

    private MediaRecorder mediaRecorder = null;
    private boolean isRecording = false;
    /**
     * A value of -1 means no timed stop. Otherwise the timer raises tickCount until it reaches
     * targetTicks.
     */
    private int targetTicks = 0;
    private int tickCount = -1;

    private int recordAudioSource = MediaRecorder.AudioSource.MIC;
    private int recordMode = MESSAGE_VOICE_MODE;
    /**
     * Read at stop time. When true, a successful stop uploads the file. When false, the stop posts
     * a completion message and leaves the file for UploadTemporaryVoice or GiveUpTemporaryVoice.
     */
    private boolean autoUpload = true;
    /**
     * These three values shape file names only in PERSONAL_VOICE_MODE.
     */
    private String personalOwner = "";
    private String personalTargetId = "";
    private int personalRoomId = 0;

    /**
     * Guards the recorder and tick state, which caller threads and the timer thread both touch.
     */
    private final Object lock = new Object();

    static {
        if(MarsDefine.ENABLE_EXTERNAL_STORAGES) {
            recordPermissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            };
        }else{
            recordPermissions = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
        }
    }

    /**
     * Creates the shared instance on the first call, and that also starts its timer.
     */
    public static VoiceRecorder Instance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    /**
     * Each constructed instance starts its own timer, which runs for the life of the process. The
     * storage check only writes a log line.
     */
    public VoiceRecorder() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            UjLog.LogInfo("External storage get.");
        }
        startTimer();
    }

    private void startTimer() {
        // Timer(true) runs on a daemon thread, so it does not keep the process alive.
        new Timer(true).schedule(new RecordTimerTask(), RECORD_TIMER_DELAY, RECORD_TIMER_PERIOD);
    }

    // Counts ticks while recording and stops the recording once the target is reached
    private class RecordTimerTask extends TimerTask {
        public void run() {
            synchronized (lock) {
                // The task returns at once whenever no timed stop is armed.
                if (targetTicks == -1) {
                    return;
                } else if (tickCount < targetTicks) {
                    ++tickCount;
                } else if (tickCount == targetTicks) {
                    // stopRecording sets targetTicks to -1, so the timer goes idle after a single
                    // stop.
                    stopRecording(true);
                }
            }
        }
    }

    /**
     * Shared end path for stop, cancel and the timer, and the caller must hold lock. It returns at
     * once when not recording, so repeated stop or cancel calls do nothing. Tick state is reset
     * before the recorder is touched.
     */
    private void stopRecording(boolean isSuccess) {
        if (!isRecording) {
            return;
        }

        targetTicks = -1;
        tickCount = 0;
        isRecording = false;

        // stop() throws a RuntimeException when no valid audio arrived, for example when it is
        // called right after start(). That branch releases the recorder and shows the cancel
        // toast, with no upload, no message and no file deletion.
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
            UjLog.LogWarn("RecordStop_SyncLock : "
                    + "Note that a RuntimeException is intentionally thrown to the application, " +
                    "if no valid audio/video data has been received when stop() is called. " +
                    "This happens if stop() is called immediately after start(). " +
                    "The failure lets the application take action accordingly to clean " +
                    "up the output file (delete the output file, for instance), " +
                    "since the output file is not properly constructed when this happens.");
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        mediaRecorder.release();
        mediaRecorder = null;

        // A successful stop with autoUpload uploads the file by directory and name, and one
        // without autoUpload posts the completion message with null arguments. A cancel shows a
        // toast and deletes the file at currentVoicePath.
        if (isSuccess) {
            if (autoUpload) {
                DSSManager.Instance().UploadFile(recordDirectory, recordFileName);
            } else {
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE, null);
            }
        } else {
            UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
            DeleteAudioData();
        }
    }

    /**
     * Writes the current music volume back unchanged with FLAG_SHOW_UI, which only brings up the
     * system volume bar. A negative reading is raised to 0 before it is written.
     */
    public void AdjustVolumeShowUI() {
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int currentVoice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        UjLog.LogInfo("AdjustVolumeShowUI, Volume : " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (currentVoice < 0) {
            currentVoice = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVoice, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * The audio source is stored first, because the permission callbacks read it later. The permission
     * dialogs and the request run on the UI thread.
     */
    public void CheckPermissionAndRecordStart(int audioSource) {
        // Storing the source before the UI-thread hop makes it available to the later
        // RecordStart_SyncLock call.
        recordAudioSource = audioSource;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                GetRecordAudioPermission();
            }
        });
    }

    /**
     * The boolean returned by File.delete is ignored.
     */
    public void DeleteAudioData() {
        File file = new File(currentVoicePath);
        file.delete();
    }

    public int GetMAXVolume() {
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        UjLog.LogInfo("GetMAXVolume = " + maxVolume);
        return maxVolume;
    }

    public void GetRecordAudioPermission() {
        // Runtime permissions apply from API 23 on. Below that, recording starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {
                public void OnConfirm(String[] permissions) {
                    UjLog.LogInfo("GetRecordAudioPermission OnConfirm");
                    RecordStart_SyncLock();
                }

                // A cancelled request restarts the whole flow, beginning again with the rationale
                // dialog.
                public void OnCancel(String[] permissions) {
                    UjLog.LogInfo("GetRecordAudioPermission OnCancel");
                    GetRecordAudioPermission();
                }

                // After a denial, the positive button opens the app's permission settings. Any
                // other choice shows a notice, and confirming that notice posts
                // MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY.
                public void OnDenied(String[] permissions) {
                    UjLog.LogInfo("GetRecordAudioPermission OnDenied");
                    UjMaterialAlertDialog.AlertDialogEvent deniedEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                        @Override
                        public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                            if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                                PermissionManager.Instance().OpenPermissionSetting();
                            } else {
                                UjMaterialAlertDialog.AlertDialogEvent denyNoticeEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                                    @Override
                                    public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                        if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                                            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, new String[0]);
                                        }
                                    }
                                };
                                String needPermissionMsg = UjTools.GetStringResource("VoiceNeedPermission");
                                UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(needPermissionMsg, denyNoticeEvent).show();
                            }
                        }
                    };
                    String title = UjTools.GetStringResource("PermissionError");
                    String content = UjTools.GetStringResource("VoicePermissionGet");
                    String okButtonText = UjTools.GetStringResource("gotoPermissionSettingButton");
                    String cancelButtonText = UjTools.GetStringResource("UjAlertDialogCancel");
                    UjMaterialAlertDialog.getInstance().createAlert(title, content, deniedEvent).setPositiveButton(okButtonText).setNeutralButton(cancelButtonText).show();
                }
            };

            // With a permission missing, a rationale dialog comes first, and only its positive
            // button sends the real request with the callbacks above.
            if (!PermissionManager.Instance().CheckPermissions(recordPermissions)) {
                UjMaterialAlertDialog.AlertDialogEvent rationaleEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                        if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                            PermissionManager.Instance().RequestPermissions(recordPermissions, callbacks, true);
                        } else {
                            // Declining the rationale shows a notice, and confirming that notice
                            // posts MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION.
                            UjMaterialAlertDialog.AlertDialogEvent cancelNoticeEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                                @Override
                                public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                                    if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                                        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
                                    }
                                }
                            };
                            String needPermissionMsg = UjTools.GetStringResource("VoiceNeedPermission");
                            UjMaterialAlertDialog.getInstance().createOnlyConfirmPermissionDialog(needPermissionMsg, cancelNoticeEvent).show();
                        }
                    }
                };
                String permissionString = UjTools.GetStringResource("VoicePermissionSetting");
                UjMaterialAlertDialog.getInstance().createPermissionDialog(permissionString, rationaleEvent).show();
            } else {
                // Permissions are already granted, so recording starts with no time limit.
                RecordStart_SyncLock();
            }
        } else {
            RecordStart_SyncLock();
        }
    }

    public int GetVolume() {
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int currentVoice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        UjLog.LogInfo("GetVolume = " + currentVoice);
        return currentVoice;
    }

    /**
     * Discards the latest recording by deleting its file.
     */
    public void GiveUpTemporaryVoice() {
        DeleteAudioData();
    }

    public void RecordCancel_SyncLock() {
        synchronized (lock) {
            stopRecording(false);
        }
    }

    public void RecordStart_SyncLock() {
        // A duration of 0 arms no timed stop, so the recording runs until a stop or a cancel.
        RecordStart_SyncLock(0);
    }

    public void RecordStart_SyncLock(int duration) {
        synchronized (lock) {
            // A start request during an active recording is ignored.
            if (isRecording) {
                return;
            }

            UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));

            recordDirectory = MarsMain.Instance().GetContext().getExternalFilesDir(null).toString();
            // Names look like "2_<player>_<millis>.m4a" in message mode and
            // "1_<room>_<player>[_<owner>_<target>]_<millis>.m4a" in personal mode. Owner and
            // target are added only when both are non-empty. Any other mode returns without
            // recording, after the start toast has already shown.
            switch (recordMode) {
                case MESSAGE_VOICE_MODE:
                    recordFileName = recordMode + "_" + LoginMgr.Instance().GetPlayerID() + "_" + System.currentTimeMillis() + ".m4a";
                    break;
                case PERSONAL_VOICE_MODE:
                    String playerInfo = LoginMgr.Instance().GetPlayerID();
                    if (!personalOwner.equals("") && !personalTargetId.equals("")) {
                        playerInfo += ("_" + personalOwner + "_" + personalTargetId);
                    }
                    recordFileName = recordMode + "_" + personalRoomId + "_" + playerInfo + "_" + System.currentTimeMillis() + ".m4a";
                    break;
                default:
                    return;
            }

            currentVoicePath = recordDirectory + "/" + recordFileName;

            UjLog.LogInfo("Voice samplerate : " + UjTools.GetIntResource("samplerate"));
            UjLog.LogInfo("Voice bitrate : " + UjTools.GetIntResource("bitrate"));

            // The flag is set before configuration, and releaseFailedRecorder resets it if prepare
            // or start throws. MediaRecorder needs the audio source set before the output format,
            // and the encoder set after it.
            if (mediaRecorder == null) {
                isRecording = true;
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(recordAudioSource);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioEncodingBitRate(UjTools.GetIntResource("bitrate"));
                mediaRecorder.setAudioSamplingRate(UjTools.GetIntResource("samplerate"));
                if (duration > 0) {
                    // A duration of 5 gives targetTicks 65 and a recorder limit of 5000 ms.
                    targetTicks = duration * 10 + 15;
                    tickCount = 0;
                    mediaRecorder.setMaxDuration(duration * 1000);
                } else {
                    targetTicks = -1;
                    tickCount = 0;
                }
                mediaRecorder.setOutputFile(currentVoicePath);
                try {
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    releaseFailedRecorder();
                } catch (IOException e) {
                    e.printStackTrace();
                    releaseFailedRecorder();
                }
            }
        }
    }

    public void RecordStop_SyncLock() {
        synchronized (lock) {
            stopRecording(true);
        }
    }

    // The caller must hold lock.
    private void releaseFailedRecorder() {
        // Resets the same state that stopRecording resets, but skips stop(), since the recorder
        // never started. The output file is not deleted.
        targetTicks = -1;
        tickCount = 0;
        isRecording = false;
        mediaRecorder.release();
        mediaRecorder = null;
        UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
    }

    public void SetAutoUpload(boolean isAuto) {
        // Ignored during a recording, because stopRecording reads autoUpload when the recording
        // ends.
        if (isRecording) {
            return;
        }

        autoUpload = isAuto;
    }

    /**
     * Ignored during a recording, and the values shape only the name of the next recording.
     */
    public void SetPersonalVoiceInfo(String owner, String targetId, int roomId) {
        if (isRecording) {
            return;
        }

        personalOwner = owner;
        personalTargetId = targetId;
        personalRoomId = roomId;
    }

    /**
     * Ignored during a recording. A value other than the two modes makes the next start return
     * without recording.
     */
    public void SetRecordMode(int type) {
        if (isRecording) {
            return;
        }

        recordMode = type;
    }

    public void SetVolume(int vol) {
        // The volume is clamped to 0..the stream's maximum before it is applied.
        int maxVolume = GetMAXVolume();
        // With a maximum of 15, a request of 20 becomes 15 and a request of -3 becomes 0.
        if (vol < 0) {
            vol = 0;
        } else if (vol > maxVolume) {
            vol = maxVolume;
        }

        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        // FLAG_PLAY_SOUND makes the system play its volume-change sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_PLAY_SOUND);
    }

    public void UploadTemporaryVoice() {
        // Uploads the latest recording only if its file still exists. This is meant for recordings
        // made with autoUpload off, and recordDirectory and recordFileName together match
        // currentVoicePath.
        File file = new File(currentVoicePath);
        if (file.exists()) {
            DSSManager.Instance().UploadFile(recordDirectory, recordFileName);
        }
    }
}
