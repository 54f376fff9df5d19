package jp.co.cyberagent.android.gpuimage;

import java.util.Locale;

/**
 * One colour look as a filter with its own fragment shader: a colour matrix (saturation, then a
 * gain per channel), a lift of the shadows, a tone curve (gamma) and a darkening towards the
 * corners. The plain constructor leaves the picture as it is.
 */
public class InstaFilter extends GPUImageFilter {

    public InstaFilter() {
        super();
    }

    public InstaFilter(float saturation, float[] gain, float[] lift, float gamma, float vignette) {
        super(NO_FILTER_VERTEX_SHADER, shader(saturation, gain, lift, gamma, vignette));
    }

    private static String shader(float saturation, float[] gain, float[] lift, float gamma, float vignette) {
        float[] luminance = {0.299f, 0.587f, 0.114f};
        StringBuilder matrix = new StringBuilder();
        // Row by row, one row per output channel; multiplied from the left in the shader, so the
        // rows of mat3's column-first constructor act as rows here.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                float value = gain[row] * ((1 - saturation) * luminance[col] + (row == col ? saturation : 0));
                matrix.append(matrix.length() == 0 ? "" : ", ").append(f(value));
            }
        }
        String shadows = "vec3(" + f(lift[0]) + ", " + f(lift[1]) + ", " + f(lift[2]) + ")";
        return "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    mediump vec3 rgb = clamp(color.rgb * mat3(" + matrix + "), 0.0, 1.0);\n" +
                "    rgb = " + shadows + " + rgb * (1.0 - " + shadows + ");\n" +
                "    rgb = pow(rgb, vec3(" + f(gamma) + "));\n" +
                "    rgb *= 1.0 - " + f(vignette) + " * smoothstep(0.3, 0.8, distance(textureCoordinate, vec2(0.5)));\n" +
                "    gl_FragColor = vec4(rgb, color.a);\n" +
                "}";
    }

    private static String f(float value) {
        return String.format(Locale.US, "%.4f", value);
    }
}
