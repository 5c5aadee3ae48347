/*
 * Takes a front camera picture through a hidden 1x1 overlay window, keeps the photos as JPEG files
 * in a private folder, and lists or deletes them. captureIntruderPhoto adds the overlay; once its
 * surface exists, the callback opens the first front camera that opens and sets the JPEG rotation
 * from the display rotation. It then takes one picture, rotates and flips it, saves it under a
 * name built from label, package and time, releases the camera and removes the overlay.
 * loadIntruderPhotos parses those names back into AppEntry rows.
 */
package com.app.aplication.locker.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.support.v4.content.ContextCompat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.app.aplication.locker.model.AppEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IntruderPhotoManager {

    /**
     * Single shared instance; its photo folder comes from the Context given on first creation.
     */
    private static IntruderPhotoManager instance;
    /**
     * Set to true after a photo file is written; nothing here resets it, so callers clear it with
     * setIntruderCaptured.
     */
    private boolean intruderCaptured = false;
    /**
     * Folder ".applockimg" inside the app's private files directory, created in the constructor if
     * it is absent.
     */
    private File photoDir;

    private IntruderPhotoManager(Context context) {
        this.photoDir = new File(context.getFilesDir(), ".applockimg");
        if (!this.photoDir.exists()) {
            // mkdir creates only the last folder level, which is enough here because the files
            // directory returned by getFilesDir already exists.
            this.photoDir.mkdir();
        }
    }

    /**
     * Creates the singleton lazily under the class lock.
     */
    public static synchronized IntruderPhotoManager getInstance(Context context) {
        IntruderPhotoManager manager;
        synchronized (IntruderPhotoManager.class) {
            if (instance == null) {
                instance = new IntruderPhotoManager(context);
            }
            manager = instance;
        }
        return manager;
    }

    /**
     * Takes an absolute path, such as the ones loadIntruderPhotos stores in AppEntry; a missing
     * file is ignored.
     */
    public void deletePhoto(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes every file in the photo folder but keeps the folder, so later captures can still
     * write into it.
     */
    public void clearPhotos() {
        if (this.photoDir != null && this.photoDir.exists()) {
            for (File file : this.photoDir.listFiles()) {
                file.delete();
            }
        }
    }

    // File names have the form <name>--<package>--<millis>.jpg
    public ArrayList<AppEntry> loadIntruderPhotos(Context context) {
        ArrayList<AppEntry> photos = new ArrayList<>();
        if (this.photoDir != null && this.photoDir.exists()) {
            for (File file : this.photoDir.listFiles()) {
                // Exactly three parts are required, so a label that itself contains "--" yields
                // four parts and that file is skipped. Example: "Notes--pkg.notes--5000.jpg" gives
                // label "Notes", package "pkg.notes" and time 5000 ms.
                String[] split = file.getName().split("--");
                if (split.length == 3) {
                    try {
                        // If the package is no longer installed, or the time part is not numeric,
                        // an exception is thrown and the catch skips the photo; the file stays on
                        // disk.
                        Drawable applicationIcon = context.getPackageManager().getApplicationIcon(split[1]);
                        String absolutePath = file.getAbsolutePath();
                        // The millisecond part, with ".jpg" removed, is formatted in the device
                        // locale's default date-and-time style.
                        photos.add(new AppEntry(split[0], applicationIcon, absolutePath, DateFormat.getDateTimeInstance().format(new Date(Long.valueOf(split[2].replace(".jpg", "")).longValue()))));
                    } catch (Exception e) {
                    }
                }
            }
        }
        return photos;
    }

    /**
     * rotation is a Surface.ROTATION_* value for the current display; appLabel and packageName
     * become part of the saved file name.
     */
    public void captureIntruderPhoto(Context context, final int rotation, final String appLabel, final String packageName) {
        // Does nothing unless the intruderS preference is on and camera permission is granted.
        if (!PrefsHelper.getInstance(context).getBoolean("intruderS", false)) {
            return;
        }
        // Without the permission, the method returns without adding any view.
        if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {

            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // 1x1 overlay surface so the front camera can take a picture without visible preview
            final SurfaceView view = new SurfaceView(context);
            SurfaceHolder surfaceHolder = view.getHolder();
            // Camera preview surfaces need this type on older Android versions.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // The capture runs in surfaceCreated, so nothing happens until addView below attaches
            // the overlay.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // degrees first holds the display rotation, then the JPEG rotation derived
                    // from it.
                    int degrees = 0;
                    Camera frontCamera = null;
                    try {
                        CameraInfo cameraInfo = new CameraInfo();
                        int cameraCount = Camera.getNumberOfCameras();
                        for (int cameraId = 0; cameraId < cameraCount; cameraId++) {
                            Camera.getCameraInfo(cameraId, cameraInfo);
                            // frontCamera holds the first front camera that
                            // opened; later ones are not opened.
                            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT && frontCamera == null) {
                                try {
                                    // An open failure, for example a camera already in use, leaves
                                    // frontCamera null, so the loop goes on to try the next front
                                    // camera.
                                    frontCamera = Camera.open(cameraId);
                                } catch (RuntimeException e) {
                                }
                            }
                        }
                        if (frontCamera != null) {
                            try {
                                frontCamera.setPreviewDisplay(holder);
                                // ROTATION_0, or any other value, leaves degrees at 0.
                                switch (rotation) {
                                    case Surface.ROTATION_90:
                                        degrees = 90;
                                        break;
                                    case Surface.ROTATION_180:
                                        degrees = 180;
                                        break;
                                    case Surface.ROTATION_270:
                                        degrees = 270;
                                        break;
                                }
                                // Example: a sensor orientation of 270 with the display at 90
                                // gives (270 - 90 + 360) % 360 = 180, which is the rotation set on
                                // the JPEG.
                                degrees = ((cameraInfo.orientation - degrees) + 360) % 360;
                                Parameters parameters = frontCamera.getParameters();
                                parameters.setRotation(degrees);
                                frontCamera.setParameters(parameters);
                            } catch (IOException e) {
                                // The wrapped exception reaches the outer catch, which releases
                                // the camera and removes the overlay.
                                throw new RuntimeException(e);
                            }
                        }
                        if (frontCamera != null) {
                            frontCamera.startPreview();
                            // Only the JPEG callback is given. The picture arrives asynchronously,
                            // and that callback is responsible for releasing the camera and
                            // removing the overlay.
                            frontCamera.takePicture(null, null, new PictureCallback() {
                                @Override
                                public void onPictureTaken(byte[] data, Camera camera) {
                                    if (data != null) {
                                        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        if (photo != null) {
                                            Matrix matrix = new Matrix();
                                            // A bitmap wider than tall is turned 270 degrees, so
                                            // it is saved taller than wide.
                                            if (photo.getWidth() > photo.getHeight()) {
                                                matrix.setRotate(270.0f);
                                            }
                                            // Mirror horizontally
                                            Matrix mirrorMatrix = new Matrix();
                                            // This matrix scales x by -1; postConcat applies it
                                            // after the rotation.
                                            mirrorMatrix.setValues(new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
                                            matrix.postConcat(mirrorMatrix);
                                            Bitmap mirroredPhoto = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                                            // Label, package and millisecond time joined by "--"
                                            // form the name that loadIntruderPhotos splits back
                                            // into three parts.
                                            String outfileName = appLabel + "--" + packageName + "--" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                                            File outfile = new File(IntruderPhotoManager.this.photoDir, outfileName);
                                            try (FileOutputStream out = new FileOutputStream(outfile)) {
                                                mirroredPhoto.compress(CompressFormat.JPEG, 100, out);
                                                out.flush();
                                                out.close();
                                                // Set only after the JPEG has been written without
                                                // an exception.
                                                IntruderPhotoManager.this.intruderCaptured = true;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Reached whether or not the data decoded or the file was
                                    // written, so the camera and overlay are freed once the
                                    // callback completes.
                                    camera.release();
                                    if (windowManager != null) {
                                        windowManager.removeViewImmediate(view);
                                    }
                                }
                            });
                        }
                        // Without a front camera that opens, no picture comes to remove the overlay.
                        if (frontCamera == null && windowManager != null) {
                            windowManager.removeViewImmediate(view);
                        }
                    } catch (Exception e) {
                        // If the camera opened, it is released and the overlay removed; the
                        // capture is given up without taking the app down.
                        if (frontCamera != null) {
                            frontCamera.release();
                            if (windowManager != null) {
                                windowManager.removeViewImmediate(view);
                            }
                        }
                        e.printStackTrace();
                    }
                }
            });

            LayoutParams params;
            if (VERSION.SDK_INT >= VERSION_CODES.O) {
                // TYPE_APPLICATION_OVERLAY is required from API 26. Older versions use
                // TYPE_SYSTEM_ERROR. The capture in surfaceCreated starts only once this 1x1 view
                // is attached.
                params = new LayoutParams(1, 1, LayoutParams.TYPE_APPLICATION_OVERLAY, 0, 0);
            } else {
                params = new LayoutParams(1, 1, LayoutParams.TYPE_SYSTEM_ERROR, 0, 0);
            }
            // With no window manager the view is never attached, so surfaceCreated never runs and
            // no picture is taken.
            if (windowManager != null) {
                windowManager.addView(view, params);
            }

        }
    }

    /**
     * Reports whether a photo has been saved since the flag was last cleared.
     */
    public boolean isIntruderCaptured() {
        return this.intruderCaptured;
    }

    public void setIntruderCaptured(boolean captured) {
        this.intruderCaptured = captured;
    }
}
