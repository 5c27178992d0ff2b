// Stand-in for the TuSDK camera SDK's camera (the SDK is not served here; nor is a camera device
// under Robolectric): a plain camera with no device behind it. prepare opens it (facing from
// cameraBuilder), startPreview tells the listener START then START_PREVIEW and hands the surface
// holder the frames' turn (Up) and size and one frame; shotPhoto gives the shot listener a plain
// generated frame, a Bitmap of the preview size, with an empty EXIF tag map; the settings are kept
// by the parts (cameraParams, cameraBuilder, cameraOrient, cameraShot, cameraFocus, cameraSize).
// Every call and listener call happens on the caller's thread; while the preview runs, the holder
// gets a further frame every 100 ms (10 fps) on the looper of the thread that started it.
package org.lasque.tusdkpulse.cx.hardware.camera.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdkpulse.core.TuSdkResult;
import org.lasque.tusdkpulse.core.exif.ExifInterface;
import org.lasque.tusdkpulse.core.struct.TuSdkSize;
import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs;
import org.lasque.tusdkpulse.core.utils.image.ImageOrientation;
import org.lasque.tusdkpulse.cx.hardware.camera.TuCamera;
import org.lasque.tusdkpulse.cx.hardware.camera.TuCameraBuilder;
import org.lasque.tusdkpulse.cx.hardware.camera.TuCameraFocus;
import org.lasque.tusdkpulse.cx.hardware.camera.TuCameraOrient;
import org.lasque.tusdkpulse.cx.hardware.camera.TuCameraParams;
import org.lasque.tusdkpulse.cx.hardware.camera.TuCameraShot;
import org.lasque.tusdkpulse.cx.hardware.camera.TuCameraSize;
import org.lasque.tusdkpulse.cx.seles.extend.TuSurfaceTextureHolder;

public class TuCameraImpl implements TuCamera {
    private final TuCameraParams params = new TuCameraParams(this);
    private final TuCameraBuilder builder = new TuCameraBuilder(this);
    private final TuCameraOrient orient = new TuCameraOrient();
    private final TuCameraShot shot = new TuCameraShot();
    private final TuCameraFocus focus = new TuCameraFocus();
    private final TuCameraSize size = new TuCameraSize(this::sendInputSize);

    private TuSurfaceTextureHolder holder;
    private TuCameraListener listener;
    private boolean fullFrame;
    private boolean prepared;
    private boolean opened;
    private boolean released;
    private CameraConfigs.CameraFacing facing;
    private CameraConfigs.CameraState status = CameraConfigs.CameraState.STOP;
    private Handler frames;

    @Override
    public void setSurfaceHolder(TuSurfaceTextureHolder holder) {
        this.holder = holder;
    }

    @Override
    public void setFullFrame(boolean fullFrame) {
        this.fullFrame = fullFrame;
    }

    public boolean isFullFrame() {
        return fullFrame;
    }

    /** Readies the camera; false once it is released. */
    @Override
    public boolean prepare() {
        prepared = !released;
        return prepared;
    }

    @Override
    public void setCameraListener(TuCameraListener listener) {
        this.listener = listener;
    }

    /** Opens the camera (START) unless open, then runs the preview (START_PREVIEW). */
    @Override
    public void startPreview() {
        if (!prepared || released) {
            return;
        }
        if (!opened) {
            opened = true;
            if (facing == null) {
                facing = builder.getDefaultFacing();
            }
            setStatus(CameraConfigs.CameraState.START);
        }
        if (status != CameraConfigs.CameraState.START_PREVIEW) {
            runPreview();
        }
    }

    /** Stops the preview and closes the camera (STOP); startPreview opens it again. */
    @Override
    public void stopPreview() {
        if (!opened) {
            return;
        }
        opened = false;
        setStatus(CameraConfigs.CameraState.STOP);
    }

    /** Holds the preview (back to START) while the camera stays open. */
    @Override
    public void pausePreview() {
        if (status == CameraConfigs.CameraState.START_PREVIEW) {
            setStatus(CameraConfigs.CameraState.START);
        }
    }

    @Override
    public void resumePreview() {
        if (opened && status != CameraConfigs.CameraState.START_PREVIEW) {
            runPreview();
        }
    }

