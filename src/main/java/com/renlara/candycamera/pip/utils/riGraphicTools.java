package com.renlara.candycamera.pip.utils;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * The GL program that Effect draws its textured quads with: attributes vPosition and a_texCoord,
 * uniforms uMVPMatrix and s_texture.
 */
public class riGraphicTools {

    public static int sp_Image;

    public static final String vs_Image =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "attribute vec2 a_texCoord;" +
            "varying vec2 v_texCoord;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vPosition;" +
            "  v_texCoord = a_texCoord;" +
            "}";

    public static final String fs_Image =
            "precision mediump float;" +
            "varying vec2 v_texCoord;" +
            "uniform sampler2D s_texture;" +
            "void main() {" +
            "  gl_FragColor = texture2D(s_texture, v_texCoord);" +
            "}";

    /**
     * Builds sp_Image. Call on the GL thread once its surface exists (onSurfaceCreated).
     */
    public static void createImageProgram() {
        sp_Image = OpenGlUtils.loadProgram(vs_Image, fs_Image);
    }
}
