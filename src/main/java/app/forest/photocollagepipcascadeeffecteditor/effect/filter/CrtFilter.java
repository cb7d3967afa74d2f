/*
 * Chains a custom scanline shader and a black vignette, and the group runs them in that order.
 */
package app.forest.photocollagepipcascadeeffecteditor.effect.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * An old CRT screen: every third row of pixels darkened as a scanline, and dark corners.
 */
public class CrtFilter extends EffectFilter {

    /**
     * gl_FragCoord.y counts output pixel rows. Rows 0, 3, 6 and so on give mod below 1 and are
     * multiplied by 0.6; all other rows are multiplied by 1.
     */
    private static final String SCANLINE_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float line = mod(floor(gl_FragCoord.y), 3.0) < 1.0 ? 0.6 : 1.0;\n"
            + "    gl_FragColor = vec4(color.rgb * line, color.a);\n"
            + "}";

    public CrtFilter(Context context) {
        // The vignette is centred on the middle of the image and is black, starting at 0.3 and
        // reaching full strength at 0.75.
        super(new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, SCANLINE_SHADER),
                new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f));
    }
}
