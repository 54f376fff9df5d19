/*
 * One polygonal cell of a collage that holds and draws a photo clipped to its shape. The outline
 * points, multiplied by scaleX and scaleY, give a bounding box and center, a path shifted so the
 * box's top-left is its origin, and a region path in collage coordinates. setPhoto allocates an
 * offscreen bitmap the size of that box and wraps the photo in a CustomImage scaled to cover the
 * box. drawMask clears that bitmap, fills the shape, lets the CustomImage draw, and copies the
 * result centered on the cell's center. The calls must come in order: setScaleFactor, then
 * setPointArrayList, then setPhoto, and only after that resetCustomImage or setPhotoScaleFactor,
 * which rely on the bitmap and image that setPhoto creates.
 */
package com.renlara.candycamera.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.Log;

import java.util.ArrayList;

public class Mask
{
    Path path;
    float left , top , right , bottom , centerX , centerY;
    String maskPath;
    boolean isFromDevice = false;
    Context context;
    /**
     * Opaque black anti-aliased fill used to paint the cell's shape into the offscreen bitmap
     * before the photo is drawn over it.
     */
    Paint paintPath;
    Bitmap mask , transBitmap , photo;
    Canvas transCanvas;
    CustomImage customImage;
    float scaleX = 1  , scaleY = 1;
    float aspectRatio = 1, scalefactor = 1.0f , photoScaleFactor = 1 , photoCx = 0 , photoCy = 0;
    ArrayList<Point> pointArrayList;
    Path regionPath;


    public  Mask(Context context){
       this.context = context;
       paintPath = new Paint();
        paintPath.setAntiAlias(true);
        paintPath.setStyle(Paint.Style.FILL);
        paintPath.setColor(Color.BLACK);
   }
    public float getTop() {
        return top;
    }
    public void setTop(float top) {
        this.top = top;
    }

