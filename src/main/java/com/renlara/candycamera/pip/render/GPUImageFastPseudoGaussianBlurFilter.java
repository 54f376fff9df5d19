/*
 * Blurs by running the same shader pair in both passes, with the base class setting the texel
 * offset along one axis per pass. The vertex shader places five coordinates symmetrically about
 * each pixel, and the fragment shader weights and sums the five reads.
 */
package com.renlara.candycamera.pip.render;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoPassTextureSamplingFilter;

/**
 * A two-pass (horizontal, then vertical) Gaussian blur that takes 5 linearly filtered samples per
 * pass instead of 9 texel reads; the outermost samples lie radius texels from the centre.
 */
public class GPUImageFastPseudoGaussianBlurFilter extends GPUImageTwoPassTextureSamplingFilter {
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "uniform float texelWidthOffset;\n" +
            "uniform float texelHeightOffset;\n" +
            "\n" +
            "varying vec2 blurCoordinates[5];\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n" +
            "    blurCoordinates[0] = inputTextureCoordinate.xy;\n" +
            "    blurCoordinates[1] = inputTextureCoordinate.xy + singleStepOffset * 1.407333;\n" +
            "    blurCoordinates[2] = inputTextureCoordinate.xy - singleStepOffset * 1.407333;\n" +
            "    blurCoordinates[3] = inputTextureCoordinate.xy + singleStepOffset * 3.294215;\n" +
            "    blurCoordinates[4] = inputTextureCoordinate.xy - singleStepOffset * 3.294215;\n" +
            "}\n";

    /**
     * The weights sum to 1 (0.204164 + 2 × 0.304005 + 2 × 0.093913 = 1.000000), so a flat area
     * keeps its colour and brightness.
     */
    public static final String FRAGMENT_SHADER = "" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "varying highp vec2 blurCoordinates[5];\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sum = texture2D(inputImageTexture, blurCoordinates[0]) * 0.204164;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[1]) * 0.304005;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[2]) * 0.304005;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[3]) * 0.093913;\n" +
            "    sum += texture2D(inputImageTexture, blurCoordinates[4]) * 0.093913;\n" +
            "    gl_FragColor = sum;\n" +
            "}\n";

    /**
     * Radius in texels, fixed at construction, since nothing in this class changes it.
     */
    protected float mBlurRadius;

    public GPUImageFastPseudoGaussianBlurFilter(float radius) {
        // The same shaders serve both passes; only the offset uniforms differ between them.
        super(VERTEX_SHADER, FRAGMENT_SHADER, VERTEX_SHADER, FRAGMENT_SHADER);
        mBlurRadius = radius;
    }

    // The texel step is scaled so the outer samples (3.294215 steps) land radius texels away.
    @Override
    public float getVerticalTexelOffsetRatio() {
        // Example: radius 2 gives a step of 0.6071, which puts the inner samples 0.854 texels and
        // the outer ones 2.0 texels from the centre. Radius 0 puts every sample on the centre, so
        // the picture comes out unblurred.
        return mBlurRadius / 3.294215f;
    }

    @Override
    public float getHorizontalTexelOffsetRatio() {
        // Same ratio as the vertical pass, so the blur reaches equally far on both axes.
        return mBlurRadius / 3.294215f;
    }
}
