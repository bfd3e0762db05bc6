/*
 * Takes or picks one food photo and hands its file back to the caller. onResume opens the camera
 * and onPause releases it, while the surface callbacks keep hasSurface up to date. The preview
 * needs both the camera and the surface, so it starts from whichever of onResume or surfaceCreated
 * comes second. The shutter leads through takePicture to the JPEG callback, and the gallery button
 * through a chooser to onActivityResult. Both paths end in newPhotoFile and finishWithPath, which
 * closes the screen.
 */
package com.synolor.youngplus.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.synolor.youngplus.R;
import com.synolor.youngplus.lau.API;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The food photo: the camera picture under a ViewFinder, a shutter and a gallery choice. The shot
 * or the picked image is saved as a JPEG file in the cache dir and its path returned as "path"
 * with API.RESULT_CODE_FOOD_CAMERA or API.RESULT_CODE_FOOD_GALLERY; back returns RESULT_CANCELED.
 */
public class FoodCameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Checked in onActivityResult, so results for any other request are ignored.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    /**
     * Null while paused or after a failed open; every use checks for null first.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume starts the preview only once
     * the surface exists.
     */
    private boolean hasSurface = false;
    /**
     * Set while a shot is in progress, so a second shutter tap is ignored until the picture
     * callback runs. onPause clears it, so a shot cut short by a pause does not block later ones.
     */
    private boolean isTaking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_camera);
        SurfaceView preview = findViewById(R.id.camera_preview);
        holder = preview.getHolder();
        // Surface events arrive through this activity's SurfaceHolder.Callback methods below.
        holder.addCallback(this);
        findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.camera_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images store; the chosen image comes back in
                // onActivityResult under REQUEST_CODE_GALLERY.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "選擇圖片"), REQUEST_CODE_GALLERY);
            }
        });
    }

    /**
     * The camera is held only while this screen is in front. Without it (no camera, in use, or
     * the permission denied) the gallery still works.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // there is none; a busy camera or a missing permission throws instead.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "onResume: camera", e);
        }
        // A null result and a caught exception both arrive here with camera null, since onPause
        // left it null.
        if (camera == null) {
            Toast.makeText(this, "無法開啟相機", Toast.LENGTH_SHORT).show();
        } else if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Released on every pause, so onResume always opens a fresh camera.
            camera.release();
            camera = null;
        }
        isTaking = false;
    }

    /**
     * The screen is held in portrait, so the back camera's picture and the saved photo are turned
     * by 90 degrees.
     */
    private void startPreview() {
        try {
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(90);
            // Continuous picture focus is chosen only when the camera lists it as supported;
            // otherwise the camera keeps its default mode.
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            // The display surface is set before startPreview. An IOException here is logged and
            // leaves no preview, while the shutter and gallery buttons still respond.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview: ", e);
        }
    }

    private void takePicture() {
        // Ignores taps when no camera is open or a shot is still being processed.
        if (camera == null || isTaking) return;
        isTaking = true;
        // Only the JPEG callback is passed. The camera stops its preview after a shot, so the view
        // stays on the taken picture unless the preview is restarted.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // Cleared first, so the user can shoot again after a failed save.
                isTaking = false;
                // No JPEG bytes is a failed shot: the preview goes on and nothing is returned.
                if (data == null || data.length == 0) {
                    Toast.makeText(FoodCameraActivity.this, "拍照失敗，請重試", Toast.LENGTH_SHORT).show();
                    if (camera != null) camera.startPreview();
                    return;
                }
                try {
                    File file = newPhotoFile();
                    // The callback's bytes are written unchanged, so the file holds exactly the
                    // JPEG the camera encoded.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        // close runs even when write throws; an IOException from close reaches the
                        // catch below like a write failure.
                        out.close();
                    }
                    finishWithPath(API.RESULT_CODE_FOOD_CAMERA, file);
                } catch (IOException e) {
                    Log.e(TAG, "onPictureTaken: ", e);
                    Toast.makeText(FoodCameraActivity.this, "無法儲存照片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The picked image is copied to a file, since a content Uri has no file path to upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick, or a result with no Uri leaves the screen open
        // and unchanged.
        if (requestCode != REQUEST_CODE_GALLERY || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            File file = newPhotoFile();
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks until read returns -1 at end of stream. The last chunk may
                // fill only part of the buffer, so write takes an explicit count.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            finishWithPath(API.RESULT_CODE_FOOD_GALLERY, file);
        } catch (IOException e) {
            Log.e(TAG, "onActivityResult: ", e);
            Toast.makeText(this, "無法讀取圖片", Toast.LENGTH_SHORT).show();
        }
    }

    private File newPhotoFile() {
        // The name carries the current time in milliseconds, so successive photos get separate
        // files in the cache dir.
        return new File(getCacheDir(), "food_" + System.currentTimeMillis() + ".jpg");
    }

    private void finishWithPath(int resultCode, File file) {
        Intent intent = new Intent();
        // The caller reads the absolute path from the "path" extra, and the result code tells it
        // whether the photo came from the shutter or the gallery.
        intent.putExtra("path", file.getAbsolutePath());
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // Covers the order in which onResume opened the camera before the surface existed.
        if (camera != null) startPreview();
    }

    /**
     * Size changes need nothing here: the orientation is fixed at 90 degrees and no preview size
     * is chosen.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops before the surface goes away; the camera itself stays open until
        // onPause.
        hasSurface = false;
        if (camera != null) camera.stopPreview();
    }
}