    public float getLeft() {
        return left;
    }
    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }
    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }
    public void setBottom(float bottom) {
        this.bottom = bottom;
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

    public String getMaskPath() {
        return maskPath;
    }
    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public boolean isFromDevice() {
        return isFromDevice;
    }
    public void setFromDevice(boolean fromDevice) {
        isFromDevice = fromDevice;
    }

    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Tests the scaled bounding box, not the polygon, and uses strict comparisons, so a point
     * exactly on an edge counts as outside.
     */
    public boolean isMaskTouch(float x , float y){
        if (left < x && x < right && top < y && y < bottom) {
            return true;
        }
        else {
            return  false;
        }
    }
    public void setScaleFactor(float scaleX,float scaleY){
       this.scaleX = scaleX;
       this.scaleY = scaleY;
        Log.d("Tag" , "scaleX "+ scaleX );
    }
    public  void setPhoto(Bitmap photo){
        this.photo = photo;
        // Box sizes are truncated to whole pixels. The box must be at least one pixel in each
        // direction, or createBitmap fails.
        transBitmap = Bitmap.createBitmap((int)(getRight() - getLeft()) , (int)(getBottom() - getTop()) , Bitmap.Config.ARGB_8888);
        transCanvas = new Canvas(transBitmap);
        customImage = new CustomImage(transBitmap.getWidth()* 0.5f, transBitmap.getHeight()*0.5f , photo);
        photoCx = transBitmap.getWidth()* 0.5f;
        photoCy = transBitmap.getHeight()*0.5f;

        // Picks the smallest scale at which the photo covers the whole box. For a 400 by 200 box
        // and a 1000 by 800 photo, fitting the height gives 0.25, but 1000 times 0.25 is 250,
        // short of 400, so the width fit of 0.4 wins and yields 400 by 320.
        if (photo.getWidth() > photo.getHeight()) {
            float scale = transBitmap.getHeight() * 1.0f / photo.getHeight();
            if (transBitmap.getWidth() > photo.getWidth() * scale) {
                scale = transBitmap.getWidth() * 1.0f / photo.getWidth();
            }
            // The cover scale also becomes the minimum, so later zooming cannot leave part of the
            // box uncovered.
            customImage.setMinScalfactor(scale);
            customImage.setScaleFactor(scale);
        } else {
            float scale = transBitmap.getWidth() * 1.0f / photo.getWidth();
            if (transBitmap.getHeight() > photo.getHeight() * scale) {
                scale = transBitmap.getHeight() * 1.0f / photo.getHeight();
            }
            customImage.setMinScalfactor(scale);
            customImage.setScaleFactor(scale);
        }
        customImage.setMask(this);
    }
    /**
     * Swaps in a new photo with the same cover-scale rule, reusing the existing offscreen bitmap.
     */
    public  void resetCustomImage(Bitmap photo){
        this.photo = photo;
         customImage = new CustomImage(transBitmap.getWidth()* 0.5f, transBitmap.getHeight()*0.5f , photo);
        if (photo.getWidth() > photo.getHeight()){
            float scale = transBitmap.getHeight()* 1.0f/photo.getHeight();
            if ( transBitmap.getWidth() > photo.getWidth()* scale) {
                scale = transBitmap.getWidth() * 1.0f / photo.getWidth();
            }
            customImage.setMinScalfactor(scale);
            customImage.setScaleFactor(scale);
        }
        else{
            float scale = transBitmap.getWidth()* 1.0f/photo.getWidth();
            if ( transBitmap.getHeight() > photo.getHeight()* scale) {
                scale = transBitmap.getHeight()* 1.0f/photo.getHeight();
            }
            customImage.setMinScalfactor(scale);
            customImage.setScaleFactor(scale);
        }
    }
    public void drawMask(Canvas canvas , Paint paint){

        if ( transCanvas != null) {
        // The offscreen bitmap is cleared each frame so the previous frame's pixels and shape
        // don't linger.
        transCanvas.drawColor(Color.TRANSPARENT , PorterDuff.Mode.CLEAR);
         }
        if (customImage!= null){
            transCanvas.drawPath(path, paintPath);
            customImage.drawPhoto(transCanvas);
        }
        if (transBitmap!= null) {
            canvas.save();
            // Placing the bitmap's center on the cell's center puts it back at the box's left and
            // top, because the center is the box midpoint.
            canvas.drawBitmap(transBitmap, getCenterX() - transBitmap.getWidth() * 0.5f, getCenterY() - transBitmap.getHeight() * 0.5f, null);
            canvas.restore();
        }
    }

    public void setAspectRatio(float aspectRatio){
        this.aspectRatio = aspectRatio;
    }
    public float getPhotoScaleFactor() {
        return photoScaleFactor;
    }
    public void setPhotoScaleFactor(float photoScaleFactor){
       // Only values strictly above the cover scale are accepted. Equal or smaller ones are
       // ignored and the previous factor stays.
       if ( photoScaleFactor > customImage.getMinScalfactor() ){
           this.photoScaleFactor = photoScaleFactor;
           customImage.setScaleFactor(photoScaleFactor);
       }
    }
    public void setPointArrayList(ArrayList<Point> pointArrayList){
        this.pointArrayList = pointArrayList;
        // An empty list leaves the bounds and paths unchanged. The scale factors must already be
        // set, since all three steps multiply by them.
        if (pointArrayList.size() >0 ){
            calculateLeftTop();
            createPath();
            regionPath();
        }

    }
    /**
     * Finds the raw minimum and maximum first and scales afterward. For example, points (0,0) and
     * (100,50) with both scales at 2 give left 0, top 0, right 200, bottom 100 and center
     * (100,50).
     */
    public  void calculateLeftTop(){
        left = pointArrayList.get(0).x;
        top = pointArrayList.get(0).y;
        right = pointArrayList.get(0).x;
        bottom = pointArrayList.get(0).y;
        for ( Point  point: pointArrayList){
            if (point.x < left)
                left = point.x;
            if (point.y < top)
                top = point.y;
            if(point.x > right)
                right = point.x;
            if (point.y > bottom)
                bottom = point.y;
        }
        left = left * scaleX;
        top =  top * scaleY;
        right = right * scaleX;
        bottom = bottom * scaleY;

        Log.d("Tag" , "Left " + left + "top " + top );
        centerX = (left + right)/ 2.0f;
        centerY = (top + bottom)/2.0f;

    }
    public void createPath(){
        path = new Path();
        boolean isFirstPoint = true;
        for (Point point : pointArrayList){
            if (isFirstPoint){
                // Subtracting left and top moves the outline into the offscreen bitmap's own
                // coordinates, where (0,0) is the box's top-left corner.
                path.moveTo(point.x* scaleX -left , point.y*scaleY - top);
                isFirstPoint = false;
            }
            else {
                path.lineTo(point.x*scaleX - left  , point.y*scaleY - top);
            }
        }
        path.close();
    }

    /**
     * Same outline as createPath but without the offset, so it lines up with the full collage
     * canvas.
     */
    public  void regionPath(){
        regionPath = new Path();
        boolean isFirstPoint = true;
        for ( Point point : pointArrayList) {
            if (isFirstPoint) {
                regionPath.moveTo(point.x * scaleX, point.y * scaleY);
                isFirstPoint = false;
            } else {
                regionPath.lineTo(point.x * scaleX, point.y * scaleY);
            }
        }
        regionPath.close();
    }

    public Path getRegionPath(){
        return  regionPath;
    }


}
