/*
 * Maps a tapped dialog entry to a cancel report, a gallery launch or a camera launch, passing on
 * the quality held by the dialog.
 */
package com.pribevan.mars.SelectPhoto;

import android.content.DialogInterface;

class SelectPhotoDialogClickListener implements DialogInterface.OnClickListener
{
    final SelectPhotoDialog runnable;

    SelectPhotoDialogClickListener(SelectPhotoDialog r)
    {
        runnable = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Cancel
        if(runnable.items[which].equals(runnable.items[2]))
        {
            SelectPhoto.sendPhoto(null);
            return;
        }

        if(runnable.items[which].equals(runnable.items[0]))
        {
            SelectPhoto.getInstance().chooseFromLibrary(runnable.quality);
            return;
        }

        // Any remaining entry, in practice the camera entry at index 1.
        SelectPhoto.getInstance().chooseFromCamera(runnable.quality);
    }
}
