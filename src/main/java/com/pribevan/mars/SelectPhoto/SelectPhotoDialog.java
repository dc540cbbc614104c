/*
 * Runnable posted to the UI thread that shows the source-choice dialog with the items built by
 * SelectPhoto. Taps go to SelectPhotoDialogClickListener, which reads the items and the quality
 * back from this object. Dismissing the dialog reports a cancel through sendPhoto(null).
 */
package com.pribevan.mars.SelectPhoto;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

class SelectPhotoDialog implements Runnable
{
    final CharSequence[] items;
    final float quality;

    /**
     * The select argument is not kept; later steps reach the shared instance through getInstance.
     */
    SelectPhotoDialog(SelectPhoto select, CharSequence[] items, float quality)
    {
        this.items = items;
        this.quality = quality;
    }

    @Override
    public void run()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( MarsMain.Instance().GetActivity() );
        builder.setTitle( UjTools.GetStringResource("select_photo_alert_title") );
        builder.setItems( items, new SelectPhotoDialogClickListener(this));
        // Back or a touch outside cancels as the cancel item does.
        builder.setOnCancelListener( new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                SelectPhoto.sendPhoto(null);
            }
        });
        builder.show();
    }
}
