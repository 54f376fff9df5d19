package com.renlara.candycamera.pip.render;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.renlara.candycamera.pip.FinalScreen;
import com.renlara.candycamera.pip.LoadEffectThumbCallback;
import com.renlara.candycamera.pip.utils.riGraphicTools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

/**
 * Draws the filtered camera preview, then the effects over it (mask, the camera picture in the
 * frame's windows, the overlay), and reads a drawn frame back for a capture.
 */
public class MGPUImageRenderer extends GPUImageRenderer {
    /**
     * Set by the selfie shutter: the next drawn frame goes to FinalScreen.finalBitmap and
     * FinalScreen opens.
     */
    public volatile boolean isSave = false;
    /**
     * Mirrors the camera picture in the frame's windows (front camera).
     */
    public boolean effectFilpHorizontal = false;
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final float[] mMVPMatrix = new float[16];
    private LoadEffectThumbCallback mCallback;
    private Effect mFrame, mMask, mSource;
    /**
     * The latest unfiltered camera picture, not yet handed to the frame.
     */
    private volatile Bitmap mCameraBitmap;

    public MGPUImageRenderer(Context context, GPUImageFilter filter) {
        super(filter);
        mContext = context;
        android.opengl.Matrix.setIdentityM(mMVPMatrix, 0);
    }

    public void setCallback(LoadEffectThumbCallback callback) {
        mCallback = callback;
    }

    public void setEffects(final Effect frame, final Effect mask, final Effect source) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                frame.fliphorizontal = effectFilpHorizontal;
                mFrame = frame;
                mMask = mask;
                mSource = source;
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        riGraphicTools.createImageProgram();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mFrame != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            int[] argb = new int[size.width * size.height];
            GPUImageNativeLibrary.YUVtoARBG(data, size.width, size.height, argb);
            mCameraBitmap = Bitmap.createBitmap(argb, size.width, size.height, Bitmap.Config.ARGB_8888);
        }
        super.onPreviewFrame(data, camera);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (mFrame != null) {
            drawEffects(gl);
        }
        if (isSave) {
            FinalScreen.finalBitmap = readFrame();
            isSave = false;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContext.startActivity(new Intent(mContext, FinalScreen.class));
                }
            });
        }
        if (MGPUImage.isCreated && mCallback != null) {
            FinalScreen.finalBitmap = readFrame();
            MGPUImage.isCreated = false;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onBitmapLoaded();
                }
            });
        }
    }

    private void drawEffects(GL10 gl) {
        Bitmap picture = mCameraBitmap;
        if (picture != null) {
            mCameraBitmap = null;
            mFrame.setBitmap(picture);
        }
        GLES20.glUseProgram(riGraphicTools.sp_Image);
        if (mMask.isBitmap) {
            mMask.draw(gl, mMVPMatrix);
        }
        // Until the first camera picture arrives the windows keep the blurred preview.
        if (mFrame.isBitmap) {
            mFrame.drawArrayFrame(gl, mMVPMatrix);
        }
        if (mSource.isBitmap) {
            mSource.draw(gl, mMVPMatrix);
        }
        // The mask left its alpha in the picture; make it opaque again.
        GLES20.glColorMask(false, false, false, true);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glColorMask(true, true, true, true);
    }

    /**
     * The drawn frame as a Bitmap (GL gives its rows bottom first).
     */
    private Bitmap readFrame() {
        int width = getFrameWidth();
        int height = getFrameHeight();
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
    }
}
