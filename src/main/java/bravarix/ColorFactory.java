package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;

/**
 * Colours of the theme: a colour value that is allocated on a device when it is needed.
 */
public final class ColorFactory {
    /** The theme key of the plain text colour. */
    public static final String TEXT_FOREGROUND = "text.foreground";

    public static final ColorFactory WHITE = gray(255);
    public static final ColorFactory BLACK = gray(0);
    public static final ColorFactory BORDER_COLOR = gray(160);
    public static final ColorFactory TEXT_COLOR = gray(0);

    private final RGB rgb;

    public ColorFactory(int red, int green, int blue) {
        this(new RGB(red, green, blue));
    }

    public ColorFactory(@NotNull RGB rgb) {
        this.rgb = rgb;
    }

    @NotNull
    public static ColorFactory gray(int value) {
        return new ColorFactory(value, value, value);
    }

    /**
     * The colour that is the given fraction of the way from the first colour to the second.
     */
    @NotNull
    public static ColorFactory blend(@NotNull Color from, @NotNull Color to, double fraction) {
        return new ColorFactory(mix(from.getRed(), to.getRed(), fraction), mix(from.getGreen(), to.getGreen(), fraction),
                mix(from.getBlue(), to.getBlue(), fraction));
    }

    /**
     * The colour with its saturation multiplied by the factor and the brightness added to its own.
     */
    @NotNull
    public static RGB derive(@NotNull RGB rgb, float saturationFactor, float brightness) {
        final float[] hsb = rgb.getHSB();
        return new RGB(hsb[0], clamp(hsb[1] * saturationFactor), clamp(hsb[2] + brightness));
    }

    /**
     * The colour with its saturation and brightness multiplied by the given factors.
     */
    @NotNull
    public static RGB withSaturationAndBrightness(@NotNull RGB rgb, float saturation, float brightness) {
        final float[] hsb = rgb.getHSB();
        return new RGB(hsb[0], clamp(hsb[1] * saturation), clamp(hsb[2] * brightness));
    }

    @NotNull
    public RGB build() {
        return rgb;
    }

    @NotNull
    public Color allocate(@NotNull Device device) {
        return new Color(device, rgb);
    }

    private static int mix(int from, int to, double fraction) {
        return (int)Math.round(from + (to - from) * fraction);
    }

    private static float clamp(float value) {
        return Math.max(0, Math.min(1, value));
    }
}
