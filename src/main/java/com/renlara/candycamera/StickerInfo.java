/*
 * Holds the changeable placement of one sticker bitmap. The setters only store values and redraw
 * nothing, so the caller must redraw after changing them.
 */
package com.renlara.candycamera;

import android.graphics.Bitmap;

/**
 * A sticker on the collage: its picture, centre in overlay coordinates, rotation in degrees and
 * scale (1 at the start).
 */
public class StickerInfo implements CommonInterface {
    float centerX, centerY;
    public float angle = 0;
    float mScaleFactor = 1.0f;
    Bitmap bitmap;

    public StickerInfo(float centerX, float centerY, Bitmap bitmap) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.bitmap = bitmap;
    }

    /**
     * Same placement accessors as TextProperties, so either kind of item can be moved, turned and
     * scaled the same way.
     */
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public float getAngle() { return angle; }
    public float getmScaleFactor() { return mScaleFactor; }
    public Bitmap getBitmap() { return bitmap; }
    public void setCenterX(float centerX) { this.centerX = centerX; }
    public void setCenterY(float centerY) { this.centerY = centerY; }
    public void setAngle(float angle) { this.angle = angle; }
    public void setmScaleFactor(float mScaleFactor) { this.mScaleFactor = mScaleFactor; }

    /**
     * The size is read from the bitmap on each call, so it follows the bitmap and needs it
     * non-null.
     */
    public int getBitmapWidth() { return bitmap.getWidth(); }
    public int getBitmapHeight() { return bitmap.getHeight(); }
}
