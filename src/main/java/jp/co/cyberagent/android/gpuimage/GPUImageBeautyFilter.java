/*
 * Smooths skin in a single fragment-shader pass. The Java side finds the two uniforms once the
 * program is built and sends a one-pixel step in texture units whenever the output size changes.
 * It sends the beauty level at initialization and on every set.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Skin smoothing: an edge-preserving blur (neighbours that differ much from the centre count
 * little, so skin evens out while edges stay sharp), mixed in by the beauty level, 0 (none) to 1.
 */
public class GPUImageBeautyFilter extends GPUImageFilter {
    /**
     * Each pixel is averaged with 16 neighbours, two along each of 8 directions 45 degrees apart,
     * at 3 and 6 pixels out. A neighbour within colour distance 0.05 of the centre weighs 1, one
     * beyond 0.25 weighs 0, and weights between fall smoothly. The centre always weighs 1, so
     * total never reaches zero, and alpha is kept as sampled.
     */
    public static final String BEAUTY_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 singleStepOffset;\n" +
            "uniform float beautyLevel;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 centre = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = centre.rgb;\n" +
            "    float total = 1.0;\n" +
            "    for (int i = 0; i < 8; i++) {\n" +
            "        float angle = float(i) * 0.785398;\n" +
            "        highp vec2 stride = vec2(cos(angle), sin(angle)) * singleStepOffset * 3.0;\n" +
            "        for (int r = 1; r <= 2; r++) {\n" +
            "            vec3 neighbour = texture2D(inputImageTexture, textureCoordinate + stride * float(r)).rgb;\n" +
            "            float weight = 1.0 - smoothstep(0.05, 0.25, distance(neighbour, centre.rgb));\n" +
            "            sum += neighbour * weight;\n" +
            "            total += weight;\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(mix(centre.rgb, sum / total, beautyLevel), centre.a);\n" +
            "}";

    private int mSingleStepOffsetLocation;
    private int mBeautyLevelLocation;
    private float mBeautyLevel;

    public GPUImageBeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, BEAUTY_FRAGMENT_SHADER);
        // A half-way mix until a level is set.
        mBeautyLevel = 0.5f;
    }

    @Override
    public void onInit() {
        super.onInit();
        mSingleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        mBeautyLevelLocation = GLES20.glGetUniformLocation(getProgram(), "beautyLevel");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored level now that its uniform location is known.
        setBeautyLevel(mBeautyLevel);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One pixel in texture units: a 720-pixel-wide output gives about 0.00139, so the shader's
        // strides land 3 and 6 pixels out whatever the size.
        setFloatVec2(mSingleStepOffsetLocation, new float[]{1.0f / width, 1.0f / height});
    }

    public void setBeautyLevel(float beautyLevel) {
        mBeautyLevel = beautyLevel;
        setFloat(mBeautyLevelLocation, mBeautyLevel);
    }
}
