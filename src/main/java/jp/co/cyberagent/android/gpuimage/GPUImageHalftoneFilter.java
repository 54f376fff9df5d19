package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Halftone: the picture becomes a grid of black dots on white, one dot per square cell (a
 * hundredth of the width), each as large as its cell is dark.
 */
public class GPUImageHalftoneFilter extends GPUImageFilter {
    public static final String HALFTONE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float aspectRatio;\n" +
            "\n" +
            "const highp float cellWidth = 0.01;\n" +
            "const mediump vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 cell = vec2(cellWidth, cellWidth * aspectRatio);\n" +
            "    highp vec2 centre = (floor(textureCoordinate / cell) + 0.5) * cell;\n" +
            "    highp vec2 offset = (textureCoordinate - centre) / cell;\n" +
            "    lowp float luminance = dot(texture2D(inputImageTexture, centre).rgb, W);\n" +
            "    highp float radius = sqrt((1.0 - luminance) / 3.14159);\n" +
            "    lowp float ink = 1.0 - step(radius, length(offset));\n" +
            "    gl_FragColor = vec4(vec3(1.0 - ink), 1.0);\n" +
            "}";

    private int mAspectRatioLocation;

    public GPUImageHalftoneFilter() {
        super(NO_FILTER_VERTEX_SHADER, HALFTONE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(mAspectRatioLocation, 1.0f);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Width over height, so the cells come out square in pixels.
        setFloat(mAspectRatioLocation, (float) width / height);
    }
}
