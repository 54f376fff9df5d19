package com.renlara.candycamera.pip.utils;

import android.opengl.GLES20;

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
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vs_Image);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fs_Image);
        sp_Image = GLES20.glCreateProgram();
        GLES20.glAttachShader(sp_Image, vertexShader);
        GLES20.glAttachShader(sp_Image, fragmentShader);
        GLES20.glLinkProgram(sp_Image);
    }

    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