    /** The shot goes to the shot listener: a frame while the preview runs, else a failure. */
    @Override
    public void shotPhoto() {
        TuCameraShot.TuCameraShotListener shotListener = shot.getShotListener();
        if (shotListener == null) {
            return;
        }
        TuSdkResult result = new TuSdkResult();
        result.metadata = new ExifInterface();
        if (status != CameraConfigs.CameraState.START_PREVIEW) {
            shotListener.onCameraShotFailed(result);
            return;
        }
        result.image = generateFrame(size.getPreviewSize());
        shotListener.onCameraShotBitmap(result);
    }

    /** Switches between the back and the front camera, reopening it when it was open. */
    @Override
    public void rotateCamera() {
        CameraConfigs.CameraFacing current = getFacing();
        facing = current == CameraConfigs.CameraFacing.Front ? CameraConfigs.CameraFacing.Back : CameraConfigs.CameraFacing.Front;
        if (opened) {
            boolean previewing = status == CameraConfigs.CameraState.START_PREVIEW;
            stopPreview();
            startPreview();
            if (!previewing) {
                pausePreview();
            }
        }
    }

    @Override
    public void release() {
        stopPreview();
        released = true;
        prepared = false;
        listener = null;
        holder = null;
    }

    @Override
    public CameraConfigs.CameraState getStatus() {
        return status;
    }

    @Override
    public CameraConfigs.CameraFacing getFacing() {
        return facing != null ? facing : builder.getDefaultFacing();
    }

    @Override
    public TuCameraParams cameraParams() {
        return params;
    }

    @Override
    public TuCameraBuilder cameraBuilder() {
        return builder;
    }

    @Override
    public TuCameraOrient cameraOrient() {
        return orient;
    }

    @Override
    public TuCameraShot cameraShot() {
        return shot;
    }

    @Override
    public TuCameraFocus cameraFocus() {
        return focus;
    }

    @Override
    public TuCameraSize cameraSize() {
        return size;
    }

    private void runPreview() {
        setStatus(CameraConfigs.CameraState.START_PREVIEW);
        TuSurfaceTextureHolder target = holder;
        if (target == null) {
            return;
        }
        target.setInputRotation(ImageOrientation.Up);
        sendInputSize();
        SurfaceTexture texture = target.requestSurfaceTexture();
        if (texture != null) {
            target.onFrameAvailable(texture);
        }
        if (frames == null && Looper.myLooper() != null) {
            frames = new Handler(Looper.myLooper());
        }
        if (frames != null) {
            frames.removeCallbacksAndMessages(null);
            frames.postDelayed(this::nextFrame, 100);
        }
    }

    /** The preview's next frame, while it runs. */
    private void nextFrame() {
        TuSurfaceTextureHolder target = holder;
        if (status != CameraConfigs.CameraState.START_PREVIEW || target == null) {
            return;
        }
        SurfaceTexture texture = target.requestSurfaceTexture();
        if (texture != null) {
            target.onFrameAvailable(texture);
        }
        frames.postDelayed(this::nextFrame, 100);
    }

    private void sendInputSize() {
        TuSurfaceTextureHolder target = holder;
        if (target != null && opened) {
            target.setInputSize(size.getPreviewSize());
        }
    }

    private void setStatus(CameraConfigs.CameraState next) {
        status = next;
        TuCameraListener target = listener;
        if (target != null) {
            target.onStatusChanged(next, this);
        }
    }

    /** The plain frame: a top-to-bottom gradient, blue-grey for the back camera, warm for the front. */
    private Bitmap generateFrame(TuSdkSize frameSize) {
        Bitmap frame = Bitmap.createBitmap(frameSize.width, frameSize.height, Bitmap.Config.ARGB_8888);
        boolean front = getFacing() == CameraConfigs.CameraFacing.Front;
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, frameSize.height,
                front ? Color.rgb(230, 190, 160) : Color.rgb(150, 170, 200),
                front ? Color.rgb(120, 80, 60) : Color.rgb(40, 50, 70), Shader.TileMode.CLAMP));
        new Canvas(frame).drawRect(0, 0, frameSize.width, frameSize.height, paint);
        return frame;
    }
}
