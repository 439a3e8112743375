/*
 * Opens camera 0 with the legacy Camera API, sizes its preview to the screen and starts it on a
 * SurfaceTexture. openCamera must come first: it records the screen and preview sizes that
 * getPreviewLayoutParams uses, and it sets the display rotation from getCameraDisplayOrientation.
 * stopPreview also releases the camera, so another openCamera is needed before a new preview.
 */
package com.lx.bluecollar.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper {
    public Camera camera;
    public int previewWidth;
    public int previewHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Camera 0 is always used; its facing is read from CameraInfo when the rotation is computed.
     */
    private int cameraId = 0;
    /**
     * Set by the constructor; true swaps preview width and height when fitting the preview to a
     * portrait screen.
     */
    private boolean isVertical = false;

    public CameraHelper(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public Camera openCamera(Activity activity) {
        try {
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            // Any failure from here on, such as the camera being in use, makes the method return
            // null.
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Camera.Parameters para = camera.getParameters();
            Camera.Size size = CameraHelper.chooseBestPreviewSize(camera.getParameters(), screenWidth, screenHeight);
            previewWidth = size.width;
            previewHeight = size.height;
            para.setPreviewSize(previewWidth, previewHeight);
            // Continuous video focus is used only when the device lists it; otherwise the default
            // mode stays.
            if (para.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {//连续对焦
                para.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setDisplayOrientation(getCameraDisplayOrientation(activity));
            camera.setParameters(para);
            return camera;
        } catch (Exception e) {
            return null;
        }
    }

    public void autoFocus() {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    // Cancels any focus run in progress, then triggers one autofocus pass with no
                    // callback.
                    camera.cancelAutoFocus();
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(parameters);
                    camera.autoFocus(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public RelativeLayout.LayoutParams getPreviewLayoutParams(Activity activity) {//为了保证显示时不变形,计算实际显示的尺寸，一个放大系数，防止预览尺寸比屏幕小
        // Scales the preview to fit inside the screen while keeping its ratio. With a 1080x1920
        // screen and a 1280x720 preview, min(0.84375, 2.67) = 0.84375 gives 1080x607 when not
        // vertical. When vertical, min(1080/720, 1920/1280) = 1.5 gives 1080x1920.
        float factor = Math.min(screenWidth * 1.0f / previewWidth, screenHeight * 1.0f / previewHeight);
        int targetWidth = (int) (previewWidth * factor) ;
        int targetHeight = (int) (previewHeight * factor) ;
        if (isVertical) {
            factor = Math.min(screenWidth * 1.0f / previewHeight, screenHeight * 1.0f / previewWidth);
            targetWidth = (int) (previewHeight * factor);
            targetHeight = (int) (previewWidth * factor);
        }

        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);//居中显示，可根据具体情况是否居中显示
        return layoutParams;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public void startPreview(SurfaceTexture surface) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        if (camera != null) {
            // Clearing the frame callback first keeps it from running during stop and release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public static Camera.Size chooseBestPreviewSize(Camera.Parameters para, final int screenWidth, final int screenHeight) {
        List<Camera.Size> previewSizeList = para.getSupportedPreviewSizes();
        for (Camera.Size size : previewSizeList) {
            // An exact 1280x720 match wins outright and skips the sort.
            if (size.width == 1280 && size.height == 720) {
                return size;
            }
        }
        Collections.sort(previewSizeList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByAspectRatio((Camera.Size) lhs, (Camera.Size) rhs);
            }

            public int compareByAspectRatio(Camera.Size lhs, Camera.Size rhs) {
                // The key puts the aspect-ratio mismatch, in thousandths, in the high bits and
                // subtracts the width, so the closest ratio sorts first and, on a tie, the wider
                // size. With a 1080x1920 screen (0.5625), 640x480 (mismatch 771) ranks ahead of
                // 1920x1080 (mismatch 1215).
                int vLhs = ((int) (Math.abs(lhs.width * 1.0f / lhs.height - screenWidth * 1.0f / screenHeight) * 1000) << 16) - lhs.width;
                int vRhs = ((int) (Math.abs(rhs.width * 1.0f / rhs.height - screenWidth * 1.0f / screenHeight) * 1000) << 16) - rhs.width;
                return vLhs - vRhs;
            }
        });
        // The sort reorders the list from the parameters in place; its first entry is the best
        // match.
        return previewSizeList.get(0);
    }

    public int getCameraDisplayOrientation(Activity activity) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the angle is added and then inverted: orientation 270
            // at rotation 0 gives 270, then 90. Back cameras subtract: orientation 90 at rotation
            // 90 gives 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
}
