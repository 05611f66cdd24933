/*
 * Shows a live camera preview on a transparent SurfaceView and sizes the view to the preview's
 * aspect ratio. A caller opens the camera with openCamera, which sets orientation, preview size
 * and focus, then calls startPreview. The preview starts at once if the surface already exists;
 * otherwise surfaceChanged starts it later. The isAlreadyCreated and isInvoke flags carry that
 * handshake, and destroying the surface releases the camera.
 */
package com.common.transparent.module;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 预览View
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;

    private Camera mCamera;

    /**
     * Preview size in view orientation, written by setSize; it stays -1 until the camera has been
     * configured.
     */
    private int mPreviewHeight = -1;

    private int mPreviewWidth = -1;

    private int mRotation;

    /**
     * True while the surface exists; startPreview only attaches the camera when this is set.
     */
    private boolean isAlreadyCreated;

    /**
     * Records that startPreview was requested, so surfaceChanged can start the preview once the
     * surface is ready.
     */
    private boolean isInvoke;

    public CameraPreviewView(Context context) {
        super(context);
        init();
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(0x00000000);
    }

    private void init() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Push-buffer surfaces are needed for camera preview on old platform versions; newer
        // versions set this type automatically.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int wWidth = widthSize;
        // Two candidates that keep the preview ratio: fill the full width and scale the height, or
        // fill the full height and scale the width.
        int wHeight = mPreviewHeight * widthSize / mPreviewWidth;
        int hWidth = mPreviewWidth * heightSize / mPreviewHeight;
        int hHeight = heightSize;

        // Picks whichever candidate covers the whole space. For example, a 720x1280 preview in a
        // 1080x2000 view gives wHeight = 1920, which is less than 2000, so hWidth = 720*2000/1280
        // = 1125 is used, making the view 1125x2000 and overflowing the width.
        if ((wHeight - heightSize) >= 0) {
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(wWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(wHeight, MeasureSpec.EXACTLY));
        } else if ((hWidth - widthSize) >= 0) {
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(hWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(hHeight, MeasureSpec.EXACTLY));
        } else {
            // Reached only when neither candidate covers the space; once a preview size is known
            // it fills the width and scales the height, otherwise it keeps the parent's specs.
            setMeasuredDimension(getWidthMeasureSpec(widthMeasureSpec, heightMeasureSpec),
                    getHeightMeasureSpec(widthMeasureSpec, heightMeasureSpec));
        }
    }

    private int getWidthMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = widthMeasureSpec;
        if (mPreviewHeight >= 0) {
            spec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.EXACTLY);
        }
        return spec;
    }

    private int getHeightMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = heightMeasureSpec;
        if (mPreviewHeight >= 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            spec = MeasureSpec.makeMeasureSpec(width * mPreviewHeight / mPreviewWidth,
                    MeasureSpec.EXACTLY);
        }
        return spec;
    }

    public void setSize(Camera.Size size, int orientation) {
        // Rotations 0 and 180 keep the sensor's landscape shape, so the longer side becomes the
        // width; any other rotation swaps them, e.g. 1280x720 at 90 becomes 720x1280.
        switch (orientation) {
            case 0:
            case 180:
                mPreviewWidth = Math.max(size.width, size.height);
                mPreviewHeight = Math.min(size.width, size.height);
                break;
            default:
                mPreviewWidth = Math.min(size.width, size.height);
                mPreviewHeight = Math.max(size.width, size.height);
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        isAlreadyCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (isInvoke) {
            realPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        isAlreadyCreated = false;
        // Losing the surface releases the camera entirely rather than pausing it.
        stopPreview();
    }

    private void initCamera() {
        if (mCamera == null) {
            mCamera = Camera.open();
        }

        // Stops any running preview before the parameters are changed.
        mCamera.stopPreview();

        mRotation = CameraUtil.setCameraDisplayOrientation(getContext());
        mCamera.setDisplayOrientation(mRotation);

        Camera.Size previewSize = CameraUtil.getPreviewSize(getContext(), mCamera);

        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        // Stores the chosen size in view orientation so the next layout pass matches its ratio.
        setSize(previewSize, mRotation);

        // Continuous picture focus is set only when the device lists it as supported.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(parameters);

    }

    private void realPreview() {
        try {
            // Requires openCamera first, because mCamera is used without a null check. A failure
            // to attach the surface is only logged, and startPreview still runs.
            mCamera.setPreviewDisplay(mHolder);

        } catch (IOException e) {
            e.printStackTrace();
        }

        mCamera.startPreview();
    }

    public void openCamera() {
        initCamera();
    }

    public void startPreview() {
        isInvoke = true;
        // Without a surface yet, surfaceChanged starts the preview later because isInvoke is
        // already set.
        if (isAlreadyCreated) {
            realPreview();
            // 预览尺寸已更新，重新布局
            requestLayout();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            isInvoke = false;
            mCamera.stopPreview();
            // The camera is released and nulled, so openCamera must run again before the next
            // startPreview.
            mCamera.release();
            mCamera = null;
        }
    }
}
