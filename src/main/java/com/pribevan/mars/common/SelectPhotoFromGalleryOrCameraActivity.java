package com.pribevan.mars.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pribevan.mars.SelectPhoto.SelectPhoto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Invisible proxy that SelectPhoto starts with the extras "type" (SelectPhotoType ordinal) and
 * "quality" (JPEG quality). It opens the gallery or the camera, hands the picked image to
 * SelectPhoto as JPEG bytes (sendPhoto; null on cancel, notifyFailed on error) and finishes.
 */
public class SelectPhotoFromGalleryOrCameraActivity extends Activity {
    private static final int REQUEST_SELECT_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // recreated while the picker is open; its result still comes here
        }
        Intent intent;
        if (getIntent().getIntExtra("type", 0) == SelectPhoto.SelectPhotoType.CAMERA.ordinal()) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        try {
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
        } catch (ActivityNotFoundException e) {
            SelectPhoto.notifyFailed(e.toString());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            SelectPhoto.sendPhoto(null);
            finish();
            return;
        }
        try {
            Bitmap bitmap = null;
            if (data != null && data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } else if (data != null) {
                bitmap = data.getParcelableExtra("data"); // the camera's picture when no output file is given
            }
            if (bitmap == null) {
                SelectPhoto.notifyFailed("No image");
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("quality", 100), out);
                SelectPhoto.sendPhoto(out.toByteArray(), bitmap.getWidth(), bitmap.getHeight());
            }
        } catch (Exception e) {
            SelectPhoto.notifyFailed(e.toString());
        }
        finish();
    }
}
