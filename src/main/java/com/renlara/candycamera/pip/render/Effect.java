/*
 * Uploads an Android bitmap as an OpenGL ES 2.0 texture and draws it as a textured quad through
 * the shared shader program riGraphicTools.sp_Image, using one of three blend modes chosen by
 * isFrame and isMask. setBitmap stores the image and raises mShouldLoadTexture. The next draw or
 * drawFrame call then runs a loader that creates the GL texture once, builds the
 * texture-coordinate and index buffers, and uploads the pixels. draw renders the quad held in
 * vertices, while drawArrayFrame walks the list given to setEffectVertexInfoList, rewrites
 * vertices from each pixel rectangle through calculateVertices, and draws the same texture there.
 * Every GL call here must run on the thread that owns the current GL context.
 */
package com.renlara.candycamera.pip.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.renlara.candycamera.pip.EffectItem;
import com.renlara.candycamera.pip.EffectVertexInfo;
import com.renlara.candycamera.pip.utils.riGraphicTools;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Effect {
    /**
     * Direct buffers GL reads at draw time: positions (3 floats per vertex), texture coordinates
     * (2 per vertex) and the six triangle indices; null until a loader or drawFrame fills them.
     */
    Buffer mVerticesBuffer;
    Buffer mTextureBuffer;
    Buffer mIndicesBuffer;
    /**
     * Centre of the last rectangle given to calculateVertices, in normalized device coordinates.
     */
    public float cx, cy;
    /**
     * Divisor that calculateVertices applies to both x and y when converting pixel rectangles; set
     * by setEffectVertexInfoList.
     */
    int maskWidth;
    /**
     * GL texture name; -1 means none exists yet, which sends the loaders into their
     * create-and-configure branch instead of the re-upload branch.
     */
    int mTextureId = -1;
    public Bitmap mBitmap;
    /**
     * Starts true, so the first draw or drawFrame always creates and uploads the texture.
     */
    public boolean mShouldLoadTexture = true;
    //Vertices
    float vertices[] = {-1.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 0.0f};
    /**
     * Two triangles, 0-1-2 and 0-2-3, share corners 0 and 2, so the four corners in vertices cover
     * the whole quad.
     */
    short[] indices = {0, 1, 2, 0, 2, 3};
    public int screeWidth;
    public int width;
    public int height;
    public boolean isBitmap = false;
    public boolean isFrame = false;
    public boolean isMask = false;
    public int orientation;
    /**
     * w is the bitmap's width/height ratio set by setBitmap; only h is initialised to 1, and w
     * stays 0 until a bitmap arrives.
     */
    float w, h = 1;
    /**
     * Picks one of the two texture-coordinate layouts in the frame loaders; it only takes effect
     * when a texture is first created.
     */
    public boolean fliphorizontal = false;
    ArrayList<EffectVertexInfo> vertexInfoArrayList;
    ArrayList<EffectVertexInfo> newVertexInfoArrayList;
    /**
     * The frame loaders overwrite this when isFrame is set.
     */
    float scale = 1.0f;
    /**
     * Supplies effect dimensions to the no-argument frame loader; it must be non-null before that
     * loader runs with isFrame set.
     */
    EffectItem effectItem;

    /**
     * A null bitmap only clears isBitmap; the previous bitmap, size and texture stay as they were.
     */
    public void setBitmap(final Bitmap bmp) {
        if (bmp != null) {
            mBitmap = bmp;
            // The cast makes this a float division, so a 1920x1080 bitmap gives about 1.78 instead
            // of 1.
            w = (float) bmp.getWidth() / bmp.getHeight();
            width = bmp.getWidth();
            height = bmp.getHeight();
            mShouldLoadTexture = true;
            isBitmap = true;
        } else {
            isBitmap = false;
        }
    }

    /**
     * Used by draw. The first call creates the texture, builds all three buffers, then uploads and
     * recycles mBitmap, because GL keeps its own copy of the pixels. Later calls only re-upload
     * mBitmap into the existing texture and keep the texture coordinates from the first call.
     */
    public void loadGLTexture(GL10 gl) {
        int[] texturenames = new int[1];
        if (mTextureId == -1) {
            GLES20.glGenTextures(1, texturenames, 0);
            mTextureId = texturenames[0];
            float fw = 0;
            if (isFrame) {
                // For frames, this trims equal margins left and right so the sampled region is
                // height by height. For example, a 1000x600 bitmap gives fw = 400/2/1000 = 0.2,
                // sampling u from 0.2 to 0.8. If height exceeds width, fw turns negative and u
                // leaves 0..1, where the clamp-to-edge wrap below repeats the edge texels.
                fw = ((width - height) * 1.0f) / 2f * 1.0f / width;
            }
            // Paired with the default corners (-1,1), (-1,-1), (1,-1), (1,1), so bitmap row 0 maps
            // to the y = 1 edge of the quad.
            float texture[] = {fw, 0.0f, fw, 1.0f, 1.0f - fw, 1.0f, 1.0f - fw, 0.0f};
            mTextureBuffer = createFloatBuffer(texture);
            mVerticesBuffer = createFloatBuffer(vertices);
            mIndicesBuffer = createShortBuffer(indices);

            // loading texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // ...and bind it to our array
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);
            // create linear filtered texture
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // clamp texture coordinates to the edge
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // loading texture
            if (mBitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
                mBitmap.recycle();
            }
        } else {
            //to reload the texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            // Replaces the image of the existing texture; the texture coordinates are not
            // recomputed here.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        }
    }

    /**
     * Used by drawFrame when a non-zero effect height is passed. It builds only the
     * texture-coordinate and index buffers, because drawFrame rebuilds the vertex buffer on every
     * call. Unlike the other two loaders, it does not recycle mBitmap.
     */
    public void loadGLTextureFrame(int effectWidth, int effectHeight) {
        int[] texturenames = new int[1];
        if (mTextureId == -1) {
            GLES20.glGenTextures(1, texturenames, 0);
            mTextureId = texturenames[0];
            float fw = 0f;
            float fh = 0f;
            // aspect ratio
            if (isFrame) {
                // Fits a region of effectHeight by effectWidth, times scale, inside the bitmap,
                // with effectHeight along the bitmap's width because the quad shows the bitmap
                // turned a quarter. Both branches end with scale = min(height/effectWidth,
                // width/effectHeight). For a 1000x800 bitmap and an effect of 400x600, scale
                // 800/400 = 2 would need 1200 px of width, so scale becomes 1000/600 ≈ 1.667.
                if (effectHeight > effectWidth) {
                    scale = height * 1.0f / effectWidth;
                    if (width < effectHeight * scale) {
                        scale = width * 1.0f / effectHeight;
                    }
                } else {
                    scale = width * 1.0f / effectHeight;
                    if (height < effectWidth * scale) {
                        scale = height * 1.0f / effectWidth;
                    }
                }

                // Fraction trimmed from each side to centre that region; continuing the example,
                // fw = (1000 − 1000)/2/1000 = 0 and fh = (800 − 666.7)/2/800 ≈ 0.083.
                fw = ((width - (effectHeight * scale)) * 1.0f) / 2f * 1.0f / width;
                fh = ((height - (effectWidth * scale)) * 1.0f) / 2f * 1.0f / height;
            }
            // With the corner order calculateVertices writes (left-bottom, left-top, right-top,
            // right-bottom), this layout reverses s relative to the other one, mirroring the
            // bitmap's horizontal axis, which runs vertically on the quad.
            if (fliphorizontal) {
                float texture[] = {fw, 1.0f - fh, 1.0f - fw, 1.0f - fh, 1.0f - fw, fh, fw, fh};
                mTextureBuffer = createFloatBuffer(texture);
            } else {
                // Left-bottom gets (1−fw, 1−fh) and right-top gets (fw, fh). Moving right on the
                // quad goes from the bitmap's bottom toward its top, and moving down goes from its
                // left toward its right: a clockwise quarter turn.
                float texture[] = {1.0f - fw, 1.0f - fh, fw, 1.0f - fh, fw, fh, 1.0f - fw, fh};
                mTextureBuffer = createFloatBuffer(texture);
            }
            mIndicesBuffer = createShortBuffer(indices);

            // loading texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // ...and bind it to our array
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);
            // create linear filtered texture
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // clamp texture coordinates to the edge
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // loading texture
            if (mBitmap != null)
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        } else {
            //to reload the texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        }
    }

    /**
     * Used by drawFrame when the effect height is zero. It reads the effect size from effectItem,
     * so setScaleFactor must have run if isFrame is set. It also builds the vertex buffer and
     * recycles mBitmap after the upload.
     */
    public void loadGLTextureFrame() {
        int[] texturenames = new int[1];
        if (mTextureId == -1) {
            GLES20.glGenTextures(1, texturenames, 0);
            mTextureId = texturenames[0];
            float fw = 0f;
            float fh = 0f;
            // aspect ratio
            if (isFrame) {
                if (effectItem.getHeight() > effectItem.getWidth()) {
                    // Same fit as the two-argument loader, with effectItem's width and height in
                    // place of the arguments.
                    scale = height / effectItem.getWidth();
                    if (width < effectItem.getHeight() * scale) {
                        scale = width / effectItem.getHeight();
                    }
                } else {
                    scale = width / effectItem.getHeight();
                    if (height < effectItem.getWidth() * scale) {
                        scale = height / effectItem.getWidth();
                    }
                }

                fw = ((width - (effectItem.getHeight() * scale)) * 1.0f) / 2f * 1.0f / width;
                fh = ((height - (effectItem.getWidth() * scale)) * 1.0f) / 2f * 1.0f / height;
            }
            if (fliphorizontal) {
                float texture[] = {fw, 1.0f - fh, 1.0f - fw, 1.0f - fh, 1.0f - fw, fh, fw, fh};
                mTextureBuffer = createFloatBuffer(texture);
            } else {
                float texture[] = {1.0f - fw, 1.0f - fh, fw, 1.0f - fh, fw, fh, 1.0f - fw, fh};
                mTextureBuffer = createFloatBuffer(texture);
            }
            mVerticesBuffer = createFloatBuffer(vertices);
            mIndicesBuffer = createShortBuffer(indices);

            // loading texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // ...and bind it to our array
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);
            // create linear filtered texture
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // clamp texture coordinates to the edge
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // loading texture
            if (mBitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
                mBitmap.recycle();
            }
        } else {
            //to reload the texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        }
    }

    /**
     * Draws the texture once per rectangle. Looping over a copy means replacing or resizing
     * vertexInfoArrayList mid-loop does not disturb the iteration. The texture loads only on the
     * first drawFrame, so the crop derived from the first entry's size applies to every entry.
     */
    public void drawArrayFrame(GL10 gl, float _mMVPMatrix[]) {
        newVertexInfoArrayList = new ArrayList<>(vertexInfoArrayList);
        for (EffectVertexInfo effectVertexInfo : newVertexInfoArrayList) {
            // Overwrites the shared vertices array in place, so drawFrame must consume it before
            // the next entry overwrites it.
            calculateVertices(new float[]{effectVertexInfo.getLeft(), effectVertexInfo.getTop(), effectVertexInfo.getRight(), effectVertexInfo.getBottom()}, maskWidth);
            drawFrame(gl, _mMVPMatrix, effectVertexInfo.getWidth(), effectVertexInfo.getHeight());
        }
    }

    public void drawFrame(GL10 gl, float[] _mMVPMatrix, int effectWidth, int effectHeight) {
        // get handle to vertex shader's vPosition member
        int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
        // Enable generic vertex attribute array
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // load the texture if needed
        if (this.mShouldLoadTexture) {
            // A zero effect height makes the loader use effectItem's dimensions and ignore both
            // arguments; for example, width 400 with height 0 drops the 400 as well.
            if (effectHeight!=0){
                loadGLTextureFrame(effectWidth, effectHeight);
            }else{
                loadGLTextureFrame();
            }
            this.mShouldLoadTexture = false;
        }
        // Rebuilt on each call because calculateVertices changes vertices between calls; a buffer
        // built earlier would keep an earlier rectangle.
        mVerticesBuffer = createFloatBuffer(vertices);

        // Texture code
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // bind the previously generated texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);

        // Set the vertex positions. Prepare the coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mVerticesBuffer);
        // get handle to vertex shader's a_texCoord member
        int mTexCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");
        // Enable generic vertex attribute array
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);
        //blending with background
        GLES20.glEnable(GLES20.GL_BLEND);
        // Frame mode computes texel × destination alpha + existing colour × (1 − destination
        // alpha), so the frame shows only where earlier drawing left alpha in the target.
        if (isFrame) {
            GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_DST_ALPHA);
        } else if (isMask) {
            // Mask mode leaves colour untouched (source factor zero, destination factor one). It
            // sets destination alpha to source alpha squared, since GL_SRC_COLOR used as an alpha
            // factor takes the source alpha; that alpha is what frame mode reads.
            GLES20.glBlendFuncSeparate(GLES20.GL_ZERO, GLES20.GL_ONE, GLES20.GL_SRC_COLOR, GLES20.GL_ZERO);
        } else {
            // Default mode is premultiplied-alpha over: texel + existing × (1 − texel alpha).
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Prepare the texture coordinates
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // These texture coordinates come from the last texture creation and stay fixed while
        // vertices change between calls.
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        //get handle to shape's transformation matrix
        int mtrxhandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, _mMVPMatrix, 0);
        //Get the texture sampler location
        int mSamplerLoc = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");
        // Set the sampler to texture unit 0
        GLES20.glUniform1i(mSamplerLoc, 0);
        //draw the effect
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

        // draw a second time with the same setup
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mVerticesBuffer);
        // Blending is still on, so this second pass composites over the first. In default mode the
        // existing colour's weight drops from 1 − a to (1 − a)², e.g. 0.5 to 0.25. In mask mode
        // the result is unchanged, because destination alpha is replaced each time.
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        //get handle to shape's transformation matrix
        int mtrxhandle2 = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mtrxhandle2, 1, false, _mMVPMatrix, 0);
        //Get the texture sampler location
        int mSamplerLoc2 = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");
        // Set the sampler to texture unit 0
        GLES20.glUniform1i(mSamplerLoc2, 0);
        //draw the effect
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

        // Blending and both attribute arrays are switched off so later draws don't inherit them.
        GLES20.glDisable(GLES20.GL_BLEND);
        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);
    }

    /**
     * Does the same two-pass blended draw as drawFrame, but uses mVerticesBuffer as last built
     * instead of rebuilding it from vertices. On a reload it relies on the bind inside
     * loadGLTexture; otherwise it binds mTextureId on unit 0 itself.
     */
    public void draw(GL10 gl, float _mMVPMatrix[]) {
        // get handle to vertex shader's vPosition member
        int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
        // Enable generic vertex attribute array
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // load the texture if needed
        if (this.mShouldLoadTexture) {
            loadGLTexture(gl);
            this.mShouldLoadTexture = false;
        } else {
            // Texture code
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // bind the previously generated texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        }
        // Set the vertex positions. Prepare the coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mVerticesBuffer);
        // get handle to vertex shader's a_texCoord member
        int mTexCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");
        // Enable generic vertex attribute array
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);
        //blending with background
        GLES20.glEnable(GLES20.GL_BLEND);
        if (isFrame) {
            GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_DST_ALPHA);
        } else if (isMask) {
            GLES20.glBlendFuncSeparate(GLES20.GL_ZERO, GLES20.GL_ONE, GLES20.GL_SRC_COLOR, GLES20.GL_ZERO);
        } else {
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Prepare the texture coordinates
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        //get handle to shape's transformation matrix
        int mtrxhandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, _mMVPMatrix, 0);
        //Get the texture sampler location
        int mSamplerLoc = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");
        // Set the sampler to texture unit 0
        GLES20.glUniform1i(mSamplerLoc, 0);
        //draw the effect
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

        // draw a second time with the same setup
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mVerticesBuffer);
        // Prepare the texture coordinates
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        //get handle to shape's transformation matrix
        int mtrxhandle2 = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mtrxhandle2, 1, false, _mMVPMatrix, 0);
        //Get the texture sampler location
        int mSamplerLoc2 = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");
        // Set the sampler to texture unit 0
        GLES20.glUniform1i(mSamplerLoc2, 0);
        //draw the effect
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

        GLES20.glDisable(GLES20.GL_BLEND);
        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);
    }

    // buffers handling.

    /**
     * Creates a float buffer from a float array.
     */
    private static Buffer createFloatBuffer(float[] a) {
        // glVertexAttribPointer and glDrawElements on Android need direct, native-order buffers.
        // Each float takes 4 bytes, and rewind resets the position to 0 after put, so GL starts at
        // the first element.
        return ((Buffer) ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(a)).rewind();
    }

    private static Buffer createShortBuffer(short[] indices) {
        // put then rewind leave the position at 0, so glDrawElements reads the indices from the
        // start.
        return ((Buffer) ByteBuffer.allocateDirect(indices.length * 4).order(ByteOrder.nativeOrder()).asShortBuffer().put(indices)).rewind();
    }

    /**
     * Converts a pixel rectangle [left, top, right, bottom] into the four corners of vertices in
     * normalized device coordinates, dividing both axes by width. The corners come out as
     * left-bottom, left-top, right-top, right-bottom with z 0. A width of 0 gives infinite or NaN
     * coordinates.
     */
    public void calculateVertices(float[] vertex, int width) {
        // Example with width 1000 and rectangle (250, 100, 750, 500): cx = (500/1000)·2 − 1 = 0
        // and cy = −((300/1000)·2 − 1) = 0.4.
        this.cx = ((vertex[0] + vertex[2]) * 0.5f * 1.0f / width) * 2.0f - 1.0f;
        this.cy = -(((vertex[1] + vertex[3]) * 0.5f * 1.0f / width) * 2.0f - 1.0f);

        // Same example: left 250 becomes x −0.5 and right 750 becomes 0.5, while top 100 becomes y
        // 0.8 and bottom 500 becomes y 0. The y values are negated, so increasing pixel rows run
        // toward negative y.
        this.vertices[0] = (vertex[0] * 1.0f / width) * 2.0f - 1.0f;
        this.vertices[7] = -((vertex[1] * 1.0f / width) * 2.0f - 1.0f);
        this.vertices[2] = 0.0f;
        this.vertices[3] = (vertex[0] * 1.0f / width) * 2.0f - 1.0f;
        this.vertices[10] = -((vertex[3] * 1.0f / width) * 2.0f - 1.0f);
        this.vertices[5] = 0.0f;
        this.vertices[6] = (vertex[2] * 1.0f / width) * 2.0f - 1.0f;
        this.vertices[1] = -((vertex[3] * 1.0f / width) * 2.0f - 1.0f);
        this.vertices[8] = 0.0f;
        this.vertices[9] = (vertex[2] * 1.0f / width) * 2.0f - 1.0f;
        this.vertices[4] = -((vertex[1] * 1.0f / width) * 2.0f - 1.0f);
        this.vertices[11] = 0.0f;

        // Logs twelve lines, one per array element, each repeating the four inputs and the width.
        for (int i = 0; i < this.vertices.length; i++) {
            Log.d("tag", "index  i " + this.vertices[i] + "Vertices " + vertex[0] + " " + vertex[1] + " " + vertex[2] + " " + vertex[3] + " " + width);
        }

    }

    /**
     * A frame loader overwrites scale when isFrame is set; item supplies dimensions to the
     * no-argument loader.
     */
    public void setScaleFactor(float scale, EffectItem item) {
        this.scale = scale;
        this.effectItem = item;
    }

    /**
     * Keeps the caller's list itself rather than a copy. maskWidth becomes the pixel-to-coordinate
     * divisor in calculateVertices, so it needs to be non-zero.
     */
    public void setEffectVertexInfoList(ArrayList<EffectVertexInfo> vertexInfoList,int maskWidth) {
        this.maskWidth=maskWidth;
        this.vertexInfoArrayList = vertexInfoList;
    }
}
