/*
 * Plain holder of one text sticker's state; the setters store values only, so the caller must
 * redraw after changing them.
 */
package com.renlara.candycamera.insta;

import android.graphics.Bitmap;

/**
 * One text sticker of EditView: its picture, centre on the canvas, rotation in degrees and scale.
 */
public class TextBitmapProperties {
    Bitmap textBitmap;
    float centerX, centerY, angle;
    /**
     * A scale of 1 is the bitmap's own size; the angle starts at 0 by Java's field default.
     */
    float scaleFactor = 1;

    public TextBitmapProperties(Bitmap textBitmap, float centerX, float centerY) {
        this.textBitmap = textBitmap;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * The size is read from the bitmap on each call, so it follows the bitmap and needs it
     * non-null.
     */
    public int getBitmapWidth() {
        return textBitmap.getWidth();
    }

    public int getBitmapHeight() {
        return textBitmap.getHeight();
    }
}
