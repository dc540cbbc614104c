/*
 * Plays one voice clip at a time through Android's MediaPlayer and reports the outcome as platform
 * messages carrying the clip's voice id. prepare builds a fresh player and starts asynchronous
 * preparation. The player then calls back onPrepared to start playback, onError on failure and
 * onCompletion at the end. onCompletion releases the player and posts the completion message. When
 * the data source cannot be set, prepare calls onError and onCompletion itself, so callers still
 * receive both messages.
 */
package com.pribevan.mars.recordofvoice;

import android.media.MediaPlayer;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.platform.MarsPlatform;

public class VoicePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * The player for the current clip, or null once that clip has completed.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * The volume is shared by all players, on a 0..100 scale mapped to 0.0..1.0 (50 gives 0.5). It
     * takes effect on the next prepare call only.
     */
    private static int volume = 100;
    /**
     * Overwritten on every prepare, so each message carries the id passed to the latest prepare
     * call.
     */
    private String voiceId = "";

    public static void setVolume(int _volume) {
        volume = _volume;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void prepare(String path, String _voiceId) {
        voiceId = _voiceId;
        // Each call releases any previous MediaPlayer and creates a new one in its place.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        float volumeLevel = (float) volume / 100;
        mediaPlayer.setVolume(volumeLevel, volumeLevel);

        try {
            // A bad path or unreadable source fails here, before any listener is attached.
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            UjLog.LogErr("VoicePlayer error => " + e.toString());
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            onCompletion(mediaPlayer);
            return;
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        UjLog.LogInfo("VoicePlayer onPrepared");
        player.start();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        UjLog.LogInfo("VoicePlayer onError");
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_ERROR, new String[]{voiceId, "what=" + Integer.toString(what), "extra=" + Integer.toString(extra)});
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which releases the player and reports completion.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        UjLog.LogInfo("VoicePlayer onCompletion");
        player.release();
        // The field is cleared only when it still refers to the finished player, which leaves a
        // newer player untouched.
        if (player == mediaPlayer) {
            mediaPlayer = null;
        }
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{voiceId});
    }

}
