/*
 * Stand-in for Google's CameraView library, which is not served here, and for the camera, a device:
 * a plain view that opens no camera. takePicture() hands the bytes of the JPEG file named by the
 * system property "cameraview.picture" to every callback, as the camera would hand its shot.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";
    private final List<Callback> callbacks = new ArrayList<>();
    private int flash, facing;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF303030);
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getFlash() {
        return flash;
    }

    public void setAutoFocus(boolean autoFocus) {
        // No lens to focus.
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    public void takePicture() {
        String path = System.getProperty("cameraview.picture");
        if (path == null) {
            Log.w(TAG, "takePicture: no picture, the property cameraview.picture is not set");
            return;
        }
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            Log.w(TAG, "takePicture: no picture, cannot read " + path, e);
            return;
        }
        for (Callback callback : callbacks) {
            callback.onPictureTaken(this, data);
        }
    }

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}
