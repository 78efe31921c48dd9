/*
 * Shows a two-item chooser and starts the matching activity for result on the given activity,
 * which must handle both request codes in its onActivityResult. For the camera, the target file is
 * created and its path reported before the camera starts, because the camera writes the image into
 * that file instead of returning it in the result.
 */
package com.app.pooligos.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.IOException;

/**
 * Lets the user pick a profile image from the gallery (request code 21) or take one with the camera (request code
 * 34). For the camera the output file is created first and its path reported through OnImageChoosenListener.
 */
public class ImageIntent {

    private static final int GALLERY_REQUEST = 21;
    private static final int CAMERA_REQUEST = 34;

    private Activity activity;
    private OnImageChoosenListener listener;

    public interface OnImageChoosenListener {
        void onImageFileCreated(String path);
    }

    public ImageIntent(Activity activity, OnImageChoosenListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showImageChooser() {
        final String[] items = new String[]{"Gallery", "Camera"};
        new AlertDialog.Builder(activity)
                .setTitle("Choose image")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the chosen item: 0 is Gallery and any other index
                        // is Camera, so the order of the items array must match.
                        if (which == 0) {
                            openGallery();
                        } else {
                            openCamera();
                        }
                    }
                })
                .show();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, GALLERY_REQUEST);
    }

    private void openCamera() {
        File file;
        try {
            // createTempFile adds random digits between prefix and suffix, so each shot gets a new
            // file; if getExternalFilesDir returns null, the system temporary directory is used.
            file = File.createTempFile("IMG_", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            e.printStackTrace();
            // On failure nothing is launched and the listener is not called.
            return;
        }
        listener.onImageFileCreated(file.getAbsolutePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, CAMERA_REQUEST);
    }
}
