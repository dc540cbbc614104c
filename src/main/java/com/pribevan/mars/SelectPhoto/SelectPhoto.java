/*
 * Lets the app pick an image from the gallery or the camera, and reports each outcome two ways: as
 * a "15" message through MarsMain.SendMessage and to an optional listener. showSelectDialog goes
 * straight to the library when the device reports no camera feature. Otherwise it posts a
 * SelectPhotoDialog to the UI thread. Either choice stores the quality and starts
 * SelectPhotoFromGalleryOrCameraActivity with the type ordinal and the quality as extras. The
 * static notifyFailed and sendPhoto report results through the lazily created shared instance, so
 * only a listener set on getInstance() is notified.
 */
package com.pribevan.mars.SelectPhoto;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

@SuppressWarnings("unused")
public class SelectPhoto {
    /**
     * Receives the same outcomes as the message channel: a cancel, a failure text, or the raw
     * image bytes.
     */
    public interface SelectPhotoListener
    {
        public void doEventUserCancel();
        public void doEventFailed(String error);
        public void doEventSucceeded(byte[] data );
    }

    public enum SelectPhotoType
    {
        PHOTO_LIBRARY,
        CAMERA
    }

    /**
     * Created on the first getInstance call; the static reporting methods reach the listener
     * through it.
     */
    private static SelectPhoto          instance = null;
    public SelectPhotoListener listener;
    /**
     * Stored as a truncated int, so a requested 85.9 is passed to the activity as 85.
     */
    private int quality;

    //////////////////////////////////////////////////////////////////////////
    // private function
    //////////////////////////////////////////////////////////////////////////

    private void launchActivity(SelectPhotoType type)
    {
        Intent intent = new Intent(MarsMain.Instance().GetActivity(), com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity.class);
        // The type is sent as its ordinal (PHOTO_LIBRARY 0, CAMERA 1), so reordering the enum
        // changes the value the activity receives.
        intent.putExtra("type", type.ordinal());
        intent.putExtra("quality", quality);
        MarsMain.Instance().GetActivity().startActivity( intent );
    }

    //////////////////////////////////////////////////////////////////////////
    // public function
    //////////////////////////////////////////////////////////////////////////

    public static void notifyFailed(String error)
    {
        String[] args = new String[1];
        args[0] = error;
        // Failure uses message type "2", with the error text as its only argument.
        MarsMain.Instance().SendMessage( "15", "2", args);

        if(getInstance().listener != null)
        {
            getInstance().listener.doEventFailed(error);
        }
    }

    public static void sendPhoto(byte[] data)
    {
        sendPhoto(data, 0, 0);
    }
    /**
     * Non-null data is sent as type "1" with Base64 text and no line breaks. Null data is sent as
     * type "3" with an empty string, which the listener treats as a cancel. The one-argument
     * overload sends "0" for both dimensions.
     */
    public static void sendPhoto(byte[] data, int width, int height)
    {
        String msgType;
        String msgData = "";
        if(data != null)
        {
            msgType = "1";
            msgData = Base64.encodeToString(data, Base64.NO_WRAP);
        }
        else
        {
            msgType = "3";
        }

        String[] args = new String[3];
        args[0] = msgData;
        args[1] = String.valueOf(width);
        args[2] = String.valueOf(height);
        MarsMain.Instance().SendMessage( "15", msgType, args);

        if(getInstance().listener != null)
        {
            // Keyed on the same message type, so a non-null but empty array still counts as
            // success.
            if(msgType.equals("1"))
            {
                getInstance().listener.doEventSucceeded(data);
            }
            else
            {
                getInstance().listener.doEventUserCancel();
            }
        }
    }

    private void setQuality(float quality)
    {
        this.quality = (int)quality;
    }

    public static SelectPhoto getInstance()
    {
        if(instance == null)
        {
            instance = new SelectPhoto();
        }

        return instance;
    }

    public void showSelectDialog(float quality)
    {
        // With no camera of any kind, the dialog is skipped and the gallery opens directly.
        if( !hasCamera() ) {
            SelectPhoto.getInstance().chooseFromLibrary(quality);
            return;
        }

        // Order matters: the click listener treats entry 0 as gallery and entry 2 as cancel, and
        // anything else as camera.
        CharSequence[] items = { UjTools.GetStringResource("select_photo_from_gallery"), UjTools.GetStringResource("select_photo_from_camera"), UjTools.GetStringResource("UjAlertDialogCancel") };

        MarsMain.Instance().GetActivity().runOnUiThread(new SelectPhotoDialog(this, items, quality));
    }

    public boolean hasCamera()
    {
        PackageManager packageManager = MarsMain.Instance().GetContext().getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public void chooseFromLibrary(float quality)
    {
        setQuality(quality);
        launchActivity(SelectPhotoType.PHOTO_LIBRARY);
    }

    public void chooseFromCamera(float quality)
    {
        setQuality(quality);
        launchActivity( SelectPhotoType.CAMERA );
    }
}
