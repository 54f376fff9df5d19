package com.renlara.candycamera.pip.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.renlara.candycamera.pip.LoadEffectThumbCallback;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * The live-camera counterpart of GPUImage: shows the camera preview through a filter on a
 * GLSurfaceView, with frame effects drawn over it, and reads a frame back when asked.
 */
public class MGPUImage {
    /**
     * Set by the PIP shutter: the next drawn frame, effects included, goes to FinalScreen.finalBitmap
     * and the callback's onBitmapLoaded() follows.
     */
    public static volatile boolean isCreated = false;
    public final MGPUImageRenderer mRenderer;
    private GLSurfaceView mGlSurfaceView;

    public MGPUImage(Context context) {
        mRenderer = new MGPUImageRenderer(context, new GPUImageFilter());
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
        mGlSurfaceView.setEGLContextClientVersion(2);
        // The effects blend with the destination alpha, so the surface needs an alpha channel.
        mGlSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGlSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGlSurfaceView.setRenderer(mRenderer);
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.requestRender();
    }

    public void requestRender() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    /**
     * Feeds the camera preview to the renderer, turned by degrees (0, 90, 180 or 270) and mirrored
     * as asked; from here on frames are drawn as they come.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mRenderer.setUpSurfaceTexture(camera);
        Rotation rotation = Rotation.NORMAL;
        switch (degrees) {
            case 90:
                rotation = Rotation.ROTATION_90;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                break;
            case 270:
                rotation = Rotation.ROTATION_270;
                break;
        }
        mRenderer.setRotationCamera(rotation, flipHorizontal, flipVertical);
    }

    public void setFilter(GPUImageFilter filter) {
        mRenderer.setFilter(filter);
        requestRender();
    }

    public void setCallback(LoadEffectThumbCallback callback) {
        mRenderer.setCallback(callback);
    }

    /**
     * frame shows the camera picture in its windows, mask writes the windows' alpha, and source is
     * the overlay drawn on top (it has no bitmap when the effect has no source).
     */
    public void setEffects(Effect frame, Effect mask, Effect source) {
        mRenderer.setEffects(frame, mask, source);
        requestRender();
    }
}
