/*
 * Holds one photo placed by its centre and a scale factor, plus a bounds rectangle the scaled
 * photo is meant to keep covering. Drags go through displacePhoto, which refuses any move that
 * would uncover a bound. Scale changes go through setScaleFactor, which shifts the centre back
 * until the edges cover the bounds. drawPhoto uses a SRC_IN paint, so the photo shows only where
 * the target already has pixels.
 */
package com.renlara.candycamera.photo_collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CustomImage {
    Mask mask;
    Bitmap photo, frameBitmap;
    Paint paint;
    /**
     * left, top, right and bottom are the bounds the photo must cover. The constructor starts them
     * at the unscaled photo's own extent.
     */
    float cx = 0, cy = 0, left = 0, right = 0, bottom = 0, top = 0;
    float minScalfactor;
    /**
     * Stays 0 until setScaleFactor is called.
     */
    float scaleFactor;

    public CustomImage(float cx, float cy, Bitmap photo) {
        this.photo = photo;
        left = cx - 0.5F * photo.getWidth();
        right = cx + 0.5F * photo.getWidth();
        top = cy - 0.5F * photo.getHeight();
        bottom = cy + 0.5F * photo.getHeight();
        this.cx = cx;
        this.cy = cy;
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public float getCx() {
        return cx;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public float getCy() {
        return cy;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public Mask getMask() {
        return mask;
    }

    public void setMask(Mask mask) {
        this.mask = mask;
        // Bounds are reset to the mask's size with the origin at 0,0, so they are in the mask's
        // own coordinates.
        left = 0;
        top = 0;
        bottom = mask.getBottom() - mask.getTop();
        right = mask.getRight() - mask.getLeft();
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    public void setFrameBitmap(Bitmap frameBitmap) {
        this.frameBitmap = frameBitmap;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        chechBoundPhoto();
    }

    public float getMinScalfactor() {
        return minScalfactor;
    }

    public void setMinScalfactor(float minScalfactor) {
        this.minScalfactor = minScalfactor;
        // Bounds become the photo's extent at the minimum scale, around the current centre.
        left = cx - 0.5F * photo.getWidth() * minScalfactor;
        right = cx + 0.5F * photo.getWidth() * minScalfactor;
        top = cy - 0.5F * photo.getHeight() * minScalfactor;
        bottom = cy + 0.5F * photo.getHeight() * minScalfactor;
    }

    public void drawPhoto(Canvas canvas) {
        if (photo != null) {
            canvas.save();
            // Scaling about the centre keeps cx,cy fixed, so the photo grows or shrinks around
            // where it is placed.
            canvas.scale(scaleFactor, scaleFactor, cx, cy);
            canvas.drawBitmap(photo, cx - 0.5F * photo.getWidth(), cy - 0.5F * photo.getHeight(), paint);
            canvas.restore();
        }

    }

    public void displacePhoto(float dx, float dy) {
        float tempx = cx + dx;
        float tempy = cy + dy;
        // Each axis is checked on its own, and both inequalities are strict. Example: with bounds
        // 0..300 and a 400-wide photo at scale 1 centred at 200, dx = -50 is accepted (edges
        // -50..350), but dx = 10 is rejected because the left edge would sit at 10.
        if (left > (tempx) - 0.5F * photo.getWidth() * scaleFactor
                && (tempx) + 0.5F * photo.getWidth() * scaleFactor > right) {
            cx += dx;
        }
        if (top > (tempy) - 0.5F * photo.getHeight() * scaleFactor
                && (tempy) + 0.5F * photo.getHeight() * scaleFactor > bottom) {
            cy += dy;
        }
    }

    public void chechBoundPhoto() {
        // Example: bounds 0..300 and a 400-wide photo centred at 130. At scale 0.8 the edges are
        // -30..290, so the right check moves cx by 10 to 140. If the scaled photo is narrower than
        // the bounds, the right and bottom checks run last and set the final position.
        if (left < cx - 0.5F * photo.getWidth() * scaleFactor) {
            cx -= (cx - 0.5F * photo.getWidth() * scaleFactor) - left;
        }
        if (right > cx + 0.5F * photo.getWidth() * scaleFactor) {
            cx += right - (cx + 0.5F * photo.getWidth() * scaleFactor);
        }
        if (top < cy - 0.5F * photo.getHeight() * scaleFactor) {
            cy -= (cy - 0.5F * photo.getHeight() * scaleFactor) - top;
        }
        if (bottom > cy + 0.5F * photo.getHeight() * scaleFactor) {
            cy += bottom -(cy + 0.5F * photo.getHeight() * scaleFactor);
        }
    }
}
