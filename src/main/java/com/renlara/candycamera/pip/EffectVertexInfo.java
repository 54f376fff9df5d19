/*
 * Holds one window's edges as floats and derives its whole-pixel size from them.
 */
package com.renlara.candycamera.pip;

/**
 * One window of a frame effect, in mask pixels.
 */
public class EffectVertexInfo {
    float left, top, right, bottom;

    public EffectVertexInfo(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    /**
     * The size truncates toward zero: left 10.2 and right 60.9 give 50.7, so width 50; a right
     * edge left of left gives a negative width.
     */
    public int getWidth() {
        return (int) (right - left);
    }

    public int getHeight() {
        return (int) (bottom - top);
    }
}
