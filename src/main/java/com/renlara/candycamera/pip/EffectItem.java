/*
 * Holds one frame effect: paths to its overlay, mask and thumbnail images, and whether those paths
 * name device files or app assets. It also holds the rectangle where the user's photo shows and a
 * list of vertex entries. CustomView decodes the mask and overlay from these paths, and
 * CustomImage takes its photo window from the four edges.
 */
package com.renlara.candycamera.pip;

import java.util.ArrayList;

public class EffectItem {
    String sourcePath;
    String MaskPath;
    String thumbPath;
    float height;
    float width;
    String parentName;
    boolean isFromDevice = false;
    /**
     * Edges of the photo window in the mask image's pixel space; CustomImage keeps the photo
     * covering this rectangle.
     */
    float left,top,right,bottom;
    /**
     * getVertexListArrayList returns this list itself, so callers' changes show up here.
     */
    ArrayList<EffectVertexInfo> vertexListArrayList = new ArrayList<EffectVertexInfo>();
    boolean hasSource = false;


    public boolean isHasSource() {
        return hasSource;
    }

    public void setHasSource(boolean hasSource) {
        this.hasSource = hasSource;
    }


    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /**
     * When true, CustomView reads the mask and source with BitmapFactory.decodeFile; otherwise it
     * opens them as asset paths.
     */
    public boolean isFromDevice() {
        return isFromDevice;
    }

    public void setFromDevice(boolean fromDevice) {
        isFromDevice = fromDevice;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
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

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getMaskPath() {
        return MaskPath;
    }

    public void setMaskPath(String maskPath) {
        MaskPath = maskPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Computed from the edges on every call, so it follows setLeft and setRight; for example, left
     * 50 and right 450 give 400.
     */
    public float getWidth() {
        return right - left;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Likewise derived from the edges: top 100 and bottom 400 give 300.
     */
    public float getHeight() {
        return bottom - top;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void addVertexList(EffectVertexInfo effectVertexInfo){
        vertexListArrayList.add(effectVertexInfo);
    }

    public ArrayList<EffectVertexInfo> getVertexListArrayList(){
        return vertexListArrayList;
    }

}
