/*
 * Holds a source bitmap, a list of points and placement values (scale factor, center coordinates,
 * angle) behind plain getters and setters. The constructor also builds the drawing tools: a black
 * fill paint set up as a mask, a stroke paint whose width is a density-scaled padding, and a
 * square off-screen ARGB canvas as wide as the screen. Nothing here draws yet; the placement
 * values are only stored and returned.
 */
package com.renlara.candycamera.insta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;

public class ShapeDraw {
    ArrayList<Point> pointArrayList;
    float scaleFactor, cx, cy, angle;
    Bitmap transBitmap,bitmap;
    Canvas transCanvas;
    Context context;
    Paint transPaint,fillpaint;
    /**
     * Starts as 10 in density-independent units and is turned into pixels once in the constructor,
     * so read it only after construction.
     */
    float padding = 10;

    public ShapeDraw(Context context, Bitmap bitmap, ArrayList<Point> pointArrayList) {
        this.context = context;
        this.bitmap = bitmap;
        this.pointArrayList = pointArrayList;
        fillpaint=new Paint();
        fillpaint.setStyle(Paint.Style.FILL);
        fillpaint.setColor(Color.BLACK);
        // DST_IN keeps existing destination pixels only where this opaque fill is drawn and clears
        // them elsewhere, so a filled shape works as a cut-out mask.
        fillpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        transPaint = new Paint();
        // Turns dp into pixels: on a density-3.0 screen 10 becomes 30, which is then used as the
        // stroke width.
        padding = padding* context.getResources().getDisplayMetrics().density;
        transPaint.setStrokeWidth(padding);
        transPaint.setStyle(Paint.Style.STROKE);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Both sides equal the screen width in pixels, so a 1080-pixel-wide screen gives a
        // 1080x1080 bitmap.
        transBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        transCanvas = new Canvas(transBitmap);
    }

    public ArrayList<Point> getPointArrayList() {
        return pointArrayList;
    }

    public void setPointArrayList(ArrayList<Point> pointArrayList) {
        this.pointArrayList = pointArrayList;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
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

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void drawPhoto() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
