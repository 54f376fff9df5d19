/*
 * Holds the description of one collage mask layout: its type, pixel size, layout, thumbnail and
 * parent paths, and two flags. Its fields are package-private, so ThumbAdapter reads isFromDevice
 * directly as well as through the getter.
 */
package com.renlara.candycamera.photo_collage;

public class MaskItem {
    String type;
    int width, height;
    /**
     * Both flags start false. ThumbAdapter uses isFromDevice to choose between a file-system
     * decode of the thumbnail path and a lookup in the app's assets.
     */
    boolean isFromDevice=false,hasSource=false;
    String layoutPath, thumbPath, parentPath;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHasSource(boolean hasSource) {
        this.hasSource = hasSource;
    }

    public boolean isHasSource() {
        return hasSource;
    }

    public String getLayoutPath() {
        return layoutPath;
    }

    public void setLayoutPath(String layoutPath) {
        this.layoutPath = layoutPath;
    }


    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    /**
     * The getter keeps the field's name, so the device flag is read by isFromDevice() and written
     * by setFromDevice().
     */
    public boolean isFromDevice() {
        return isFromDevice;
    }

    public void setFromDevice(boolean fromDevice) {
        isFromDevice = fromDevice;
    }
}
